/*
 * Implements the account sign-in layer on top of a web page host (SignActivity) and a set of JSON
 * endpoints whose URLs come from session constants. initialize must finish first, because it
 * builds the storage and the SignConfiguration that every other method reads. Interactive flows
 * start SignActivity with a request code and report back through onActivityResult, which turns the
 * activity result into a Result and calls the listener stored for that flow. Silent flows post
 * through SignThread and report from its callback. Every successful sign-in fills the shared token
 * fields and sets isRefresh so the cookie getters rebuild. It then saves tokens and the channel
 * code in storage and copies the public token cookie into the WebView cookie store for each
 * configured domain.
 */
package net.zalvovan.m.sign.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.sign.Sign;
import net.zalvovan.m.sign.SignActivity;
import net.zalvovan.m.sign.facebook.impl.network.NetworkEnvironment;
import net.zalvovan.m.sign.facebook.impl.network.SignCallback;
import net.zalvovan.m.sign.facebook.impl.network.SignThread;
import net.zalvovan.m.sign.listener.AddInfoListener;
import net.zalvovan.m.sign.listener.ChannelDataListener;
import net.zalvovan.m.sign.listener.DisconnectFromChannelListener;
import net.zalvovan.m.sign.listener.InitializeListener;
import net.zalvovan.m.sign.listener.ModifyIdListener;
import net.zalvovan.m.sign.listener.ModifyPasswordListener;
import net.zalvovan.m.sign.listener.ModifyPhoneNumberListener;
import net.zalvovan.m.sign.listener.SelfAuthListener;
import net.zalvovan.m.sign.listener.SignInListener;
import net.zalvovan.m.sign.listener.SignOutListener;
import net.zalvovan.m.sign.listener.SignUpListener;
import net.zalvovan.m.sign.model.ChannelData;
import net.zalvovan.m.sign.storage.SDCardCommonFileStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one signed-in account in instance fields. Each listener field keeps the
 * caller from the latest flow of its kind, so that onActivityResult and the network callbacks can
 * reach it later. Starting another flow of the same kind replaces the stored listener.
 */
public class SignImpl extends Sign {
	
	private static final String TAG = "ZalvovanS.Sign";
	
	// activity request, result
	static final int REQUEST_SIGN_IN = 100001;
	/**
	 * Request codes go to startActivityForResult and are matched again in onActivityResult. They
	 * must stay distinct from each other and from the host activity's own codes, because
	 * onActivityResult ignores any code outside this set.
	 */
	static final int REQUEST_MODIFY_PASSWORD = 100011;
	static final int REQUEST_MODIFY_PHONE_NUMBER = 100012;
	static final int REQUEST_MODIFY_ID = 100013;
	static final int REQUEST_SIGN_UP = 100021;
	static final int REQUEST_ADD_INFO = 100022;
	static final int REQUEST_SELF_AUTH = 100023;
	/**
	 * Custom result code from SignActivity. It differs from Activity.RESULT_OK (-1) and
	 * RESULT_CANCELED (0), and onActivityResult routes it to pcChannelSignIn instead of reporting
	 * a result directly.
	 */
	static final int RESULT_REQUEST_CHANNEL_SIGN_IN = -2;
	
	
	// activity parameter	
	static final String VERSION="2.2.2_r2";
	
	/**
	 * Each of these keys serves twice. It is the name getConfiguration looks up through
	 * Session.getConstants, and it is the intent extra name under which createDefaultIntent hands
	 * the same URL to SignActivity.
	 */
	static final String URL_DEVICE_SIGN_IN = "device_signin_url";
	static final String URL_DEVICE_CHANNEL_SIGN_IN = "device_channel_signin_url";
	static final String URL_SIGN_IN = "signin_url";
	static final String URL_LOGIN = "slogin_url";
	static final String URL_LOGIN_RESULT = "slogin_result_url";
	static final String URL_LOGIN_COMPLETE = "slogin_complete_url";
	static final String URL_SEND_MAIL_FORM = "ssend_mail_form_url";
	static final String URL_SIGN_UP = "ssign_up_url";
	static final String URL_SIGN_UP_COMPLETE = "sign_up_complete_url";
	static final String URL_ADD_INFO = "add_info_url";
	static final String URL_ADD_INFO_COMPLETE = "add_info_complete_url";
	static final String URL_FIND_EMAIL = "find_id_url";
	static final String URL_FIND_PASSWORD = "find_password_url";
	static final String URL_FIND_NO = "find_no_url";
	static final String URL_MODIFY_PASSWORD = "modify_password_url";
	static final String URL_MODIFY_MOBILE = "modify_phone_number_url";
	static final String URL_MODIFY_ID = "modify_id_url";
	static final String URL_MODIFY_PASSWORD_COMPLETE = "modify_password_complete_url";
	static final String URL_MODIFY_MOBILE_COMPLETE = "modify_phone_number_complete_url";
	static final String URL_MODIFY_ID_COMPLETE = "modify_id_complete_url";
	static final String URL_MOBILE_SELF_AUTH = "mobile_self_auth_url";
	static final String URL_MOBILE_AUTH = "mobile_auth_url";
	static final String URL_MOBILE_CONFIRM = "mobile_confirm_url";
	static final String URL_NATION_LIST = "nation_list_url";
	static final String URL_REFRESH_TOKEN = "refresh_token_url";
	static final String URL_POLICY = "policy_url";
	static final String URL_STIPULATION = "stipulation_url";
	static final String URL_AGREEMENT = "agreement_url";
	/**
	 * Key for the cookie domain setting; createDefaultIntent passes only the first configured
	 * domain under it.
	 */
	static final String DOMAIN = "domain";
	static final String URL_FACEBOOK_SIGNIN_CATCH = "fb_signin_catch_url";
	static final String URL_PC_SIGNIN = "pc_signin_url";
	static final String URL_PC_SIGNIN_CATCH = "pc_signin_catch_url";
	static final String URL_CHANNEL_SIGN_IN = "channel_signin_url";
	
	static final String URL_ADULT_MOBILE_SELF_AUTH_IN_CLIENT_URL = "adult_mobile_self_auth_in_client_url";
	static final String URL_ADULT_MOBILE_SELF_AUTH_IN_CLIENT_COMPLETE_URL = "adult_mobile_self_auth_in_client_complete_url";
	static final String URL_ADULT_MOBILE_SELF_AUTH_URL = "adult_mobile_self_auth_url";
	static final String URL_PC_SSGIN_UP_URL = "pc_ssign_up_url";
	static final String URL_PC_AGREEMENT_URL = "pc_agreement_url";
	static final String URL_PC_SIGN_UP_COMPLETE_URL = "pc_sign_up_complete_url";
	static final String URL_PC_FIND_ID_URL = "pc_find_id_url";
	static final String URL_PC_FIND_PASSWORD_URL = "pc_find_password_url";
	static final String URL_PC_CREATE_ACCOUNT_URL = "pc_create_account_url";
	static final String URL_PC_POLICY_URL = "pc_policy_url";
	static final String URL_PC_STIPULATION_URL = "pc_stipulation_url";
	static final String URL_PC_COMMON_AUTH_URL = "pc_common_auth_url";
	static final String URL_PRPFILE = "profile_url";
	
	static final String URL_FREE_CHARGE = "free_charge_url";
	
	/**
	 * Path suffix that disconnetFromChannel appends to the configured profile URL before sending
	 * its PUT request.
	 */
	static final String DEVICE_USER_DISCONNECT_FACEBOOK = "/device/user/disconnect/facebook";
	
	/**
	 * Extra names read by SignActivity. START_URL is the first page loaded. EXIT_URL holds either
	 * a single URL or an ArrayList of URLs, depending on the flow that builds the intent.
	 */
	static final String START_URL = "start_url";
	static final String EXIT_URL = "exit_url";
	/**
	 * Extra returned on success that carries the server data as JSON text; onActivityResult parses
	 * it into serverData.
	 */
	static final String SERVER_DATA = "serverData";
	static final String PERSISTENT_TOKEN = "persistent_token";
	/**
	 * Request data for SignActivity. signUp and addInfo send the device key, and the user-id
	 * sign-in variants fill USER_ID from their argument or from the stored user id.
	 */
	static final String ENCRYPTED_DEVICE_KEY = "encrypted_device_key";
	/**
	 * Boolean extra. The sign-in flows set it true; modify password, modify phone number and the
	 * two document pages set it false; the remaining flows leave it unset.
	 */
	static final String TOAST_VISIBILITY = "toast_visibility";
	static final String USER_ID = "user_id";
	static final String GAME_CODE = "game_code";
	
