/*
 * Shows a web page in a title-less dialog over the given activity, with a progress bar, an error
 * panel, a back button and a close button. The URL comes in through the constructor and is loaded
 * when the dialog is created. setConsultHomeUrl should be called before the first page finishes
 * loading, because onPageFinished reads that field. A WebViewClient drives the progress bar, error
 * panel and back button as pages load, and a WebChromeClient turns page alert and confirm calls
 * into native dialogs on the activity. dismiss clears the activity and URL, after which script
 * dialogs are cancelled instead of shown.
 */
package net.zalvovan.m.customersupport.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

class CustomerSupportDialog extends Dialog {

    private String url;
    private String consultHomeUrl;
    private Activity activity;
    /**
     * Shared by the WebViewClient callbacks of this dialog; true means the current load has
     * failed.
     */
    private boolean isError = false;
    /**
     * When true, each page start logs its URL.
     */
    private boolean isLogging = false;

    public CustomerSupportDialog(Activity activity, int theme, String url) {
        super(activity, theme);
        this.activity = activity;
        this.url = url;
    }

    public void setIsLogging(boolean isLogging) {
        this.isLogging = isLogging;
    }

    public void setConsultHomeUrl(String consultHomeUrl) {
        this.consultHomeUrl = consultHomeUrl;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, as window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Uses the activity's flags as both value and mask, so only the bits set on the activity
        // are turned on here; a fullscreen activity thus gives a fullscreen dialog.
        int flags = activity.getWindow().getAttributes().flags;
        getWindow().setFlags(flags, flags);

        // Layout and view ids are looked up by name at run time through Utils.getResourceId, so
        // these resource names must exist in the app.
        setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport"));

        final ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_progressbar"));
        final View errorLayout = findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_error_layout"));

        final WebView webView = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_webview"));
        WebSettings webSettings;

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webSettings = webView.getSettings();
        // Pages here need JavaScript; their alert and confirm calls are handled by the chrome
        // client below.
        webSettings.setJavaScriptEnabled(true);

        final Button backpressedButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_backpressed"));
        backpressedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing on the first page of the history.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        Button closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_customersupport_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // cancel() notifies any cancel listener before the overridden dismiss() clears the
                // fields.
                cancel();
                dismiss();
            }
        });

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                isError = false;
                if (isLogging) {
                    Log.i("Zalvovan_CustomerSupport", "url " + url);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The progress bar shows as soon as a link is followed; returning the default
                // result leaves the WebView to load the link itself.
                progressBar.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                // isError is set in onReceivedError and cleared when the next page starts, so only
                // the failed load shows the error layout.
                if (isError) {
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    // On the consult home page the back button is hidden even if there is history;
                    // elsewhere it shows only when the WebView can go back. For example, a page
                    // reached from home shows the button, and going back to home hides it again.
                    if (url.contains(consultHomeUrl)) {
                        backpressedButton.setVisibility(View.GONE);
                    } else {
                        if (webView.canGoBack()) {
                            backpressedButton.setVisibility(View.VISIBLE);
                        } else {
                            backpressedButton.setVisibility(View.GONE);
                        }
                    }

                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isError = true;
                // Keeps the back button in step with history so a user on a failed page can still
                // return to the previous one.
                if (webView.canGoBack()) {
                    backpressedButton.setVisibility(View.VISIBLE);
                } else {
                    backpressedButton.setVisibility(View.GONE);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        };

        webView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The activity is null once dismiss() has run; cancelling the result lets the
                // page's script continue without a dialog.
                if (activity == null) {
                    Log.i("webview", "this activity is null");
                    result.cancel();
                } else if (activity.isFinishing()) {
                    Log.i("webview", "this activity is closed");
                    result.cancel();
                } else {
                    // Not cancelable, so the page's script stays blocked until OK confirms the
                    // result.
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    }
                            )
                            .setCancelable(false)
                            .create()
                            .show();
                }
                // True tells the WebView the alert is handled here, so it shows no dialog of its
                // own.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (activity == null) {
                    Log.i("webview", "this activity is null");
                    result.cancel();
                } else if (activity.isFinishing()) {
                    Log.i("webview", "this activity is closed");
                    result.cancel();
                } else {
                    // OK confirms and Cancel cancels, which the page sees as confirm() returning
                    // true or false.
                    new AlertDialog.Builder(activity)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.confirm();
                                        }
                                    }
                            )
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.cancel();
                                        }
                                    }
                            )
                            .setCancelable(false)
                            .create()
                            .show();
                }
                return true;
            }

        };

        webView.setWebChromeClient(webChromeClient);

        // Loading starts only after both clients are set, so the first page's callbacks already
        // reach them.
        webView.loadUrl(url);

    }

    @Override
    public void dismiss() {
        // Clearing the activity makes later script dialogs cancel instead of opening on a closed
        // screen.
        activity = null;
        url = null;
        super.dismiss();
    }

}
