/*
 * Implements Google sign-in for the Sign module. The public initialize waits until Session reports
 * a status of 2 or more, reads the Google ids from manifest meta-data and builds the URL
 * configuration from Session constants. A signIn or autoSignIn call then connects a
 * GoogleApiClient with the Games API. On connect, a background task fetches a server auth code and
 * posts it to one of two sign-in URLs through SignThread. A successful reply stores the tokens,
 * cn, pinId and server data and copies the PublicToken cookie into the WebView CookieManager.
 * refreshToken, signOut, closeChannelSession and disconnetFromChannel update or clear that shared
 * state, and initialize must run first because signConfig, clientId and gameCode are only set
 * there.
 */
package net.zalvovan.m.sign.google.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.Session;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.sign.Sign;
import net.zalvovan.m.sign.google.impl.network.NetworkEnvironment;
import net.zalvovan.m.sign.google.impl.network.SignCallback;
import net.zalvovan.m.sign.google.impl.network.SignThread;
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
 * google sign-in 구현 부분
 *
 */
public class SignImpl extends Sign {
	/**
	 * Request code passed to startResolutionForResult; onActivityResult only handles this code, so
	 * the host activity must forward its results for the resolution flow to continue.
	 */
	public static final int REQUEST_CODE_RESOLVE_ERROR = 20160217;
	private static final String TAG = "Sign.Google";

	/**
	 * Sent as "channelCode" by both channelSignIn and channelSignInWithDevice.
	 */
	private static final String GOOGLE_CHANNEL_CODE = "5";

	/**
	 * Manifest meta-data keys read by isValidGoogleConfiguration; all three must be non-empty for
	 * initialization to succeed.
	 */
	private static final String GOOGLE_CLIENT_ID = "google.client.id";
	private static final String GOOGLE_CLIENT_SECRET = "google.client.secret";
	private static final String GOOGLE_GMS_APP_ID = "com.google.android.gms.games.APP_ID";
	/**
	 * Appended to the configured profile URL to form the PUT target used by disconnetFromChannel.
	 */
	private static final String DEVICE_USER_DISCONNECT_GOOGLE = "/device/user/disconnect/google";

	// Configuration Key
	private static final String URL_DEVICE_SIGN_IN = "device_signin_url";
	/**
	 * Each of these keys is looked up by getConfiguration; if any of the six lookups returns null,
	 * no configuration is built.
	 */
	private static final String URL_DEVICE_CHANNEL_SIGN_IN = "device_channel_signin_url";
	private static final String URL_CHANNEL_SIGN_IN = "channel_signin_url";
	private static final String URL_REFRESH_TOKEN = "refresh_token_url";
	private static final String DOMAIN = "domain";
	private static final String URL_PRPFILE = "profile_url";

	static final String VERSION = "1.0.0_r1";

	// Connection hint that gets passed when GoogleApiClient#onConnected is
	// called
	private Bundle connectionHint;

	/**
	 * Refreshed on every signIn and onActivityResult; refreshToken uses it to create the
	 * CookieSyncManager.
	 */
	private Context applicationContext;

	// About SignIn
	private String publicToken;
	/**
	 * secureToken is taken from the "$" member of the "SecureToken" cookie object and is null
	 * until a sign-in reply provides it. publicToken being non-null is what isSigned, refreshToken
	 * and both cookie getters treat as signed in.
	 */
	private String secureToken;
	private String cn;
	/**
	 * Caches built lazily by getCookies and getCookiesWithoutDomain; each successful sign-in
	 * resets them to null so they are rebuilt from the new token.
	 */
	private List<String> cookies;
	private List<String> cookiesWithoutDomain;
	SDCardCommonFileStorage storage;
	/**
	 * One-shot: callbackSignIn clears it after the first result, so later sign-in callbacks are
	 * dropped until a new signIn call sets it.
	 */
	private SignInListener signInListener;
	private ChannelDataListener channelDataListener;
	/**
	 * Replaced with a new client on every connectGoogle call, so older callbacks read whichever
	 * client is current.
	 */
	private GoogleApiClient googleAPIClient;
	/**
	 * Holds the Google auth code as its access token and the player id as its user id; set on the
	 * background sign-in task and cleared by closeChannelSession.
	 */
	private ChannelData channelData;

	private JSONObject serverData;

	// Configuration
	SignConfiguration signConfig;

	private String gameCode;
	private String clientId;
	private String clientSecret;
	private String appId;

	private Activity activity;

	/**
	 * Copied from Session during initialize; gates the console output of URLs and responses.
	 */
	private boolean isLogging = false;
	private String encryptedDeviceKey;
	private String pinId;
	/**
	 * Set by refreshToken so the next cookie getter rebuilds its list from the new tokens; the
	 * getter that rebuilds resets it to false.
	 */
	private boolean isRefresh = false;

	public SignImpl() {
	}

	/**
	 * @brief Sign 모듈 버전 값 가져오기
	 * @return Sign 모듈 버전
	 */
	public String getVersion() {
		return VERSION;
	}

