/*
 * Implements the Facebook channel of the sign-in abstraction. It opens a Facebook SDK session,
 * then exchanges either the Facebook access token or an encrypted device key with configured
 * sign-in servers through background SignThread requests. The returned tokens, client identifiers
 * and server data are kept in fields. initialize must succeed first, because it loads the
 * SignConfiguration URLs and domains that the network calls read. Each successful sign-in or token
 * refresh sets isRefresh, so the next cookie getter rebuilds its strings from the new tokens;
 * those strings are then pushed into the WebView CookieManager. Three Session.StatusCallback
 * fields resume the sign-in and channel-data flows after Facebook login finishes, while signOut
 * and destroy clear the stored tokens, identifiers, cookies and server data.
 */
package net.zalvovan.m.sign.facebook.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.sign.Sign;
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

public class SignImpl extends Sign {
	private static final String TAG = "Sign.Facebook";

	static final String VERSION = "2.2.2_r1";
	/**
	 * Copied from the session in initialize. When true, URLs and raw responses are printed to the
	 * console or log.
	 */
	private boolean isLogging = false;

	/**
	 * Created in initialize and created again in the sign-in callbacks if it is still null. It
	 * records which channel code the game last signed in with.
	 */
	SDCardCommonFileStorage storage;
	private String gameCode;
	/**
	 * Stays null until initialize finds every required constant. Each method that reads URLs or
	 * domains from it needs a successful initialize first.
	 */
	SignConfiguration signConfig;

	/**
	 * A non-null value is the only thing isSigned checks. It is replaced by each sign-in and by
	 * refreshToken.
	 */
	private String publicToken;
	/**
	 * Optional. The sign-in responses carry it as an object whose "$" field holds the value, while
	 * refreshToken receives it as a plain string.
	 */
	private String secureToken;
	/**
	 * cn and pinId come from the "clients" object of a sign-in response. channelSignIn updates
	 * only cn.
	 */
	private String cn;
	private String pinId;

	/**
	 * Marks the cached cookie lists as stale. The sign-in flows and refreshToken set it after
	 * changing tokens, and either cookie getter resets it to false once it has rebuilt its list.
	 */
	private boolean isRefresh = false;
	private List<String> cookies;
	private List<String> cookiesWithoutDomain;

	private JSONObject serverData;
	private ChannelData channelData;
	/**
	 * Kept across the asynchronous Facebook login so the status callbacks can report to it.
	 * callbackSignIn and deviceStatusCallback null it out so it fires once.
	 */
	private SignInListener signInListener;
	/**
	 * Set only when getChannelData has to open a session first. getChannelDataStatusCallback
	 * clears it after reporting.
	 */
	private ChannelDataListener channelDataListener;
	private Context applicationContext;
	private Activity activity;
	private String encryptedDeviceKey;

	/**
	 * Keys looked up with Session.getConstants under the "netmarbles" group in getConfiguration.
	 */
	static final String DOMAIN = "domain";
	static final String GAME_CODE = "game_code";
	static final String URL_REFRESH_TOKEN = "refresh_token_url";
	static final String URL_CHANNEL_SIGN_IN = "channel_signin_url";
	static final String URL_DEVICE_SIGN_IN = "device_signin_url";
	static final String URL_DEVICE_CHANNEL_SIGN_IN = "device_channel_signin_url";
	static final String URL_PRPFILE = "profile_url";
	/**
	 * Appended to the configured profile URL to form the disconnect endpoint.
	 */
	static final String DEVICE_USER_DISCONNECT_FACEBOOK = "/device/user/disconnect/facebook";

	/**
	 * Cookie names. Only the public and secure token names are used when cookies are built and
	 * when sign-in responses are read.
	 */
	static final String COOKIE_USER_TOKEN = "UserToken";
	static final String COOKIE_PUBLIC_TOKEN = "PublicToken";
	static final String COOKIE_SECURE_TOKEN = "SecureToken";
	static final String COOKIE_USER_NUMBER = "UserNumber";
	static final String COOKIE_EXTRA_INFORMATION = "ExtraInformation";

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public void initialize(Activity activity, String encryptedDeviceKey, final InitializeListener listener) {
		this.encryptedDeviceKey = encryptedDeviceKey;
		this.activity = activity;
		applicationContext = activity.getApplicationContext();

		if (2 <= net.zalvovan.m.Session.getSessionStatus()) {
			initialize(listener);
		} else {
			net.zalvovan.m.Session.initialize(activity, new net.zalvovan.m.Session.StatusCallback() {
				@Override
				public void onChanged(int resultCode, int status) {
					if (2 <= status) {
						SignImpl.this.initialize(listener);
					} else {
						// When the session does not reach status 2, its own resultCode is
						// forwarded to the listener instead of a code chosen here.
						Result result = new Result("NETMARBLES_SDK", resultCode, "sign initialize failure");
						listener.onInitialized(result);
					}
				}
			});
		}
	}

