/*
 * Runs a full-screen WebView flow inside an activity. It reads page URLs, a game code and a device
 * key from the launching intent, then loads the agreement page if one was given and the profile
 * page otherwise. The locale, game code and key are added as query parameters. The header title
 * follows whichever of the two pages is starting. Reaching the completion URL finishes the
 * activity with RESULT_CANCELED, and backing out past the first page finishes it with result
 * 69635. A load error shows the error layout, which stays up until refresh is pressed.
 */
package net.zalvovan.m.community.impl.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import net.zalvovan.m.common.ResourceUtility;
import net.zalvovan.m.community.controller.CommunityController;

@SuppressLint("SetJavaScriptEnabled")
public class SetNicknameController implements CommunityController {
	WebView contents;
	RelativeLayout errorLayout;
	View progressbar;
	private Activity mActivity;
	private String profileUrl = "";
	private String profileEndUrl = "";
	private String agreementUrl;
	private String gameCode;
	private String encryptedDeviceKey;
	/**
	 * Set by onReceivedError and cleared by the refresh button; onPageFinished hides the error
	 * layout only while this is false.
	 */
	private boolean isError = false; //REFRESH 버튼을 눌럿을 경우 ERROR LAYOUT이 안보이도록 하기 위함
	TextView headText;
	
	
	@Override
	public void onCreate(final Activity activity, Bundle savedInstanceState) {
		mActivity = activity;
		
		Intent intent = activity.getIntent();
		profileUrl = intent.getStringExtra("set_profile_url");
		agreementUrl = intent.getStringExtra("agreement_url");
		gameCode = intent.getStringExtra("game_code");
		encryptedDeviceKey = intent.getStringExtra("encrypted_device_key");
		profileEndUrl = intent.getStringExtra("set_profile_complete_url");

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Context context = activity;

		int profileNameId = ResourceUtility.getStringId(context, "nm_profile_name");
		int agreementTextId = ResourceUtility.getStringId(context, "nm_sign_agreement");
		int signActivityLayout = ResourceUtility.getLayoutId(context, "nm_community_activity");
		int refreshDrawable = ResourceUtility.getDrawableId(context, "navigation_refresh");
		
		activity.setContentView(signActivityLayout);

		contents = (WebView) activity.findViewById(ResourceUtility.getViewId(context, "nm_community_activity_web_view"));
		progressbar = activity.findViewById(ResourceUtility.getViewId(context, "nm_community_activity_progress_bar"));
		errorLayout = (RelativeLayout) activity.findViewById(ResourceUtility.getViewId(context, "nm_community_activity_error"));
		headText = (TextView) activity.findViewById(ResourceUtility.getViewId(context, "nm_base_header_title"));
		Button backButton = (Button) activity.findViewById(ResourceUtility.getViewId(context, "nm_base_header_backpress_button"));
		Button refreshButton = (Button) activity.findViewById(ResourceUtility.getViewId(context, "nm_base_header_info_button"));
		// The header's info button is reused as a refresh button with its own drawable.
		refreshButton.setBackgroundResource(refreshDrawable);
		refreshButton.setVisibility(View.VISIBLE);
		
		WebSettings webSettings = contents.getSettings();
		webSettings.setJavaScriptEnabled(true); // JS Enable
		// LOAD_NO_CACHE makes every page load go to the network instead of the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setNeedInitialFocus(false);
		webSettings.setLoadWithOverviewMode(true);

		contents.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int Progress) {
				// Any progress below 100 shows the spinner again, so a reload or a new page brings
				// it back.
				if (Progress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				return true;
			}
		});

		contents.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Matching drops the scheme, so http and https forms of the same address both
				// match.
				if (url.contains(getUrlWithoutProtocol(profileUrl))) {
					headText.setText(profileNameId);
				} else if (!TextUtils.isEmpty(agreementUrl) && url.contains(getUrlWithoutProtocol(agreementUrl))) {
					headText.setText(agreementTextId);
				}
				
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isProfileEnd = false;

				// Returning true stops the WebView from loading the completion page while the
				// activity finishes; every other URL returns false and loads as usual.
				if (url.contains(getUrlWithoutProtocol(profileEndUrl))) {
					mActivity.setResult(Activity.RESULT_CANCELED);
					mActivity.finish();
					isProfileEnd = true;
				}
				
				return isProfileEnd;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The flag keeps the onPageFinished that follows a failed load from hiding the
				// error layout again.
				errorLayout.setVisibility(View.VISIBLE);
				isError = true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Also checked here because loads started with loadUrl do not pass through
				// shouldOverrideUrlLoading.
				if (url.contains(getUrlWithoutProtocol(profileEndUrl))) {
					mActivity.setResult(Activity.RESULT_CANCELED);
					mActivity.finish();
				}

				if (!isError) {
					errorLayout.setVisibility(View.GONE);
				}
			}

		});

		// The agreement page comes first when given; otherwise the flow starts directly on the
		// profile page.
		String url = agreementUrl;

		headText.setText(agreementTextId);
		
		if (url == null || url.length() == 0) {
			url = profileUrl;
			headText.setText(profileNameId);
		}
		
		String lang = Locale.getDefault().toString();
		
		if (url.contains("?")) {
			url += ("&locale=" + lang);
		} else {
			url += ("?locale=" + lang);
		}

		// The "&" is correct because the locale step has already added a "?" or "&" query.
		if (gameCode != null) url += "&gameCode=" + gameCode; 
		if (encryptedDeviceKey != null) url += "&encryptedDeviceKey=" + encryptedDeviceKey; 
		
		contents.loadUrl(url);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same behaviour as onBackPressed: history is walked back first, and the activity
				// finishes only when none is left.
				if (contents.canGoBack()) {
					contents.goBack();
				} else {
					mActivity.setResult(69635);
					mActivity.finish();
				}
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contents.reload();
				// The flag is cleared after reload is started; an error during the reload sets it
				// again through onReceivedError.
				isError = false;
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onBackPressed() {
		if (contents.canGoBack()) {
			contents.goBack();
		} else {
			mActivity.setResult(69635);
			mActivity.finish();
		}
	}

	@Override
	public void onDestroy() {

	}
	
	private String getUrlWithoutProtocol(String url) {
		String result;

		if (url == null) {
			result = null;
		} else {
			result = url;
			int colonPos = url.indexOf(':');
			
			if (-1 != colonPos) {
				result = url.substring(colonPos);
			}
		}
		
		return result;
	}
}
