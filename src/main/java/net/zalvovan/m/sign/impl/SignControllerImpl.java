/*
 * Runs an in-app web sign-in screen for a host Activity. onCreate reads the page URLs and
 * identifiers from the launching Intent, builds the views and loads a start URL into a WebView
 * with locale, game, tracking and device parameters added. The WebViewClient inspects each URL as
 * it starts, is about to load and finishes: it sets the header title, sends outside pages to other
 * activities, and when a catch or exit URL appears it copies cookie values into a result Intent
 * and finishes the Activity. Facebook sign-in instead posts the session token on a SignThread. An
 * SMS receiver, registered between onResume and onPause, feeds six-digit codes into the page.
 */
package net.zalvovan.m.sign.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.SessionState;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.ResourceUtility;
import net.zalvovan.m.log.NMLog;
import net.zalvovan.m.sign.controller.SignController;
import net.zalvovan.m.sign.facebook.impl.network.NetworkEnvironment;
import net.zalvovan.m.sign.facebook.impl.network.SignCallback;
import net.zalvovan.m.sign.facebook.impl.network.SignThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the host Activity's lifecycle callbacks through SignController. onCreate fills every
 * field that the other callbacks read, so it has to run first.
 */
public class SignControllerImpl implements SignController {

	private static final String TAG = "ZalvovanS.Sign";
	
	/**
	 * View references, looked up by resource name in onCreate and null until then.
	 */
	private RelativeLayout mainLayout;
	private Button backButton;
	private TextView headText;
	private Button refreshButton;
	private View progressBar;
	private WebView webView;
	private RelativeLayout errorLayout;
	
	/**
	 * Host Activity, set in onCreate. It is used for system services, dialogs, starting
	 * activities, setting the result and finishing.
	 */
	private Activity curActivity;
	
	/**
	 * Created at the end of onCreate, registered in onResume and unregistered in onPause, so it
	 * exists before the first onResume.
	 */
	private SMSBroadcastReceiver receiver;
	
	/**
	 * First page to load. Its cookies are also the ones read when an exit or catchLogin URL
	 * finishes the screen.
	 */
	private String startUrl;
	
	/**
	 * Page URLs taken from Intent extras. They are compared with the scheme removed by
	 * getUrlWithoutProtocol, using plain substring containment, so one stored URL matches both
	 * http and https pages.
	 */
	private String loginUrl;
	private String loginResultUrl;
	private String loginCompleteUrl;
	private String sendMailFormUrl;
	private String signUpUrl;
	private String addInfoUrl;
	private String findEmailUrl;
	private String findPasswordUrl;
	private String findNoUrl;
	private String modifyIdUrl;
	private String modifyPasswordUrl;
	private String modifyPhoneNumberUrl;
	private String mobileSelfAuthUrl;
	private String mobileAuthUrl;
	private String mobileConfirmUrl;
	private String nationListUrl;
	private String policyUrl;
	private String stipulationUrl;
	private String agreementUrl;
	private String facebookSigninCatchUrl;
	private String deviceChannelSignInUrl;
	private String pcSignInUrl;
	private String pcSignInCatchUrl;
	private String adultMobileSelfAuthUrl;
	private String pcSSignUpUrl;
	private String pcAgreementUrl;
	private String pcFindIdUrl;
	private String pcFindPasswordUrl;
	private String pcCreateAccountUrl;
	private String pcPolicyUrl;
	private String pcStipulationUrl;
	private String pcCommonAuthUrl;
	
	/**
	 * Holds one or more URLs. Reaching any of them ends the screen with RESULT_OK and the sign-in
	 * cookies.
	 */
	private List<String> exitUrl;
	
	private String encryptedDeviceKey;
	private String gameCode;
	private String domain;
	private int reloadCount = 0;
	private String trackingId;
	private String loadErrorUrl = null;
	/**
	 * Set by onReceivedError and cleared only by the refresh button. While it is true,
	 * onPageFinished leaves the error layout showing.
	 */
	private boolean isError = false;
	/**
	 * Six-digit code from an SMS that arrived before a page could take it. It is injected once by
	 * onPageFinished or the receiver and then set back to null.
	 */
	private String verificationCode = null;
	
	/**
	 * Last URL seen by onPageStarted. The header back button uses it to decide how many history
	 * steps to undo.
	 */
	private String currentUrl;
	/**
	 * Default locale from Locale.toString, for example "en_US". It is appended as the locale query
	 * parameter.
	 */
	private String locale = "";
	
	/**
	 * Broadcast action matched by the receiver's IntentFilter and checked again in onReceive.
	 */
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	/**
	 * True while a JavaScript alert or confirm dialog is open. Back actions that would finish the
	 * Activity are ignored until the user answers it, so the pending JsResult is always confirmed
	 * or cancelled.
	 */
	private boolean isShowAlertDialog = false;
	/**
	 * Set when the user leaves the screen. Any JavaScript dialog requested after that is cancelled
	 * at once instead of being shown on a finishing Activity.
	 */
	private boolean isFinished = false;
	
	private String loginProgressText;
	