	/**
	 * @brief Sign 모듈 초기화
	 * @param activity
	 *            Activity 객체
	 * @param listener
	 *            모듈 초기화 결과를 받을 리스너
	 */
	public void initialize(Activity activity, String encryptedDeviceKey,
			final InitializeListener listener) {
		// Activity and device key are stored before the session check because the deferred
		// initialize and later sign-in calls read them.
		this.activity = activity;
		this.encryptedDeviceKey = encryptedDeviceKey;

		this.applicationContext = activity.getApplicationContext();

		// A session status of 2 or more lets configuration start at once; otherwise
		// Session.initialize is started and the result is decided in its callback, with Session's
		// error code forwarded on failure.
		if (2 <= Session.getSessionStatus()) {
			initialize(listener);
		} else {
			Session.initialize(activity, new Session.StatusCallback() {
				public void onChanged(int nmErrorCode, int sessionStatus) {
					if (2 <= sessionStatus) {
						initialize(listener);
					} else {
						Result initResult = new Result("NETMARBLES_SDK",
								nmErrorCode, "sign initialize failure");
						listener.onInitialized(initResult);
					}
				}
			});
		}
	}

	/**
	 * Order matters: storage, gameCode and signConfig must be set before any sign-in request runs.
	 * The manifest check runs first, so a missing Google id is reported even when the URL
	 * configuration is valid, and both failures use the same error code.
	 */
	private void initialize(InitializeListener listener) {
		isLogging = Session.isLogging();
		storage = new SDCardCommonFileStorage();

		gameCode = Session.getGameCode();
		signConfig = getConfiguration();

		if (!isValidGoogleConfiguration()) {
			Result initResult = new Result("NETMARBLES_SDK",
					65537,
					"Sign initialize fail - Check Google Configuration");
			listener.onInitialized(initResult);
		} else if (signConfig != null) {
			Result initResult = new Result("NETMARBLES_SDK", 0, "Success");
			listener.onInitialized(initResult);
		} else {
			Result initResult = new Result("NETMARBLES_SDK",
					65537, "Sign initialize fail");
			listener.onInitialized(initResult);
		}
	}

