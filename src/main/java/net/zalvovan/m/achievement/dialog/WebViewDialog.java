/*
 * Shows a full-screen dialog with a WebView and turns special link patterns clicked in its pages
 * into app actions instead of ordinary navigation. The caller must call show() before loadWebFirst
 * or loadWeb, because the layout those methods use is only created in onCreate, which runs when
 * the dialog is first shown. The WebViewClient reads each requested URL and either records a
 * reward, looks up a game, opens an external viewer, reloads the page with the user key added, or
 * lets the WebView load it. A game lookup ends in one alert: start the game if it is installed,
 * otherwise download it from a store. Closing the dialog tells the listener about any recorded
 * reward and then reports the close.
 */
package net.zalvovan.m.achievement.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.achievement.layout.WebViewLayout;
import net.zalvovan.m.analytics.ReferralReceiver;
import net.zalvovan.m.common.HttpConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives back and close clicks from WebViewLayout through the WebViewLayoutListener methods
 * overridden below.
 */
public class WebViewDialog extends Dialog implements WebViewLayout.WebViewLayoutListener {
    private static final String TAG = "Achievement";

    /**
     * Link prefixes that pages put before a game code or a target URL; the text after the prefix
     * is cut off and used as the argument.
     */
    private static final String WEBVIEW_LINK_RUN = "http://[run]";
    private static final String WEBVIEW_LINK_NEW_WINDOW = "http://[blankLink]";
    private static final String WEBVIEW_LINK_NEED_USERID = "http://[userIdLink]";
    private static final String WEBVIEW_LINK_CURRENT_WINDOW = "http://[selfLink]";
    private static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";

    private final Activity activity_;
    private WebViewLayout webViewLayout_;
    private String zalvovanGameCode_;
    private String userKey_;
    private String gameInfoUrl_;
    private String marketName_;
    private WebViewDialogListener listener_;
    /**
     * Set by onReceivedError and cleared at the start of each navigation, so onPageFinished can
     * choose between the page and the error view.
     */
    private boolean hasError_;
    /**
     * Start page recorded by loadWebFirst; the back button is hidden while it is shown, and the
     * Android back key closes the dialog from it.
     */
    private String firstUrl_;
    private View errorView;
    private String currentPackageName;
    private int downloadGameMessageTextId;
    private String downloadGameMessageText;
    private int dialogPositiveTextId;
    private String dialogPositiveText;
    private int dialogNegativeTextId;
    private String dialogNegativeText;
    private int dialogId_;
    private String titleText;
    /**
     * Set when a reward URL is seen; dismiss reports it once to the listener and then clears it.
     */
    private boolean webViewRewardFlag = false;
    /**
     * Guard the follow-up alerts so a second tap on a run link while one is open does not stack
     * another; the alert buttons clear them again.
     */
    private boolean isShowingDownloadDialog = false;
    private boolean isShowingStartDialog = false;
    private int startGameMessageTextId;
    private String startGameMessageText;
    private int errorToastTextId;
    private String errorToastText;


    /**
     * Callbacks from dismiss: onReceiveReward only if a reward URL was seen, then onCloseWebView
     * every time.
     */
    public interface WebViewDialogListener {
        abstract void onReceiveReward();

        abstract void onCloseWebView();
    }

