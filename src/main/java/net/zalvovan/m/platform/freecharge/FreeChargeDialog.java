package net.zalvovan.m.platform.freecharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import net.zalvovan.m.common.ResourceUtility;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.Popup;
import net.zalvovan.m.platform.manager.ZalvovanLog;

/**
 * Dialog manage webview
 */
class FreeChargeDialog extends Dialog {
	public static final String RUN_URL = "run://";
	public static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";
	/**
	 * Prefix of the URL the page opens when a reward is granted; any text after ACTION_STRING in
	 * that URL is the next page to load.
	 */
	private final String REWARD_STRING = "http://receiverewardok";
	private final String ACTION_STRING = "action=";
	private final String ZALVOVAN_URL = "zalvovan.net";
	
	private final String TAG = "FreeChargeDialog";
	private Activity activity;
	private String freeChargeUrl;
	private String gameInfoUrl;
	private Popup.ShowViewListener showViewListener;
	private WebView webView;
	private Button backpressedButton;
	private Button closeButton;
	private ProgressBar progressBar;
	private TextView titleTextView;
	private View errorView;
	/**
	 * Set by onReceivedError and read by onPageFinished for the same load; onPageStarted clears it
	 * so that one failed page does not mark the pages after it.
	 */
	private boolean isError = false;

	public FreeChargeDialog(Activity activity, int theme, String freeChargeUrl, String gameInfoUrl, final Popup.ShowViewListener showViewListener) {
		super(activity, theme);
		this.freeChargeUrl = freeChargeUrl;
		this.gameInfoUrl = gameInfoUrl;
		this.activity = activity;
		this.showViewListener = showViewListener;
		Log.d(TAG, "FreeChargeDialog params\nurl : " + freeChargeUrl + "\n" + "gameInfoUrl : " + gameInfoUrl + "\nactivity : " + activity + "\nshowViewListener : " + showViewListener);
	}
	
	/**
	 * Initialize BackPressed Button
	 */
	private void initBackPressedButton() {
		// The back button is required, so a missing id stops setup with an Error; a missing
		// progress bar, title or error view only logs a warning.
		backpressedButton = (Button)findViewById(ResourceUtility.getViewId(activity.getApplicationContext(), "nm_freecharge_view_backpressed"));
		if (backpressedButton == null) {
			throw new Error("nm_freecharge_view_backpressed is not found. nm_freecharge_view.xml is modified?");
		}
		backpressedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : backpressedButton");
				// Moves back only within the WebView history; unlike onBackPressed, it never
				// closes the dialog when there is no history.
				if (webView != null && webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
	}
	
	/**
	 * Initialize Close Button
	 */
	private void initCloseButton() {
		closeButton = (Button)findViewById(ResourceUtility.getViewId(activity.getApplicationContext(), "nm_freecharge_view_close"));
		if (closeButton == null) {
			throw new Error("nm_freecharge_view_close is not found. nm_freecharge_view.xml is modified?");
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : closeButton");
				dismiss();
			}
		});
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE, and does nothing when
	 * the progress bar was not found.
	 */
	private void setProgressBar(int value) {
		if (progressBar == null) {
			Log.w(TAG, "progressBar is null");
		} else {
			progressBar.setVisibility(value);
		}
	}
	
	/**
	 * Initialize Progress Bar
	 */
	private void initProgressBar() {
		progressBar = (ProgressBar)findViewById(ResourceUtility.getViewId(activity.getApplicationContext(), "nm_freecharge_view_progressbar"));
		if (progressBar == null) {
			Log.w(TAG, "nm_freecharge_view_progressbar is not found. nm_freecharge_view.xml is modified?");
		}
	}
	
	/**
	 * Initialize Title TextView
	 */
	private void initTitleTextView() {
		titleTextView = (TextView)findViewById(ResourceUtility.getViewId(activity.getApplicationContext(), "nm_freecharge_view_title"));
		if (titleTextView == null) {
			Log.w(TAG, "nm_freecharge_view_title is not found. nm_freecharge_view.xml is modified?");
		}
	}
	
	/**
	 * Initialize Error View
	 */
	private void initErrorView() {
		errorView = findViewById(ResourceUtility.getViewId(activity.getApplicationContext(), "nm_freecharge_view_error_layout"));
		if (errorView == null) {
			Log.w(TAG, "nm_freecharge_view_error_layout is not found. nm_freecharge_view.xml is modified?");
		}
	}
	
	/**
	 * Initialize WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView)findViewById(ResourceUtility.getViewId(activity.getApplicationContext(), "nm_freecharge_view_webview"));
		if (webView == null) {
			throw new Error("nm_freecharge_view_webview is not found. nm_freecharge_view.xml is modified?");
		}
		webView.getSettings().setJavaScriptEnabled(true); // Javascript 활성화
		webView.getSettings().setPluginState(WebSettings.PluginState.ON); // 플러그인 활성화
		// Support Multiple Windows
		webView.getSettings().setSupportMultipleWindows(true);
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 외부 스크롤 여백 안 생김
		webView.setWebViewClient(webViewClient); // 공통 클라이언트 지정
		webView.setWebChromeClient(webChromeClient); // 공통 크롬 클라이언트 지정
		
		webView.loadUrl(freeChargeUrl); // 주소로 이동
	}
	
	/**
	 * Call Dialog Create Method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, because window features cannot be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀 바 없애기

		setContentView(ResourceUtility.getLayoutId(activity.getApplicationContext(), "nm_freecharge_view"));

		String cookie = CookieManager.getInstance().getCookie(freeChargeUrl);
		Log.d(TAG, "cookie : " + cookie);
		
		// Init View
		initProgressBar();
		initBackPressedButton();
		initCloseButton();
		initTitleTextView();
		initErrorView();
		// Runs last because loading starts at once, and the page callbacks use the progress bar,
		// buttons, title and error view that the earlier calls look up.
		initWebView();
	}
	
	/**
	 * Show the page title in the title view
	 * @param webView
	 */
	private void setTitle(WebView webView) {
		if (webView == null) {
			Log.w(TAG, "webView is null");
		} else if (titleTextView == null) {
			Log.w(TAG, "titleTextView is null");
		} else {
			String titleText = webView.getTitle();
			titleTextView.setText(titleText);
		}
	}