	/**
	 * Public array of the configuration keys above, DOMAIN included, for code that needs to walk
	 * over all settings at once.
	 */
	public static final String[] URLS = {URL_DEVICE_SIGN_IN, URL_DEVICE_CHANNEL_SIGN_IN,
		URL_SIGN_IN, URL_LOGIN, URL_LOGIN_RESULT, URL_LOGIN_COMPLETE,
		URL_SEND_MAIL_FORM, URL_SIGN_UP, URL_SIGN_UP_COMPLETE, 
		URL_ADD_INFO, URL_ADD_INFO_COMPLETE,
		URL_FIND_EMAIL, URL_FIND_PASSWORD, URL_FIND_NO,
		URL_MODIFY_PASSWORD, URL_MODIFY_MOBILE, URL_MODIFY_ID, 
		URL_MODIFY_PASSWORD_COMPLETE, URL_MODIFY_MOBILE_COMPLETE, URL_MODIFY_ID_COMPLETE,
		URL_MOBILE_SELF_AUTH, URL_MOBILE_AUTH, URL_MOBILE_CONFIRM, URL_MOBILE_CONFIRM,
		URL_NATION_LIST, URL_REFRESH_TOKEN, URL_POLICY, 
		URL_STIPULATION, URL_AGREEMENT, DOMAIN,
		URL_FACEBOOK_SIGNIN_CATCH, URL_PC_SIGNIN, URL_PC_SIGNIN_CATCH, URL_CHANNEL_SIGN_IN,
		URL_ADULT_MOBILE_SELF_AUTH_IN_CLIENT_URL, URL_ADULT_MOBILE_SELF_AUTH_IN_CLIENT_COMPLETE_URL, 
		URL_ADULT_MOBILE_SELF_AUTH_URL, URL_PC_SSGIN_UP_URL, URL_PC_AGREEMENT_URL, URL_PC_SIGN_UP_COMPLETE_URL,
		URL_PC_FIND_ID_URL, URL_PC_FIND_PASSWORD_URL, URL_PC_CREATE_ACCOUNT_URL,
		URL_PC_POLICY_URL, URL_PC_STIPULATION_URL, URL_PC_COMMON_AUTH_URL, URL_PRPFILE,
		URL_FREE_CHARGE
		};
	
	
	// cookie parameter
	static final String COOKIE_PUBLIC_TOKEN = "PublicToken";
	/**
	 * Cookie names double as intent extra keys. On RESULT_OK, SignActivity returns each token
	 * under the same name as its cookie, and the NM_ names and mnui carry the PC channel tokens on
	 * the channel result.
	 */
	static final String COOKIE_SECURE_TOKEN = "SecureToken";
	static final String COOKIE_PERSISTENT_TOKEN = "PersistentToken";
	static final String COOKIE_EXTRA_INFORMATION = "ExtraInformation";
	static final String COOKIE_USER_TOKEN = "UserToken";
	static final String COOKIE_DISPLAY_CN = "DisplayCn";
	static final String COOKIE_MOBILE_VERIFICATION = "MobileVerification";
	static final String COOKIE_USER_NUMBER = "UserNumber";
	static final String COOKIE_NM_PERSISTENT_TOKEN = "NM_persistentSignToken";
	static final String COOKIE_NM_PUBLIC_TOKEN = "NM_PublicToken";
	static final String COOKIE_MNUI = "mnui";
	
	// activity result
	static final String TIME_OUT = "TimeOut";
	/**
	 * Boolean extras that SignActivity may set on RESULT_CANCELED; onActivityResult checks
	 * InvalidToken before TimeOut.
	 */
	static final String INVALID_TOKEN = "InvalidToken";
	
	// Global Variable
	private Context applicationContext;
	private Activity activity;
	private String gameCode;
	/**
	 * Stale-cache flag, set after every token change. The next call to getCookies or
	 * getCookiesWithoutDomain sees it, discards both caches and rebuilds them from the current
	 * tokens.
	 */
	private boolean isRefresh = false;
	/**
	 * Account number and display id. They are filled from the server's clients object or from
	 * SignActivity extras, and cleared by signOut and destroy.
	 */
	private String cn;
	private String pinId;
	private String publicToken;
	private String secureToken;
	/**
	 * Long-lived token that lets the private signIn sign in without UI. isSigned compares it with
	 * the stored copy.
	 */
	private String persistentToken;
	private String userToken;
	private String extraInformation;
	/**
	 * Reset to false in initialize. Only the network sign-in replies and the SignActivity result
	 * update it; the PC channel reply leaves it unchanged.
	 */
	private boolean mobileVerification;
	/**
	 * Server-supplied JSON from the last sign-in. getServerData may also build and cache one from
	 * userToken.
	 */
	private JSONObject serverData;
	private ChannelData channelData;
	/**
	 * Caches for the two cookie getters. Null means the cache must be rebuilt; isRefresh forces a
	 * rebuild even when a cache is present.
	 */
	private List<String> cookies;
	private List<String> cookiesWithoutDomain;
	// Device Key, network Config
	private String encryptedDeviceKey;
	/**
	 * Null when any configuration key was missing. initialize then reports failure, and the flows
	 * that read this field must not be started.
	 */
	SignConfiguration signConfig;
	/**
	 * Copied from Session once in initialize; it gates the debug output printed by the network
	 * callbacks.
	 */
	private boolean isLogging = false;
	
	// listener
	private SignInListener signInListener;
	/**
	 * A flow stores its listener before starting. If a second flow of the same kind starts before
	 * the first returns, the first flow's result goes to the newer listener.
	 */
	private SignUpListener signUpListener;
	private ModifyPasswordListener modifyPasswordListener;
	private ModifyPhoneNumberListener modifyPhoneNumberListener;
	private ModifyIdListener modifyIdListener;
	private AddInfoListener addInfoListener;
	private SelfAuthListener selfAuthListener;
	
	// Storage
	SDCardCommonFileStorage storage;
	
	/**
	 * Returns the fixed version string declared above.
	 */
	@Override
	public String getVersion() {
		return VERSION;
	}
	
	/**
	 * Saves the activity and device key. If the session status is already 2 or higher, it finishes
	 * setup immediately. Otherwise it initializes the session first and continues from the status
	 * callback. If the status stays below 2, it reports the callback's result code as a failure.
	 */
	@Override
	public void initialize(Activity activity, String encryptedDeviceKey, InitializeListener listener) {
		this.encryptedDeviceKey = encryptedDeviceKey;
		this.activity = activity;
		// The application context outlives the activity and is used later for cookie syncing in
		// the callbacks.
		this.applicationContext = activity.getApplicationContext();
		
		if (2 <= Session.getSessionStatus()) {
			initialize(listener);
		} else {
			Session.initialize(activity, new Session.StatusCallback() {
				@Override
				public void onChanged(int result, int sessionStatus) {
					if (2 <= sessionStatus) {
						initialize(listener);
					} else {
						// The session's own result code is passed through unchanged, so the caller
						// sees why the session failed.
						Result initResult = new Result("NETMARBLES_SDK",
								result, "sign initialize failure");
						listener.onInitialized(initResult);
					}
				}
			});
		}
	}

	/**
	 * Second stage of setup. It must complete before any other method runs, because storage and
	 * signConfig are assigned only here and the flows dereference both.
	 */
	private void initialize(InitializeListener listener) {
		// The flag is read once; later logging changes in Session are not seen by this instance.
		isLogging = Session.isLogging();
		
		storage = new SDCardCommonFileStorage();
		gameCode = Session.getGameCode();
		mobileVerification = false;
		
		// Reports success only when every configuration key resolved, and calls the listener
		// exactly once either way.
		signConfig = getConfiguration();
		if (signConfig != null) {
			Result result = new Result("NETMARBLES_SDK", 0, "Success");
			listener.onInitialized(result);
		} else {
			Result result = new Result("NETMARBLES_SDK", 
					65537, "Sign initialize fail");
			listener.onInitialized(result);
		}
	}
	