    /**
     * Only stores the arguments; no views exist until onCreate.
     */
    public WebViewDialog(Activity activity, String title, int theme, String zalvovanGameCode, String userKey, String gameInfoUrl, String marketName, int dialogId, WebViewDialogListener listener) {
        super(activity, theme);
        activity_ = activity;
        listener_ = listener;
        zalvovanGameCode_ = zalvovanGameCode;
        userKey_ = userKey;
        gameInfoUrl_ = gameInfoUrl;
        marketName_ = marketName;
        dialogId_ = dialogId;
        titleText = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because every string resource below is looked up by name in this package.
        currentPackageName = activity_.getPackageName();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before setContentView, as Android rejects window feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        webViewLayout_ = new WebViewLayout(activity_, titleText, this);

        FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        webViewLayoutParams.setMargins(0, 0, 0, 0);

        webViewLayout_.setPadding(0, 0, 0, 0);

        setContentView(webViewLayout_, webViewLayoutParams);

        // Copies the current window attributes and changes only the size, so the dialog fills the
        // screen while its theme's other settings are kept.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;

        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(null);

        final TextView webViewTextView = webViewLayout_.getWebViewTextView();
        errorView = webViewLayout_.getErrorView();

        final WebView webView = webViewLayout_.getWebView();

        // Any URL whose text contains zalvovan.net is returned as not handled and loaded by the
        // WebView; only other URLs are checked against the special patterns.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isLoaded = false;

                Log.d("shouldOverrideUrl", url);

                final Button backButton = webViewLayout_.getBackButton();

                // Back-button visibility is set both here and in onPageFinished, so it is right
                // for link clicks and for loads started by code.
                if(url.equals(firstUrl_) == true) {           // 첫 페이지는 back버튼 invisible
                    backButton.setVisibility(View.INVISIBLE);
                } else{
                    backButton.setVisibility(View.VISIBLE);
                }
                // 처음 request 시작될때에는 에러플래그를 false시킴
                hasError_ = false;
                // The checks below are tried in order and the first match wins; a URL that matches
                // none returns false and loads normally.
                if (url.contains("zalvovan.net") == false) {
                    if ((url.startsWith("http://receiveRewardOk") == true) || (url.startsWith("http://receiverewardok") == true)) {
                        webViewRewardFlag = true;
                        int loc = url.indexOf("action=");
                        if (loc > -1) {
                            String action = url.substring(loc + "action=".length());
                            Log.d("shouldOverrideUrlLoading - substring", action);
                            loadWeb(action);
                        }
                        isLoaded = true;
                    } else if (url.contains(WEBVIEW_LINK_RUN)) {        // RUN 인 경우
                        Log.d("Achievement", "RUN WINDOW");
                        String gameCode = url.substring(WEBVIEW_LINK_RUN.length());
                        String seq = "0";
                        String[] currentUrlSeq = webView.getUrl().split("detailview/");

                        if (currentUrlSeq.length > 1) {
                            seq = currentUrlSeq[1];
                        }
                        getGameInfo(gameCode, seq);
                        isLoaded = true;
                    } else if (url.contains(WEBVIEW_LINK_NEW_WINDOW)) {        // NEW WINDOW 인 경우
                        Log.d("Achievement", "NEW WINDOW");
                        // Opened through an ACTION_VIEW intent, so it leaves the dialog; any
                        // failure to start an activity is only printed and the link still counts
                        // as handled.
                        String newUrl = url.substring(WEBVIEW_LINK_NEW_WINDOW.length());
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                            activity_.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isLoaded = true;
                    } else if (url.contains(WEBVIEW_LINK_NEED_USERID)) {    // NEED USERID 인 경우
                        Log.d("Achievement", "USERID WINDOW");
                        String newUrl = url.substring(WEBVIEW_LINK_NEED_USERID.length());
                        if (isZalvovanUrl(view.getUrl()) == false) {
                            webView.loadUrl(newUrl);
                        } else if (newUrl.contains("?")) {
                            newUrl += "&userId=" + userKey_;
                            webView.loadUrl(newUrl);
                        } else {
                            newUrl += "?userId=" + userKey_;
                            webView.loadUrl(newUrl);
                        }
                        isLoaded = true;
                    } else if (url.contains(WEBVIEW_LINK_CURRENT_WINDOW)) {    // CURRENT WINDOW 인 경우
                        Log.d("Achievement", "CURRENT WINDOW");
                        // Loads the target inside this WebView and cancels the original request.
                        String newUrl = url.substring(WEBVIEW_LINK_CURRENT_WINDOW.length());
                        webView.loadUrl(newUrl);
                        isLoaded = true;
                    } else if (url.contains(GOOGLE_MARKET_BASE_URL)) {
                        try {
                            // Store links are handed to the system so the store app or browser
                            // opens them rather than the WebView.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity_.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isLoaded = true;
                    }
                }
                return isLoaded;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                Log.v("WebView", "onPageStarted: " + url);

                // Below API level 11 the same reward URL is also caught when a page starts
                // loading. Here the load is stopped and the action URL is loaded directly in this
                // WebView, without going through loadWeb.
                if (Build.VERSION.SDK_INT < 11) {
                    if ((url.startsWith("http://receiveRewardOk") == true) || (url.startsWith("http://receiverewardok") == true)) {
                        view.stopLoading();
                        webViewRewardFlag = true;
                        int loc = url.indexOf("action=");
                        if (loc > -1) {
                            String action = url.substring(loc + "action=".length());
                            Log.d("substring-onPageStarted", action);
                            view.loadUrl(action);
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(webView, url);

                final Button backButton = webViewLayout_.getBackButton();

                if (url.equals(firstUrl_) == true) {           // 첫 페이지는 back버튼 invisible
                    backButton.setVisibility(View.INVISIBLE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }

                Log.v("WebView", "onPageFinished: " + url);

                // Pages that finish without a recorded error are shown and the error view is
                // hidden; otherwise the error view stays up, even though onPageFinished still
                // fires after the failure.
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
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.v("WebView", "onReceivedError: " + failingUrl);
                // Recorded so that the onPageFinished call that follows the failure keeps the
                // error view showing.
                hasError_ = true;
                webViewTextView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
            }
        };

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                final ProgressBar progressBar = webViewLayout_.getProgressBar();
                // At 100 the bar is hidden; loadWeb shows it again for the next load it starts.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.getSettings().setNeedInitialFocus(false);
                } else {
                    progressBar.setProgress(progress);
                }
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * Each entry is URL-encoded as UTF-8 and stored as a session cookie for .zalvovan.net on path
     * /; for example key sid with value "a b" becomes "sid=a+b; path=/; domain=.zalvovan.net;
     * sessionOnly=TRUE;". An entry that throws is skipped and the rest are still set.
     */
    public void setCookie(String cookieUrl, Map<String, String> data) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        Set<String> keyset = data.keySet();
        String value;
        for (String key : keyset) {
            value = data.get(key);
            try {
                value = URLEncoder.encode(data.get(key), "UTF-8");
                String keyAndValue = String.format("%s=%s; path=/; domain=.zalvovan.net; sessionOnly=TRUE;", key, value);
                cookieManager.setCookie(cookieUrl, keyAndValue);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Pushes the stored cookies out through CookieSyncManager once all entries are set.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Use this for the entry page so the back-button and back-key rules know where the start is.
     */
    public void loadWebFirst(String url) {
        firstUrl_ = url;

        loadWeb(url);
    }

    /**
     * Clears the error flag and shows the progress bar before loading, so a new load does not show
     * a previous page's error state.
     */
    public void loadWeb(String url) {
        hasError_ = false;

        final ProgressBar progressBar = webViewLayout_.getProgressBar();

        progressBar.setVisibility(View.VISIBLE);

        WebView webView = webViewLayout_.getWebView();

        webView.loadUrl(url);
    }

    @Override
    public void show() {
        super.show();

        // The WebView stays hidden until the first page finishes without error; onPageFinished
        // then makes it visible.
        webViewLayout_.getWebView().setVisibility(View.INVISIBLE);
    }

    /**
     * The on-screen back button returns to the start page instead of stepping one page back, and
     * hides itself and the error view.
     */
    @Override
    public void onClickBackButton() {
        WebView webView = webViewLayout_.getWebView();

        final Button backButton = webViewLayout_.getBackButton();

        if (webView.canGoBack() == true) {
            errorView.setVisibility(View.INVISIBLE);        // Error View와 Back 버튼 Invisible시킴
            backButton.setVisibility(View.INVISIBLE);
            webView.loadUrl(firstUrl_);
        } else {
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

        // The back key steps back through WebView history, but closes the dialog when there is no
        // history or when the current URL equals the start page, case ignored.
        if (webView.canGoBack() == true) {
            String currentLoadUrl = webView.getUrl();
            if(currentLoadUrl.equalsIgnoreCase(firstUrl_) == true) {
                super.onBackPressed();
            } else {
                webView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        // The listener is notified after the dialog has closed; a recorded reward is reported and
        // cleared before the close callback, so each reward is reported only once.
        super.dismiss();
        if (listener_ != null) {
            if (webViewRewardFlag == true) {
                webViewRewardFlag = false;
                listener_.onReceiveReward();
            }
            listener_.onCloseWebView();
        }
    }

    /**
     * The positive button builds a referral URL with ReferralReceiver.makeReferralUrl from the
     * store URL, seq and game codes and opens it with ACTION_VIEW. Either button clears
     * isShowingDownloadDialog.
     */
    private void showDownloadGameDialog(final String gameCode, final String url, final String packageName, final String seq) {
        positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                WebViewDialog.this.isShowingDownloadDialog = false;
                try {
                    dialog.dismiss();
                    String referralUrl = ReferralReceiver.makeReferralUrl("marblePop", url, "detailview", seq, zalvovanGameCode_, gameCode, packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(referralUrl));
                    activity_.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                WebViewDialog.this.isShowingDownloadDialog = false;
                dialog.dismiss();
            }
        };
        // Strings are resolved by resource name in the host package, so the host app must define
        // these names; getString fails if a name is not found.
        downloadGameMessageTextId = activity_.getResources().getIdentifier("achievement_dialog_downloadgame_message", "string", currentPackageName);
        downloadGameMessageText = activity_.getResources().getString(downloadGameMessageTextId);
        dialogPositiveTextId = activity_.getResources().getIdentifier("achievement_dialog_downloadgame_positive_button_text", "string", currentPackageName);
        dialogPositiveText = activity_.getResources().getString(dialogPositiveTextId);
        dialogNegativeTextId = activity_.getResources().getIdentifier("achievement_dialog_downloadgame_negative_button_text", "string", currentPackageName);
        dialogNegativeText = activity_.getResources().getString(dialogNegativeTextId);
        // Posted to the UI thread because this runs from the HTTP callback in getGameInfo.
        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showAlertDialog(activity_, dialogId_, downloadGameMessageText, dialogPositiveText, dialogNegativeText, positiveListener, negativeListener);
            }
        });
    }

    /**
     * Shared by both alert methods; each call replaces them with its own listeners before posting
     * its alert.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;

    /**
     * The positive button starts the game's launch activity and finishes the host activity; if the
     * package has no launch intent, nothing is started and the host activity stays open.
     */
    private void showStartGameDialog(final String packageName) {
        positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                WebViewDialog.this.isShowingStartDialog = false;
                PackageManager manager = activity_.getPackageManager();
                Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    activity_.startActivity(launchIntent);
                    activity_.finish();
                }
            }
        };

        negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                WebViewDialog.this.isShowingStartDialog = false;
                dialog.dismiss();
            }
        };
        startGameMessageTextId = activity_.getResources().getIdentifier("achievement_dialog_startgame_message", "string", currentPackageName);
        startGameMessageText = activity_.getResources().getString(startGameMessageTextId);
        dialogPositiveTextId = activity_.getResources().getIdentifier("achievement_dialog_startgame_positive_button_text", "string", currentPackageName);
        dialogPositiveText = activity_.getResources().getString(dialogPositiveTextId);
        dialogNegativeTextId = activity_.getResources().getIdentifier("achievement_dialog_startgame_negative_button_text", "string", currentPackageName);
        dialogNegativeText = activity_.getResources().getString(dialogNegativeTextId);
        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtility.showAlertDialog(activity_, dialogId_, startGameMessageText, dialogPositiveText, dialogNegativeText, positiveListener, negativeListener);
            }
        });
    }

    /**
     * Sends a GET with no parameters to gameInfoUrl_ + "/extend?gameCode=" + gameCode and picks an
     * alert from the reply. Status 0 with a body is the only path that reads the JSON; any other
     * status, a null body or a JSONException shows the network error toast.
     */
    private void getGameInfo(final String gameCode, final String seq) {
        final String url = gameInfoUrl_ + "/extend?gameCode=" + gameCode;
        final HashMap<String, String> parameters = new HashMap<>();
        final HttpConnector downloadConnector_ = new HttpConnector(url, "GET");
        downloadConnector_.execute(activity_, parameters, new HttpConnector.HttpCallback() {
            @Override
            public void onReceive(int status, final String httpResponse) {
                if (status != 0) {
                    showErrorToast();
                } else {
                    if (httpResponse != null) {
                        JSONObject httpJson;
                        try {
                            httpJson = new JSONObject(httpResponse);
                            JSONArray games = httpJson.getJSONArray("games");
                            // Only the first game in the array is used; an empty array throws
                            // JSONException and ends in the error toast.
                            JSONObject selectedGame = games.getJSONObject(0);
                            JSONObject packageNameJson = selectedGame.getJSONObject("packageName");

                            String marblePopMarketType = marketName_;
                            // The package name key comes from the market name: with marketName_
                            // "x" the key is "xPackage". If that key is missing or empty,
                            // "googlePackage" is used, and getString throws, ending in the toast,
                            // if that key is absent too.
                            String save = marblePopMarketType + "Package";

                            String packageName = null;
                            boolean isInstalled = false;
                            String marketUrl;

                            if (packageNameJson.has(save) == true) {
                                packageName = packageNameJson.getString(save);
                            }
                            if (TextUtils.isEmpty(packageName)) {
                                packageName = packageNameJson.getString("googlePackage");
                            }

                            isInstalled = installedPackage(packageName);

                            marketUrl = null;
                            JSONArray appStores = selectedGame.getJSONArray("appStores");
                            // Takes the first store entry whose type contains both the market name
                            // and "Mobile"; if none matches, marketUrl stays null.
                            for (int i = 0; i < appStores.length(); i++) {
                                JSONObject appStoresJson = appStores.getJSONObject(i);
                                String appStoresType = appStoresJson.getString("appStoreType");
                                String appStoresUrl = appStoresJson.getString("appStoreUrl");
                                if (appStoresType.contains(marblePopMarketType) && appStoresType.contains("Mobile")) {
                                    marketUrl = appStoresUrl;
                                    break;
                                }
                            }
                            if (TextUtils.isEmpty(packageName)) {
                                showErrorToast();
                                return;
                            } else if (isInstalled == true) {    // 설치된 경우 - 앱 실행
                                // The flag is set after the alert is posted; the posted Runnable
                                // runs later on the UI thread, and the alert buttons clear the
                                // flag.
                                if (isShowingStartDialog == false) {
                                    showStartGameDialog(packageName);
                                    isShowingStartDialog = true;
                                }
                                return;
                            }
                            if (TextUtils.isEmpty(marketUrl)) {
                                marketUrl = GOOGLE_MARKET_BASE_URL + packageName;
                                if (isShowingDownloadDialog == false) {
                                    showDownloadGameDialog(gameCode, marketUrl, packageName, seq);
                                    isShowingDownloadDialog = true;
                                }
                                return;
                            }
                            if (isShowingDownloadDialog == false) {
                                showDownloadGameDialog(gameCode, marketUrl, packageName, seq);
                                isShowingDownloadDialog = true;
                            }
                            return;

                        } catch (JSONException e) {
                            showErrorToast();
                            e.printStackTrace();
                        }
                    } else {
                        showErrorToast();
                    }
                }
            }
        });
    }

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
     * Answers through the exception: getPackageInfo throws NameNotFoundException for a package
     * that is not installed, which maps to false.
     */
    private boolean installedPackage(String uri) {
        PackageManager manager = activity_.getPackageManager();
        boolean installed = false;
        try {
            manager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Can be called from the HTTP callback, so the text is resolved first and the toast itself is
     * posted to the UI thread.
     */
    private void showErrorToast() {
        errorToastTextId = activity_.getResources().getIdentifier("achievement_dialog_network_error", "string", currentPackageName);
        errorToastText = activity_.getResources().getString(errorToastTextId);
        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity_, errorToastText, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
