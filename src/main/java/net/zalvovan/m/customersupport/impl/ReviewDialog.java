/*
 * Shows a web page in a dialog and records whether navigation reached a result address. The
 * constructor derives resultUrl from the start URL. onCreate inflates views looked up by name
 * through Utils.getResourceId, copies the host window's flags, enables JavaScript and loads the
 * URL. A WebViewClient then switches the progress bar, error layout and back button as pages
 * start, finish or fail, using the shared isError flag. When a navigation matches resultUrl,
 * isSendReview is set and the dialog closes, so callers read getIsSendReview after dismissal.
 */
package net.zalvovan.m.customersupport.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

/**
 Browser Dialog
 */
class ReviewDialog extends Dialog {

	private String url;
	private Activity activity;
	
	/**
	 * Set when a load error is reported and cleared when the next page starts, so only the failed
	 * load shows the error layout.
	 */
	private boolean isError = false;
	private boolean isLogging = false;
	/**
	 * Set to true only when shouldOverrideUrlLoading intercepts resultUrl, and never reset for
	 * this instance.
	 */
	private boolean isSendReview = false;
	private String resultUrl;

	public ReviewDialog(Activity activity, int theme, String url) {
		super(activity, theme);
		this.activity = activity;
		this.url = url;
		this.resultUrl = url + "/result";
	}
	
	public void setIsLogging(boolean isLogging) {
		this.isLogging = isLogging;
	}
	
	public boolean getIsSendReview() {
		return this.isSendReview;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int flags = activity.getWindow().getAttributes().flags;
		// Using the same value as flags and mask turns on every bit the activity has, such as
		// fullscreen, without clearing other bits.
		getWindow().setFlags(flags, flags);
		
		setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_review"));
		
		final ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_progressbar"));
		
		final View errorLayout = (View) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_error_layout"));
		
		final WebView webView = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_webview"));
		webView.getSettings().setJavaScriptEnabled(true);

		final Button backpressed = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_backpressed"));
		backpressed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves back only within the WebView's own history; on the first page the tap does
				// nothing.
				if(webView.canGoBack())
					webView.goBack();
			}
		});
		
		Button close = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel lets any cancel listener run, and both calls reach the overridden dismiss
				// below.
				cancel();
				dismiss();
			}
		});

		WebViewClient webViewClient = new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String _url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				// Cleared for each new page so an earlier failure does not keep the error layout
				// showing.
				isError = false;
				
				if(isLogging) Log.i("Sample_CustomerSupport", "url "+_url);
				
				super.onPageStarted(view, _url, favicon);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String _url) {
				if(isLogging) Log.i("Sample_CustomerSupport", "shouldOverrideUrlLoading url "+_url);
				
				// This is a substring match, so extra path segments or a query after resultUrl
				// still count; returning true keeps the WebView from loading that page.
				if(_url.contains(resultUrl)) {
					isSendReview = true;
					dismiss();
					return true;
				}
				else {
					progressBar.setVisibility(View.VISIBLE);
					// The base implementation returns false, so the WebView loads the page itself.
					return super.shouldOverrideUrlLoading(view, _url);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String _url) {
				progressBar.setVisibility(View.GONE);
				
				// isError, set by onReceivedError during this load, selects the error layout
				// instead of the page.
				if(isError) {
					webView.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
				else {
					// Shows the back button only when there is history to return to.
					if(webView.canGoBack()) {
						backpressed.setVisibility(View.VISIBLE);
					}
					else {
						backpressed.setVisibility(View.GONE);
					}
					
					webView.setVisibility(View.VISIBLE);
					errorLayout.setVisibility(View.GONE);
				}
				
				super.onPageFinished(view, _url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				isError = true;
				// Keeps the back button usable after a failure so the user can leave the failed
				// page.
				if(webView.canGoBack()) {
					backpressed.setVisibility(View.VISIBLE);
				}
				else {
					backpressed.setVisibility(View.GONE);
				}
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};
		webView.setWebViewClient(webViewClient);

		WebChromeClient webChromeClient = new WebChromeClient();
		webView.setWebChromeClient(webChromeClient);
		
		webView.loadUrl(this.url);
	}
	
	@Override
	public void dismiss() {
		
		// Releases the activity and URL references, while isSendReview stays readable.
		this.activity = null;
		this.url = null;
		
		super.dismiss();
	}
}