	/**
	 * Besides returning the result, this fills clientId, clientSecret and appId, which the sign-in
	 * requests send. If the package lookup fails or there is no meta-data, the result stays false
	 * and nothing is logged; otherwise every missing key is listed in one error log.
	 */
	private boolean isValidGoogleConfiguration() {
		boolean result = false;

		ApplicationInfo applicationInfo = null;

		try {
			applicationInfo = this.activity.getPackageManager()
					.getApplicationInfo(this.activity.getPackageName(),
							PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (applicationInfo != null && applicationInfo.metaData != null) {
			Bundle bundle = applicationInfo.metaData;

			this.clientId = bundle.getString(GOOGLE_CLIENT_ID);
			this.clientSecret = bundle.getString(GOOGLE_CLIENT_SECRET);
			this.appId = bundle.getString(GOOGLE_GMS_APP_ID);

			boolean isEmptyClientID = TextUtils.isEmpty(this.clientId);
			boolean isEmptyClientSecret = TextUtils.isEmpty(this.clientSecret);
			boolean isEmptyAppID = TextUtils.isEmpty(this.appId);

			if (isEmptyClientID || isEmptyClientSecret || isEmptyAppID) {
				StringBuilder sb = new StringBuilder();
				sb.append("please check your AndroidManifest.xml\n");

				if (isEmptyClientID) {
					sb.append("clientID not found\n\n");
					sb.append("<meta-data\n");
					sb.append("    android:name=\"google.client.id\"\n");
					sb.append("    android:value=\"@string/GOOGLE_CLIENT_ID\" />\n");
				}

				if (isEmptyClientSecret) {
					sb.append("clientSecret not found\n\n");
					sb.append("<meta-data\n");
					sb.append("    android:name=\"google.client.secret\"\n");
					sb.append("    android:value=\"@string/GOOGLE_CLIENT_SECRET\" />\n");
				}

				if (isEmptyAppID) {
					sb.append("appID not found\n\n");
					sb.append("<meta-data\n");
					sb.append("    android:name=\"com.google.android.gms.games.APP_ID\"\n");
					sb.append("    android:value=\"@string/gms_app_id\" />\n");
				}

				Log.e(TAG, sb.toString());
			} else {
				result = true;
			}
		}

		return result;
	}

	/**
	 * @brief 로그인 상태 여부를 반환하는 함수
	 * @param context
	 *            Context 객체
	 */
	public boolean isSigned(Context context) {
		// The context is not consulted; the result follows only publicToken, which a successful
		// sign-in or refresh sets and signOut or destroy clears.
		return publicToken != null;
	}

	/**
	 * Reuses the activity stored by initialize or the last signIn and signs in through the Google
	 * channel without the device key.
	 */
	public void autoSignIn(SignInListener listener) {
		signIn(activity, listener);
	}

	/**
	 * Keeps the stored activity and posts to the device-channel URL with the new device key.
	 */
	public void autoSignIn(String encryptedDeviceKey, SignInListener listener) {
		this.encryptedDeviceKey = encryptedDeviceKey;
		this.signInListener = listener;
		connectGoogle(true);
	}

	/**
	 * @brief 채널 sessionLogin 요청
	 * @param activity
	 *            Activity 객체
	 * @param listener
	 *            채널 sessionLogin 결과를 받을 리스너
	 */
	public void signIn(Activity activity, SignInListener listener) {
		this.activity = activity;
		this.applicationContext = activity.getApplicationContext();
		this.signInListener = listener;
		// false selects channelSignIn, which sends no device key.
		connectGoogle(false);
	}

	public void signIn(Activity activity, String userId, String encryptedDeviceKey, SignInListener listener) {
		this.activity = activity;
		this.encryptedDeviceKey = encryptedDeviceKey;
		this.applicationContext = activity.getApplicationContext();
		this.signInListener = listener;

		// The userId argument is not sent; the Google player id read after connecting is used
		// instead.
		connectGoogle(true);
	}

	public void signIn(Activity activity, String type, String userId, String encryptedDeviceKey, SignInListener listener) {
		// The type argument is ignored.
		signIn(activity, userId, encryptedDeviceKey, listener);
	}

	// GooglePlus SDK 에 연결하고 ChannelCode 를 처리하
	private void connectGoogle(final boolean withEncryptedDeviceKey) {
		final GoogleApiAvailability googleAPI = GoogleApiAvailability
				.getInstance();
		final int googlePlayState = googleAPI.isGooglePlayServicesAvailable(this.activity.getApplicationContext());

		// When Play services are unavailable, the user sees the system error notification and the
		// listener gets a GOOGLE_SDK result whose code is the availability state.
		if (googlePlayState != ConnectionResult.SUCCESS) {
			Log.e(TAG, "isGooglePlayServicesAvailable : " + googlePlayState);

			googleAPI.showErrorNotification(this.activity, googlePlayState);

			StringBuffer sb = new StringBuffer();
			sb.append("SERVICE_MISSING 1");
			sb.append("\nSERVICE_VERSION_UPDATE_REQUIRED 2");
			sb.append("\nSERVICE_DISABLED 3");
			sb.append("\nSERVICE_INVALID 9");
			sb.append("\nGooglePlayServices is not available : "
					+ googlePlayState);

			Result result = new Result("GOOGLE_SDK", googlePlayState,
					sb.toString());
			callbackSignIn(result);
		} else {
			GoogleApiClient.ConnectionCallbacks connCallback = new GoogleApiClient.ConnectionCallbacks() {
				@Override
				public void onConnected(Bundle arg0) {
					Log.d(TAG, "GooglePlus connected");

					// Stored for reference only; the sign-in path below does not read it.
					connectionHint = arg0;
					Log.d(TAG, "set connectionHint : " + connectionHint );

					// Checks the field rather than the client that fired this callback, because a
					// later connectGoogle call may already have replaced or disconnected it.
					if (googleAPIClient == null || !googleAPIClient.isConnected()) {
						Log.e(TAG, "googleAPIClient null or not connected. Are you call connectToChannel API? maybe try to googlePlus autoSignIn. but googleAPIClient is modified");

						Result result = new Result("NETMARBLES_SDK", 65538, "googleAPIClient null or not connected");
						callbackSignIn(result);
					} else {
						final String googleId = Games.Players.getCurrentPlayerId(googleAPIClient);

						Log.v(TAG, "googlePlayerID  : " + googleId);

						if (googleId == null) {
							String errorMessage = "googlePlayerID is null or empty";
							Log.e(TAG, errorMessage);

							Result result = new Result("NETMARBLES_SDK", 65538, errorMessage);
							callbackSignIn(result);
							return;
						}

						// Runs off the calling thread because getAuthCode blocks on
						// PendingResult.await, which must not be called on the main thread.
						Runnable signInThread = new Runnable() {
							public void run() {
								String authCode = getAuthCode(activity, googleId);

								channelData = new ChannelData("google", authCode, null);
								channelData.setUserId(googleId);

								// The flag captured from the caller decides which URL the auth
								// code goes to: the device-channel URL with the encrypted device
								// key, or the plain channel URL.
								if(withEncryptedDeviceKey == true) {
									channelSignInWithDevice();
								} else {
									channelSignIn();
								}
							}
						};

						// Prefers the shared pool from Session and falls back to a dedicated
						// thread when none exists.
						ThreadPoolExecutor executor = Session.getThreadPool();
						if (executor != null) {
							executor.execute(signInThread);
						} else {
							Thread thread = new Thread(signInThread);
							thread.start();
						}
					}
				}

				@Override
				public void onConnectionSuspended(int suspendedCause) {
					Log.d(TAG, "GooglePlus connection is suspended : " + suspendedCause);
				}
			};

			GoogleApiClient.OnConnectionFailedListener connFailedListener = new GoogleApiClient.OnConnectionFailedListener() {

				@Override
				public void onConnectionFailed(ConnectionResult result) {
					Log.d(TAG, "GooglePlus connection failed. request connect "+ result);

					// A resolvable failure opens Google's own UI; its outcome arrives in
					// onActivityResult under REQUEST_CODE_RESOLVE_ERROR, and RESULT_OK there
					// reconnects. If the intent cannot be sent, the client simply tries to connect
					// again.
					if (result.hasResolution()) {
						Log.d(TAG, "result : " + result);

						try {
							result.startResolutionForResult(activity,REQUEST_CODE_RESOLVE_ERROR);
						} catch (IntentSender.SendIntentException e) {
							e.printStackTrace();

							googleAPIClient.connect();
						}
					} else {
						Result nmResult = new Result("NETMARBLES_SDK", 65538, "GooglePlus connection failed.");

						callbackSignIn(nmResult);
					}
				}
			};

			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity.getApplicationContext())
					.addConnectionCallbacks(connCallback)
					.addOnConnectionFailedListener(connFailedListener)
					.addApi(Games.API)
					.addScope(Games.SCOPE_GAMES);

			// The client is built with the application context, but resolution UI uses the stored
			// activity.
			googleAPIClient = builder.build();

			// connect is asynchronous; the result comes only through the two callbacks above.
			googleAPIClient.connect();
		}
	}

	private String getAuthCode(Activity act, String id) {
		// Blocks until Games returns a server auth code for the manifest clientId; the activity
		// and id parameters are not used.
		Games.GetServerAuthCodeResult serverAuth = Games.getGamesServerAuthCode(googleAPIClient, clientId).await();
		String authCode = serverAuth.getCode();

		return authCode;
	}

	private void channelSignIn() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("channelCode", GOOGLE_CHANNEL_CODE);

		// connectGoogle stored the auth code as the ChannelData access token, so this sends the
		// auth code rather than an access token.
		params.put("googleAuthCode", channelData.getAccessToken());
		params.put("googleClientId", clientId);
		params.put("googleClientSercret", clientSecret);
		params.put("googleAppId", appId);
		params.put("googleUserId", channelData.getUserId());

		params.put("gameCode", gameCode);

		List<String> domain = this.signConfig.getDomain();
		// Only the first configured domain is sent; getDomain must return a non-empty list here.
		params.put("domain", domain.get(0));
		params.put("locale", Locale.getDefault().toString());

		executeSignIn(this.signConfig.getChannelSignInUrl(), params);
	}