	/**
	 * Whether the url points to the zalvovan domain or one of its sub domains
	 * @param url
	 */
	private boolean isZalvovanHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals(ZALVOVAN_URL) || host.endsWith("." + ZALVOVAN_URL);
	}

	/**
	 * Created as an instance initializer, so it already exists when initWebView attaches it during
	 * onCreate.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "onPageStarted : " + url);
			isError = false;
			setProgressBar(View.VISIBLE);
			// Below API level 11 the reward URL is also handled when a page starts, with the same
			// steps as in shouldOverrideUrlLoading; the early return skips super after the action
			// target is loaded.
			if (Build.VERSION.SDK_INT < 11) {
				if (url.startsWith(REWARD_STRING)) {
					Log.d(TAG, "showViewListener. onRewarded");
					if (showViewListener != null) {
						Log.d(TAG, "showViewListener. onRewarded");
						showViewListener.onRewarded(Popup.ViewType.FREECHARGE);	
					}
					ZalvovanLog.rewardFreeCharge(activity.getApplicationContext());
					// substring 넘어왔을 경우 처리
					int idx = url.indexOf(ACTION_STRING);
					if (idx > -1) {
						String newUrl = url.substring(idx + ACTION_STRING.length());
						Log.d("shouldOverrideUrlLoading - substring", newUrl);
						view.loadUrl(newUrl);
						return;
					}
				}
			}
			
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.v(TAG, "onPageFinished : " + url);
			setTitle(view);
			setProgressBar(View.GONE);
			
			// When this load reported an error, the WebView and title are hidden and the error
			// layout is shown; otherwise the page is shown and the error layout is hidden.
			if (isError) {
				webView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				titleTextView.setVisibility(View.GONE);
				
			} else {
				// The back button is hidden on any URL that contains freeChargeUrl, so the start
				// page never offers it; on other pages it appears only when the WebView has
				// history.
				if (url.contains(freeChargeUrl) == true) {
					backpressedButton.setVisibility(View.GONE);
				} else {
					if (webView.canGoBack()) {
						backpressedButton.setVisibility(View.VISIBLE);
					} else {
						backpressedButton.setVisibility(View.GONE);
					}
				}
				
				webView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				titleTextView.setVisibility(View.VISIBLE);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.w(TAG, "onReceivedError : " + freeChargeUrl);
			isError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Starts as true, so the WebView loads nothing itself for run links, external links or
			// reward links with an action target; only the domain branch and the plain reward
			// branch use the default result.
			boolean retValue = true;
			Log.v(TAG, "shouldOverrideUrlLoading : " + url);
			if (isZalvovanHost(url)) {
				retValue = super.shouldOverrideUrlLoading(view, url);
				
			} else if (url.contains(RUN_URL)) {
				Log.d(TAG, "RUN WINDOW");
				String runGameCode = url.substring(RUN_URL.length());
				ZalvovanLog.clickShoutCut(activity.getApplicationContext(), runGameCode);
				
				DialogUtility.showRunorInstallGame(activity, gameInfoUrl, runGameCode);
				
			} else if (url.startsWith(REWARD_STRING)) {
				Log.d(TAG, "showViewListener. onRewarded");
				if (showViewListener != null) {
					Log.d(TAG, "showViewListener. onRewarded");
					showViewListener.onRewarded(Popup.ViewType.FREECHARGE);	
				}
				ZalvovanLog.rewardFreeCharge(activity.getApplicationContext());
				// substring 넘어왔을 경우 처리
				int idx = url.indexOf(ACTION_STRING);
				if (idx > -1) {
					String newUrl = url.substring(idx + ACTION_STRING.length());
					Log.d("shouldOverrideUrlLoading - substring", newUrl);
					view.loadUrl(newUrl);
				} else {
					retValue = super.shouldOverrideUrlLoading(view, url);	
				}
				
			} else {
				// Any other link is offered to the system as an ACTION_VIEW intent; if no activity
				// can handle it, the failure is only logged and the WebView stays on its current
				// page.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "no activity for url : " + url);
				}
			}
			
			return retValue; // return false 일 경우 내부에서 url을 처리 함.
		}
	};
	
	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			if (activity == null) {
				Log.w(TAG, "onJsAlert. activity is null");
				result.cancel();
			} else if (activity.isFinishing()) {
				Log.w(TAG, "onJsAlert. activity is finishing");
				result.cancel();
			} else {
				new AlertDialog.Builder(activity)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.create()
					.show();
			}
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			if (activity == null) {
				Log.w(TAG, "onJsConfirm. activity is null");
				result.cancel();
			} else if (activity.isFinishing()) {
				Log.w(TAG, "onJsConfirm. activity is finishing");
				result.cancel();
			} else {
				new AlertDialog.Builder(activity)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setNegativeButton(android.R.string.cancel, new OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					})
					.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					})
					.create()
					.show();
			}
			return true;
		}
	};

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView history; only when there is none does super close
		// the dialog, which fires any dismiss listener.
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
				return;
			}
		}
		super.onBackPressed();
	}
}