	/**
	 * Reads the logging flag and game code from the session, then loads the configuration. It
	 * reports code 0 when all six constants are present and 65537 when any one is missing.
	 */
	private void initialize(InitializeListener listener) {
		isLogging = net.zalvovan.m.Session.isLogging();
		storage = new SDCardCommonFileStorage();
		gameCode = net.zalvovan.m.Session.getGameCode();

		signConfig = getConfiguration();
		if (signConfig != null) {
			Result result = new Result("NETMARBLES_SDK", 0, "Success");
			listener.onInitialized(result);
		} else {
			Result result = new Result("NETMARBLES_SDK", 65537, "Sign initialize fail");
			listener.onInitialized(result);
		}

	}

	@Override
	public boolean isSigned(Context context) {
		boolean ret = false;

		if (publicToken != null) {
			ret = true;
		}

		return ret;
	}

	@Override
	public void autoSignIn(SignInListener listener) {
		signIn(activity, listener);
	}

	@Override
	public void autoSignIn(String encryptedDeviceKey, final SignInListener listener) {
		signInListener = listener;

		if (isLogging) {
			System.out.println("url : " + signConfig.getDeviceSignInUrl());
		}

		NetworkEnvironment environment = new NetworkEnvironment(signConfig.getDeviceSignInUrl(), "POST");
		SignCallback requestCallback = new SignCallback() {
			@Override
			public void onReceive(int aResCode, String aResponse) {
				JSONObject response = null;

				// Every status other than 200 and 201 is reported as code 69633 with a timeout
				// message, whatever the real cause.
				if (200 != aResCode && 201 != aResCode) {
					if (isLogging) {
						System.out.println("errorCode : " + aResCode + ", response : " + aResponse);
					}

					listener.onSignIn(new Result("NETMARBLES_SDK", 69633, "Request time out."));
					return;
				} else {
					if (aResponse == null) {
						Result result = new Result("NETMARBLES_SDK", 65539, "Response data is null.");
						listener.onSignIn(result);
						return;
					}

					if (isLogging) {
						System.out.println("response : " + aResponse);
					}

					try {
						JSONObject jsonResponse = new JSONObject(aResponse);
						// The body must wrap its payload as {"response": {...}}. Text that is not
						// JSON is reported as 77825.
						response = jsonResponse.optJSONObject("response");
					} catch (JSONException e) {
						e.printStackTrace();
						listener.onSignIn(new Result("NETMARBLES_SDK", 77825, "invalid token"));
						return;
					}

					if (response == null) {
						Result result = new Result("NETMARBLES_SDK", 65538, "'response' is null: " + aResponse);
						listener.onSignIn(result);
						return;
					}

					// A missing errorCode defaults to -1, so it counts as a failure, just like an
					// explicit non-zero code.
					int errorCode = response.optInt("errorCode", -1);
					String errorMessage = response.optString("errorMessage", new String());

					if (errorCode != 0) {
						Result result = new Result("NETMARBLES_SDK", 77825, errorMessage);
						listener.onSignIn(result);
						return;
					}

					// Stored even when absent, so getServerData may then return null.
					serverData = response.optJSONObject("servers");

					JSONObject cookies = response.optJSONObject("cookies");
					if (cookies != null) {
						publicToken = cookies.optString("PublicToken");
					}

					// The secure token is read only when the "cookies" object exists and holds a
					// nested "SecureToken" object. Otherwise the previous secureToken value is
					// left in place.
					JSONObject tmpSecureToken = cookies != null ? cookies.optJSONObject("SecureToken") : null;
					if (tmpSecureToken != null) {
						secureToken = tmpSecureToken.optString("$");
					}

					// Success is reported only when "clients" is present; without it, the tokens
					// parsed above stay stored, but the listener gets code 65538.
					JSONObject clients = response.optJSONObject("clients");
					if (clients != null) {
						cn = clients.optString("cn", "");
						pinId = clients.optString("DisplayCn", "");

						isRefresh = true;

						Result result = new Result("NETMARBLES_SDK", 0, "success");
						// The listener runs before the channel code is saved and before cookies
						// reach CookieManager, though the token and id fields are already set.
						listener.onSignIn(result);

						if (storage == null) {
							storage = new SDCardCommonFileStorage();	
						}

						storage.saveChannelCode(gameCode, "netmarbles");
						CookieSyncManager manager = CookieSyncManager.createInstance(applicationContext);
						CookieManager cookieManager = CookieManager.getInstance();
						// isRefresh was just set, so this rebuilds the single PublicToken cookie.
						// Here it is registered against the device sign-in URL, while the channel
						// flows register it under every configured domain.
						List<String> cooks = getCookiesWithoutDomain();

						for (String cookie : cooks != null ? cooks : new ArrayList<String>()) {
							cookieManager.setCookie(signConfig.getDeviceSignInUrl(), cookie);
						}

						manager.startSync();
					} else {
						Result result = new Result("NETMARBLES_SDK", 65538, "'clients' is null: " + response.toString());
						listener.onSignIn(result);
						return;
					}
				}

			}
		};

		// The default locale's toString form, for example "en_US", is sent as is.
		String locale = Locale.getDefault().toString();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("encryptedDeviceKey", encryptedDeviceKey);
		parameters.put("gameCode", gameCode);
		parameters.put("locale", locale);
		parameters.put("isPersisted", "true");

		SignThread thread = new SignThread(environment, null, requestCallback);
		thread.start(parameters);
	}

