/*
 * Shows a full-screen web notice inside a dialog and turns special link markers clicked in the
 * page into native actions. The constructor stores the notice and game service URLs and reports
 * onOpened. onCreate wires the close and back buttons and a WebViewClient, then loads the notice
 * URL. The client's shouldOverrideUrlLoading routes marker links to rewards, external intents,
 * in-page reloads or a game lookup. getGameInfo then queries the game service and raises either a
 * start-game or a download-game alert. The isError flag is shared between the navigation handlers
 * and onPageFinished, and both close paths report onClosed and blank the page.
 */
package net.zalvovan.m.marblepop.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.Session;
import net.zalvovan.m.analytics.ReferralReceiver;
import net.zalvovan.m.common.Clipboard;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.marblepop.CallbackMarblePop;
import net.zalvovan.m.marblepop.MarblePop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDialog extends Dialog {
	public static String TAG = "NoticeDialog";
	private Activity activity;

	/**
	 * These two flags keep the same alert from being stacked twice. getGameInfo sets them after
	 * requesting an alert, and only that alert's own buttons clear them again.
	 */
	private boolean isShowingDownloadDialog = false;
	private boolean isShowingStartDialog = false;
	/**
	 * Set by onReceivedError and read by onPageFinished. Every navigation path through
	 * shouldOverrideUrlLoading or going back resets it to false first, so one failed load does not
	 * keep hiding later pages.
	 */
	private boolean isError = false;
	private ProgressBar progressBar;
	private Button backButton;

	private int dialogId;
	private WebView webView;
	/**
	 * Host application package, filled in onCreate and used to look up string resources by name.
	 * The alert and toast helpers therefore depend on onCreate having already run.
	 */
	private String currentPackageName;

	private String noticeUrl;
	private String gameUrl;

	private View errorView;

	/**
	 * The resource ids, texts and listeners below are overwritten on every alert. The runnable
	 * posted to the UI thread reads them when it runs, not when it was posted.
	 */
	private int startGameMessageTextId;
	private int downloadGameMessageTextId;
	private int dialogPositiveTextId;
	private int dialogNegativeTextId;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	private String startGameMessageText;
	private String downloadGameMessageText;
	private String dialogPositiveText;
	private String dialogNegativeText;

	private int errorToastTextId;
	private String errorToastText;


	private CallbackMarblePop currentCallbackMarblePop;

	/**
	 * Reports onOpened as soon as the object is built, before the dialog is shown or onCreate
	 * runs. callbackMarblePop may be null, and every use of it is null-checked.
	 */
	public NoticeDialog(Activity activity, int dialogId , int theme, String noticeUrl, String gameUrl, CallbackMarblePop callbackMarblePop) {
		super(activity, theme);
		this.activity = activity;
		this.dialogId=dialogId;
		currentCallbackMarblePop = callbackMarblePop;
		this.noticeUrl = noticeUrl;
		this.gameUrl = gameUrl;

		if(currentCallbackMarblePop != null){
			currentCallbackMarblePop.onOpened(MarblePop.ViewType.TYPE_NOTICE);
		}

		if(Session.isLogging()){
			Log.i("AppVendor.Popup", "NoticePopUp opend");
		}
	}

	/**
	 * Takes the notice number from the last path segment of the page currently shown, not of the
	 * clicked link. For example, .../mobileNotice/37 gives 37. A URL ending in a slash, or a
	 * non-numeric segment such as .../list, falls back to 0 because the parse failure is
	 * swallowed.
	 */
	private void sendClickLog() {
		if (webView == null) {
			Log.e(TAG, "webView is null");
			return;
		}

		String currentUrl = webView.getUrl();
		if (TextUtils.isEmpty(currentUrl)) {
			Log.e(TAG, "currentUrl is null or empty");
			return;
		}

		int lastPosition = currentUrl.lastIndexOf("/");
		String value = "0";
		if (-1 != lastPosition && currentUrl.length() > lastPosition + 1) {
			value = currentUrl.substring(lastPosition + 1);
		}

		int noticeNo = 0;
		try {
			noticeNo = Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		ZalvovanLog.clickNoticeView(activity.getApplicationContext(), noticeNo);
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPackageName = activity.getPackageName();
		// The layout and every view below are resolved by resource name at runtime, so the layout
		// must keep these exact names.
		setContentView(Utils.getResourceId(activity.getApplicationContext(),
				"layout", "marblepop_noticeview"));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


		progressBar = (ProgressBar) findViewById(Utils.getResourceId(activity.getApplicationContext(),
				"id", "marblepop_noticeview_progressbar")); // 작업중 화면 추가
		errorView = findViewById(Utils.getResourceId(activity.getApplicationContext(),
				"id", "marblepop_noticeview_error_layout"));  //layout error

		backButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(),
				"id", "marblepop_noticeview_backpressed"));
		// Hidden on the first page; onPageFinished shows it once there is history to go back to.
		backButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					// Cleared before going back so the previous page is not hidden by an error
					// left over from the failed one.
					isError = false;
					webView.goBack();
				}
			}
		});


		Button closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(),
				"id", "marblepop_noticeview_close"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels first, then reports onClosed and loads about:blank so the notice page is
				// replaced once the dialog is gone.
				cancel();
				if(Session.isLogging()){
					Log.i("AppVendor.Popup", "NoticePopUp closed");
				}

				if(currentCallbackMarblePop != null){
					currentCallbackMarblePop.onClosed(MarblePop.ViewType.TYPE_NOTICE);
				}

				ZalvovanLog.closeNoticeView(activity.getApplicationContext());
				webView.loadUrl("about:blank");
			}
		});

		webView = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_noticeview_webview"));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				//보상 창 닫기
				isError = false;
				if (url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")) {

					if (currentCallbackMarblePop != null) {
						currentCallbackMarblePop.onRewarded(MarblePop.ViewType.TYPE_NOTICE);
					}

					int startIndex = url.indexOf("action=");

					if (startIndex > -1) {
						String reloadUrl = url.substring(startIndex + "action=".length());
						if (Session.isLogging()) {
							Log.i("AppVendor.Popup", "reload url : " + reloadUrl);
						}
						view.loadUrl(reloadUrl);
					}
					return true;									// webview loadurl 동작 하지 않음
				} else if (url.toLowerCase().contains("http://[run]".toLowerCase())) {
					if(Session.isLogging()) {
						Log.i("AppVendor.Popup", "RUN WINDOW");
					}

					sendClickLog();
					String value = "0";

					String currentUrl = webView.getUrl();
					int lastPosition = currentUrl.lastIndexOf("/");

					if (-1 != lastPosition && currentUrl.length() > lastPosition + 1) {
						value = currentUrl.substring(lastPosition + 1);
					}

					String referralId = url.substring("http://[run]".length()).replace("/","");
					getGameInfo(value, referralId);
					return true;

				} else if (url.toLowerCase().contains("market://details?id=".toLowerCase())) {
					if(Session.isLogging()) {
						Log.i("AppVendor.Popup", "INSTALL GAME");
					}

					sendClickLog();
					// When the blankLink marker is present, its length is cut from the front, so
					// the marker is expected at the very start of the URL. Either way the result
					// opens through ACTION_VIEW, and a missing handler is caught and only printed.
					if (url.contains("http://[blankLink]")) {
						url = url.substring("http://[blankLink]".length());
						try {
							Intent intentAction = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(intentAction);
						}catch (Exception e){
							e.printStackTrace();
						}

					} else {
						try {
							Intent intentAction = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(intentAction);
						}catch (Exception e){
							e.printStackTrace();
						}

					}

					return true;

				} else if (url.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
					if(Session.isLogging()) {
						Log.i("AppVendor.Popup", "NEW WINDOW");
					}


					sendClickLog();
					// The marker test ignores case, but this cut removes a fixed number of leading
					// characters, so the marker must begin the URL.
					url = url.substring("http://[blankLink]".length());
					url = Utils.checkValidProtocol(url);
					try {
						Intent intentAction = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(intentAction);
					}catch (Exception e){
						e.printStackTrace();
					}



					return true;

				} else if (url.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {

					if(Session.isLogging()) {
						Log.i("AppVendor.Popup", "USERID WINDOW");
					}

					sendClickLog();
					url = url.substring("http://[userIdLink]".length());
					url = Utils.checkValidProtocol(url);
					if(url.contains("?")){
						url += "&userId=" + MarblePop.getUserKey();
					}else{
						url += "?userId=" + MarblePop.getUserKey();
					}
					view.loadUrl(url);
					return true;

				} else if (url.toLowerCase().contains("http://[selfLink]".toLowerCase())) {

					if(Session.isLogging()) {
						Log.i("AppVendor.Popup", "CURRENT WINDOW");
					}

					sendClickLog();
					url = url.substring("http://[selfLink]".length());
					url = Utils.checkValidProtocol(url);
					view.loadUrl(url);
					return true;
				} else if (url.contains("couponInput") || url.contains("couponinput")) {
					// Pastes the clipboard into the page by calling its inputApply script. The
					// coupon URL itself is never loaded, whether or not the clipboard held text.
					String clipData = Clipboard.getClipData(activity);
					Log.v("clipData", clipData);
					if (!TextUtils.isEmpty(clipData)) {
						// quote the clipboard text so it cannot break out of the script call
						view.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
					} else {
						Log.w(TAG, "clipData is null or empty");
					}
					return true;

				} else {

					// Inner notice pages are counted, with the number parsed from the link's last
					// segment the same way sendClickLog does. The root notice URL is not counted
					// and only hides the back button.
					if (url.contains("mobileNotice")) {
						if (url.equals(noticeUrl)) {
							backButton.setVisibility(View.INVISIBLE);

						} else {
							int lastPosition = url.lastIndexOf("/");
							String value = "0";
							if (-1 != lastPosition && url.length() > lastPosition + 1) {
								value = url.substring(lastPosition + 1);
							}

							int noticeNo = 0;
							try {
								noticeNo = Integer.parseInt(value);
							} catch (NumberFormatException e) {
							}
							ZalvovanLog.clickNoticeView(activity.getApplicationContext(), noticeNo);
						}
					}

					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only marks the failure; the switch to the error layout waits for onPageFinished.
				isError = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if(Session.isLogging()) {
					Log.i("AppVendor.Popup", "NoticePopup onPageFinished : " + url);
				}

				if (isError) {

					webView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);

				} else {

					//정상로딩
					webView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
				}

				// The progress bar is hidden after the first finished page, and nothing in this
				// class shows it again.
				if(progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}

				// Back is offered only away from the root notice URL and only when the WebView has
				// history.
				if (url.equals(noticeUrl)) {
					backButton.setVisibility(View.INVISIBLE);

				} else {

					if (webView.canGoBack()) {

						backButton.setVisibility(View.VISIBLE);

					} else {
						backButton.setVisibility(View.INVISIBLE);
					}
				}

				super.onPageFinished(view, url);
			}
		});
		// Cookies from DataManager are injected only on API levels below 11 and only when a notice
		// URL exists.
		if(Build.VERSION.SDK_INT < 11 && !TextUtils.isEmpty(noticeUrl)) {
			setCookie(noticeUrl);
		}

		webView.clearView();
		webView.loadUrl(noticeUrl);
		ZalvovanLog.showNoticeView();
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, and that exception is the
	 * only way this returns false.
	 */
	private boolean installedPackage(String packageName) {
		PackageManager packageManager = activity.getApplicationContext().getPackageManager();
		boolean installFlag = false;
		try{
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installFlag = true;
		}
		catch(PackageManager.NameNotFoundException e){
			installFlag = false;
		}
		return installFlag;
	}

	/**
	 * The referral URL is built only when the user accepts. It combines the store url, seq,
	 * referralId and packageName with fixed source labels, and any failure to build or open it is
	 * caught and printed.
	 */
	private void showDownloadGameDialog(final String seq, final String referralId, final String url, final String packageName){
		positiveListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,	int which)
			{
				isShowingDownloadDialog = false;
				try {
					dialog.dismiss();
					String referralUrl = ReferralReceiver.makeReferralUrl("marblePop", url, "notice", seq, MarblePop.getZalvovanGameCode(), referralId, packageName);

					Intent intentAction = new Intent(Intent.ACTION_VIEW, Uri.parse(referralUrl));
					activity.startActivity(intentAction);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		negativeListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,	int which)
			{
				isShowingDownloadDialog = false;
				dialog.cancel();
			}
		};

		// The host app must define these three strings by name. getIdentifier returns 0 for a
		// missing name, and getString then throws.
		downloadGameMessageTextId 	= activity.getResources().getIdentifier("NMPopupDialogDownloadGameMessage", "string", currentPackageName);
		downloadGameMessageText		= activity.getString(downloadGameMessageTextId);

		dialogPositiveTextId 	= activity.getResources().getIdentifier("NMPopupDialogDownloadGamePositiveText", "string", currentPackageName);
		dialogPositiveText		= activity.getResources().getString(dialogPositiveTextId);

		dialogNegativeTextId 	= activity.getResources().getIdentifier("NMPopupDialogDownloadGameNegativeText", "string", currentPackageName);
		dialogNegativeText		= activity.getResources().getString(dialogNegativeTextId);

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				DialogUtility.showAlertDialog(activity, dialogId, downloadGameMessageText, dialogPositiveText, dialogNegativeText, positiveListener, negativeListener);
			}
		});
	}

	/**
	 * Accepting launches the package's launcher intent and finishes the host activity. If the
	 * package has no launch intent, the alert simply closes.
	 */
	private void showStartGameDialog(final String packageName){

		positiveListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,	int which)
			{
				dialog.dismiss();
				isShowingStartDialog = false;
				PackageManager pm = activity.getPackageManager();
				Intent appStartIntent = pm.getLaunchIntentForPackage(packageName);
				if(null!=appStartIntent){
					activity.startActivity(appStartIntent);
					activity.finish();
				}
			}
		};

		negativeListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,	int which)
			{
				isShowingStartDialog = false;
				dialog.cancel();
			}
		};

		startGameMessageTextId 	= activity.getResources().getIdentifier("NMPopupDialogStartGameMessage", "string", currentPackageName);
		startGameMessageText		= activity.getResources().getString(startGameMessageTextId);

		dialogPositiveTextId 	= activity.getResources().getIdentifier("NMPopupDialogStartGamePositiveText", "string", currentPackageName);
		dialogPositiveText		= activity.getResources().getString(dialogPositiveTextId);

		dialogNegativeTextId 	= activity.getResources().getIdentifier("NMPopupDialogStartGameNegativeText", "string", currentPackageName);
		dialogNegativeText		= activity.getResources().getString(dialogNegativeTextId);

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				DialogUtility.showAlertDialog(activity, dialogId, startGameMessageText, dialogPositiveText, dialogNegativeText, positiveListener, negativeListener);
			}
		});
	}

	/**
	 * Asks the game service about one game by referralId and decides, from the response delivered
	 * to onReceive, which alert to raise. Any non-zero resultCode, null response or JSON error
	 * ends in the network error toast.
	 */
	private void getGameInfo(final String seq, final String referralId){
		String requestUrl = gameUrl + "/extend?gameCode=" + referralId;

		HttpConnector connector = new HttpConnector(requestUrl, "GET");

		HashMap<String, String> parameter = new HashMap<String, String>();
		connector.execute(activity, parameter,new HttpConnector.HttpCallback() {

			@Override
			public void onReceive(int resultCode, String response) {
				boolean isInstalled = false;
				String url = null;
				String packageName = null;
				String marketType = null;

				if (resultCode == 0) {

					if (response != null) {
						JSONObject object;
						try {
							object = new JSONObject(response);
							JSONArray jsonGame = object.getJSONArray("games");
							JSONObject jsonGameInfo = jsonGame.getJSONObject(0);
							JSONObject packageNameObject = jsonGameInfo.getJSONObject("packageName");

							// The package key is the market type plus Package; for example, tStore
							// reads tStorePackage. The code falls back to googlePackage when that
							// value is empty.
							marketType = MarblePop.getMarketType();
							packageName = packageNameObject.getString(marketType + "Package");

							if (packageName.length() == 0 || packageName.equals("")) {
								packageName = packageNameObject.getString("googlePackage");
							}

							isInstalled = installedPackage(packageName);

							JSONArray jsonAppStore = jsonGameInfo.getJSONArray("appStores");

							// Lowercasing tStore to tstore only affects store matching below. An
							// entry is chosen when its appStoreType contains both the market type
							// and Mobile, and the first such entry wins.
							if (!TextUtils.isEmpty(marketType) && marketType.equals("tStore")) {
								marketType="tstore";
							}

							for(int i = 0; i< jsonAppStore.length(); i++) {
								JSONObject appStoreObject = jsonAppStore.getJSONObject(i);
								String thisMarketType = appStoreObject.getString("appStoreType");
								String thisUrl = appStoreObject.getString("appStoreUrl");
								if(thisMarketType.contains(marketType) && thisMarketType.contains("Mobile")){
									url = thisUrl;
									break;
								}
							}

							if(packageName == null || packageName.length() == 0) {
								showErrorToast();
								return;
							}

							// An installed game always gets the start alert, whatever store URL
							// was found. Otherwise a missing store URL is replaced by a market
							// details link for the package before the download alert.
							if(isInstalled){
								if(!isShowingStartDialog){
									showStartGameDialog(packageName);
									isShowingStartDialog = true;
								}
								return;
							}
							if(TextUtils.isEmpty(url)){
								url = "market://details?id="+packageName;
								if (!isShowingDownloadDialog) {
									showDownloadGameDialog(seq, referralId, url, packageName);
									isShowingDownloadDialog = true;
								}
							}else {
								if (!isShowingDownloadDialog) {
									showDownloadGameDialog(seq, referralId, url, packageName);
									isShowingDownloadDialog = true;
								}
							}

						} catch (JSONException e) {
							showErrorToast();
							e.printStackTrace();
						}
					} else {
						showErrorToast();
					}
				} else {
					showErrorToast();
				}

			}
		});
	}

	/**
	 * Resolves the message on the calling thread and posts the toast to the UI thread, so it can
	 * be called from any thread, including the HTTP callback.
	 */
	private void showErrorToast(){
		errorToastTextId 	= activity.getResources().getIdentifier("NMPopupNetworkError", "string", currentPackageName);
		errorToastText		= activity.getResources().getString(errorToastTextId);

		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(),errorToastText, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history. On the root notice URL, or when there is no history, it
		// closes the dialog through Dialog's own back handling, after reporting onClosed and
		// blanking the page as the close button does.
		if (webView.canGoBack()) {
			if (webView.getUrl().equals(noticeUrl)) {

				if(Session.isLogging()){
					Log.i("AppVendor.Popup", "NoticePopUp closed");
				}

				if(currentCallbackMarblePop != null){
					currentCallbackMarblePop.onClosed(MarblePop.ViewType.TYPE_NOTICE);
				}

				ZalvovanLog.closeNoticeView(activity);
				webView.loadUrl("about:blank");
				super.onBackPressed();

			} else {
				isError = false;
				webView.goBack();
			}
		} else {
			if(Session.isLogging()){
				Log.i("AppVendor.Popup", "NoticePopUp closed");
			}

			if(currentCallbackMarblePop != null){
				currentCallbackMarblePop.onClosed(MarblePop.ViewType.TYPE_NOTICE);
			}

			ZalvovanLog.closeNoticeView(activity);
			webView.loadUrl("about:blank");
			super.onBackPressed();
		}
	}

	public boolean isNoticeShowing() {
		// isShown is false while the WebView is hidden behind the error layout or not attached to
		// a window. It therefore reports whether the page is visible rather than whether the
		// dialog is open.
		return webView.isShown();
	}

	/**
	 * Copies every DataManager cookie entry onto url, URL-encoding each value as UTF-8 and adding
	 * path and domain attributes. A failure on one entry skips only that entry, and the final sync
	 * runs after all entries are set.
	 */
	private void setCookie(String url) {
		CookieSyncManager.createInstance(activity.getApplicationContext());
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);

		Map<String, String> map = DataManager.getCookieMap();
		Set<String> keys = map.keySet();
		StringBuffer sb = new StringBuffer();

		for (String key : keys) {
			String tempCookie = map.get(key);

			try {
				String tempEncodeCookie = URLEncoder.encode(map.get(key), "UTF-8");
				String value = String.format("%s=%s; path=/; domain=service.example; sessionOnly=TRUE;", key, tempEncodeCookie);
				sb.append(value);
				cm.setCookie(url, value);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		CookieSyncManager.getInstance().sync();
	}
}