	/**
	 * Device-only sign-in: no channel data, just the encrypted device key, with isPersisted fixed
	 * to "true".
	 */
	private void signInByDevice() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("encryptedDeviceKey", encryptedDeviceKey);
		params.put("gameCode", gameCode);
		params.put("locale", Locale.getDefault().toString());
		params.put("isPersisted", "true");

		executeSignIn(this.signConfig.getDeviceSignInUrl(), params);
	}

	private void channelSignInWithDevice() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("channelCode", GOOGLE_CHANNEL_CODE);

		params.put("googleAuthCode", channelData.getAccessToken());
		params.put("googleClientId", clientId);
		params.put("googleClientSercret", clientSecret);
		params.put("googleAppId", appId);
		params.put("googleUserId", channelData.getUserId());

		params.put("gameCode", gameCode);

		// Same fields as channelSignIn plus the encrypted device key, posted to the device-channel
		// URL.
		params.put("encryptedDeviceKey", encryptedDeviceKey);

		List<String> domain = this.signConfig.getDomain();
		params.put("domain", domain.get(0));
		params.put("locale", Locale.getDefault().toString());

		executeSignIn(this.signConfig.getDeviceChannelSignInUrl(), params);
	}

	/**
	 * Shared POST handler for the sign-in variants. The callback checks in order: HTTP 200 or 201,
	 * a non-null body, valid JSON, a "response" object, then its errorCode. Only errorCode 0 with
	 * a "clients" object reports success, and every outcome goes through callbackSignIn, so the
	 * listener hears once.
	 */
	private void executeSignIn(String signInURL, Map<String, String> params) {

		if (isLogging) {
			System.out.println("url : " + signInURL);
		}

		NetworkEnvironment env = new NetworkEnvironment(signInURL, "POST");

		SignCallback signCallback = new SignCallback() {
			@Override
			public void onReceive(int httpStatusCode, String response) {
				if( httpStatusCode != HttpURLConnection.HTTP_OK && httpStatusCode != HttpURLConnection.HTTP_CREATED ) {
					if (isLogging) {
						System.out.println("errorCode : " + httpStatusCode + ", response : " + response);
					}
					Result result = new Result("NETMARBLES_SDK", 69633, "channel sign-in http network error");
					callbackSignIn(result);
				} else if (response == null) {
					Result result = new Result("NETMARBLES_SDK", 65539, "Response data is null.");
					callbackSignIn(result);
				} else {
					if (isLogging) {
						System.out.println("response : " + response);
					}

					JSONObject jsonRootObject = null;
					try {
						jsonRootObject = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
						Result nmResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
						callbackSignIn(nmResult);
						return;
					}

					JSONObject jsonResponseObj = jsonRootObject.optJSONObject("response");
					if (jsonResponseObj == null) {
						Result result = new Result("NETMARBLES_SDK", 65538, "'response' is null: " + response);
						callbackSignIn(result);
					} else {
						int errorCode = jsonResponseObj.optInt("errorCode", -1);
						String errorMessage = jsonResponseObj.optString("errorMessage", new String());
						// Error -1001 also ends the Google session before reporting; other
						// non-zero codes, or a missing errorCode (read as -1), report the server
						// message.
						if( -1001 == errorCode ) {
							closeChannelSession();
							Result result = new Result("NETMARBLES_SDK", 77825, errorMessage);
							callbackSignIn(result);
						} else if (errorCode != 0) {
							Result result = new Result("NETMARBLES_SDK", 65538, errorMessage);
							callbackSignIn(result);
						} else {
							// 성공 일경우
							// 1. sign 서버로 부터 받은 public token 과 cookie 를 파싱
							serverData = jsonResponseObj.optJSONObject("servers");

							// For a reply such as
							// {"cookies":{"PublicToken":"p","SecureToken":{"$":"s"}}}, publicToken
							// becomes "p" and secureToken becomes "s". Without a "cookies" object,
							// the earlier tokens are kept.
							JSONObject cookie = jsonResponseObj.optJSONObject("cookies");
							if (cookie != null) {
								publicToken = cookie.optString("PublicToken");
								SignImpl.this.cookies = null;
								SignImpl.this.cookiesWithoutDomain = null;

								JSONObject jsonTemp = cookie.optJSONObject("SecureToken");
								if (jsonTemp != null) {
									secureToken = jsonTemp.optString("$");
								}
							}

							JSONObject client = jsonResponseObj.optJSONObject("clients");

							if (client != null) {
								// cn and pinId may be null when the reply omits "cn" or
								// "DisplayCn".
								cn = client.optString("cn", null);
								pinId = client.optString("DisplayCn", null);

								Result result = new Result("NETMARBLES_SDK", 0, "success");
								// The listener is told of success before the channel code is saved
								// and cookies are pushed, so code run inside onSignIn cannot rely
								// on the WebView cookies yet.
								callbackSignIn(result);

								if (storage == null) {
									storage = new SDCardCommonFileStorage();
								}

								storage.saveChannelCode(gameCode, "google");

								CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
								CookieManager cookieManager = CookieManager.getInstance();

								// 도메인 없는 쿠키를 설정된 각 도메인에 맞춘다.
								List<String> cooks = getCookiesWithoutDomain();
								// The getter returns null when no publicToken was set, so an empty
								// list stands in and no cookie is written.
								for (String cookie2 : cooks != null ? cooks : new ArrayList<String>()) {
									// The same cookie string is set for every configured domain,
									// for example "PublicToken=p; " on each of them.
									for (String domain : signConfig.getDomain()) {
										cookieManager.setCookie(domain, cookie2);
									}
								}

								cookieSyncManager.startSync();

							} else {
								Result result = new Result("NETMARBLES_SDK", 65538, "'clients' is null: "+ jsonResponseObj.toString());

								callbackSignIn(result);
							}
						}
					}
				}
			}
		};

		// The request runs on SignThread, and onReceive is delivered from it with the HTTP status
		// and body.
		SignThread signThread = new SignThread(env, null, signCallback);
		signThread.start(params);
	}

	/**
	 * @brief 로그 아웃 처리 함수
	 * @param listener
	 *            로그 아웃 결과를 받을 리스너
	 */
	public void signOut(Context context, final SignOutListener listener) {
		// 로컬에 저장된 인증 정보를 삭제한다.
		this.cn = null;
		// Depends on storage created by initialize; clearing the saved channel code marks this
		// game as having no stored sign-in channel.
		this.pinId = null;
		this.publicToken = null;
		this.secureToken = null;
		this.cookies = null;
		this.cookiesWithoutDomain = null;
		this.serverData = null;
		this.channelData = null;
		this.storage.saveChannelCode(this.gameCode, null);

		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);
		// Removes every WebView cookie, not only the ones set by this class.
		cookieManager.removeAllCookie();
		cookieSyncManager.sync();

		// google sign-out 처리 함수
		closeChannelSession();

		// closeChannelSession runs asynchronously, so success is reported before the Google
		// account is cleared and disconnected.
		Result result = new Result("NETMARBLES_SDK", 0, "success");
		listener.onSignOut(result);
	}

	public void signUp(Activity activity, SignUpListener SignUpListener) {
	}

	public void addInfo(Activity activity, String encryptedDeviceKey, AddInfoListener addInfoListener) {
	}

	public void modifyId(Activity activity, ModifyIdListener modifyIdListener) {
	}

	public void modifyPassword(Activity activity,
			ModifyPasswordListener modifyPasswordListener) {
	}

	public void modifyPhoneNumber(Activity activity,
			ModifyPhoneNumberListener modifyPhoneNumberListener) {
	}

	public void showPolicy(Activity activity) {
	}

	public void showStipulation(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Refreshes the stored activity and context so later UI and cookie calls use the activity
		// that received the result.
		this.activity = activity;
		this.applicationContext = activity.getApplicationContext();

		switch (requestCode) {
		case REQUEST_CODE_RESOLVE_ERROR:
			requestCodeResolveErr(resultCode);
			break;
		}
	}

	private void requestCodeResolveErr(int resultCode) {
		// Cancel and error results go straight to signInListener instead of through
		// callbackSignIn, so the listener is not cleared and can still get the result of a later
		// reconnect.
		if (resultCode == Activity.RESULT_CANCELED) {
			String errorMessage = "Try googlePlus login, but user canceled.";
			Log.d(TAG,errorMessage);

			if (signInListener != null) {
				Result result = new Result("NETMARBLES_SDK", 69635, errorMessage);
				signInListener.onSignIn(result);
			}
		} else if (Activity.RESULT_OK == resultCode) {
			if (googleAPIClient == null) {
				Log.e(TAG, "googleAPIClient is null");
			} else {
				// Reconnecting after a successful resolution fires onConnected again, which
				// continues the sign-in started earlier.
				googleAPIClient.connect();
			}
		} else {
			// error case
			StringBuffer sb = new StringBuffer();
			sb.append("see https://developer.android.com/reference/com/google/android/gms/games/GamesActivityResultCodes.html");

			sb.append("\n\nRESULT_APP_MISCONFIGURED(10004 (0x00002714))\n");
			sb.append("Result code sent back to the calling Activity when the game is not properly configured to access the Games service. Developers should check the logs for more details.");

			sb.append("\nRESULT_LICENSE_FAILED(10003 (0x00002713))\n");
			sb.append("Result code sent back to the calling Activity when the game is not licensed to the user.");

			sb.append("\nRESULT_NETWORK_FAILURE(10006 (0x00002716))\n");
			sb.append("Result code sent back to the calling Activity when the server request resulted in a network error.");

			sb.append("\nRESULT_RECONNECT_REQUIRED(10001 (0x00002711))\n");
			sb.append("Result code sent back to the calling Activity when a reconnect is required.");
			sb.append("\n\nThe GoogleApiClient is in an inconsistent state and must reconnect to the service to resolve the issue. Further calls to the service using the current connection are unlikely to succeed.");

			sb.append("\nRESULT_SIGN_IN_FAILED(10002 (0x00002712))\n");
			sb.append("Result code sent back to the calling Activity when the server request resulted in a network error.");

			Log.e(TAG, sb.toString());
			
			if (signInListener != null) {
				// Uses the GOOGLE_SDK domain with the activity's own result code so the caller can
				// match it against the listed Games result codes.
				Result result = new Result("GOOGLE_SDK", resultCode,sb.toString());
				signInListener.onSignIn(result);
			}	
		}
	}

	/**
	 * @brief 채널 SDK 자원 해제
	 * @param context
	 *            Context 객체
	 */
	public void destroy(Context context) {
		// Clears the same in-memory state as signOut, but leaves WebView cookies, the saved
		// channel code and the Google connection untouched.
		this.cn = null;
		this.pinId = null;
		this.publicToken = null;
		this.secureToken = null;
		this.cookies = null;
		this.cookiesWithoutDomain = null;
		this.serverData = null;
		this.channelData = null;
	}

	/**
	 * @brief 쿠키 정보 가져오기
	 * @return 쿠키 데이터
	 */
	public List<String> getCookies() {
		// Returns the cache unless a refresh is pending; otherwise builds it from the tokens, or
		// returns null when there is no publicToken. With publicToken "p", secureToken "s" and
		// first domain d, the list is "PublicToken=p; domain=d; path=/" and "SecureToken=s;
		// domain=d; path=/; secure=1".
		List<String> cookies = null;

		if (!isRefresh && this.cookies != null) {
			cookies = this.cookies;
		} else if (this.publicToken != null) {
			if (isRefresh == true) {
				this.cookies = null;
				cookiesWithoutDomain = null;
			}

			List<String> cookieList = new ArrayList<String>();

			List<String> domains = this.signConfig.getDomain();
			String domain = ".sign-domain.example";
			// The built-in domain is used only when no domains are configured.
			if (domains != null && !domains.isEmpty()) {
				domain = domains.get(0);
			}

			StringBuilder sb = new StringBuilder();
			sb.append("domain=").append(domain).append("; ");
			String strDomain = sb.toString();
			String strPath = "path=/";

			sb.setLength(0);
			sb.append("PublicToken=").append(this.publicToken).append("; ");
			cookieList.add(sb.toString().concat(strDomain).concat(strPath));

			if (this.secureToken != null) {
				sb.setLength(0);
				sb.append("SecureToken=").append(this.secureToken).append("; ");
				cookieList.add(sb.toString().concat(strDomain).concat(strPath).concat("; ").concat("secure=1"));
			}

			this.cookies = cookieList;
			isRefresh = false;
			cookies = this.cookies;
		}

		return cookies;
	}

	/**
	 * @brief 도메인 정보가 없는 쿠키 정보 가져오기
	 * @return 쿠키 데이터
	 */
	@Override
	public List<String> getCookiesWithoutDomain() {
		// Same caching rule as getCookies but yields a single "PublicToken=…; " entry.
		// executeSignIn, refreshToken and disconnetFromChannel send this form to the CookieManager
		// or SignThread.
		List<String> cookies = null;

		if (!isRefresh && this.cookiesWithoutDomain != null) {
			cookies = this.cookiesWithoutDomain;
		} else if (this.publicToken != null) {
			if (isRefresh == true) {
				this.cookies = null;
				cookiesWithoutDomain = null;
			}

			List<String> cookieList = new ArrayList<String>();
			cookieList.add("PublicToken=" + this.publicToken + "; ");

			this.cookiesWithoutDomain = cookieList;
			isRefresh = false;
			cookies = this.cookiesWithoutDomain;
		}

		return cookies;
	}

	/**
	 * @brief cn 을 얻어내는 함수
	 * @return cn 값
	 */
	public String getCn() {
		return cn;
	}

	@Override
	public String getPinId() {
		return pinId;
	}

	@Override
	public boolean getMobileVerification() {
		// This channel always reports no mobile verification.
		return false;
	}

	/**
	 * @brief 로그인 성공시 받은 서버정보를 가져오는 함수
	 * @return 게임서버정보 JSON 객체
	 */
	public JSONObject getServerData() {
		return serverData;
	}

	public ChannelData getChannelData() {
		return channelData;
	}

	/**
	 * Calls the listener only when the client is connected and channel data exists; otherwise the
	 * listener is never called.
	 */
	public void getChannelData(Activity activity, ChannelDataListener channelDataListener) {
		if ((googleAPIClient != null && googleAPIClient.isConnected()) && channelData != null) {
			Result result = new Result("NETMARBLES_SDK",0,"success");
			channelDataListener.onComplete(result, channelData);
		}
	}

	/**
	 * Clears the default Google account and then disconnects on a background task, because the
	 * pending result is awaited. channelData is cleared even when no connected client exists.
	 */
	public void closeChannelSession() {
		Runnable signOutThread = new Runnable() {
			public void run() {
				if (googleAPIClient != null && googleAPIClient.isConnected()) {
					PendingResult<Status> pendingResult = googleAPIClient
							.clearDefaultAccountAndReconnect();

					Status status = pendingResult.await();
					Log.v(TAG, "status : " + status);

					googleAPIClient.disconnect();
				}

				channelData = null;
			}
		};

		ThreadPoolExecutor executor = Session
				.getThreadPool();
		if (executor != null) {
			executor.execute(signOutThread);
		} else {
			Thread thread = new Thread(signOutThread);
			thread.start();
		}

	}

	public void refreshToken(final SignInListener listener) {
		// Without a publicToken there is nothing to refresh, so success is reported without a
		// request.
		if (publicToken == null) {
			Result result = new Result("NETMARBLES_SDK", 0, "success");
			listener.onSignIn(result);
		} else {
			NetworkEnvironment env = new NetworkEnvironment(
					signConfig.getRefreshTokenUrl(), "GET");

			SignCallback callback = new SignCallback() {
				@Override
				public void onReceive(int errorCode, String response) {

					if (response == null) {
						Result result = new Result("NETMARBLES_SDK", 65539, "Response data is null.");
						listener.onSignIn(result);
					} else {
						if (isLogging == true) {
							System.out.println("refresh : " + response);
						}

						// A null body is checked before the status; any non-200/201 status is then
						// reported with the same code as a timeout.
						if (HttpURLConnection.HTTP_OK == errorCode || HttpURLConnection.HTTP_CREATED == errorCode) {
							JSONObject jsonRootObject = null;
							try {
								jsonRootObject = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
								Result nmResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
								listener.onSignIn(nmResult);
								return;
							}

							JSONObject jsonObject = jsonRootObject.optJSONObject("refreshToken");

							if (jsonObject == null) {
								Result result = new Result("NETMARBLES_SDK", 77825, "invalid token");
								listener.onSignIn(result);
							} else {
								String resultCode = jsonObject.optString("resultCode", "");
								if (resultCode.equalsIgnoreCase("SUCCESS") == true) {
									String publicToken = jsonObject.optString("publicToken");
									String secureToken = jsonObject.optString("secureToken");

									// optString returns an empty string, not null, for a missing
									// key, so the length check is what rejects a missing token.
									if (publicToken == null || publicToken.length() == 0) {
										Result result = new Result("NETMARBLES_SDK", 77825, "invalid publicToken");
										listener.onSignIn(result);
									} else {
										// publicToken is stored before secureToken is checked, so
										// a reply with an empty secureToken leaves the new
										// publicToken paired with the previous secureToken.
										SignImpl.this.publicToken = publicToken;

										if (secureToken == null || secureToken.length() == 0) {
											Result result = new Result("NETMARBLES_SDK", 77825, "invalid secureToken");
											listener.onSignIn(result);
										} else {
											SignImpl.this.secureToken = secureToken;
											// Makes the next cookie getter discard its cache; the
											// call just below rebuilds the domainless list from
											// the new publicToken.
											isRefresh = true;

											CookieSyncManager cookieSyncManager = CookieSyncManager
													.createInstance(applicationContext);
											CookieManager cookieManager = CookieManager
													.getInstance();

											// refresh 를 해줬으니까 쿠키 싱크를 다시 맞춘다.
											List<String> cookies = getCookiesWithoutDomain();
											// The list is non-null here because publicToken was
											// just set to a non-empty value.
											for (String cookie : cookies) {
												List<String> domains = signConfig.getDomain();
												for (String domain : domains) {
													cookieManager.setCookie(domain,cookie);
												}
											}

											cookieSyncManager.startSync();

											Result result = new Result("NETMARBLES_SDK", 0, "success");
											listener.onSignIn(result);
										}
									}
								} else {
									Result result = new Result("NETMARBLES_SDK", 77825, "invalid token");
									listener.onSignIn(result);
								}
							}
						} else {
							Result result = new Result("NETMARBLES_SDK", 69633, "Request time out");
							listener.onSignIn(result);
						}
					}
				}
			};

			Map<String, String> params = new HashMap<String, String>();
			// The current tokens go as request parameters; secureToken is sent only when one is
			// held.
			params.put("publicToken", publicToken);

			if (secureToken != null) {
				params.put("secureToken", secureToken);
			}

			SignThread t = new SignThread(env, null, callback);
			t.start(params);
		}
	}

	@Override
	public void mobileSelfAuth(Activity activity, boolean isPcAccount, SelfAuthListener selfAuthListener) {
	}

	public Object getGoogleAPIClient() {
		return googleAPIClient;
	}

	@Override
	public void disconnetFromChannel(final DisconnectFromChannelListener listener) {
		// Target is the configured profile URL plus the disconnect path, sent as a PUT with no
		// parameters.
		String url = this.signConfig.getProfileUrl() + DEVICE_USER_DISCONNECT_GOOGLE;
		Map<String, String> params = new HashMap<String, String>();

		if ( isLogging ) {
			Log.i(TAG, "url : " + url);
		}

		NetworkEnvironment env = new NetworkEnvironment(url, "PUT");

		SignCallback callback = new SignCallback() {
			@Override
			public void onReceive(int httpStatusCode, String response) {
				if (response == null) {
					Result result = new Result("NETMARBLES_SDK", 65539, "Response data is null.");
					listener.onDisconnected(result);
				} else {
					if(HttpURLConnection.HTTP_OK == httpStatusCode || HttpURLConnection.HTTP_CREATED == httpStatusCode) {
						if ( isLogging ) {
							System.out.println("response : " + response);
						}

						JSONObject jsonRootObject = null;
						try {
							jsonRootObject = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
							Result nmResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
							listener.onDisconnected(nmResult);
							return;
						}

						String resultMessage = jsonRootObject.optString("result", "false");
						String msg = jsonRootObject.optString("msg", new String());
						// Only a "result" of "true" counts as success; the listener is told first
						// and the Google session is closed afterwards on a background task.
						if(resultMessage.equalsIgnoreCase("true")) {
							Result result = new Result("NETMARBLES_SDK", 0, "Success");
							listener.onDisconnected(result);

							closeChannelSession();
						} else {
							Result result = new Result("NETMARBLES_SDK", 65538, msg);
							listener.onDisconnected(result);
						}
					} else {
						if ( isLogging ) {
							System.out.println("errorCode : " + httpStatusCode + ", response : " + response);
						}
						// Any non-200/201 status gets the same code as a null body.
						listener.onDisconnected(new Result("NETMARBLES_SDK", 65539, "Network is unavailable"));
					}
				}
			}
		};

		SignThread t = new SignThread(env, null, callback);
		// Authenticates with the domainless PublicToken cookie; this may be null when not signed
		// in.
		t.addCookie(getCookiesWithoutDomain());
		t.start(params);
	}

	/**
	 * Delivers a sign-in result at most once per signIn call by clearing the listener after use;
	 * with no listener the result is dropped.
	 */
	private void callbackSignIn(Result result) {
		if (signInListener != null) {
			signInListener.onSignIn(result);
			signInListener = null;
		}
	}

	/**
	 * Builds a configuration only when all six constants are present, checking them in a fixed
	 * order; a null return makes initialize report failure.
	 */
	private SignConfiguration getConfiguration() {
		SignConfiguration config = null;

		String deviceSignInUrl = Session.getConstants("netmarbles", URL_DEVICE_SIGN_IN);
		if( deviceSignInUrl != null ) {
			String deviceChannelSignInUrl = Session.getConstants("netmarbles", URL_DEVICE_CHANNEL_SIGN_IN);
			if( deviceChannelSignInUrl != null ) {
				String channelSignInUrl = Session.getConstants("netmarbles", URL_CHANNEL_SIGN_IN);
				if (channelSignInUrl != null) {
					String refreshTokenUrl = Session.getConstants("netmarbles", URL_REFRESH_TOKEN);
					if (refreshTokenUrl != null) {
						String domain = Session.getConstants("netmarbles", DOMAIN);
						if (domain != null) {
							String profileUrl = Session.getConstants("netmarbles", URL_PRPFILE);
							if( profileUrl != null ) {
								config = new SignConfiguration();
								config.setDeviceSignInUrl(deviceSignInUrl);
								config.setDeviceChannelSignInUrl(deviceChannelSignInUrl);
								config.setChannelSignInUrl(channelSignInUrl);
								config.setRefreshTokenUrl(refreshTokenUrl);
								config.setDomain(domain);
								config.setProfileUrl(profileUrl);
							}
						}
					}
				}
			}
		}

		return config;
	}
}