	@Override
	public void signIn(Activity activity, SignInListener listener) {
		this.activity = activity;
		applicationContext = activity.getApplicationContext();
		signInListener = listener;

		Session facebookSession = Session.getActiveSession();
		if (facebookSession != null) {
			if (facebookSession.isOpened()) {
				List<String> permissionList = facebookSession.getPermissions();
				if (permissionList == null || !permissionList.contains("email")) {
					List<String> permissions = new ArrayList<String>();
					permissions.add("email");

					facebookSession.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, permissions));
				} else {
					String accessToken = facebookSession.getAccessToken();
					channelData = new ChannelData("facebook", accessToken, null);

					this.channelSignIn("1");
				}
			} else {
				List<String> permissions = new ArrayList<String>();
				permissions.add("user_friends");

				Session.openActiveSession(activity, true, permissions, statusCallback);
			}
		} else {
			List<String> permissions = new ArrayList<String>();
			permissions.add("user_friends");

			Session.openActiveSession(activity, true, permissions, statusCallback);
		}
	}

	@Override
	public void signIn(Activity activity, String userId, String encryptedDeviceKey, SignInListener listener) {
		this.activity = activity;
		signInListener = listener;
		applicationContext = activity.getApplicationContext();
		this.encryptedDeviceKey = encryptedDeviceKey;

		Session facebookSession = Session.getActiveSession();
		if (facebookSession != null) {
			if (facebookSession.isOpened()) {
				String accessToken = facebookSession.getAccessToken();
				channelData = new ChannelData("facebook", accessToken, null);
				this.channelSignInWithDevice("1", encryptedDeviceKey);
			} else {
				List<String> permissions = new ArrayList<String>();
				permissions.add("user_friends");

				Session.openActiveSession(activity, true, permissions, deviceStatusCallback);
			}
		} else {
			List<String> permissions = new ArrayList<String>();
			permissions.add("user_friends");
			Session.openActiveSession(activity, true, permissions, deviceStatusCallback);
		}
	}

	@Override
	public void signIn(Activity activity, String type, String userId, String encryptedDeviceKey, SignInListener listener) {
		signIn(activity, userId, encryptedDeviceKey, listener);
	}

	@Override
	public void signOut(Context context, SignOutListener aListener) {
		cn = null;
		pinId = null;
		publicToken = null;
		secureToken = null;
		cookies = null;
		cookiesWithoutDomain = null;
		serverData = null;
		channelData = null;

		storage.saveChannelCode(gameCode, null);

		CookieSyncManager manager = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();	
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		manager.sync();

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
		}

		Result result = new Result("NETMARBLES_SDK", 0, "success");
		aListener.onSignOut(result);
	}

	@Override
	public void signUp(Activity activity, SignUpListener listener) {
	}

	@Override
	public void addInfo(Activity activity, String token, AddInfoListener aListener) {

	}

	@Override
	public void modifyId(Activity activity, ModifyIdListener aListener) {

	}

	@Override
	public void modifyPassword(Activity activity, ModifyPasswordListener aListener) {

	}

	@Override
	public void modifyPhoneNumber(Activity activity, ModifyPhoneNumberListener aListener) {

	}

	@Override
	public void showPolicy(Activity activity) {

	}

	@Override
	public void showStipulation(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity aActivity, int aRequestCode, int aResultCode, Intent aData) {
		activity = aActivity;
		applicationContext = aActivity.getApplicationContext();

		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(aActivity, aRequestCode, aResultCode, aData);
		}		
	}

	@Override
	public void destroy(Context context) {
		cn = null;
		pinId = null;
		publicToken = null;
		secureToken = null;
		cookies = null;
		cookiesWithoutDomain = null;
		serverData = null;
		channelData = null;

		Session facebookSession = Session.getActiveSession();
		if (facebookSession != null) {
			if (facebookSession.isOpened()) {
				facebookSession.close();
			}
		}		
	}

	@Override
	public List<String> getCookies() {
		List<String> returnCookie = null;

		if (!isRefresh && cookies != null) {
			returnCookie = cookies;
		} else if (publicToken != null) {
			if (isRefresh) {
				// Both caches are dropped because isRefresh is reset below. Without this, the
				// other getter would keep serving its stale list.
				cookies = null;
				cookiesWithoutDomain = null;
			}

			List<String> cooks = new ArrayList<String>();

			// Falls back to ".zalvovan.net" when the configured domain list is null or empty;
			// otherwise only the first configured domain is used. For example, domains [".a.net",
			// ".b.net"] give "domain=.a.net; ".
			String domainValue = ".zalvovan.net";
			List<String> domain = signConfig.getDomain();
			if (domain != null && !domain.isEmpty()) {
				domainValue = domain.get(0);
			}

			String domainString = "domain=" + domainValue + "; ";
			String path = "path=/";
			String publicTokenCookie = COOKIE_PUBLIC_TOKEN + "=" + publicToken + "; ";
			cooks.add(publicTokenCookie.concat(domainString).concat(path));

			if (secureToken != null) {
				String secureTokenCookie = COOKIE_SECURE_TOKEN + "=" + secureToken + "; ";
				String secure = "secure=1";

				// The secure cookie ends in "path=/; secure=1" because the separator is added
				// after the path. For example: "SecureToken=xyz; domain=.zalvovan.net; path=/;
				// secure=1".
				cooks.add(secureTokenCookie.concat(domainString).concat(path).concat("; ").concat(secure));
			}

			cookies = cooks;
			isRefresh = false;

			returnCookie = cookies;
		}

		return returnCookie;
	}

	@Override
	public List<String> getCookiesWithoutDomain() {
		List<String> returnCookie = null;

		if (!isRefresh && cookiesWithoutDomain != null) {
			returnCookie = cookiesWithoutDomain;
		} else if (publicToken != null) {
			if (isRefresh) {
				cookies = null;
				cookiesWithoutDomain = null;
			}

			// This local list shadows the field of the same name; the field itself was already
			// reset above when isRefresh was set.
			List<String> cookies = new ArrayList<String>();
			String publicTokenCookie = COOKIE_PUBLIC_TOKEN + "=" + publicToken + "; ";

			cookies.add(publicTokenCookie);

			cookiesWithoutDomain = cookies;
			isRefresh = false;

			returnCookie = cookiesWithoutDomain;
		}

		return returnCookie;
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
		return false;
	}

	@Override
	public JSONObject getServerData() {
		return serverData;
	}

	@Override
	public ChannelData getChannelData() {
		return channelData;
	}

	@Override
	public void getChannelData(Activity activity, final ChannelDataListener listener) {
		final Session session = Session.getActiveSession(); 

		if (session != null && session.isOpened()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								channelData = new ChannelData("facebook", session.getAccessToken(), null);
								channelData.setUserId(user.getId());

								Result result = new Result("NETMARBLES_SDK", 0, "success");
								listener.onComplete(result, channelData);
							} else { 
								// This path checks only the user, and it passes the raw response
								// text as the failure message.
								Result result = new Result("NETMARBLES_SDK", 65538, response.toString());
								listener.onComplete(result, null);
							}
						}

					}).executeAsync();
				}
			});
		} else {
			channelDataListener = listener;

			List<String> permissions = new ArrayList<String>();
			permissions.add("user_friends");

			Session.openActiveSession(activity, true, permissions, getChannelDataStatusCallback);
		}
	}

	@Override
	public void closeChannelSession() {
		Session session = Session.getActiveSession(); 
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
		}

		channelData = null;
	}

	/**
	 * Delivers the result once and then clears the listener, so later calls do nothing until a new
	 * sign-in stores another listener.
	 */
	private void callbackSignIn(Result aResult) {
		if (signInListener != null) {
			signInListener.onSignIn(aResult);
			signInListener = null;
		}		
	}

	/**
	 * Posts the Facebook token, the channel code, the game code, the device key (passed as
	 * aPassword), the first configured domain and the locale to the device-channel URL.
	 * channelData must be set, and the domain list must be non-empty for get(0).
	 */
	private void channelSignInWithDevice(String aChannelCode, String aPassword) {
		String accessToken = channelData.getAccessToken();
		String url = signConfig.getDeviceChannelSignInUrl();
		String domain = signConfig.getDomain().get(0);
		String locale = Locale.getDefault().toString();

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("accessToken", accessToken);
		parameters.put("channelCode", aChannelCode);
		parameters.put("gameCode", gameCode);
		parameters.put("encryptedDeviceKey", aPassword);
		parameters.put("domain", domain);
		parameters.put("locale", locale);

		if (isLogging) {
			System.out.println("url : " + url);
		}

		NetworkEnvironment environment = new NetworkEnvironment(url, "POST");
		SignThread thread = new SignThread(environment, null, new SignCallback() {
			@Override
			public void onReceive(int aResCode, String aResponse) {
				JSONObject response = null;

				if (200 != aResCode && 201 != aResCode) {
					Result result = new Result("NETMARBLES_SDK", 69633, "channel sign-in http network error");
					callbackSignIn(result);
					return;
				} else {
					if (aResponse == null) {
						Result result = new Result("NETMARBLES_SDK", 65539, "Response data is null.");
						callbackSignIn(result);
						return;
					}

					if (isLogging) {
						System.out.println("response : " + aResponse);
					}

					try {
						JSONObject jsonResponse = new JSONObject(aResponse);
						response = jsonResponse.optJSONObject("response");
					} catch (JSONException e) {
						e.printStackTrace();
						Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
						callbackSignIn(result);
						return;
					}

					if (response == null) {
						Result result = new Result("NETMARBLES_SDK", 65538, "'response' is null: " + aResponse);
						callbackSignIn(result);
						return;
					}

					int errorCode = response.optInt("errorCode", -1);
					String errorMessage = response.optString("errorMessage", new String());
					// Error -1001 also closes and clears the Facebook session, so the next sign-in
					// asks for a fresh Facebook login. It is reported as 77825, and every other
					// non-zero code as 65538.
					if (-1001 == errorCode) {
						Session session = Session.getActiveSession();
						if (session != null && session.isOpened()) {
							session.closeAndClearTokenInformation();
						}

						Result result = new Result("NETMARBLES_SDK", 77825, errorMessage);
						callbackSignIn(result);
						return;
					} else if (errorCode != 0) {
						Result result = new Result("NETMARBLES_SDK", 65538, errorMessage);
						callbackSignIn(result);
						return;
					}

					serverData = response.optJSONObject("servers");
					JSONObject cookies = response.optJSONObject("cookies");
					if (cookies != null) {
						publicToken = cookies.optString(COOKIE_PUBLIC_TOKEN);
					}

					JSONObject tmpSecureToken = cookies != null ? cookies.optJSONObject(COOKIE_SECURE_TOKEN) : null;
					if (tmpSecureToken != null) {
						secureToken = tmpSecureToken.optString("$");
					}

					JSONObject clients = response.optJSONObject("clients");
					if (clients != null) {
						cn = clients.optString("cn", "");
						pinId = clients.optString("DisplayCn", "");
						isRefresh = true;

						Result result = new Result("NETMARBLES_SDK", 0, "success");
						callbackSignIn(result);

						if (storage == null) {
							storage = new SDCardCommonFileStorage();	
						}

						// This device-linked flow saves "netmarbles" as the channel code, while
						// channelSignIn saves "facebook".
						storage.saveChannelCode(gameCode, "netmarbles");

						CookieSyncManager manager = CookieSyncManager.createInstance(activity);
						CookieManager cookieManager = CookieManager.getInstance();

						List<String> cooks = getCookiesWithoutDomain();
						for (String cookie : cooks != null ? cooks : new ArrayList<String>()) {
							List<String> cookieDomains = signConfig.getDomain();
							// Each cookie is set once per configured domain. For example, one
							// cookie and two domains give two setCookie calls.
							for (String eachDomain : cookieDomains) {
								cookieManager.setCookie(eachDomain, cookie);
							}
						}

						manager.startSync();
					} else {
						Result result = new Result("NETMARBLES_SDK", 65538, "'clients' is null: " + response.toString());
						signInListener.onSignIn(result);
						return;
					}
				}

			}
		});

		thread.start(parameters);
	}

	/**
	 * Server sign-in with the Facebook token alone, sent to the channel sign-in URL. It checks for
	 * a null body before the status code, and it reports through signInListener directly, so the
	 * listener is not cleared afterwards.
	 */
	private void channelSignIn(final String aChannelCode) {
		String accessToken = channelData.getAccessToken();
		String url = signConfig.getChannelSignInUrl();
		String domain = signConfig.getDomain().get(0);
		String locale = Locale.getDefault().toString();

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("accessToken", accessToken);
		parameters.put("channelCode", aChannelCode);
		parameters.put("gameCode", gameCode);
		parameters.put("domain", domain);
		parameters.put("locale", locale);

		if (isLogging) {
			System.out.println("url : " + url);
		}

		NetworkEnvironment environment = new NetworkEnvironment(url, "POST");
		SignThread thread = new SignThread(environment, null, new SignCallback() {
			@Override
			public void onReceive(int aResCode, String aResponse) {
				JSONObject response = null;

				if (aResponse == null) {
					Result result = new Result("NETMARBLES_SDK", 65539, "Response data is null.");
					signInListener.onSignIn(result);
					return;
				}

				if (isLogging) {
					System.out.println("response : " + aResponse);
				}

				if (200 != aResCode && 201 != aResCode) {
					Result result = new Result("NETMARBLES_SDK", 69633, "channel sign-in http network error");
					signInListener.onSignIn(result);
					return;
				} else {
					try {
						JSONObject jsonResponse = new JSONObject(aResponse);
						response = jsonResponse.optJSONObject("response");
					} catch (JSONException e) {
						e.printStackTrace();
						Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
						signInListener.onSignIn(result);
						return;
					}

					if (response == null) {
						Result result = new Result("NETMARBLES_SDK", 65538, "'response' is null: " + aResponse);
						signInListener.onSignIn(result);
						return;
					}

					int errorCode = response.optInt("errorCode", -1);
					String errorMessage = response.optString("errorMessage", new String());
					if (-1001 == errorCode) {
						Session session = Session.getActiveSession();
						if (session != null && session.isOpened()) {
							session.closeAndClearTokenInformation();
						}

						Result result = new Result("NETMARBLES_SDK", 77825, errorMessage);
						signInListener.onSignIn(result);
						return;
					} else if (errorCode != 0) {
						Result result = new Result("NETMARBLES_SDK", 65538, errorMessage);
						signInListener.onSignIn(result);
						return;
					}

					serverData = response.optJSONObject("servers");
					JSONObject cookies = response.optJSONObject("cookies");
					if (cookies != null) {
						publicToken = cookies.optString(COOKIE_PUBLIC_TOKEN);
					}

					JSONObject tmpSecureToken = cookies != null ? cookies.optJSONObject(COOKIE_SECURE_TOKEN) : null;
					if (tmpSecureToken != null) {
						secureToken = tmpSecureToken.optString("$");
					}

					JSONObject clients = response.optJSONObject("clients");
					if (clients != null) {
						// Only cn is read here; pinId keeps its value from any earlier sign-in.
						// optString returns "" when "cn" is missing.
						cn = clients.optString("cn");
						isRefresh = true;

						Result result = new Result("NETMARBLES_SDK", 0, "success");
						signInListener.onSignIn(result);

						if (storage == null) {
							storage = new SDCardCommonFileStorage();	
						}
						// Records "facebook" so later code can tell this channel from the device
						// flows.
						storage.saveChannelCode(gameCode, "facebook");

						CookieSyncManager manager = CookieSyncManager.createInstance(activity);
						CookieManager cookieManager = CookieManager.getInstance();

						List<String> cooks = getCookiesWithoutDomain();
						for (String cookie : cooks != null ? cooks : new ArrayList<String>()) {
							List<String> domains = signConfig.getDomain();
							for (String eachDomain : domains) {
								cookieManager.setCookie(eachDomain, cookie);
							}
						}

						manager.startSync();
					} else {
						Result result = new Result("NETMARBLES_SDK", 65538, "'clients' is null: " + response.toString());
						signInListener.onSignIn(result);
						return;
					}
				}

			}
		});

		thread.start(parameters);
	}

	@Override
	public void refreshToken(final SignInListener listener) {
		if (publicToken == null) {
			Result result = new Result("NETMARBLES_SDK", 0, "success");
			listener.onSignIn(result);
			return;
		}

		NetworkEnvironment environment = new NetworkEnvironment(signConfig.getRefreshTokenUrl(), "GET");
		SignCallback requestCallback = new SignCallback() {
			@Override
			public void onReceive(int aResCode, String response) {
				if (response == null) {
					Result result = new Result("NETMARBLES_SDK", 65539, "Response data is null.");
					listener.onSignIn(result);
					return;
				}

				if (isLogging) {
					System.out.println("refresh : " + response);
				}

				// The null check comes before the status check, so an empty reply is reported as
				// 65539 even on an HTTP error.
				if (200 != aResCode && 201 != aResCode) {
					Result result = new Result("NETMARBLES_SDK", 69633, "Request time out");
					listener.onSignIn(result);
					return;
				} else {
					JSONObject objectRefreshToken;

					try {
						JSONObject object = new JSONObject(response);
						// Expected shape: {"refreshToken": {"resultCode": "SUCCESS",
						// "publicToken": ..., "secureToken": ...}}.
						objectRefreshToken = object.optJSONObject("refreshToken");
					} catch (JSONException e) {
						e.printStackTrace();
						Result result = new Result("NETMARBLES_SDK", 77825, "invalid token");
						listener.onSignIn(result);
						return;
					}

					if (objectRefreshToken == null) {
						Result result = new Result("NETMARBLES_SDK", 77825, "invalid token");
						listener.onSignIn(result);
						return;
					}

					String refreshTokenResultCode = objectRefreshToken.optString("resultCode", "");
					// The comparison ignores case, so "success" is accepted too; any other value,
					// including a missing one, is reported as 77825.
					if (refreshTokenResultCode.equalsIgnoreCase("SUCCESS")) {
						String newPublicToken = objectRefreshToken.optString("publicToken");
						String newSecureToken = objectRefreshToken.optString("secureToken");
						if (newPublicToken == null || newPublicToken.length() == 0) {
							Result result = new Result("NETMARBLES_SDK", 77825, "invalid publicToken");
							listener.onSignIn(result);
							return;
						} else {
							// The public token is replaced before the secure token is checked. An
							// empty secure token therefore reports failure while the new public
							// token stays stored.
							publicToken = newPublicToken;
						}

						if (newSecureToken == null || newSecureToken.length() == 0) {
							Result result = new Result("NETMARBLES_SDK", 77825, "invalid secureToken");
							listener.onSignIn(result);
							return;
						} else {
							secureToken = newSecureToken;
						}

						// Unlike the sign-in flows, the listener here is told of success only
						// after the rebuilt cookies reach CookieManager.
						isRefresh = true;

						CookieSyncManager manager = CookieSyncManager.createInstance(applicationContext);
						CookieManager cookieManager = CookieManager.getInstance();

						List<String> cooks = getCookiesWithoutDomain();
						for (String cookie : cooks) {
							List<String> domains = signConfig.getDomain();
							for (String eachDomain : domains) {
								cookieManager.setCookie(eachDomain, cookie);
							}
						}

						manager.startSync();

						Result result = new Result("NETMARBLES_SDK", 0, "success");
						listener.onSignIn(result);
					} else {
						Result result = new Result("NETMARBLES_SDK", 77825, "invalid token");
						listener.onSignIn(result);
					}
				}

			}
		};

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("publicToken", publicToken);

		if (secureToken != null) {
			parameters.put("secureToken", secureToken);
		}

		SignThread thread = new SignThread(environment, null, requestCallback);
		thread.start(parameters);
	}

	/**
	 * Loads six constants from the "netmarbles" group and builds a configuration only when every
	 * one is non-null. If any is missing it returns null, and initialize then reports 65537.
	 */
	private SignConfiguration getConfiguration() {
		SignConfiguration returnConfig = null;
		String paramUrlDeviceSignIn = net.zalvovan.m.Session.getConstants("netmarbles", URL_DEVICE_SIGN_IN);
		if (paramUrlDeviceSignIn != null) {
			String paramUrlDeviceChannelSignIn = net.zalvovan.m.Session.getConstants("netmarbles", URL_DEVICE_CHANNEL_SIGN_IN);
			if (paramUrlDeviceChannelSignIn != null) {
				String paramUrlChannelSignIn= net.zalvovan.m.Session.getConstants("netmarbles", URL_CHANNEL_SIGN_IN);
				if (paramUrlChannelSignIn != null) {
					String paramUrlRefreshToken = net.zalvovan.m.Session.getConstants("netmarbles", URL_REFRESH_TOKEN);
					if (paramUrlRefreshToken != null) {
						String paramDomain = net.zalvovan.m.Session.getConstants("netmarbles", DOMAIN);
						if (paramDomain != null) {
							String paramUrlProfile = net.zalvovan.m.Session.getConstants("netmarbles", URL_PRPFILE);
							if (paramUrlProfile != null) {
								returnConfig = new SignConfiguration();
								returnConfig.setDeviceSignInUrl(paramUrlDeviceSignIn);
								returnConfig.setDeviceChannelSignInUrl(paramUrlDeviceChannelSignIn);
								returnConfig.setChannelSignInUrl(paramUrlChannelSignIn);
								returnConfig.setRefreshTokenUrl(paramUrlRefreshToken);
								returnConfig.setDomain(paramDomain);
								returnConfig.setProfileUrl(paramUrlProfile);
							}
						}
					}
				}
			}
		}

		return returnConfig;
	}

	/**
	 * Resumes the plain Facebook sign-in. Open sessions follow the same email-permission check as
	 * signIn, and only CLOSED_LOGIN_FAILED is reported; other states such as opening are ignored.
	 * A cancellation gives 69635 and any other failure 77825.
	 */
	Session.StatusCallback statusCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState sessionState, Exception exception) {
			Result result;

			if (session.isOpened()) {
				List<String> permissionList = session.getPermissions();
				if (permissionList == null || !permissionList.contains("email")) {
					List<String> permissions = new ArrayList<String>();
					permissions.add("email");

					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, permissions));
				} else {
					String accessToken = session.getAccessToken();
					channelData = new ChannelData("facebook", accessToken, null);

					channelSignIn("1");
				}
			} else if (sessionState == SessionState.CLOSED_LOGIN_FAILED) {
				if (exception != null && exception instanceof FacebookOperationCanceledException) {
					result = new Result("NETMARBLES_SDK", 69635, "User canceled");
				} else {
					result = new Result("NETMARBLES_SDK", 77825, "facebook login fail");
				}

				signInListener.onSignIn(result);
			}
		}
	};

	/**
	 * Resumes the device-linked sign-in, and acts only while a sign-in listener is pending. On
	 * failure it reports and clears the listener itself; on success, callbackSignIn clears it
	 * after the server reply.
	 */
	Session.StatusCallback deviceStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState sessionState, Exception exception) {
			Result result;

			if (session.isOpened()) {
				if (signInListener != null) {
					String accessToken = session.getAccessToken();
					channelData = new ChannelData("facebook", accessToken, null);

					channelSignInWithDevice("1", encryptedDeviceKey);
				}
			} else if (sessionState == SessionState.CLOSED_LOGIN_FAILED) {
				if (signInListener != null) {
					if (exception != null && exception instanceof FacebookOperationCanceledException) {
						result = new Result("NETMARBLES_SDK", 69635, "User canceled");
					} else {
						result = new Result("NETMARBLES_SDK", 77825, "facebook login fail");
					}

					signInListener.onSignIn(result);
					signInListener = null;
				}
			}
		}
	};

	/**
	 * Completes getChannelData after login. The Graph "me" request must return no error and a user
	 * before channelData is set with the token and user id; the listener is then cleared so it
	 * fires once.
	 */
	Session.StatusCallback getChannelDataStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(final Session session, SessionState sessionState, Exception exception) {
			if (session.isOpened()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Request.newMeRequest(session, new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user, Response response) {
								if (channelDataListener != null) {
									Result result;
									if (response.getError() == null && user != null) {
										String accessToken = session.getAccessToken();
										String userId = user.getId();

										channelData = new ChannelData("facebook", accessToken, null);
										channelData.setUserId(userId);

										result = new Result("NETMARBLES_SDK", 0, "success");
										channelDataListener.onComplete(result, channelData);
									} else { 
										result = new Result("NETMARBLES_SDK", 77825, "facebook login failure");
										channelDataListener.onComplete(result, null);
									} 

									channelDataListener = null;
								} 
							}

						}).executeAsync();
					}
				});
			} else if (sessionState == SessionState.CLOSED_LOGIN_FAILED) {
				if (channelDataListener != null) {
					Result result;
					if (exception != null && exception instanceof FacebookOperationCanceledException) {
						result = new Result("NETMARBLES_SDK", 69635, "User canceled");
					} else {
						result = new Result("NETMARBLES_SDK", 77825, "facebook login fail");
					}

					channelDataListener.onComplete(result, null);
					channelDataListener = null;
				}
			}
		}
	};

	@Override
	public void mobileSelfAuth(Activity activity, boolean isPcAccount, SelfAuthListener selfAuthListener) {
	}

	@Override
	public void disconnetFromChannel(final DisconnectFromChannelListener listener) {
		StringBuilder urlBuilder = new StringBuilder(String.valueOf(signConfig.getProfileUrl()));
		urlBuilder.append(DEVICE_USER_DISCONNECT_FACEBOOK);
		String url = urlBuilder.toString();

		Map<String, String> parameters = new HashMap<String, String>();

		if (isLogging) {
			Log.i(TAG, "url : " + url);
		}

		NetworkEnvironment environment = new NetworkEnvironment(url, "PUT");
		SignThread thread = new SignThread(environment, null, new SignCallback() {
			@Override
			public void onReceive(int aResCode, String aResponse) {
				JSONObject response = null;

				if (aResponse == null) {
					Result result = new Result("NETMARBLES_SDK", 65539, "Response data is null.");
					listener.onDisconnected(result);
					return;
				}

				if (200 != aResCode && 201 != aResCode) {
					if (isLogging) {
						System.out.println("errorCode : " + aResCode + ", response : " + aResponse);
					}

					// A non-2xx status uses the same code, 65539, as a null body, with a network
					// message.
					listener.onDisconnected(new Result("NETMARBLES_SDK", 65539, "Network is unavailable"));
					return;
				} else {
					if (isLogging) {
						System.out.println("response : " + aResponse);
					}

					try {
						response = new JSONObject(aResponse);
					} catch (JSONException e) {
						e.printStackTrace();
						Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
						listener.onDisconnected(result);
						return;
					}

					String result = response.optString("result", "false");
					String msg = response.optString("msg", new String());
					if (result.equalsIgnoreCase("true")) {
						Result result_success = new Result("NETMARBLES_SDK", 0, "Success");
						// The listener is notified before the Facebook session is closed and its
						// token cleared.
						listener.onDisconnected(result_success);

						Session session = Session.getActiveSession();
						if (session != null && session.isOpened()) {
							session.closeAndClearTokenInformation();
						}
					} else {
						Result result_success = new Result("NETMARBLES_SDK", 65538, msg);
						listener.onDisconnected(result_success);
					}
				}

			}
		});

		// Attached before start so the request carries the PublicToken cookie. It comes from the
		// same cache as getCookiesWithoutDomain and is null when no one is signed in.
		thread.addCookie(getCookiesWithoutDomain());
		thread.start(parameters);
	}
}