	/**
	 * Answers from memory plus the stored persistent token. No public token gives false. A public
	 * token without a persistent token gives true. Otherwise the stored token must exist and equal
	 * the in-memory one.
	 */
	@Override
	public boolean isSigned(Context context) {
		if (publicToken != null) {
			String oldToken = persistentToken;
			if (oldToken == null || oldToken.length() == 0) {
				return true;
			}
			
			// If the stored copy is gone, the in-memory session is dropped through signOut. That
			// call also wipes the stored tokens and all WebView cookies, and its result is
			// ignored.
			String token = storage.loadPersistentToken();
			if (token == null || token.length() == 0) {
				signOut(context, new SignOutListener() {
					@Override
					public void onSignOut(Result result) {
					}
				});
				return false;
			} else if (oldToken == null || oldToken.equals(token)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the six sign-in token cookies visible for the given domain but keeps its other
	 * cookies. It reads the cookie header, filters the items by name, clears the whole cookie
	 * store, then writes the kept items back for that one domain.
	 */
	private void clearCookiesForDomain(Context context, String domain) {
	    // Syncs the cookie store before reading, so the header reflects recent changes.
	    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
		cookieSyncManager.sync();
		
	    CookieManager cookieManager = CookieManager.getInstance();
	    String cookieString = cookieManager.getCookie(domain);
	    List<String> cookieNames = new ArrayList<String>();
	    cookieNames.add("SecureToken");
	    cookieNames.add("NM_PublicToken");
	    cookieNames.add("PublicToken");
	    cookieNames.add("SSOValidate");
	    cookieNames.add("NM_persistentSignToken");
	    cookieNames.add("mnui");
	    
	    List<String> cookies = new ArrayList<String>();
	    if (cookieString != null) {
	        // Example: the header 'SecureToken=x; lang=en' splits into 'SecureToken=x' and '
	        // lang=en'. The first name is in the list and is dropped; ' lang=en' is kept with its
	        // leading space and value intact.
	        String[] cookieItemArray = cookieString.split(";");
	        for (String cookieItem : cookieItemArray) {
	            String[] cookieMember = cookieItem.split("=");
	            // Names are trimmed before the comparison. Items with an empty name are dropped as
	            // well.
	            if(cookieMember.length > 0) {
	                String cookieMemberName = cookieMember[0].trim();
	                if(!TextUtils.isEmpty(cookieMemberName) && !cookieNames.contains(cookieMemberName)) {
	                    cookies.add(cookieItem);
	                }
	            }
	        }
	        
	    } else {
	    	// When the domain has no cookies, nothing is cleared at all.
	    	return;
	    }
	    
	    // removeAllCookie empties every domain, not just this one; below, only the kept items of
	    // this domain are written back.
	    cookieManager.removeAllCookie();
	    
	    try {
	    	// Re-adding waits half a second after the clear. If the wait is interrupted, the stack
	    	// trace is printed and restoring proceeds.
	    	Thread.sleep(500);
	    } catch (InterruptedException e) {
	    	e.printStackTrace();
	    }
	    
	    for (String cookie : cookies) {
	    	cookieManager.setCookie(domain, cookie);
	    }
	}
	
	/**
	 * Silent sign-in chosen by the channel code stored for the game code. The code that the token
	 * sign-in paths save leads to a network sign-in with the stored persistent token. The code
	 * that pcChannelSignIn saves leads to SignActivity with the PC cookies restored. Any other
	 * code, or none, reports a failure at once.
	 */
	@Override
	public void autoSignIn(SignInListener listener) {
		String channelCode = storage.loadChannelCode(gameCode);
		if (channelCode != null && channelCode.length() != 0) {
			if (channelCode.equalsIgnoreCase("netmarbles")) {
				persistentToken = storage.loadPersistentToken();
				// An empty stored token and a missing one are both treated as absent.
				if (persistentToken != null && persistentToken.length() != 0) {
					signIn(listener);
				} else {
					Result result = new Result("NETMARBLES_SDK",
							77825, "not exist persistent token");
					listener.onSignIn(result);
				}
			} else if (channelCode.equalsIgnoreCase("netmarblepc")) {
				// The listener is stored before the UI starts because the outcome returns later,
				// through onActivityResult and then pcChannelSignIn.
				signInListener = listener;
				String NMPersistentSignToken = storage.loadNMPersistentSignToken();
				String mnui = storage.loadMmui();
				
				// Both stored PC tokens are checked before failing, so the message lists every
				// missing one; with both missing it holds two lines.
				boolean isPass = true;
				StringBuffer resultMessage = new StringBuffer();
				if (TextUtils.isEmpty(NMPersistentSignToken)) {
					resultMessage.append("not exist NMPersistentSignToken token\n");
					isPass = false;
				} 
				
				if (TextUtils.isEmpty(mnui)) {
					resultMessage.append("not exist mnui token");
					isPass = false;
				}
				
				if (isPass) {
					CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(applicationContext);
					CookieManager cookieManager = CookieManager.getInstance();
					// Old token cookies are stripped before the stored PC tokens are written, so
					// the page sees only the restored values.
					clearCookiesForDomain(applicationContext, signConfig.getPcSignInUrl());
					List<String> domains = signConfig.getDomain();
					for (String domain : domains) {
						// Each cookie value ends in '; ' and is set on every configured domain,
						// for example mnui=<stored value>; on each entry in the list.
						String mnuiValue = COOKIE_MNUI + "=" + mnui + "; ";
						cookieManager.setCookie(domain, mnuiValue);
						String persistentSignToken = COOKIE_NM_PERSISTENT_TOKEN + "=" + NMPersistentSignToken + "; ";
						cookieManager.setCookie(domain, persistentSignToken);

						String persistentSignToken2 = COOKIE_NM_PERSISTENT_TOKEN + "=" + NMPersistentSignToken + "; ";
						cookieManager.setCookie(domain, persistentSignToken2);
					
					}
					// startSync begins periodic syncing of the cookie store, so the written
					// cookies are persisted.
					cookieSyncManager.startSync();
					
					if (isLogging) Log.d(TAG, "cookies set for : " + signConfig.getPcSignInUrl());
					
					// SignActivity starts on the PC sign-in page and stops at the PC catch URL.
					// Its outcome arrives in onActivityResult under REQUEST_SIGN_IN, and the
					// channel result code hands off to pcChannelSignIn.
					Intent intent = createDefaultIntent(activity);
					intent.putExtra(START_URL, signConfig.getPcSignInUrl());
					intent.putExtra(EXIT_URL, signConfig.getPcSignInCatchUrl());
					activity.startActivityForResult(intent, REQUEST_SIGN_IN);
				} else {
					Result result = new Result("NETMARBLES_SDK",
							77825, resultMessage.toString());
					listener.onSignIn(result);
				}
				
			} else {
				Result result = new Result("NETMARBLES_SDK",
						77825, "invalid channel code");
				listener.onSignIn(result);
			}
		} else {
			Result result = new Result("NETMARBLES_SDK",
					77825, "not exist channel code");
			listener.onSignIn(result);
		}
		
	}
	
	/**
	 * Device-key sign-in without UI. It posts the key, game code and locale to the device sign-in
	 * URL, and fills the session from the JSON reply inside the SignThread callback.
	 */
	@Override
	public void autoSignIn(String encryptedDeviceKey, SignInListener listener) {
		signInListener = listener;
		if (isLogging) System.out.println("url : " + signConfig.getDeviceSignInUrl());
		NetworkEnvironment networkEnvironment = new NetworkEnvironment(signConfig.getDeviceSignInUrl(), "POST");
		SignCallback callback = new SignCallback() {
	
			@Override
			public void onReceive(int connectCode, String response) {
				// Only HTTP 200 and 201 are parsed; any other connect code is reported with a
				// time-out result.
				if (200 == connectCode || 201 == connectCode) {
					try {
						if (isLogging) System.out.println("response received");
						
						JSONObject resListResult = new JSONObject(response);
						// Expected reply shape: a top-level response object with errorCode and
						// errorMessage, plus servers, cookies and clients on success. A missing
						// key throws JSONException and lands in the catch block.
						JSONObject resObject = resListResult.getJSONObject("response");
				
						int errorCode = resObject.getInt("errorCode");
						String msg = resObject.getString("errorMessage");
						
						if (errorCode == 0) {
							serverData = resObject.getJSONObject("servers");
							JSONObject cookies = resObject.getJSONObject("cookies");
							publicToken = cookies.getString(COOKIE_PUBLIC_TOKEN);						
							// SecureToken is optional and wrapped in an object whose '$' field
							// holds the value. When it is absent, the previous secureToken stays
							// in place.
							JSONObject secureTokenCookie = cookies.optJSONObject(COOKIE_SECURE_TOKEN);
							if(secureTokenCookie != null) {
								secureToken = secureTokenCookie.optString("$");
							}
							JSONObject clients = resObject.getJSONObject("clients");
							cn = clients.getString("cn");
							pinId = clients.getString(COOKIE_DISPLAY_CN);
							mobileVerification = clients.getBoolean(COOKIE_MOBILE_VERIFICATION);
							// optString returns an empty string for a missing key, so the token is
							// saved only when it is non-empty.
							persistentToken = clients.optString("PersistentSignToken");
							if (persistentToken != null && persistentToken.length() != 0) {
								storage.savePersistentToken(persistentToken);
							}

							// Marks the cookie caches stale; the loop below calls
							// getCookiesWithoutDomain, which then rebuilds from the new public
							// token.
							isRefresh = true;
							Result result = new Result("NETMARBLES_SDK", 0, "success");
							// The listener hears success before the channel code is saved and the
							// cookies are pushed, so code reacting to it runs before those steps.
							signInListener.onSignIn(result);
							
							// Saving this channel code makes a later autoSignIn(SignInListener)
							// take the persistent-token path.
							storage.saveChannelCode(gameCode, "netmarbles");
							
							CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(applicationContext);
							CookieManager cookieManager = CookieManager.getInstance();

							for (String cookie : getCookiesWithoutDomain()) {
								for (String domain : signConfig.getDomain()) {
									cookieManager.setCookie(domain, cookie);
								}
							}
							cookieSyncManager.startSync();
						} else {
							// On a server-side error, the stored persistent token is replaced with
							// null before the failure is reported.
							storage.savePersistentToken(null);
							
							Result result = new Result("NETMARBLES_SDK", 
									77825, msg);
							signInListener.onSignIn(result);
						}
					} catch (JSONException e) {
						// A malformed or incomplete reply also drops the stored token and is
						// reported as an invalid token.
						e.printStackTrace();
						storage.savePersistentToken(null);
						
						Result result = new Result("NETMARBLES_SDK", 
								77825, "invalid token");
						listener.onSignIn(result);
					}
				} else {
					if (isLogging) {
						System.out.println("errorCode : " + connectCode + ", response : " + response);
					}
					Result result = new Result("NETMARBLES_SDK", 
							69633, "time out");
					listener.onSignIn(result);
				}
			}
		};

		// Locale.toString yields forms such as en_US, which go to the server unchanged as the
		// locale field.
		Locale locale = Locale.getDefault();
		String geoLocale = locale.toString();
		Map<String, String> data = new HashMap<String, String>();
		data.put("encryptedDeviceKey", encryptedDeviceKey);
		data.put("gameCode", gameCode);
		data.put("locale", geoLocale);
		data.put("isPersisted", "true");
		SignThread connector = new SignThread(networkEnvironment, null, callback);
		connector.start(data);
	}

	/**
	 * If a persistent token is stored, signs in silently over the network. Otherwise it opens the
	 * login page in SignActivity and waits for one of three completion URLs: login complete,
	 * sign-up complete or PC sign-up complete.
	 */
	@Override 
	public void signIn(Activity activity, SignInListener listener) {
		signInListener = listener;
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		
		// Overwrites the in-memory persistent token with the stored one, even when the stored one
		// is empty.
		persistentToken = storage.loadPersistentToken();
		if (persistentToken != null && persistentToken.length() != 0) {
			signIn(listener);
		} else {
			Intent intent = createDefaultIntent(activity);
			intent.putExtra(START_URL, signConfig.getLoginUrl());
			ArrayList<String> exitList = new ArrayList<String>();
			exitList.add(signConfig.getLoginCompleteUrl());
			exitList.add(signConfig.getSignUpCompleteUrl());
			exitList.add(signConfig.getPcSignUpCompleteUrl());
			intent.putStringArrayListExtra(EXIT_URL, exitList);
			intent.putExtra(TOAST_VISIBILITY, true);
			activity.startActivityForResult(intent, REQUEST_SIGN_IN);
		}
	}

	/**
	 * Always shows the login page and never takes the silent path. It passes the device key and a
	 * user id: the argument when non-empty, else the stored user id, else none. Only the login and
	 * sign-up completion URLs end this page.
	 */
	@Override 
	public void signIn(Activity activity, String userId, String encryptedDeviceKey, SignInListener listener) {
		signInListener = listener;
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		
		Intent intent = createDefaultIntent(activity);
		intent.putExtra(START_URL, signConfig.getLoginUrl());
		intent.putExtra(START_URL, signConfig.getLoginUrl());
		ArrayList<String> exitList = new ArrayList<String>();
		exitList.add(signConfig.getLoginCompleteUrl());
		exitList.add(signConfig.getSignUpCompleteUrl());
		intent.putStringArrayListExtra(EXIT_URL, exitList);
		intent.putExtra(TOAST_VISIBILITY, true);
		intent.putExtra(ENCRYPTED_DEVICE_KEY, encryptedDeviceKey);
		// An empty argument counts like null, so the stored id is used to prefill the page.
		if (userId != null && userId.length() != 0) {
			intent.putExtra(USER_ID, userId);
		} else {
			String emailId = storage.loadUserId();
			if (emailId != null && emailId.length() != 0) {
				intent.putExtra(USER_ID, emailId);
			}
		}
		activity.startActivityForResult(intent, REQUEST_SIGN_IN);
	}

	/**
	 * Same UI flow as the user-id variant, but the start page depends on channelCode, which is
	 * compared case-insensitively.
	 */
	@Override
	public void signIn(Activity activity, String channelCode, String userId, String encryptedDeviceKey, SignInListener listener) {
		Log.e(TAG, "TODO!!! signIn" + channelCode);
		signInListener = listener;
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		
		Intent intent = createDefaultIntent(activity);
		String isAdultGame;
		// isAdultGame goes into the query string as the literal text true or false.
		boolean isAdultGame_ = Session.isAdultGame();
		
		if (isAdultGame_) {
			isAdultGame = "true";
		} else {
			isAdultGame = "false";
		}
		
		String start_url;
		// Example: the PC channel code in a game that is not for adults gives the login URL plus
		// ?addChannelLogin=PC&isAdultGame=false. The PC-only code starts directly at the PC
		// sign-in URL. Empty or unknown codes use the plain login URL.
		if (TextUtils.isEmpty(channelCode)) {
			start_url = signConfig.getLoginUrl();
		} else if (channelCode.equalsIgnoreCase("netmarblepc")) {
			start_url = signConfig.getLoginUrl() + "?addChannelLogin=PC&isAdultGame=" + isAdultGame;
		} else if (channelCode.equalsIgnoreCase("onlynetmarbles")) {
			start_url = signConfig.getLoginUrl() + "?" + "isAdultGame=" + isAdultGame;
		} else if (channelCode.equalsIgnoreCase("onlynetmarblepc")) {
			start_url = signConfig.getPcSignInUrl();
		} else {
			start_url = signConfig.getLoginUrl();
		}
		
		intent.putExtra(START_URL, start_url);
		ArrayList<String> exitList = new ArrayList<String>();
		exitList.add(signConfig.getLoginCompleteUrl());
		exitList.add(signConfig.getSignUpCompleteUrl());
		intent.putStringArrayListExtra(EXIT_URL, exitList);
		intent.putExtra(TOAST_VISIBILITY, true);
		intent.putExtra(ENCRYPTED_DEVICE_KEY, encryptedDeviceKey);
		if (userId != null && userId.length() != 0) {
			intent.putExtra(USER_ID, userId);
		} else {
			String emailId = storage.loadUserId();
			if (emailId != null && emailId.length() != 0) {
				intent.putExtra(USER_ID, emailId);
			}
		}
		activity.startActivityForResult(intent, REQUEST_SIGN_IN);
		
	}
	
	/**
	 * Forgets the session everywhere it is kept: the in-memory fields, the stored persistent
	 * token, the channel code, the PC persistent token and every WebView cookie. It always reports
	 * success and calls the listener before returning.
	 */
	@Override
	public void signOut(Context context, SignOutListener listener) {
		cn = null;
		pinId = null;
		publicToken = null;
		secureToken = null;
		persistentToken = null;
		userToken = null;
		extraInformation = null;
		cookies = null;
		cookiesWithoutDomain = null;
		serverData = null;
		channelData = null;
		
		storage.savePersistentToken(null);
		
		// Clearing the channel code makes a later autoSignIn(SignInListener) report a missing
		// channel code instead of signing in again.
		storage.saveChannelCode(gameCode, null);
		
		storage.saveNMPersistentSignToken(null);
		storage.saveChannelCode(gameCode, null);
		
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// Leaves the cookie store accepting cookies after emptying it, then syncs the empty state.
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		cookieSyncManager.sync();
		
		
		Result result = new Result("NETMARBLES_SDK", 0, "success");
		listener.onSignOut(result);
	}

	/**
	 * Picks the sign-up entry page from the session sign type and the adult-game flag. The PC
	 * channel type in a game for adults starts at the adult mobile self-auth page and ends on any
	 * of three completion URLs. Every other case opens the agreement page with type=signUp and
	 * ends on login completion.
	 */
	@Override
	public void signUp(Activity activity, SignUpListener listener) {
		signUpListener = listener;
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		
		String loginType = Session.getSignType();
		
		if (!TextUtils.isEmpty(loginType) && loginType.equals("netmarblepc") && Session.isAdultGame()) {
			Intent intent = createDefaultIntent(activity);
			intent.putExtra(START_URL, signConfig.getAdultMobileSelfAuthUrl());
			
			ArrayList<String> exitList = new ArrayList<String>();
			exitList.add(signConfig.getLoginCompleteUrl());
			exitList.add(signConfig.getSignUpCompleteUrl());
			exitList.add(signConfig.getPcSignUpCompleteUrl());
			intent.putStringArrayListExtra(EXIT_URL, exitList);
			
			// Sends the device key saved by initialize; this flow takes no key argument.
			intent.putExtra(ENCRYPTED_DEVICE_KEY, encryptedDeviceKey);
			activity.startActivityForResult(intent, REQUEST_SIGN_UP);
		} else {
			Intent intent = createDefaultIntent(activity);
			intent.putExtra(START_URL, signConfig.getAgreementUrl() + "?type=signUp");
			intent.putExtra(EXIT_URL, signConfig.getLoginCompleteUrl());
			intent.putExtra(ENCRYPTED_DEVICE_KEY, encryptedDeviceKey);
			activity.startActivityForResult(intent, REQUEST_SIGN_UP);
		}
	}
	
	/**
	 * Opens the add-info page with the caller's device key, which shadows the field. The page ends
	 * at the add-info complete URL, and the outcome goes to addInfoListener.
	 */
	@Override
	public void addInfo(Activity activity, String encryptedDeviceKey, AddInfoListener listener) {
		addInfoListener = listener;
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		
		Intent intent = createDefaultIntent(activity);
		intent.putExtra(START_URL, signConfig.getAddInfoUrl());
		intent.putExtra(EXIT_URL, signConfig.getAddInfoCompleteUrl());
		intent.putExtra(ENCRYPTED_DEVICE_KEY, encryptedDeviceKey);
		activity.startActivityForResult(intent, REQUEST_ADD_INFO);
	}
	
	/**
	 * The three modify flows share one pattern: store the listener, open the page, finish on the
	 * matching complete URL. onActivityResult only reports a Result for them and changes no token.
	 */
	@Override
	public void modifyId(Activity activity, ModifyIdListener listener) {
		modifyIdListener = listener;
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		
		Intent intent = createDefaultIntent(activity);
		intent.putExtra(START_URL, signConfig.getModifyIdUrl());
		intent.putExtra(EXIT_URL, signConfig.getModifyIdCompleteUrl());
		activity.startActivityForResult(intent, REQUEST_MODIFY_ID);
	}

	@Override
	public void modifyPassword(Activity activity, ModifyPasswordListener listener) {
		modifyPasswordListener = listener;
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		
		Intent intent = createDefaultIntent(activity);
		intent.putExtra(START_URL, signConfig.getModifyPasswordUrl());
		intent.putExtra(EXIT_URL, signConfig.getModifyPasswordCompleteUrl());
		// The page is shown with the toast flag off, as in modifyPhoneNumber.
		intent.putExtra(TOAST_VISIBILITY, false);
		activity.startActivityForResult(intent, REQUEST_MODIFY_PASSWORD);
	}

	@Override
	public void modifyPhoneNumber(Activity activity, ModifyPhoneNumberListener listener) {
		modifyPhoneNumberListener = listener;
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		
		Intent intent = createDefaultIntent(activity);
		intent.putExtra(START_URL, signConfig.getModifyPhoneNumberUrl());
		intent.putExtra(EXIT_URL, signConfig.getModifyPhoneNumberCompleteUrl());
		intent.putExtra(TOAST_VISIBILITY, false);
		activity.startActivityForResult(intent, REQUEST_MODIFY_PHONE_NUMBER);
	}

	/**
	 * Started with startActivity rather than for a result, so no listener is called and the page's
	 * return never reaches onActivityResult. The login complete URL serves as its exit.
	 */
	@Override
	public void showPolicy(Activity activity) {
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		
		Intent intent = createDefaultIntent(activity);
		intent.putExtra(START_URL, signConfig.getPolicyUrl());
		intent.putExtra(EXIT_URL, signConfig.getLoginCompleteUrl());
		intent.putExtra(TOAST_VISIBILITY, false);
		activity.startActivity(intent);
	}

	/**
	 * Same as showPolicy, but for the stipulation page.
	 */
	@Override
	public void showStipulation(Activity activity) {
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		
		Intent intent = createDefaultIntent(activity);
		intent.putExtra(START_URL, signConfig.getStipulationUrl());
		intent.putExtra(EXIT_URL, signConfig.getLoginCompleteUrl());
		intent.putExtra(TOAST_VISIBILITY, false);
		activity.startActivity(intent);
	}

	/**
	 * Must be forwarded from the host activity's onActivityResult. It works in two steps: the
	 * resultCode becomes a Result, then the requestCode picks which stored listener receives it.
	 * Request codes outside this class's set are ignored.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult. requestCode : " + requestCode + "resultCode : " + resultCode);
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		
		if (REQUEST_SIGN_IN == requestCode 
				|| REQUEST_SIGN_UP == requestCode
				|| REQUEST_MODIFY_ID == requestCode
				|| REQUEST_MODIFY_PASSWORD == requestCode
				|| REQUEST_MODIFY_PHONE_NUMBER == requestCode
				|| REQUEST_ADD_INFO == requestCode
				|| REQUEST_SELF_AUTH == requestCode) {
			Result result;
			switch (resultCode) {
			// On OK, only sign-in and sign-up read data. The extras named after each cookie become
			// the session fields, so data must not be null here.
			case Activity.RESULT_OK:
				result = new Result("NETMARBLES_SDK", 0, "success");
				if ((REQUEST_SIGN_IN == requestCode) || (REQUEST_SIGN_UP == requestCode)) {
					cn = data.getStringExtra(COOKIE_USER_NUMBER);
					pinId = data.getStringExtra(COOKIE_DISPLAY_CN);
					publicToken = data.getStringExtra(COOKIE_PUBLIC_TOKEN);
					secureToken = data.getStringExtra(COOKIE_SECURE_TOKEN);
					persistentToken = data.getStringExtra(COOKIE_PERSISTENT_TOKEN);
					userToken = data.getStringExtra(COOKIE_USER_TOKEN);
					extraInformation = data.getStringExtra(COOKIE_EXTRA_INFORMATION);
					// A missing flag reads as false.
					mobileVerification = data.getBooleanExtra(COOKIE_MOBILE_VERIFICATION, false);
					isRefresh = true;
					
					String serverData_ = data.getStringExtra(SERVER_DATA);
					// A missing or empty server-data extra keeps the previous serverData.
					// Unparsable JSON is printed and also leaves it unchanged.
					if (!TextUtils.isEmpty(serverData_)) {
						try {
							serverData = new JSONObject(serverData_);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// Saves whatever token came back, null included, and records the channel code
					// that sends autoSignIn down the persistent-token path.
					storage.savePersistentToken(persistentToken);
					storage.saveChannelCode(gameCode, "netmarbles");
				}
				break;
			// The channel result must carry the PC tokens in data. The listener is not called here
			// but later, from pcChannelSignIn's network callback, which is why this case returns
			// and skips the dispatch below.
			case RESULT_REQUEST_CHANNEL_SIGN_IN:
				String mnui = data.getStringExtra(COOKIE_MNUI);
				String nmPublicToken = data.getStringExtra(COOKIE_NM_PUBLIC_TOKEN);
				String persistentSignToken = data.getStringExtra(COOKIE_NM_PERSISTENT_TOKEN);
				pcChannelSignIn(nmPublicToken, persistentSignToken, mnui);
				return;
			case Activity.RESULT_CANCELED:
				// InvalidToken wins over TimeOut when both are set; no flags, or no data at all,
				// counts as a user cancel.
				if (data != null) {
					boolean invalidToken = data.getBooleanExtra(INVALID_TOKEN, false);
					boolean timeOut = data.getBooleanExtra(TIME_OUT, false);
					if (invalidToken) {
						result = new Result("NETMARBLES_SDK", 
								77825, "invalid token");
					} else if (timeOut) {
						result = new Result("NETMARBLES_SDK", 
								69633, "time out");
					} else {
						result = new Result("NETMARBLES_SDK", 69635, "user canceled");
					}
				} else {
					result = new Result("NETMARBLES_SDK", 69635, "user canceled");
				}
				break;
			// Any other result code, for example a custom code 5 from SignActivity, becomes an
			// unknown-error result.
			default:
				result = new Result("NETMARBLES_SDK", 65537, "unknown error");
				break;
			}
			
			// Each listener call is guarded, because a result can arrive for a flow whose listener
			// was never set in this instance.
			switch (requestCode) {
			case REQUEST_SIGN_IN:
				if(signInListener != null) {
					signInListener.onSignIn(result);
				}
				break;
			case REQUEST_SIGN_UP:
				if(signUpListener != null) {
					signUpListener.onSignUp(result);
				}
				break;
			case REQUEST_MODIFY_ID:
				if(modifyIdListener != null) {
					modifyIdListener.onModified(result);
				}
				break;
			case REQUEST_MODIFY_PASSWORD:
				if(modifyPasswordListener != null) {
					modifyPasswordListener.onModified(result);
				}
				break;
			case REQUEST_MODIFY_PHONE_NUMBER:
				if(modifyPhoneNumberListener != null) {
					modifyPhoneNumberListener.onModified(result);
				}
				break;
			case REQUEST_ADD_INFO:
				if(addInfoListener != null) {
					addInfoListener.onAdded(result);
				}
				break;
			case REQUEST_SELF_AUTH:
				if(selfAuthListener != null) {
					selfAuthListener.onSelfAuthed(result);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Clears only the in-memory session. Unlike signOut, it keeps storage and cookies, so
	 * autoSignIn can restore the session later.
	 */
	@Override
	public void destroy(Context context) {
        cn = null;
        pinId = null;
        publicToken = null;
        secureToken = null;
        persistentToken = null;
        userToken = null;
        extraInformation = null;
        cookies = null;
        cookiesWithoutDomain = null;
        serverData = null;
        channelData = null;
	}
	
	/**
	 * Returns the cached cookie strings unless isRefresh is set or the cache is empty. Rebuilding
	 * needs a public token; without one the method returns null.
	 */
	@Override
	public List<String> getCookies() {
		if (isRefresh || this.cookies == null) {
			if (publicToken != null) {
				// Both caches are dropped on refresh because isRefresh is reset below; the null
				// cache then makes the other getter rebuild on its next call.
				if (isRefresh) {
					cookies = null;
					cookiesWithoutDomain = null;
				}
				List<String> cookies = new ArrayList<String>();
				// The domain attribute comes from the first configured domain, or from a fixed
				// fallback when the list is null or empty.
				String domain = "domain=";
				List<String> domainlist = signConfig.getDomain();
				if (null == domainlist || domainlist.isEmpty()) {
					domain += ".zalvovan.net";
				} else {
					domain += domainlist.get(0);
				}
				domain += "; ";

				String path = "path=/"; 
				String publicToken_ = COOKIE_PUBLIC_TOKEN + "=" + publicToken + "; ";
				// Example: token abc and first domain D give 'PublicToken=abc; domain=D; path=/'.
				// With secure token s, the second entry is 'SecureToken=s; domain=D; path=/;
				// secure=1'.
				cookies.add(publicToken_.concat(domain).concat(path));

				if(secureToken != null) {
					String secureToken_ = COOKIE_SECURE_TOKEN + "=" + secureToken + "; ";
					String secure = "secure=1";
					cookies.add(secureToken_.concat(domain).concat(path).concat("; ").concat(secure));
				}
				this.cookies = cookies;
				isRefresh = false;
				return this.cookies;
			}
		} else {
			return this.cookies;
		}
		return null;
	}
	
	/**
	 * Same cache rules as getCookies, but the single entry holds only the public token, for
	 * example 'PublicToken=abc; ', with no domain, path or secure token. Callers set it on each
	 * configured domain themselves. Returns null when no public token is held.
	 */
	@Override
	public List<String> getCookiesWithoutDomain() {
		if (isRefresh || cookiesWithoutDomain == null) {	
			if (publicToken != null) {
				if (isRefresh) {
					cookies = null;
					cookiesWithoutDomain = null;
				}
				List<String> cookies = new ArrayList<String>();
				String publicToken_ = COOKIE_PUBLIC_TOKEN + "=" + publicToken + "; ";
				cookies.add(publicToken_);
				cookiesWithoutDomain = cookies;
				isRefresh = false;
				return cookiesWithoutDomain;
			}
		} else {
			return cookiesWithoutDomain;
		}
		return null;
	}

	@Override
	public String getCn() {
		return cn;
	}
	
	@Override
	public String getPinId() {
		return pinId;
	}
	
	@Override
	public boolean getMobileVerification() {
		return mobileVerification;
	}
	
	/**
	 * Prefers the server-supplied object. Without it, builds one from userToken and, if set,
	 * extraInformation, and caches it so later calls return the same object. Returns null when
	 * neither source exists.
	 */
	@Override
	public JSONObject getServerData() {
		if (serverData != null) {
			return serverData;
		}
		
		if (userToken == null) {
			return null;
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("userToken", userToken);
			if (extraInformation != null) {
				json.put("extraInformation", extraInformation);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		serverData = json;
		return serverData;
	}
	
	@Override
	public ChannelData getChannelData() {
		return channelData;
	}
	
	/**
	 * Answers at once with success and the current channelData, which may be null; the activity
	 * argument is not used.
	 */
	@Override
	public void getChannelData(Activity activity_, final ChannelDataListener listener) {
		Result result = new Result("NETMARBLES_SDK", 0, "success");
		listener.onComplete(result, channelData);
	}

	@Override
	public void closeChannelSession() {
		// ignore
	}
	
	/**
	 * loginType pc
	 * user login process
	 */
	private void pcChannelSignIn(String NMPublicToken, final String NMPersistentSignToken, 
			final String mnui) {
		
		// Exchanges the PC channel tokens returned by SignActivity for a session. It posts the NM
		// public token as accessToken under a fixed channel code. On success it stores the NM
		// persistent token and mnui so autoSignIn can restore the PC login later.
		String url = signConfig.getChannelSignInUrl();

		Locale locale = Locale.getDefault();
		String geoLocale = locale.toString();
		Map<String, String> data = new HashMap<String, String>();
		data.put("channelCode", "4");
		data.put("gameCode", gameCode);
		data.put("accessToken", NMPublicToken);
		data.put("locale", geoLocale);
		data.put("isPersisted", "true");
		
		if (isLogging) System.out.println("url : "+ url);
		NetworkEnvironment networkEnvironment = new NetworkEnvironment(
				url, "POST");
		
		SignCallback signCallback = new SignCallback() {
			
			@Override
			public void onReceive(int connectCode, String response) {
				if (200 == connectCode || 201 == connectCode) {
					try {
						if (isLogging) System.out.println("channel sign-in response received");
						
						JSONObject resListResult = new JSONObject(response);
						JSONObject resObject = resListResult.getJSONObject("response");
						int errorCode = resObject.getInt("errorCode");
						String errorMessage = resObject.getString("errorMessage");
						
						// errorCode -1001 gets the same result code as the token failures, and any
						// other non-zero code gets a different one; both pass the server message
						// on.
						if (-1001 == errorCode) {
							Result result = new Result("NETMARBLES_SDK", 
									77825, errorMessage);
							signInListener.onSignIn(result);
							return;
						} else if (errorCode == 0) {
							// On success, fills the same fields as the device reply, but leaves
							// mobileVerification untouched.
							serverData = resObject.getJSONObject("servers");
							JSONObject cookies = resObject.getJSONObject("cookies");
							publicToken = cookies.getString(COOKIE_PUBLIC_TOKEN);
							JSONObject secureTokenCookie = cookies.optJSONObject(COOKIE_SECURE_TOKEN);
							if(secureTokenCookie != null) {
								secureToken = secureTokenCookie.optString("$");
							}
							JSONObject clients = resObject.getJSONObject("clients");
							cn = clients.getString("cn");
							pinId = clients.getString(COOKIE_DISPLAY_CN);
							// Unlike the device path, PersistentSignToken is mandatory here; a
							// missing key throws and is reported as a parse error carrying the
							// exception message.
							persistentToken = clients.getString("PersistentSignToken");
							isRefresh = true;
							
							Result result = new Result("NETMARBLES_SDK", 0, "success");
							signInListener.onSignIn(result);
							
							// These three values are saved only after success is reported, and
							// they are exactly what autoSignIn checks on its PC branch.
							storage.saveChannelCode(gameCode, "netmarblepc");
							storage.saveNMPersistentSignToken(NMPersistentSignToken);
							storage.saveMnui(mnui);
							
							if (persistentToken != null && persistentToken.length() != 0) {
								storage.savePersistentToken(persistentToken);
							}
							
							CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
							CookieManager cookieManager = CookieManager.getInstance();
							
							for (String cookie : getCookiesWithoutDomain()) {
								for (String domain : signConfig.getDomain()) {
									cookieManager.setCookie(domain, cookie);
								}
							}
							
							cookieSyncManager.startSync();
							return;
						} else {
							Result result = new Result("NETMARBLES_SDK", 
									65538, errorMessage);
							signInListener.onSignIn(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result result = new Result("NETMARBLES_SDK",
								69634, e.getMessage());
						signInListener.onSignIn(result);
					}
				} else {
					// A non-2xx status is reported with the status in the message, for example
					// 'channel sign-in http network error : 500'.
					Result result = new Result("NETMARBLES_SDK",
							69633, "channel sign-in http network error : " + connectCode );
					signInListener.onSignIn(result);
				}
			}
		};
		
		SignThread connector = new SignThread(networkEnvironment, null,	signCallback);
		connector.start(data);
	}
	
	/*
	 * A method used for processing user login.
	 */
	private void signIn(SignInListener listener) {		
		// Token sign-in without UI. It requires a non-null persistentToken (callers also reject
		// empty ones) and posts it with the game code and locale. On success it refreshes every
		// session field from the reply and stores the rotated persistent token.
		if (persistentToken == null) {
			Result result = new Result("NETMARBLES_SDK", 
					77825, "not exist persistent token");
			listener.onSignIn(result);
			return;
		}
		
		// Stored here so the callback reports to the same field that onActivityResult would use.
		signInListener = listener;
		
		if (isLogging) System.out.println("url : "+ signConfig.getSignInUrl());
		NetworkEnvironment networkEnvironment = new NetworkEnvironment(
				signConfig.getSignInUrl(), "POST");
		SignCallback callback = new SignCallback() {
			
			@Override
			public void onReceive(int connectCode, String response) {
				if (200 == connectCode || 201 == connectCode) {
					try {
						if (isLogging) System.out.println("response received");
						
						JSONObject resListResult = new JSONObject(response);
						JSONObject resObject = resListResult.getJSONObject("response");
						int errorCode = resObject.getInt("errorCode");
						String msg = resObject.getString("errorMessage");
				
						if (errorCode == 0) {
							serverData = resObject.getJSONObject("servers");
							JSONObject cookies = resObject.getJSONObject("cookies");
							publicToken = cookies.getString(COOKIE_PUBLIC_TOKEN);
							JSONObject secureTokenCookie = cookies.optJSONObject(COOKIE_SECURE_TOKEN);
							if(secureTokenCookie != null) {
								secureToken = secureTokenCookie.optString("$");
							}
							JSONObject clients = resObject.getJSONObject("clients");
							cn = clients.getString("cn");
							pinId = clients.getString(COOKIE_DISPLAY_CN);
							mobileVerification = clients.getBoolean(COOKIE_MOBILE_VERIFICATION);
							// getString makes the token mandatory; without it, the catch discards
							// the stored token and reports an invalid token.
							persistentToken = clients.getString("PersistentSignToken");
							isRefresh = true;
							if (persistentToken != null && persistentToken.length() != 0) {
								storage.savePersistentToken(persistentToken);
							}
							
							Result result = new Result("NETMARBLES_SDK", 0, "success");
							signInListener.onSignIn(result);
							
							storage.saveChannelCode(gameCode, "netmarbles");
							
							CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
							CookieManager cookieManager = CookieManager.getInstance();
							for (String cookie : getCookiesWithoutDomain()) {
								for (String domain : signConfig.getDomain()) {
									cookieManager.setCookie(domain, cookie);
								}
							}
							
							cookieSyncManager.startSync();
						} else {
							storage.savePersistentToken(null);
							
							Result result = new Result("NETMARBLES_SDK", 
									77825, msg);
							signInListener.onSignIn(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						storage.savePersistentToken(null);
						
						Result result = new Result("NETMARBLES_SDK", 
								77825, "invalid token");
						listener.onSignIn(result);
					}
				} else {
					if (isLogging) {
						System.out.println("errorCode : " + connectCode + ", response : " + response);
					}
					// A non-2xx status is reported here as network unavailable, not as the
					// time-out result the device path uses.
					Result result = new Result("NETMARBLES_SDK", 
							65539, "Network is unavailable");
					listener.onSignIn(result);
				}
			}
		};

		Locale locale = Locale.getDefault();
		String geoLocale = locale.toString();
		Map<String, String> data = new HashMap<String, String>();
		// The token goes in the request body, not in a cookie.
		data.put("persistentSignToken", persistentToken);
		data.put("gameCode", gameCode);
		data.put("locale", geoLocale);
		data.put("isPersisted", "true");
		SignThread connector = new SignThread(networkEnvironment, null, callback);
		connector.start(data);
	}
	
	/**
	 * Renews the public and secure tokens with a GET to the refresh URL, sending the current ones.
	 * With no public token there is nothing to renew, and it reports success at once without a
	 * request.
	 */
	@Override
	public void refreshToken(final SignInListener listener) {
		if (publicToken == null) {
			Result result = new Result("NETMARBLES_SDK", 0, "success");
			listener.onSignIn(result);
			return;
		}
		
		NetworkEnvironment networkEnvironment = new NetworkEnvironment(
				signConfig.getRefreshTokenUrl(), "GET");
		SignCallback callback = new SignCallback() {
			
			@Override
			public void onReceive(int connectCode, String response) {
				if (isLogging) System.out.println("refresh : " + connectCode);
				
				if (200 == connectCode || 201 == connectCode) {
					try {
						JSONObject result = new JSONObject(response);
						JSONObject resObject = result.getJSONObject("refreshToken");
						// Expected reply shape: a refreshToken object with resultCode, publicToken
						// and secureToken. resultCode must equal SUCCESS exactly, including case.
						if (resObject.getString("resultCode").equals("SUCCESS")) {
							String newToken = resObject.getString("publicToken");
							String newSecureToken = resObject.getString("secureToken");
							publicToken = newToken;
							// An empty new secure token keeps the old one. For example, a reply
							// with secureToken '' leaves s in place while the public token is
							// still replaced.
							if (newSecureToken != null && newSecureToken.length() != 0) {
								secureToken = newSecureToken;
							}
							// Setting isRefresh before calling getCookiesWithoutDomain makes the
							// loop push the new public token to every domain.
							isRefresh = true;
							
							CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(applicationContext);
							CookieManager cookieManager = CookieManager.getInstance();
							List<String> cookieList = getCookiesWithoutDomain();
							for (String cookie : cookieList) {
								List<String> domainList = signConfig.getDomain();
								for (String domain : domainList) {
									cookieManager.setCookie(domain, cookie);
								}
							}
							cookieSyncManager.startSync();
							
							Result signResult = new Result("NETMARBLES_SDK", 0, "success");
							listener.onSignIn(signResult);
						} else {
							Result signResult = new Result("NETMARBLES_SDK", 
									77825, "invalid token");
							listener.onSignIn(signResult);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result result = new Result("NETMARBLES_SDK", 
								77825, "invalid token");
						listener.onSignIn(result);
					}
				} else {
					if (isLogging) System.out.println("errorCode : " + connectCode + ", response : " + response);
					Result result = new Result("NETMARBLES_SDK",
							65539, "Network is unavailable");
					listener.onSignIn(result);
				}
			}
		};
		
		// The current tokens go in the map given to SignThread.start, under publicToken and
		// secureToken; secureToken is left out when null.
		Map<String, String> cookies = new HashMap<String, String>();
		cookies.put("publicToken", publicToken);
		if(secureToken != null) {
			cookies.put("secureToken", secureToken);
		}
		SignThread connector = new SignThread(networkEnvironment, null, callback);
		connector.start(cookies);
	}

	/**
	 * Builds the SignActivity intent with every configured URL as an extra under its key name,
	 * plus the first domain and the game code. Callers add START_URL, EXIT_URL and any flow extras
	 * before starting it. getDomain must return at least one entry.
	 */
	private Intent createDefaultIntent(Activity activity) {
		Intent intent = new Intent(activity, SignActivity.class);
		intent.putExtra(URL_LOGIN, signConfig.getLoginUrl());
		intent.putExtra(URL_DEVICE_CHANNEL_SIGN_IN, signConfig.getDeviceChannelSignInUrl());
		intent.putExtra(URL_LOGIN_RESULT, signConfig.getLoginResultUrl());
		intent.putExtra(URL_LOGIN_COMPLETE, signConfig.getLoginCompleteUrl());
		intent.putExtra(URL_SEND_MAIL_FORM, signConfig.getSendMailFormUrl());
		intent.putExtra(URL_SIGN_UP, signConfig.getSignUpUrl());
		intent.putExtra(URL_ADD_INFO, signConfig.getAddInfoUrl());
		intent.putExtra(URL_FIND_EMAIL, signConfig.getFindEmailUrl());
		intent.putExtra(URL_FIND_PASSWORD, signConfig.getFindPasswordUrl());
		intent.putExtra(URL_FIND_NO, signConfig.getFindNoUrl());
		intent.putExtra(URL_MODIFY_ID, signConfig.getModifyIdUrl());
		intent.putExtra(URL_MODIFY_PASSWORD, signConfig.getModifyPasswordUrl());
		intent.putExtra(URL_MODIFY_MOBILE, signConfig.getModifyPhoneNumberUrl());
		intent.putExtra(URL_MOBILE_SELF_AUTH, signConfig.getMobileSelfAuthUrl());
		intent.putExtra(URL_MOBILE_AUTH, signConfig.getMobileAuthUrl());
		intent.putExtra(URL_MOBILE_CONFIRM, signConfig.getMobileConfirmUrl());
		intent.putExtra(URL_NATION_LIST, signConfig.getNationListUrl());
		intent.putExtra(URL_POLICY, signConfig.getPolicyUrl());
		intent.putExtra(URL_STIPULATION, signConfig.getStipulationUrl());		
		intent.putExtra(URL_AGREEMENT, signConfig.getAgreementUrl());
		// Only the first domain is passed; get(0) throws on an empty list.
		intent.putExtra(DOMAIN, signConfig.getDomain().get(0));
		intent.putExtra(GAME_CODE, gameCode);
		intent.putExtra(URL_FACEBOOK_SIGNIN_CATCH, signConfig.getFacebookSigninCatchUrl());
		intent.putExtra(URL_PC_SIGNIN_CATCH, signConfig.getPcSignInCatchUrl());
		intent.putExtra(URL_PC_SIGNIN, signConfig.getPcSignInUrl());
		intent.putExtra(URL_ADULT_MOBILE_SELF_AUTH_URL, signConfig.getAdultMobileSelfAuthUrl());
		intent.putExtra(URL_PC_SSGIN_UP_URL, signConfig.getPcSSignUpUrl());
		intent.putExtra(URL_PC_AGREEMENT_URL, signConfig.getPcAgreementUrl());
		intent.putExtra(URL_PC_FIND_ID_URL, signConfig.getPcFindIdUrl());
		intent.putExtra(URL_PC_FIND_PASSWORD_URL, signConfig.getPcFindPasswordUrl());
		intent.putExtra(URL_PC_CREATE_ACCOUNT_URL, signConfig.getPcCreateAccountUrl());
		intent.putExtra(URL_PC_POLICY_URL, signConfig.getPcPolicyUrl());
		intent.putExtra(URL_PC_STIPULATION_URL, signConfig.getPcStipulationUrl());
		intent.putExtra(URL_PC_COMMON_AUTH_URL, signConfig.getPcCommonAuthUrl());
		return intent;
	}
	
	/**
	 * Reads each URL setting from the session constants and returns null as soon as one is
	 * missing, so initialize fails unless every key is present. A new key needs a lookup here, a
	 * setter call below and, if SignActivity reads it, an extra in createDefaultIntent.
	 */
	private SignConfiguration getConfiguration() {	
		String deviceSignInUrl = Session.getConstants("netmarbles",
				URL_DEVICE_SIGN_IN);
		if (deviceSignInUrl == null) {
			return null;
		}
		
		String deviceChannelSignInUrl = Session.getConstants("netmarbles",
				URL_DEVICE_CHANNEL_SIGN_IN);
		if (deviceChannelSignInUrl == null) {
			return null;
		}
		
		String signInUrl = Session.getConstants("netmarbles", 
				URL_SIGN_IN);
		if (signInUrl == null) {
			return null;
		}
		
		String loginUrl = Session.getConstants("netmarbles",
				URL_LOGIN);
		if (loginUrl == null) {
			return null;
		}
		
		String loginResultUrl =  Session.getConstants("netmarbles",
				URL_LOGIN_RESULT);
		if (loginResultUrl == null) {
			return null;
		}
		
		String loginCompleteUrl =  Session.getConstants("netmarbles",
				URL_LOGIN_COMPLETE);
		if (loginCompleteUrl == null) {
			return null;
		}
		
		String sendMailFormUrl =  Session.getConstants("netmarbles",
				URL_SEND_MAIL_FORM);
		if (sendMailFormUrl == null) {
			return null;
		}
		
		String signUpUrl =  Session.getConstants("netmarbles",
				URL_SIGN_UP);
		if (signUpUrl == null) {
			return null;
		}
		
		String signUpCompleteUrl =  Session.getConstants("netmarbles",
				URL_SIGN_UP_COMPLETE);
		if (signUpCompleteUrl == null) {
			return null;
		}
		
		String addInfoUrl =  Session.getConstants("netmarbles",
				URL_ADD_INFO);
		if (addInfoUrl == null) {
			return null;
		}
		
		String addInfoCompleteUrl =  Session.getConstants("netmarbles",
				URL_ADD_INFO_COMPLETE);
		if (addInfoCompleteUrl == null) {
			return null;
		}
		
		String findEmailUrl =  Session.getConstants("netmarbles",
				URL_FIND_EMAIL);
		if (findEmailUrl == null) {
			return null;
		}
		
		String findPasswordUrl =  Session.getConstants("netmarbles",
				URL_FIND_PASSWORD);
		if (findPasswordUrl == null) {
			return null;
		}
		
		String findNoUrl =  Session.getConstants("netmarbles",
				URL_FIND_NO);
		if (findNoUrl == null) {
			return null;
		}
		
		String modifyPasswordUrl =  Session.getConstants("netmarbles",
				URL_MODIFY_PASSWORD);
		if (modifyPasswordUrl == null) {
			return null;
		}
		
		String modifyPhoneNumberUrl =  Session.getConstants("netmarbles",
				URL_MODIFY_MOBILE);
		if (modifyPhoneNumberUrl == null) {
			return null;
		}
		
		String modifyIdUrl =  Session.getConstants("netmarbles",
				URL_MODIFY_ID);
		if (modifyIdUrl == null) {
			return null;
		}
		
		String modifyPasswordCompleteUrl =  Session.getConstants("netmarbles",
				URL_MODIFY_PASSWORD_COMPLETE);
		if (modifyPasswordCompleteUrl == null) {
			return null;
		}
		
		String modifyPhoneNumberCompleteUrl =  Session.getConstants("netmarbles",
				URL_MODIFY_MOBILE_COMPLETE);
		if (modifyPhoneNumberCompleteUrl == null) {
			return null;
		}
		
		String modifyIdCompleteUrl =  Session.getConstants("netmarbles",
				URL_MODIFY_ID_COMPLETE);
		if (modifyIdCompleteUrl == null) {
			return null;
		}
		
		String mobileSelfAuthUrl =  Session.getConstants("netmarbles",
				URL_MOBILE_SELF_AUTH);
		if (mobileSelfAuthUrl == null) {
			return null;
		}
		
		String mobileAuthUrl =  Session.getConstants("netmarbles",
				URL_MOBILE_AUTH);
		if (mobileAuthUrl == null) {
			return null;
		}
		
		String mobileConfirmUrl =  Session.getConstants("netmarbles",
				URL_MOBILE_CONFIRM);
		if (mobileConfirmUrl == null) {
			return null;
		}
		
		String nationListUrl =  Session.getConstants("netmarbles",
				URL_NATION_LIST);
		if (nationListUrl == null) {
			return null;
		}
		
		String refreshTokenUrl =  Session.getConstants("netmarbles",
				URL_REFRESH_TOKEN);
		if (refreshTokenUrl == null) {
			return null;
		}
		
		String policyUrl =  Session.getConstants("netmarbles",
				URL_POLICY);
		if (policyUrl == null) {
			return null;
		}
		
		String stipulationUrl =  Session.getConstants("netmarbles",
				URL_STIPULATION);
		if (stipulationUrl == null) {
			return null;
		}
		
		String agreementUrl =  Session.getConstants("netmarbles",
				URL_AGREEMENT);
		if (agreementUrl == null) {
			return null;
		}
		
		// Read here as one string. signConfig.getDomain later returns a list, and the cookie loops
		// write to every entry in it.
		String domain =  Session.getConstants("netmarbles",
				DOMAIN);
		if (domain == null) {
			return null;
		}
		
		String facebookSigninCatchUrl = Session.getConstants("netmarbles",
				URL_FACEBOOK_SIGNIN_CATCH);
		if (facebookSigninCatchUrl == null) {
			return null;
		}
		
		String pcSignInUrl = Session.getConstants("netmarbles",
				URL_PC_SIGNIN);
		if (pcSignInUrl == null) {
			return null;
		}
		
		String pcSignInCatchUrl = Session.getConstants("netmarbles",
				URL_PC_SIGNIN_CATCH);
		if (pcSignInCatchUrl == null) {
			return null;
		}
		
		String channelSignInUrl = Session.getConstants("netmarbles",
				URL_CHANNEL_SIGN_IN);
		if (channelSignInUrl == null) {
			return null;
		}
		
		String adultMobileSelfAuthInClinetUrl = Session.getConstants("netmarbles",
				URL_ADULT_MOBILE_SELF_AUTH_IN_CLIENT_URL);
		if (adultMobileSelfAuthInClinetUrl == null) {
			return null;
		}
		
		String adultMobileSelfAuthInClinetCompleteUrl = Session.getConstants("netmarbles",
				URL_ADULT_MOBILE_SELF_AUTH_IN_CLIENT_COMPLETE_URL);
		if (adultMobileSelfAuthInClinetCompleteUrl == null) {
			return null;
		}
		
		String adultMobileSelfAuthUrl = Session.getConstants("netmarbles",
				URL_ADULT_MOBILE_SELF_AUTH_URL);
		if (adultMobileSelfAuthUrl == null) {
			return null;
		}
		
		String pcSSignUpUrl = Session.getConstants("netmarbles",
				URL_PC_SSGIN_UP_URL);
		if (pcSSignUpUrl == null) {
			return null;
		}
		
		String pcAgreementUrl = Session.getConstants("netmarbles",
				URL_PC_AGREEMENT_URL);
		if (pcAgreementUrl == null) {
			return null;
		}
		
		String pcSignUpCompleteUrl = Session.getConstants("netmarbles",
				URL_PC_SIGN_UP_COMPLETE_URL);
		if (pcSignUpCompleteUrl == null) {
			return null;
		}
		
		String pcFindIdUrl = Session.getConstants("netmarbles",
				URL_PC_FIND_ID_URL);
		if (pcFindIdUrl == null) {
			return null;
		}
		
		String pcFindPasswordUrl = Session.getConstants("netmarbles",
				URL_PC_FIND_PASSWORD_URL);
		if (pcFindPasswordUrl == null) {
			return null;
		}
		
		String pcCreateAccountUrl = Session.getConstants("netmarbles",
				URL_PC_CREATE_ACCOUNT_URL);
		if (pcCreateAccountUrl == null) {
			return null;
		}
		
		String pcPolicyUrl = Session.getConstants("netmarbles",
				URL_PC_POLICY_URL);
		if (pcPolicyUrl == null) {
			return null;
		}
		
		String pcStipulationUrl = Session.getConstants("netmarbles",
				URL_PC_STIPULATION_URL);
		if (pcStipulationUrl == null) {
			return null;
		}
		
		String pcCommonAuthUrl = Session.getConstants("netmarbles",
				URL_PC_COMMON_AUTH_URL);
		if (pcCommonAuthUrl == null) {
			return null;
		}
		
		String profileUrl = Session.getConstants("netmarbles",
				URL_PRPFILE);
		if (profileUrl == null) {
			return null;
		}
		
		
		
		// Built only after every lookup has succeeded, so no setter receives null.
		SignConfiguration config = new SignConfiguration();
		config.setDeviceSignInUrl(deviceSignInUrl);
		config.setDeviceChannelSignInUrl(deviceChannelSignInUrl);
		config.setSignInUrl(signInUrl);
		config.setLoginUrl(loginUrl);
		config.setLoginResultUrl(loginResultUrl);
		config.setLoginCompleteUrl(loginCompleteUrl);
		config.setSendMailFormUrl(sendMailFormUrl);
		config.setSignUpUrl(signUpUrl);
		config.setSignUpCompleteUrl(signUpCompleteUrl);
		config.setAddInfoUrl(addInfoUrl);
		config.setAddInfoCompleteUrl(addInfoCompleteUrl);
		config.setFindEmailUrl(findEmailUrl);
		config.setFindPasswordUrl(findPasswordUrl);
		config.setFindNoUrl(findNoUrl);
		config.setModifyIdUrl(modifyIdUrl);
		config.setModifyPasswordUrl(modifyPasswordUrl);
		config.setModifyPhoneNumberUrl(modifyPhoneNumberUrl);
		config.setModifyIdCompleteUrl(modifyIdCompleteUrl);
		config.setModifyPasswordCompleteUrl(modifyPasswordCompleteUrl);
		config.setModifyPhoneNumberCompleteUrl(modifyPhoneNumberCompleteUrl);
		config.setMobileSelfAuthUrl(mobileSelfAuthUrl);
		config.setMobileAuthUrl(mobileAuthUrl);
		config.setMobileConfirmUrl(mobileConfirmUrl);
		config.setNationListUrl(nationListUrl);
		config.setPolicyUrl(policyUrl);
		config.setStipulationUrl(stipulationUrl);
		config.setAgreementUrl(agreementUrl);
		config.setRefreshTokenUrl(refreshTokenUrl);
		config.setDomain(domain);
		config.setFacebookSigninCatchUrl(facebookSigninCatchUrl);
		config.setPcSignInUrl(pcSignInUrl);
		config.setPcSignInCatchUrl(pcSignInCatchUrl);
		config.setChannelSignInUrl(channelSignInUrl);
		config.setAdultMobileSelfAuthInClientUrl(adultMobileSelfAuthInClinetUrl);
		config.setAdultMobileSelfAuthInClientCompleteUrl(adultMobileSelfAuthInClinetCompleteUrl);
		config.setAdultMobileSelfAuthUrl(adultMobileSelfAuthUrl);
		config.setPcSSignUpUrl(pcSSignUpUrl);
		config.setPcAgreementUrl(pcAgreementUrl);
		config.setPcSignUpCompleteUrl(pcSignUpCompleteUrl);
		config.setPcFindIdUrl(pcFindIdUrl);
		config.setPcFindPasswordUrl(pcFindPasswordUrl);
		config.setPcCreateAccountUrl(pcCreateAccountUrl);
		config.setPcPolicyUrl(pcPolicyUrl);
		config.setPcStipulationUrl(pcStipulationUrl);
		config.setPcCommonAuthUrl(pcCommonAuthUrl);
		config.setProfileUrl(profileUrl);
		return config;
	}
	
	/**
	 * Opens the in-client adult self-auth page, appending a query flag to the start URL for PC
	 * accounts. The page ends at its complete URL and reports to selfAuthListener through
	 * onActivityResult.
	 */
	@Override
	public void mobileSelfAuth(Activity activity, boolean isPcAccount,
			SelfAuthListener selfAuthListener) {
		this.selfAuthListener = selfAuthListener;
		
		Intent intent = createDefaultIntent(activity);
		if (!isPcAccount) {
			intent.putExtra(START_URL, signConfig.getAdultMobileSelfAuthInClientUrl());
		} else {
			intent.putExtra(START_URL, signConfig.getAdultMobileSelfAuthInClientUrl() + "?byZalvovanId=true");
		}
		intent.putExtra(EXIT_URL, signConfig.getAdultMobileSelfAuthInClientCompleteUrl());
		activity.startActivityForResult(intent, REQUEST_SELF_AUTH);
	}

	/**
	 * Unlinks the external channel with a PUT to the profile URL plus the disconnect path. It
	 * sends the current public token cookie and an empty data map.
	 */
	@Override
	public void disconnetFromChannel(final DisconnectFromChannelListener listener) {
		String url = signConfig.getProfileUrl() + DEVICE_USER_DISCONNECT_FACEBOOK;
		
		Map<String, String> data = new HashMap<String, String>();
		if (isLogging) Log.i(TAG, "url : " + url);
		NetworkEnvironment networkEnvironment = new NetworkEnvironment(
				url, "PUT");
		
		SignCallback signCallback = new SignCallback() {
			
			@Override
			public void onReceive(int connectCode, String response) {
				if (200 == connectCode || 201 == connectCode) {
					try {
						if (isLogging) System.out.println(response);
						
						JSONObject resListResult = new JSONObject(response);
						// Success needs a top-level result equal to 'true', ignoring case. A
						// missing result counts as 'false', and a missing msg becomes empty text.
						String result = resListResult.optString("result", "false");
						String msg = resListResult.optString("msg", new String());
						
						if (result.equalsIgnoreCase("true")) {
							Result result_ = new Result("NETMARBLES_SDK", 0, "Success");
							listener.onDisconnected(result_);
							
							// After success is reported, the active Facebook SDK session is closed
							// and its token information cleared when it is open; a null or closed
							// session is left alone.
							com.facebook.Session session = com.facebook.Session.getActiveSession();
							if (session != null && session.isOpened()) {
								session.closeAndClearTokenInformation();
							}
						} else {
							Result result_ = new Result("NETMARBLES_SDK", 
									65538, msg);
							listener.onDisconnected(result_);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result result = new Result("NETMARBLES_SDK",
								69634, e.getMessage());
						listener.onDisconnected(result);
					}
				} else {
					if (isLogging) System.out.println("errorCode : " + connectCode + ", response : " + response);
					Result result = new Result("NETMARBLES_SDK", 
							65539, "Network is unavailable");
					listener.onDisconnected(result);
				}
			}
		};
		
		SignThread connector = new SignThread(networkEnvironment, null,	signCallback);
		// The cookie passed here is the bare public token entry from getCookiesWithoutDomain,
		// built from the current session.
		connector.addCookie(getCookiesWithoutDomain());
		connector.start(data);
	}
}