	/**
	 * Returns true only when both arguments are non-null and the permission check on the
	 * application context reports PERMISSION_GRANTED. Any null argument gives false.
	 */
	private boolean checkPermission(Context cxt, String permission) {
		boolean result = false;

		if (cxt != null && permission != null) {
			Context applicationCxt = cxt.getApplicationContext();
			int checkResult = applicationCxt.checkCallingOrSelfPermission(permission);

			if (checkResult == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Does nothing unless READ_PHONE_STATE is granted. Otherwise it reads the line-1 number and
	 * passes it to the page's setMyMobileNumber function through a javascript: URL.
	 */
	private void loadPhoneNumber(Context context, WebView webView) {
		if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
			TelephonyManager telManager = (TelephonyManager)curActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String myPhoneNumber = telManager.getLine1Number();

			// Every "+82" in the number becomes "0", for example "+821012345678" gives
			// "01012345678". A null or empty number skips the injection.
			if (myPhoneNumber != null && myPhoneNumber.contains("+82")) {
				myPhoneNumber = myPhoneNumber.replace("+82", "0");
			}

			if (myPhoneNumber != null && myPhoneNumber.length() > 0) {
				webView.loadUrl("javascript:setMyMobileNumber('" + myPhoneNumber + "')");
			}
		}
	}
	/**
	 * Builds a list holding one cookie string with no Domain attribute. The caller sets it against
	 * the domain field. For token "abc" the entry is "PublicToken=abc; ".
	 */
	private List<String> getCookiesWithoutDomain(String publicToken) {
        List<String> cookies = new ArrayList<String>();
        
        StringBuilder cookie = new StringBuilder();
        cookie.append("PublicToken=");
        cookie.append(publicToken);
        cookie.append("; ");
        cookies.add(cookie.toString());

        return cookies;
    }
	/**
	 * Posts the channel token, game code, device key, domain and a freshly read locale to
	 * deviceChannelSignInUrl on a SignThread. The callback either finishes the Activity with the
	 * returned tokens or leaves the screen open and only logs.
	 */
	private void channelSignInWithDevice(final String channelCode, final String accessToken, final String encryptedDeviceKey) {
		final String url = deviceChannelSignInUrl;
		final String locale = Locale.getDefault().toString();
		// Read once here, so the callback logs according to the value at the time of the request.
		final boolean isLogging = Session.isLogging();

		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", accessToken);
		params.put("channelCode", channelCode);
		params.put("gameCode", gameCode);
		params.put("encryptedDeviceKey", encryptedDeviceKey);
		params.put("domain", domain);
		params.put("locale", locale);
		
		if (isLogging) {
			System.out.println("url : " + url);
		}
		
        NetworkEnvironment environment = new NetworkEnvironment(url, "POST");
        SignCallback callback = new SignCallback() {
			
			@Override
			public void onReceive(int errorCode, String responseData) {
				// Only HTTP 200 and 201 bodies are parsed. Any other status is logged when logging
				// is on, and the screen stays open.
				if (HttpURLConnection.HTTP_OK == errorCode || HttpURLConnection.HTTP_CREATED == errorCode) {
					try {
						JSONObject response = new JSONObject(responseData);
						// The body must hold a "response" object with errorCode and errorMessage.
						// A missing key throws JSONException, which the catch below logs, and the
						// screen stays open.
						JSONObject result = response.getJSONObject("response");
						
						if (isLogging) {
							System.out.println(responseData);
						}
						
						int errCode = result.getInt("errorCode");
						String errMessage = result.getString("errorMessage");

						// For -1001 the open Facebook session is closed and its token cleared. The
						// screen stays open, so the next Facebook attempt opens a new session.
						if (-1001 == errCode) {
							if (isLogging) {
								Log.e(TAG, "errorCode " + errCode);
								Log.e(TAG, "responseData " + errMessage);
							}
							
							com.facebook.Session activeSession = com.facebook.Session.getActiveSession();
		                    if (activeSession != null && activeSession.isOpened()) {
		                    	// close facebook session and clear the token.
		                    	activeSession.closeAndClearTokenInformation();
		                    }
						} else if (0 == errCode) {
							// success login.
				    		JSONObject servers = result.getJSONObject("servers");
				    		// The cookies object must have PublicToken. SecureToken is an optional
				    		// object whose "$" field holds the value: a missing object gives null,
				    		// and a missing "$" gives an empty string.
				    		JSONObject cookieObj = result.getJSONObject("cookies");
				            String authToken = cookieObj.getString("PublicToken");
				            JSONObject secureToken = cookieObj.optJSONObject("SecureToken");
				            String secureAuthToken = (secureToken != null) ? secureToken.optString("$") : null;

				            JSONObject clients = result.getJSONObject("clients");
				            
				            // The clients object must supply "cn" and "DisplayCn". They are
				            // returned as the UserNumber and DisplayCn extras.
				            String verNum = clients.getString("cn");
				            String verName = clients.getString("DisplayCn");

				        	// createInstance runs before the cookie store is written, so the sync
				        	// manager exists when startSync is called below.
				        	CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(curActivity);
				            CookieManager cookieManager = CookieManager.getInstance();
				            
				            List<String> cookies = getCookiesWithoutDomain(authToken);

			                for (String cookie : cookies) {
			                	// Only the PublicToken cookie is stored for the domain.
			                	// SecureToken and the server data travel in the result Intent
			                	// only.
			                	cookieManager.setCookie(domain, cookie);
			                }
							
							cookieSyncManager.startSync();

				    		Intent nIntent = new Intent();
				    		nIntent.putExtra("UserNumber", verNum);
				    		nIntent.putExtra("DisplayCn", verName);
				    		nIntent.putExtra("PublicToken", authToken);
				    		nIntent.putExtra("SecureToken", secureAuthToken);
				    		nIntent.putExtra("serverData", servers.toString());
				    		
				    		// The caller receives RESULT_OK with UserNumber, DisplayCn,
				    		// PublicToken, SecureToken (possibly null or empty) and serverData as
				    		// a JSON string.
				    		curActivity.setResult(Activity.RESULT_OK, nIntent);
				    		curActivity.finish();
						} else {
							// failed login.
							if (isLogging) {
								Log.e(TAG, "errorCode " + errCode);
								Log.e(TAG, "responseData " + errMessage);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						
						if (isLogging) {
							Log.e(TAG, "JSONException " + e.getMessage());
						}
					}
				} else {
					if (isLogging) {
						Log.e(TAG, "errorCode " + errorCode);
						Log.e(TAG, "responseData " + responseData);
					}
				}
			}
		};
		
		// The request is sent when start receives the parameter map. The response then arrives in
		// the callback above.
		SignThread thread = new SignThread(environment, null, callback);
        thread.start(params);
	}
	
	/**
	 * Uses the access token of an already open session directly. A missing or unopened session is
	 * opened with the login UI allowed, and the status callback continues the sign-in once the
	 * session reports opened.
	 */
	private void facebookSignIn() {
		com.facebook.Session.StatusCallback statusCallback = new com.facebook.Session.StatusCallback() {

			@Override
			public void call(com.facebook.Session session, SessionState status, Exception exception) {
				// The callback can fire for states other than opened. Those are ignored, so a
				// failed or cancelled login leaves the page as it is.
				if (session.isOpened()) {
					String accessToken = session.getAccessToken();
					
					channelSignInWithDevice("1", accessToken, encryptedDeviceKey);
				}
			}
		};

		// A missing session and one that is not opened take the same path: a new openActiveSession
		// call.
		com.facebook.Session activeSession = com.facebook.Session.getActiveSession();
		
		if (activeSession != null) {
			if (activeSession.isOpened()) {
				String accessToken = activeSession.getAccessToken();
				
				channelSignInWithDevice("1", accessToken, encryptedDeviceKey);
			} else {
	            com.facebook.Session.openActiveSession(curActivity, true, statusCallback);
			}
		} else {
			com.facebook.Session.openActiveSession(curActivity, true, statusCallback);
		}
	}

	/**
	 * Reads every extra, inflates and wires the views, configures the WebView, builds the first
	 * URL, installs both clients and listeners, and then starts loading.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// set activity.
        curActivity = activity;
        
        // set locale.
        locale = Locale.getDefault().toString();
    	
        reloadCount = 0;
        // May be null, in which case no trackingId parameter is added to any URL.
        trackingId = NMLog.getTrackingId();
        
        // get intent.
        Intent intent = curActivity.getIntent();
        
        // getStringExtra returns null for any extra that is absent. A null URL field then becomes
        // null from getUrlWithoutProtocol.
        encryptedDeviceKey = intent.getStringExtra("encrypted_device_key");
        gameCode = intent.getStringExtra("game_code");
        domain = intent.getStringExtra("domain");
        
        loginUrl = intent.getStringExtra("slogin_url");
        loginResultUrl = intent.getStringExtra("slogin_result_url");
        loginCompleteUrl = intent.getStringExtra("slogin_complete_url");
        sendMailFormUrl = intent.getStringExtra("ssend_mail_form_url");
        signUpUrl = intent.getStringExtra("ssign_up_url");
        addInfoUrl = intent.getStringExtra("add_info_url");
        findEmailUrl = intent.getStringExtra("find_id_url");
        findPasswordUrl = intent.getStringExtra("find_password_url");
        findNoUrl = intent.getStringExtra("find_no_url");
        modifyIdUrl = intent.getStringExtra("modify_id_url");
        modifyPasswordUrl = intent.getStringExtra("modify_password_url");
        modifyPhoneNumberUrl = intent.getStringExtra("modify_phone_number_url");
        mobileSelfAuthUrl = intent.getStringExtra("mobile_self_auth_url");
        mobileAuthUrl = intent.getStringExtra("mobile_auth_url");
        mobileConfirmUrl = intent.getStringExtra("mobile_confirm_url");
        nationListUrl = intent.getStringExtra("nation_list_url");
        policyUrl = intent.getStringExtra("policy_url");
        stipulationUrl = intent.getStringExtra("stipulation_url");
        agreementUrl = intent.getStringExtra("agreement_url");

        // Used only to add a userId parameter to the first URL.
        String userId = intent.getStringExtra("user_id");

        deviceChannelSignInUrl = intent.getStringExtra("device_channel_signin_url");
        facebookSigninCatchUrl = intent.getStringExtra("fb_signin_catch_url");
        pcSignInUrl = intent.getStringExtra("pc_signin_url");
        pcSignInCatchUrl = intent.getStringExtra("pc_signin_catch_url");
        adultMobileSelfAuthUrl = intent.getStringExtra("adult_mobile_self_auth_url");
        pcSSignUpUrl = intent.getStringExtra("pc_ssign_up_url");
        pcAgreementUrl = intent.getStringExtra("pc_agreement_url");
        pcFindIdUrl = intent.getStringExtra("pc_find_id_url");
        pcFindPasswordUrl = intent.getStringExtra("pc_find_password_url");
        pcCreateAccountUrl = intent.getStringExtra("pc_create_account_url");
        pcPolicyUrl = intent.getStringExtra("pc_policy_url");
        pcStipulationUrl = intent.getStringExtra("pc_stipulation_url");
        pcCommonAuthUrl = intent.getStringExtra("pc_common_auth_url");
        
        startUrl = intent.getStringExtra("start_url");
        
        exitUrl = new ArrayList<String>();
        // exit_url may be a single String or an ArrayList of strings. Any other type leaves
        // exitUrl empty, so no exit URL can match.
        Object exitUrlObj = intent.getExtras().get("exit_url");
        if (exitUrlObj.getClass().equals(String.class)) {
        	exitUrl.add((String) exitUrlObj);
        } else if (exitUrlObj.getClass().equals(ArrayList.class)) {
        	exitUrl.addAll((ArrayList<String>) exitUrlObj);
        }

        // get id.
		final Context context = curActivity;
		
		// Resource IDs are resolved by name through ResourceUtility rather than through
		// compile-time R constants.
		int navigationRefreshId = ResourceUtility.getDrawableId(context, "navigation_refresh");
        int mainLayoutId = ResourceUtility.getLayoutId(context, "nm_sign_activity");
        int nmMainLayoutId = ResourceUtility.getViewId(context, "nm_sign_activity_main_layout");
        int nmBackButtonId = ResourceUtility.getViewId(context, "nm_base_header_backpress_button");
        int nmHeadTextId = ResourceUtility.getViewId(context, "nm_base_header_title");
        int nmRefreshButtonId = ResourceUtility.getViewId(context, "nm_base_header_info_button");
        int nmProgressBarId = ResourceUtility.getViewId(context, "nm_sign_activity_progress_bar");
        int nmWebViewId = ResourceUtility.getViewId(context, "nm_sign_activity_web_view");
        int nmErrorLayoutId = ResourceUtility.getViewId(context, "nm_sign_activity_error");

        final int loginTextId = ResourceUtility.getStringId(context, "nm_sign_login");
        final int resetPasswordTextId = ResourceUtility.getStringId(context, "nm_sign_reset_password");
        final int signUpTextId = ResourceUtility.getStringId(context, "nm_sign_sign_up");
        final int findEmailTextId = ResourceUtility.getStringId(context, "nm_sign_find_email");
        final int findPasswordTextId = ResourceUtility.getStringId(context, "nm_sign_find_password");
        final int modifyIdTextId = ResourceUtility.getStringId(context, "nm_sign_modify_id");
        final int modifyPasswordTextId = ResourceUtility.getStringId(context, "nm_sign_modify_password");
        final int modifyPhoneNumberTextId = ResourceUtility.getStringId(context, "nm_sign_modify_phone_number");
        final int mobileAuthTextId = ResourceUtility.getStringId(context, "nm_sign_mobile_auth");
        final int nationListTextId = ResourceUtility.getStringId(context, "nm_sign_nation_list");
        final int policyTextId = ResourceUtility.getStringId(context, "nm_sign_policy");
        final int stipulationTextId = ResourceUtility.getStringId(context, "nm_sign_stipulation");
        final int agreementTextId = ResourceUtility.getStringId(context, "nm_sign_agreement");
        int addInfoTextId = ResourceUtility.getStringId(context, "nm_add_info");

        final int mobileSelfAuthTextId = ResourceUtility.getStringId(context, "nm_sign_mobile_self_auth");
		
		// hide title bar.
		curActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // init layout.
		curActivity.setContentView(mainLayoutId);
		// setContentView has already run with the named layout, so these lookups find its header,
		// progress bar, WebView and error views.
		mainLayout = (RelativeLayout)curActivity.findViewById(nmMainLayoutId);
		backButton = (Button)curActivity.findViewById(nmBackButtonId);
		headText = (TextView)curActivity.findViewById(nmHeadTextId);
		refreshButton = (Button)curActivity.findViewById(nmRefreshButtonId);
		progressBar = curActivity.findViewById(nmProgressBarId);
		webView = (WebView) curActivity.findViewById(nmWebViewId);
		errorLayout = (RelativeLayout)curActivity.findViewById(nmErrorLayoutId);
		
		// The header's info button is reused as a visible refresh button with the
		// navigation_refresh drawable as its background.
		refreshButton.setBackgroundResource(navigationRefreshId);
		refreshButton.setVisibility(View.VISIBLE);
				
		// init web view
		WebSettings webSettings = webView.getSettings();
        // JavaScript is required: the class calls the page functions setMyMobileNumber,
        // setMySmsNumber and reloadPage through javascript: URLs.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        // No cache, no saved form data and no saved passwords, so every visit loads fresh pages
        // and stores no credentials in the WebView.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);
        
        // Stays hidden until onProgressChanged reports 100, so a half-drawn page is never shown.
        webView.setVisibility(View.INVISIBLE);
        
        webView.clearView();
        webView.clearCache(true);
        
        try { Thread.sleep(500); } catch(Exception e) { e.printStackTrace(); }
        
        CookieManager cookieManager = CookieManager.getInstance();
        // When the screen starts on the login page, all cookies are removed first. The values read
        // from the startUrl cookies at exit then come only from this sign-in.
        if (startUrl.contains(getUrlWithoutProtocol(loginUrl))) {
        	cookieManager.setAcceptCookie(true);
        	cookieManager.removeAllCookie();
        	CookieSyncManager.getInstance().startSync();
        }
        
        if (Session.isLogging()) {
        	Log.d(TAG, "cookie : " + cookieManager.getCookie(startUrl));
        }
        
        // url 수정.
        StringBuilder urlBuilder = new StringBuilder(startUrl);
        if (startUrl.contains("?")) {
        	urlBuilder.append("&locale=");
        	urlBuilder.append(locale);
        } else {
        	urlBuilder.append("?locale=");
        	urlBuilder.append(locale);
        }
        if (gameCode != null) {
        	// with gameCode parameter. (locale(O), gameCode(X), trackingId(X))
        	urlBuilder.append("&gameCode=");
        	urlBuilder.append(gameCode);
        }
        if (trackingId != null) {
        	// with trackingId parameter.  (locale(O), gameCode(O), trackingId(X))
        	urlBuilder.append("&trackingId=");
        	urlBuilder.append(trackingId);
        }
        if (encryptedDeviceKey != null) {
        	// with encryptedDeviceKey parameter. (locale(O), gameCode(O), trackingId(O)).
        	urlBuilder.append("&encryptedDeviceKey=");
        	urlBuilder.append(encryptedDeviceKey);
        }
        
        if (userId != null) {
        	urlBuilder.append("&userId=");
        	urlBuilder.append(userId);
        }
        
        // set title.
        if (startUrl.contains(getUrlWithoutProtocol(loginUrl))) {
    		// The title comes from the first branch that matches. A modify-phone-number start page
    		// shows the mobile-auth text, and a URL matching none of them keeps the layout's
    		// default title.
    		headText.setText(loginTextId);
    	} else if (startUrl.contains(getUrlWithoutProtocol(signUpUrl))) {
    		headText.setText(signUpTextId);
    	} else if (startUrl.contains(getUrlWithoutProtocol(modifyIdUrl))) {
    		headText.setText(modifyIdTextId);
    	} else if (startUrl.contains(getUrlWithoutProtocol(modifyPasswordUrl))) {
    		headText.setText(modifyPasswordTextId);
    	} else if (startUrl.contains(getUrlWithoutProtocol(modifyPhoneNumberUrl))) {
    		headText.setText(mobileAuthTextId);
    	} else if (startUrl.contains(getUrlWithoutProtocol(policyUrl))) {
    		headText.setText(policyTextId);
    	} else if (startUrl.contains(getUrlWithoutProtocol(stipulationUrl))) {
    		headText.setText(stipulationTextId);
    	} else if (startUrl.contains(getUrlWithoutProtocol(addInfoUrl))) {
    		headText.setText(addInfoTextId);
    	}
        
        System.out.println("start : " + urlBuilder.toString());

        // web view client.
        webView.setWebViewClient(new WebViewClient() {

        	// Records currentUrl, hands the common-auth page to an outside viewer, and otherwise
        	// sets the title. It then passes the URL to the base method, adding the locale and any
        	// missing parameters first when "locale=" is absent.
        	@Override
        	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        		Log.v(TAG, "onPageStarted : " + url);
        		
        		currentUrl = url;
        		
        		// Opened with ACTION_VIEW and request code 0. The return skips the title and
        		// parameter handling for this URL.
        		if (url.contains(getUrlWithoutProtocol(pcCommonAuthUrl))) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					
					curActivity.startActivityForResult(intent, 0);
					
					return;
				} else {
					if (url.contains(getUrlWithoutProtocol(agreementUrl)) || url.contains(getUrlWithoutProtocol(pcAgreementUrl))) {
	                	headText.setText(agreementTextId);
		        	} else if(url.contains(getUrlWithoutProtocol(loginUrl)) || url.contains(getUrlWithoutProtocol(pcSignInUrl))) {
	                	headText.setText(loginTextId);
	                } else if (url.contains(getUrlWithoutProtocol(sendMailFormUrl))) {
	                	headText.setText(resetPasswordTextId);
		        	} else if (url.contains(getUrlWithoutProtocol(signUpUrl)) || url.contains(getUrlWithoutProtocol(pcSSignUpUrl))) {
	                	headText.setText(signUpTextId);
		        	} else if (url.contains("type=findLoginId")) {
	                	headText.setText(findEmailTextId);
		        	} else if (url.contains(getUrlWithoutProtocol(modifyPasswordUrl))) {
	                	headText.setText(modifyPasswordTextId);
		        	} else if (url.contains("type=findPassword")) {
	            		headText.setText(findPasswordTextId);
		        	} else if (url.contains(getUrlWithoutProtocol(modifyIdUrl))) {
	                	headText.setText(modifyIdTextId);
		        	} else if (url.contains(getUrlWithoutProtocol(modifyPhoneNumberUrl))) {
	                	headText.setText(mobileAuthTextId);
	                } else if (url.contains(getUrlWithoutProtocol(mobileAuthUrl))) {
	                	// On the mobile-auth page, a parameter value of "modifyMobile" shows the
	                	// modify-phone-number title. Anything else shows the mobile-auth title.
	                	if (url.contains("=modifyMobile")) {
		                	headText.setText(modifyPhoneNumberTextId);
	                	} else {
		                	headText.setText(mobileAuthTextId);
	                	}
		        	} else if (url.contains(getUrlWithoutProtocol(stipulationUrl)) || url.contains(getUrlWithoutProtocol(pcStipulationUrl))) {
	                	headText.setText(stipulationTextId);
		        	} else if (url.contains(getUrlWithoutProtocol(policyUrl)) || url.contains(getUrlWithoutProtocol(pcPolicyUrl))) {
	                	headText.setText(policyTextId);
		        	} else if (url.contains(getUrlWithoutProtocol(mobileConfirmUrl))) {
						// The confirm page's title follows the flow named in its query: signup,
						// findLoginId, findPassword or modifyMobile. Any other flow falls back to
						// the mobile-auth title.
						if (url.contains("=signup")) {
		                	headText.setText(mobileAuthTextId);
						} else if (url.contains("=findLoginId")) {
		                	headText.setText(findEmailTextId);
						} else if (url.contains("=findPassword")) {
		                	headText.setText(findPasswordTextId);
						} else if (url.contains("=modifyMobile")) {
		                	headText.setText(modifyPhoneNumberTextId);
	                	} else {
		                	headText.setText(mobileAuthTextId);
	                	}
		        	} else if (url.contains(getUrlWithoutProtocol(nationListUrl))) {
	                	headText.setText(nationListTextId);
		        	} else if (url.contains(getUrlWithoutProtocol(adultMobileSelfAuthUrl))) {
	                	headText.setText(mobileSelfAuthTextId);
		        	}
					
					// "locale=" anywhere in the URL counts as already parameterised, and the URL
					// is passed on unchanged.
					if (url.contains("locale=")) {
	                   	super.onPageStarted(webView, url, favicon);
					} else {
						StringBuilder urlBuilder = new StringBuilder(url);
			            if (url.contains("?")) {
			            	urlBuilder.append("&locale=");
			            	urlBuilder.append(locale);
			            	 
			            	// Each parameter is added only when the URL lacks it and a value is
			            	// known, so existing values are never duplicated.
			            	if (!url.contains("gameCode=") && gameCode != null) {
			            		urlBuilder.append("&gameCode=");
			            		urlBuilder.append(gameCode);
			            	}
			            	if (!url.contains("trackingId=") && trackingId != null) {
			            		urlBuilder.append("&trackingId=");
			            		urlBuilder.append(trackingId);
			            	}
			            	if (!url.contains("encryptedDeviceKey=") && encryptedDeviceKey != null) {
			            		urlBuilder.append("&encryptedDeviceKey=");
			            		urlBuilder.append(encryptedDeviceKey);
			            	}
			            } else {
			            	urlBuilder.append("?locale=");
			            	urlBuilder.append(locale);
			            	
			            	if (!url.contains("gameCode=") && gameCode != null) {
			            		urlBuilder.append("&gameCode=");
			            		urlBuilder.append(gameCode);
			            	}
			            	if (!url.contains("trackingId=") && trackingId != null) {
			            		urlBuilder.append("&trackingId=");
			            		urlBuilder.append(trackingId);
			            	}
			            	if (!url.contains("encryptedDeviceKey=") && encryptedDeviceKey != null) {
			            		urlBuilder.append("&encryptedDeviceKey=");
			            		urlBuilder.append(encryptedDeviceKey);
			            	}
			            }
			            super.onPageStarted(webView, urlBuilder.toString(), favicon);
					}
				}
        	}
        	
        	// Hides the error layout unless an error is flagged. It then acts on the first
        	// matching page: code injection on the confirm page, phone number on the mobile-auth
        	// page, both on the self-auth page, a PC catch result, or an exit result.
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		Log.v(TAG, "onPageFinished : " + url);
        		
        		if (isError == false)
        			errorLayout.setVisibility(View.GONE);
        		
        		if (url.contains(getUrlWithoutProtocol(mobileConfirmUrl))) {
        			// A code that arrived by SMS before this page loaded is injected now and
        			// cleared, so it is used only once.
        			if (verificationCode != null) {
        				view.loadUrl("javascript:setMySmsNumber('" + verificationCode + "')");
        				verificationCode = null;
        			}
        		} else if (url.contains(getUrlWithoutProtocol(mobileAuthUrl))) {
        			loadPhoneNumber(context, view);
        		} else if (url.contains(getUrlWithoutProtocol(mobileSelfAuthUrl))) {
        			if (verificationCode != null) {
        				view.loadUrl("javascript:setMySmsNumber('" + verificationCode + "')");
        				verificationCode = null;
        			}
        			
        			loadPhoneNumber(context, view);
        		} else if (url.contains(getUrlWithoutProtocol(pcSignInCatchUrl))) {
					Log.v(TAG, "onPageFinished : pcSignInCatchUrl"); 
					
					String cookie = "";
					
					CookieManager cookieManager = CookieManager.getInstance();
					cookie = cookieManager.getCookie(url);

					String mnui = getValue(cookie, "mnui");
					String NMPublicToken = getValue(cookie, "NM_PublicToken");
					String NMPersistentSignToken = getValue(cookie, "NM_persistentSignToken");
					
					Intent data = new Intent();
					data.putExtra("mnui", mnui);
					data.putExtra("NM_PublicToken", NMPublicToken);
					data.putExtra("NM_persistentSignToken", NMPersistentSignToken);
					
					curActivity.setResult(-2, data);
					curActivity.finish();
        		} else {
        			// There is no break here, so every matching exit entry rebuilds and sets the
        			// same result before the Activity finishes.
        			for (String exit : exitUrl) {
        				if (url.contains(getUrlWithoutProtocol(exit))) {
        					String cookie = "";
        					
        					CookieManager cookieManager = CookieManager.getInstance();
        					// Cookies are read for startUrl, not for the exit URL. If none exist,
        					// getCookie returns null and getValue returns null for every key.
        					cookie = cookieManager.getCookie(startUrl);

        					String userNumber = getValue(cookie, "UserNumber");
        					String displayCn = getValue(cookie, "DisplayCn");
        					String publicToken = getValue(cookie, "PublicToken");
        					String secureToken = getValue(cookie, "SecureToken");
        					String persistentToken = getValue(cookie, "PersistentToken");
        					String userToken = getValue(cookie, "UserToken");
        					String extraInformation = getValue(cookie, "ExtraInformation");
        					String mobileVerification = getValue(cookie, "MobileVerification");
        					
        					Intent data = new Intent();
        					data.putExtra("UserNumber", userNumber);
        					data.putExtra("DisplayCn", displayCn);
        					data.putExtra("PublicToken", publicToken);
        					data.putExtra("SecureToken", secureToken);
        					data.putExtra("PersistentToken", persistentToken);
        					data.putExtra("UserToken", userToken);
        					data.putExtra("ExtraInformation", extraInformation);
        					
        					// Added only when the cookie exists. parseBoolean gives true only for
        					// "true", ignoring case.
        					if (mobileVerification != null) {
        						data.putExtra("MobileVerification", Boolean.parseBoolean(mobileVerification));
        					}
        					
        					curActivity.setResult(Activity.RESULT_OK, data);
        					curActivity.finish();
        				}
        			}
        		}
        	}

        	// Override url loading.
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true stops the WebView from loading the URL itself. Returning false
            	// lets it load normally.
            	Log.v(TAG, "shouldOverrideUrlLoading : "+url);
            	
            	boolean result = false;
            	// Any URL without the domain text, and the three PC find and create pages, open in
            	// an outside viewer. A missing handler only logs a warning, and the WebView still
            	// skips the URL.
            	if (!url.contains(domain)
        				|| url.contains(getUrlWithoutProtocol(pcFindIdUrl))
        				|| url.contains(getUrlWithoutProtocol(pcFindPasswordUrl))
        				|| url.contains(getUrlWithoutProtocol(pcCreateAccountUrl))) {
        			
        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        			
        			try {
        				curActivity.startActivityForResult(intent, 0);
        			} catch (ActivityNotFoundException e) {
        				Log.w(TAG, "no activity for url : " + url);
        			}
        			
        			result = true;
        		} else if (url.contains(getUrlWithoutProtocol(pcCommonAuthUrl))) {
					// The real target is the decoded "url" query parameter, which opens in an
					// outside viewer. goBack then removes the wrapper page from the history.
					Uri zalvovanUrl = Uri.parse(url);
					String realUrl = zalvovanUrl.getQueryParameter("url");
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
					
					curActivity.startActivityForResult(intent, 0);

        			webView.goBack();
        			
        			result = true;
				} else {
					// Mobile-auth links for findLoginId, findPassword or agreement that lack
					// "locale=" are reloaded with the parameters added. All other mobile-auth
					// links load as they are.
					if (url.contains(getUrlWithoutProtocol(mobileAuthUrl))) {
						if (url.contains("=findLoginId") || url.contains("=findPassword") || url.contains("=agreement")) {
	                    	if (!url.contains("locale=")) {
	            				StringBuilder urlBuilder = new StringBuilder(url);
	            	            if (url.contains("?")) {
    		            			urlBuilder.append("&locale=");
        		            		urlBuilder.append(locale);
            		            	
            		            	if (!url.contains("gameCode=") && gameCode != null) {
                    	            	urlBuilder.append("&gameCode=");
                    	            	urlBuilder.append(gameCode);
                    	            }
                    	            if (!url.contains("trackingId=") && trackingId != null) {
                    	            	urlBuilder.append("&trackingId=");
                    	            	urlBuilder.append(trackingId);
                    	            }
                    	            if (!url.contains("encryptedDeviceKey=") && encryptedDeviceKey != null) {
                    	            	urlBuilder.append("&encryptedDeviceKey=");
                    	            	urlBuilder.append(encryptedDeviceKey);
                    	            }
            	            	} else {
                    	            urlBuilder.append("?locale=");
                     	            urlBuilder.append(locale);
                     	            
                     	            if (!url.contains("gameCode=") && gameCode != null) {
                    	            	urlBuilder.append("&gameCode=");
                    	            	urlBuilder.append(gameCode);
                    	            }
                    	            if (!url.contains("trackingId=") && trackingId != null) {
                    	            	urlBuilder.append("&trackingId=");
                    	            	urlBuilder.append(trackingId);
                    	            }
                    	            if (!url.contains("encryptedDeviceKey=") && encryptedDeviceKey != null) {
                    	            	urlBuilder.append("&encryptedDeviceKey=");
                    	            	urlBuilder.append(encryptedDeviceKey);
                    	            }
            	                }
            	            
            	                view.loadUrl(urlBuilder.toString());
	                            result = true;
	            			}
	            		} else {
	            			result = false;
	            		}
					} else if (url.contains(getUrlWithoutProtocol(facebookSigninCatchUrl))) {
						facebookSignIn();
						
						result = true;
					} else if (url.contains(getUrlWithoutProtocol(pcSignInCatchUrl))) {
						String cookie = "";
						
						CookieManager cookieManager = CookieManager.getInstance();
						cookie = cookieManager.getCookie(url);
						
						String mnui = getValue(cookie, "mnui");
						String NMPublicToken = getValue(cookie, "NM_PublicToken");
						String NMPersistentSignToken = getValue(cookie, "NM_persistentSignToken");
						
						Intent data = new Intent();
						data.putExtra("mnui", mnui);
						data.putExtra("NM_PublicToken", NMPublicToken);
						data.putExtra("NM_persistentSignToken", NMPersistentSignToken);
						
						curActivity.setResult(-2, data);
						curActivity.finish();
						
						result = true;
					} else {
	        			// The first matching exit URL finishes the screen with the startUrl
	        			// cookies, and the break stops any further matching.
	        			for (String exit : exitUrl) {
	        				if (url.contains(getUrlWithoutProtocol(exit))) {
        						String cookie = "";
        						
        						CookieManager cookieManager = CookieManager.getInstance();
        						cookie = cookieManager.getCookie(startUrl);
        						
        						String userNumber = getValue(cookie, "UserNumber");
        						String displayCn = getValue(cookie, "DisplayCn");
        						String publicToken = getValue(cookie, "PublicToken");
        						String secureToken = getValue(cookie, "SecureToken");
        						String persistentToken = getValue(cookie, "PersistentToken");
        						String userToken = getValue(cookie, "UserToken");
        						String extraInformation = getValue(cookie, "ExtraInformation");
        						String mobileVerification = getValue(cookie, "MobileVerification");
        						
        						Intent data = new Intent();
        						data.putExtra("UserNumber", userNumber);
        						data.putExtra("DisplayCn", displayCn);
        						data.putExtra("PublicToken", publicToken);
        						data.putExtra("SecureToken", secureToken);
        						data.putExtra("PersistentToken", persistentToken);
        						data.putExtra("UserToken", userToken);
        						data.putExtra("ExtraInformation", extraInformation);
        						
        						if (mobileVerification != null) {
        							data.putExtra("MobileVerification", Boolean.parseBoolean(mobileVerification));
        						}
        						
        						curActivity.setResult(Activity.RESULT_OK, data);
        						curActivity.finish();
	        					
	        					result = true;
	        					break;
	        				}
	        			}
	        			
	        			// Fallback when no exit URL matched. A URL containing "catchLogin"
	        			// finishes the screen the same way, but only when Session.getSignType()
	        			// equals the literal tested below.
	        			if (!result && url.contains("catchLogin")) {
	        				if (Session.getSignType().equals("netmarblepc")) {
	            				String cookie = "";
	            				
	            				CookieManager cookieManager = CookieManager.getInstance();
	            				cookie = cookieManager.getCookie(startUrl);
	            				
	            				String userNumber = getValue(cookie, "UserNumber");
	            				String displayCn = getValue(cookie, "DisplayCn");
	            				String publicToken = getValue(cookie, "PublicToken");
	            				String secureToken = getValue(cookie, "SecureToken");
	            				String persistentToken = getValue(cookie, "PersistentToken");
	            				String userToken = getValue(cookie, "UserToken");
	            				String extraInformation = getValue(cookie, "ExtraInformation");
	            				String mobileVerification = getValue(cookie, "MobileVerification");
	            				
	            				Intent data = new Intent();
	            				data.putExtra("UserNumber", userNumber);
	            				data.putExtra("DisplayCn", displayCn);
	            				data.putExtra("PublicToken", publicToken);
	            				data.putExtra("SecureToken", secureToken);
	            				data.putExtra("PersistentToken", persistentToken);
	            				data.putExtra("UserToken", userToken);
	            				data.putExtra("ExtraInformation", extraInformation);
	            				
	            				if (mobileVerification != null) {
	            					data.putExtra("MobileVerification", Boolean.parseBoolean(mobileVerification));
	            				}
	            				
	            				curActivity.setResult(Activity.RESULT_OK, data);
	            				curActivity.finish();
	            				
	            				result = true;
	        				}
	        			}
					}
            	}
            	
                return result;
            }
        	
            // Shows the error layout and sets isError, so the later onPageFinished leaves it
            // visible. Only the refresh button clears the flag.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	isError = true;
            	errorLayout.setVisibility(View.VISIBLE);
            	
    			super.onReceivedError(view, errorCode, description, failingUrl);
    		}
        });

        // chrome client.
        webView.setWebChromeClient(new WebChromeClient() {
        	 // At 100 the progress bar is hidden and the WebView, hidden since onCreate, becomes
        	 // visible. Any lower value shows the bar again.
        	 @Override
              public void onProgressChanged(WebView view, int progress) {
        		 if (100 == progress) {
        			 if (progressBar != null) {
        				 progressBar.setVisibility(View.GONE);
        			 }

        			 if (webView != null) {
            			 webView.setVisibility(View.VISIBLE);
        			 }

             		// On the find-email and find-password pages, the phone number is injected once
             		// loading completes. An empty URL skips this.
             		String loadUrl = view.getUrl();
             		if (!TextUtils.isEmpty(loadUrl)) {
             			if (loadUrl.contains(getUrlWithoutProtocol(findEmailUrl))
             					|| loadUrl.contains(getUrlWithoutProtocol(findPasswordUrl))) {
             				loadPhoneNumber(context, view);
             			}
             		}
        		 } else {
        			 if (progressBar != null) {
            			 progressBar.setVisibility(View.VISIBLE);
        			 }
        		 }
        	 }
        	 
        	 @Override
        	 public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        		 if (isFinished) {
        			 Log.i("webview", "this activity is closed");
        			 result.cancel();
        		 } else {
                     int noticeId = ResourceUtility.getStringId(context, "nm_sign_notice");
                        
                     isShowAlertDialog = true;
                     new AlertDialog.Builder(curActivity)
					 .setTitle(noticeId)
					 .setMessage(message)
					 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
							
							isShowAlertDialog = false;
						}
					 })
					 .setCancelable(false)
					 .create()
					 .show();
        		 }
        		 
        		 return true;
        	 }
        	 
        	 @Override
        	 public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        		 if (isFinished) {
        			 Log.i("webview", "this activity is closed");
        			 result.cancel();
        		 } else {
                     int noticeId = ResourceUtility.getStringId(context, "nm_sign_notice");
                        
                     isShowAlertDialog = true;
                     new AlertDialog.Builder(curActivity)
					 .setTitle(noticeId)
					 .setMessage(message)
					 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
							
							isShowAlertDialog = false;
						}
					 })
					 .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
							
							isShowAlertDialog = false;
						}
					 })
					 .setCancelable(false)
					 .create()
					 .show();
        		 }
        		 
        		 return true;
        	 }
        });
        
        // The first load starts only after both clients are installed, so the start page triggers
        // the callbacks above.
        webView.loadUrl(urlBuilder.toString());
        
        // set click listener.
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number of history steps depends on currentUrl. The find-number, find-email
				// and agreement pages go back two. The find-password and sign-up pages go back
				// three. A mobile-auth page goes back two when its URL contains findPassword or
				// agreement and one otherwise. The branches are checked in this order, so a URL
				// matching several takes the first.
				if (webView.canGoBack()) {
					if (currentUrl.contains(getUrlWithoutProtocol(findNoUrl))) {
						webView.goBack();
						webView.goBack();
					} else if (currentUrl.contains(getUrlWithoutProtocol(findPasswordUrl))) {
						webView.goBack();
						webView.goBack();
						webView.goBack();
					} else if (currentUrl.contains(getUrlWithoutProtocol(mobileAuthUrl))) {
						if (currentUrl.contains("findPassword")) {
							webView.goBack();
							webView.goBack();
						} else if (currentUrl.contains("agreement")) {
							webView.goBack();
							webView.goBack();
						} else {
							webView.goBack();
						}
					} else if (currentUrl.contains(getUrlWithoutProtocol(findEmailUrl))) {
						webView.goBack();
						webView.goBack();
					} else if (currentUrl.contains(getUrlWithoutProtocol(agreementUrl))) {
						webView.goBack();
						webView.goBack();
					} else if (currentUrl.contains(getUrlWithoutProtocol(signUpUrl))) {
						webView.goBack();
						webView.goBack();
						webView.goBack();
					} else {
						webView.goBack();
					}
				} else {
					// AlertDialog 가 없는 경우에만 뒤로가기.
					if (!isShowAlertDialog) {
						// With no history left and no open dialog, the screen ends as cancelled,
						// the same way onBackPressed does.
						isFinished = true;
						
						curActivity.setResult(Activity.RESULT_CANCELED, null);
						curActivity.finish();
					}
				}
			}
		});
        
        refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls the page's own reloadPage function first, then reloads the WebView. It
				// clears isError so the next onPageFinished can hide the error layout.
				webView.loadUrl("javascript:reloadPage()");

				webView.reload();
				
				// Cleared after reload is requested. Any onReceivedError during the new load sets
				// it again.
				isError = false;
			}
		});
        
        // Created last, so onResume has a receiver to register.
        receiver = new SMSBroadcastReceiver();
	}
	
	/**
	 * Passes every result to the active Facebook session, including results from the outside
	 * viewers started with request code 0, so openActiveSession can complete its login. If the
	 * class lookup fails, the stack trace is printed and nothing is passed on.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent _data) {
		Class<?> facebookSession = null;
		
		try {
			facebookSession = Class.forName("com.facebook.Session");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	if (facebookSession != null) {
        	com.facebook.Session activeSession = com.facebook.Session.getActiveSession();
        	
        	if (activeSession != null) {
           		activeSession.onActivityResult(curActivity, requestCode, resultCode, _data);
        	}
    	}
	}

	@Override
	public void onResume() {
		// Cookie sync runs only while the screen is in the foreground. The receiver is registered
		// with BROADCAST_SMS as the required sender permission, so only broadcasters holding it
		// can deliver to it.
		CookieSyncManager.getInstance().startSync();
		
		curActivity.registerReceiver(receiver, new IntentFilter(SMS_RECEIVED), "android.permission.BROADCAST_SMS", null);
	}
	
	@Override
	public void onPause() {
		// Reverses onResume step for step. Every onPause must follow an onResume, or
		// unregisterReceiver throws IllegalArgumentException.
		CookieSyncManager.getInstance().stopSync();
		
		curActivity.unregisterReceiver(receiver);
	}
	
	/**
	 * Unlike the header back button, the hardware back key never walks the WebView history. It
	 * finishes with RESULT_CANCELED unless a JavaScript dialog is open.
	 */
	@Override
	public void onBackPressed() {		
		// AlertDialog 가 없는 경우에만 뒤로가기.
		if (!isShowAlertDialog) {
			isFinished = true;
			
			curActivity.setResult(Activity.RESULT_CANCELED, null);
			curActivity.finish();
		}
	}  
	
	/**
	 * Nothing is released here. The receiver is already unregistered in onPause.
	 */
	@Override
	public void onDestroy() {}
	
	private String getUrlWithoutProtocol(String url) {
    	if (url == null)
    		return null;
    	
    	String result = url;
    	int index = url.indexOf(':');
    	
    	if (-1 != index) {
    		result = url.substring(index);
    	}
    	
    	return result;
    }
    
    /**
     * Finds the first occurrence of key and skips the key plus one character for the "=". It
     * returns the text up to the next ";" or the end. For "A=1; B=2", key "B" gives "2" and key
     * "A" gives "1". A missing key, a null cookie or a null key gives null.
     */
    private String getValue(String cookie, String key) {
        String value = null;
        
        if (cookie == null || key == null) {
            return value;
        }
        
        int keyLocation = cookie.indexOf(key);

        if (-1 != keyLocation) {
            value = cookie.substring(keyLocation + key.length() + 1);

            int startLocation = value.indexOf(";");
            
            if (-1 != startLocation) {
                value = value.substring(0, startLocation);
            }
        }
        
        return value;
    }
    
    /**
     * Inner class, so it reads and writes the outer verificationCode and webView directly.
     */
    public class SMSBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras carry an array of raw PDUs under "pdus", and each is converted with
			// SmsMessage.createFromPdu.
			if (intent.getAction().equals(SMS_RECEIVED)) {
				// 문자 메시지 수신!
				Bundle bundle=intent.getExtras();
				
				if (bundle!=null) {
					Object[] objs=(Object[])bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[objs.length];
					
					for(int i=0; i<objs.length; i++)
						messages[i]=SmsMessage.createFromPdu((byte[])objs[i]);
					
					if (messages.length > 0) {
						// Only the first message's body is searched. Text in later parts of a
						// multi-part SMS is ignored.
						String message = messages[0].getMessageBody();
						
						// The code is kept even when no suitable page is showing. If the current
						// page is one of the five listed below, it is injected at once and
						// cleared. Otherwise onPageFinished injects it on the confirm or self-auth
						// page.
						verificationCode = getVerificationCode(message);
						
						if (verificationCode != null) {
							String url = webView.getUrl();
		        			
							if (url != null) {
			        			if (url.contains(getUrlWithoutProtocol(mobileConfirmUrl))
			        					|| url.contains(getUrlWithoutProtocol(signUpUrl))
			        					|| url.contains(getUrlWithoutProtocol(mobileSelfAuthUrl))
			        					|| url.contains(getUrlWithoutProtocol(mobileAuthUrl))
			        					|| url.contains(getUrlWithoutProtocol(adultMobileSelfAuthUrl))) {
			        				webView.loadUrl("javascript:setMySmsNumber('" + verificationCode + "')");
			        				verificationCode = null;
			        			}
							}
						}
					}
				}
			}
		}
		
		/**
		 * Returns the first run of six digits, or null when none exists. For example, "Code
		 * 123456" gives "123456", and "1234567" gives "123456" because only the first six digits
		 * of a longer run are taken.
		 */
		public String getVerificationCode(String message) {
	        String rtnVal = null;
	        // Compiled on every call. The pattern matches six consecutive ASCII digits anywhere in
	        // the message.
	        Pattern pat = Pattern.compile("[0-9]{6}");
	        Matcher mat = pat.matcher(message);
	        
	        if (mat.find()) {
	            int idx = mat.start();
	            rtnVal = message.substring(idx, idx + 6);
	        }
	        
	        return rtnVal;
	    }
	}
}
