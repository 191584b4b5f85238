/*
 * Shows a web page in a full-screen dialog and decides, for each link the page opens, whether to
 * load it here, fill in a coupon, record a reward or hand it to the system; the listener is told
 * when the dialog closes. onCreate builds the WebViewLayout and installs the page and progress
 * clients, so loadWebFirst and loadWeb work only after the dialog has been created, for example by
 * show(). loadWebFirst records the starting URL, and each page start, page finish and back step
 * compares against it to decide whether the header back button is shown. hasError_ is cleared
 * whenever a load begins, set by onReceivedError, and read in onPageFinished to show either the
 * page or the error panel.
 */
package net.zalvovan.m.coupon.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import net.zalvovan.m.common.Clipboard;
import net.zalvovan.m.coupon.layout.WebViewLayout;

/**
 * Full-screen dialog that hosts a WebViewLayout and routes link clicks: zalvovan.net pages load
 * in place, coupon-input pages get the clipboard text, reward links set a flag, and any other link
 * goes to an external viewer.
 */
public class WebViewDialog extends Dialog implements WebViewLayout.WebViewLayoutListener {
	/**
	 * Both callbacks fire from dismiss(); onReceiveReward comes first, and only when a reward link
	 * was seen since the previous dismiss.
	 */
	public interface WebViewDialogListener {
		public void onCloseWebView();
		public void onReceiveReward(); // Called when a reward was received inside the web view.
	}

	// UI
	private WebViewLayout webViewLayout_;
	/**
	 * Panel taken from the layout and shown in place of the web view after a load error.
	 */
	private View errorView;

	private final Activity activity_;
	private WebViewDialogListener listener_;
	
	/**
	 * URL given to loadWebFirst; pages equal to it hide the back button and all other pages show
	 * it.
	 */
	private String firstUrl_;
	/**
	 * True from onReceivedError until the next loadWeb or routed link; onPageFinished reads it to
	 * choose between the page and the error panel.
	 */
	private boolean hasError_;
	private String titleText;
	/**
	 * Set by a receiveRewardOk link; dismiss reports it to the listener once and clears it.
	 */
	private boolean webViewRewardFlag = false;
	
