/*
 * Shows the login server's authorization page in a WebView and hands the page's login result back
 * to the activity that started it. The start URL is built from the server and client ID string
 * resources plus the caller's redirectUri extra. Same-host links load in place, and the first one
 * is kept as _indexUrl, which the header back button uses to choose between going back in history
 * and giving up. Page script ends the flow by calling AppInterface.login; giving up returns
 * RESULT_CANCELED.
 */
package tw.com.valvalor.bbma9;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class HangameActivity extends Activity implements View.OnClickListener {
	private Activity _activity = null;
	private WebView _webView = null;
	/**
	 * The URL most recently loaded, starting with the authorization URL.
	 */
	private String _lastUrl = null;
	/**
	 * Stays null until a link first passes through shouldOverrideUrlLoading, then marks the page
	 * that back navigation may not go past.
	 */
	private String _indexUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_activity = this;
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.hangame_activity);
	    
	    Button backButton = (Button)findViewById(R.id.hangame_header_backbutton);
	    backButton.setOnClickListener(this);
	 
	    Intent intent = getIntent();
	    String clientId = getResources().getString(R.string.hangameClientId);
	    String redirectUri = intent.getStringExtra("redirectUri");
	    
	    String hangameServer = getResources().getString(R.string.hangameServer);
	    // With server S, client C and redirect R this yields
	    // S?client_id=C&response_type=code&viewType=mobile_web&redirect_uri=R; redirectUri is
	    // inserted exactly as given.
	    _lastUrl = String.format(
	    		"%s?client_id=%s&response_type=code&viewType=mobile_web&redirect_uri=%s", 
	    		hangameServer, clientId, redirectUri);
	 
	    _webView = (WebView)findViewById(R.id.hangame_webview);
	    WebSettings setting = _webView.getSettings();
	    setting.setJavaScriptEnabled(true);
	    setting.setBuiltInZoomControls(true);
	    // Navigation is loaded inside this WebView instead of an external browser, and only to
	    // pages of the login server, the one site that may call the AppInterface bridge.
	    _webView.setWebViewClient(new WebViewClient() {
		   @Override
		   public boolean shouldOverrideUrlLoading (WebView view, String url) {
		    	Log.d("Hangame", url);
		    	
		    	// Links whose host differs from the login server's are swallowed: returning true
		    	// without loading leaves the current page in place.
		    	if (!Uri.parse(hangameServer).getHost().equals(Uri.parse(url).getHost())) {
		    		return true;
		    	}
		        view.loadUrl(url);
		       _lastUrl = url;
		       
		       if (_indexUrl == null) {
		    	   _indexUrl = url;
		       }
		       
		       return true;
		   }
		   
		   @Override
		   public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		       // Cancelling stops any page whose certificate fails the check from loading.
		       handler.cancel();
		   }
	    });
	    _webView.setWebChromeClient(new WebChromeClient() {
	    	
	    	@Override
	    	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	    		Log.d("Hangame", message);
	    		// Confirming at once lets the page's script continue, and the message is shown as
	    		// a toast rather than a dialog.
	    		result.confirm();
	    		
	    		Toast.makeText(_activity, message, Toast.LENGTH_LONG).show();
	    		
	    		return true;
	    	}
	    });
	    _webView.addJavascriptInterface(new Object() {
	    	
	    	@Override
	    	@JavascriptInterface  
	    	public String toString() { 
	    		return "AppInterface";
	    	}
	    	
	    	@JavascriptInterface
	    	public void login(String result) {
	    		// The launching intent is reused as the reply, so the caller gets its own extras
	    		// back plus "result".
	    		Intent intent = getIntent();
	    		
	    		intent.putExtra("result", result);
	    		_activity.setResult(Activity.RESULT_OK, intent);
	    		_activity.finish();
	    	}
	    	
	    }, "AppInterface");		// JavaScript에서 window.AppInterface.login(...); 로 호출가능 하다.
	    
	    _webView.loadUrl(_lastUrl);
	}
	
	@Override
	protected void onDestroy() {
		_indexUrl = null;
		_activity = null;
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.hangame_header_backbutton:
			// Goes back only from a page other than _indexUrl with history behind it. Before any
			// in-page link has been followed _indexUrl is null, so back cancels the login.
			if (_indexUrl != null && !_indexUrl.equals(_webView.getUrl()) && _webView.canGoBack()) {
				_webView.goBack();
			}
			else {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
			break;
		}
	}
}