	/**
	 * theme is passed to Dialog; title reaches the layout's header only when onCreate runs.
	 */
	public WebViewDialog(Activity context, String title, int theme, WebViewDialogListener listener) {
		super(context, theme);
		activity_ = context;
		listener_ = listener;
		titleText = title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while the dialog is open. The no-title feature is requested before
		// setContentView, as Android requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Context context = getContext();
		webViewLayout_ = new WebViewLayout(activity_, titleText, this);
        FrameLayout.LayoutParams dialogLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
        dialogLayoutParams.setMargins(0, 0, 0, 0);
        webViewLayout_.setPadding(0, 0, 0, 0);
		setContentView(webViewLayout_, dialogLayoutParams);

		// Copies the current window attributes and widens them to fill the screen, overriding the
		// size set by the dialog theme.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;

		getWindow().setAttributes(lp);
		getWindow().setBackgroundDrawable(null);

        final TextView webViewTextView = webViewLayout_.getWebViewTextView();
		errorView = webViewLayout_.getErrorView();
		final WebView webView = webViewLayout_.getWebView();
        // Clearing with true also removes cached disk files, so pages are fetched fresh each time
        // the dialog is created.
        webView.clearCache(true);
        
		webView.setWebViewClient(new WebViewClient() {
			// Returning true at the end means the WebView never navigates on its own; each branch
			// below decides what happens to the URL.
			@Override
			@SuppressLint("NewApi")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("shouldOverrideUrl = {}", url);
				
				// Back button visibility follows the requested URL and is set before any routing.
				Button backButton = webViewLayout_.getBackButton();
				if(url.equals(firstUrl_)) {
					backButton.setVisibility(View.INVISIBLE);
				} else {
					backButton.setVisibility(View.VISIBLE);
				}

				// Cleared here so a new navigation is not shown as failed because of an earlier
				// error.
				hasError_ = false;
				// Only http or https URLs whose host is zalvovan.net or a subdomain load inside
				// this view.
				if (isZalvovanUrl(url)) {
					// loadWeb also resets the error flag and shows the progress bar before it
					// loads the page.
					loadWeb(url);
				} else if (url.contains("couponInput") || url.contains("couponinput")) {
					// The clipboard text is passed as a JSON string literal to the page's
					// inputApply function; e.g. clipboard ab"c becomes
					// javascript:inputApply("ab\"c"). Navigation is blocked, so the current page
					// stays, and a null or empty clipboard does nothing.
					String clipData = Clipboard.getClipData(activity_);
					if (clipData != null && clipData.length() != 0) {
						Log.d("clipData", clipData);
						view.loadUrl("javascript:inputApply("                       
								+ JSONObject.quote(clipData) + ")");
					}
				} else if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
					// startsWith is case-sensitive, so only these two spellings of the prefix
					// match. The reward URL itself is never loaded.
					webViewRewardFlag = true;
					// Text after the first "action=" is treated as a follow-up URL and loaded only
					// if it is a zalvovan.net URL; the flag is set even when nothing follows.
					int idx = url.indexOf("action=");
					if(idx > -1)
					{
						String substring = url.substring(idx + "action=".length());
						Log.d("shouldOverrideUrlLoading - substring", substring);
						if (isZalvovanUrl(substring)) {
							view.loadUrl(substring);
						}
					}
				} else {
					// Any other URL, including non-http schemes, is handed to the system;
					// when no app can handle it, the link is ignored.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					try {
						context.startActivity(i);
					} catch (ActivityNotFoundException e) {
						Log.w("WebView", "No activity for: " + url);
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
				Log.v("WebView", "onPageStarted: " + url);
				Log.d("Build.VERSION.SDK_INT", "onPageStarted: " + Build.VERSION.SDK_INT);
				// Below API level 11, the coupon and reward routing is repeated when a page starts
				// loading. On newer levels this method only logs.
				if (Build.VERSION.SDK_INT < 11) {
					if (url.contains("couponInput") || url.contains("couponinput")) {
						String clipData = Clipboard.getClipData(activity_);
						if (clipData != null && clipData.length() != 0) {
							Log.d("clipData", clipData);
							view.loadUrl("javascript:inputApply("                       
									+ JSONObject.quote(clipData) + ")");
						}
					}// onReceiveReward
					else if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {
						// stopLoading stops the reward URL from loading before the flag is set and
						// any follow-up URL is loaded.
						view.stopLoading();
						webViewRewardFlag = true;
						int idx = url.indexOf("action=");
						if(idx > -1)
						{
							String substring = url.substring(idx + "action=".length());
							Log.d("substring-onPageStarted", substring);
							if (isZalvovanUrl(substring)) {
								view.loadUrl(substring);
							}
						}
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(webView, url);
				
				Button backButton = webViewLayout_.getBackButton();
				// Visibility is recomputed from the finished URL. This also covers loads started
				// by goBack or loadUrl, which do not pass through shouldOverrideUrlLoading.
				if(url.equals(firstUrl_)) {
					backButton.setVisibility(View.INVISIBLE);
				} else {
					backButton.setVisibility(View.VISIBLE);
				}

				Log.v("WebView", "onPageFinished: " + url);
				// The text view is hidden in both cases; only the page or the error panel is ever
				// shown.
				if (hasError_ == false) {
					webView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.INVISIBLE);
					webViewTextView.setVisibility(View.INVISIBLE);
				} else {
					webView.setVisibility(View.INVISIBLE);
					errorView.setVisibility(View.VISIBLE);
					webViewTextView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.v("WebView", "onReceivedError: "
						+ failingUrl);
				// Setting the flag makes the later onPageFinished keep the error panel up instead
				// of revealing the page.
				hasError_ = true;
				errorView.setVisibility(View.VISIBLE);
				webViewTextView.setVisibility(View.INVISIBLE);
				webView.setVisibility(View.INVISIBLE);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100 the bar is hidden with GONE; loadWeb makes it visible again for the next
				// load.
				ProgressBar progressBar = webViewLayout_.getProgressBar();
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
					webView.getSettings().setNeedInitialFocus(false);
				} else {
					progressBar.setProgress(progress);
				}
			}
		});
	}

	
	/**
	 * Returns false for null, relative or non-http(s) URLs. The host is compared in lower case and
	 * must be zalvovan.net or end in ".zalvovan.net", so evilnetmarble.net is rejected.
	 */
	private static boolean isZalvovanUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null) {
			return false;
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("zalvovan.net") || host.endsWith(".zalvovan.net");
	}

	/**
	 * Each value is URL-encoded and stored as a session cookie for domain zalvovan.net at path
	 * "/". A failure on one key is logged and the loop carries on with the rest.
	 */
	public void setCookie(String url, Map<String, String> params) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		Set<String> keyset = params.keySet();

		for (String key : keyset) {
			String value = params.get(key);
			String cookie;
			try {
				// e.g. the value a b&c is stored as a+b%26c. A null value makes URLEncoder throw,
				// and the generic catch logs that error.
				value = URLEncoder.encode(params.get(key), "UTF-8");
				cookie = String.format("%s=%s; path=/; domain=zalvovan.net; sessionOnly=TRUE;", key, value);
				cookieManager.setCookie(url, cookie);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Flushes the cookies just set to persistent storage.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Should be called right after the dialog is shown, so that firstUrl_ is set before page
	 * events compare against it.
	 */
	public void loadWebFirst(String url) {
		firstUrl_ = url;
		loadWeb(url);
	}
	
	@SuppressLint("NewApi")
	public void loadWeb(String url) {
		// Resetting the flag here clears an error left over from a previous load.
		hasError_ = false;
		ProgressBar progressBar = webViewLayout_.getProgressBar();
		progressBar.setVisibility(View.VISIBLE);

		WebView webView = webViewLayout_.getWebView();
		webView.loadUrl(url);
	}

	@Override
	public void show() {
		super.show();
		WebView webView = webViewLayout_.getWebView();
		webView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClickBackButton() {
		WebView webView = webViewLayout_.getWebView();
		Button backButton = webViewLayout_.getBackButton();
		
		if(webView.canGoBack())
		{
			webView.goBack();
	
			String url = webView.getUrl();
			if(url.equals(firstUrl_)) {
				backButton.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			backButton.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void onClickCloseButton() {
        dismiss();
	}

	@Override
	public void onBackPressed() {
		WebView webView = webViewLayout_.getWebView();

		if(webView.canGoBack()){
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		if(listener_ != null) {
			if(webViewRewardFlag) {
				webViewRewardFlag = false;
				//웹뷰내 특정액션을 처리함.- 보상을 수령했다.
				listener_.onReceiveReward();
			}
			
			listener_.onCloseWebView();
		}
    }
}
