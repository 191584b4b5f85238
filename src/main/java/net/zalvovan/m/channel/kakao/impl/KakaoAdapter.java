/*
 * Wraps one shared Kakao client behind static methods, each turning a client response into a
 * JSONObject and passing it to an ExecuteCallback. initialize must run first: it reads the client
 * id and secret from the manifest meta-data, builds the client, installs the login handler on the
 * UI thread and links token changes to private SharedPreferences. Every other method except
 * getExecuteUri reads the client or preferences that initialize sets, so it needs a successful
 * initialize. Results put 0 in "response" on success; on error they use the result's "status" or a
 * fixed fallback code. signIn and shareSns leave a callback and story data on the shared instance
 * for later handlers and getters.
 */
package net.zalvovan.m.channel.kakao.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import java.util.Map;

import net.zalvovan.m.channel.callback.ExecuteCallback;
import net.zalvovan.m.platform.api.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class KakaoAdapter
{
	private static final String TAG = "KakaoAdapter";

	/**
	 * The one adapter every thread shares; created lazily under lock in getInstance.
	 */
	static KakaoAdapter theInstance = null;
	/**
	 * Per-thread cache of theInstance, so a thread takes the lock only on its first getInstance
	 * call.
	 */
	final static ThreadLocal<KakaoAdapter> perThreadInstance = new ThreadLocal<KakaoAdapter>();
	final static Object lock = new Object();

	/**
	 * Built asynchronously on the UI thread by initialize and passed to login, onActivityResult
	 * and authorize; it stays null until that runnable has run.
	 */
	KakaoResponseHandler loginResponseHandler;
	/**
	 * Set by signIn and read by loginResponseHandler; a later signIn replaces it, so only the
	 * latest caller hears the login result.
	 */
	ExecuteCallback loginCallback;

	private Kakao kakao;

	/**
	 * Set by shareSns and exposed only through the package-level getters.
	 */
	private String postStoryExecuteURLString;
	private String postStoryMessage;
	ExecuteCallback postStoryCallback;

	/**
	 * Name of the private preferences file that holds the "access_token" and "refresh_token" pair.
	 */
	public final static String PREF_KEY = "channel.kakao";
	private SharedPreferences pref;
	
	static private String clientId;
	
	/**
	 * Checks the thread-local first; on a miss it creates or reads theInstance under lock and
	 * caches it for this thread, so every thread gets the same object.
	 */
	static KakaoAdapter getInstance()
	{
		KakaoAdapter instance = perThreadInstance.get();
		if(instance == null)
		{
			synchronized (lock)
			{
				if(theInstance == null)
				{
					theInstance = new KakaoAdapter();
				}
				instance = theInstance;
			}
			perThreadInstance.set(instance);
		}
		return instance;
	}
	
	private KakaoAdapter()
	{
	}
	
	public static Kakao getKakao()
	{
		KakaoAdapter adapter = getInstance();
		return adapter.kakao;
	}
	
	static String getPostStoryExecuteString()
	{
		KakaoAdapter adapter = getInstance();
		return adapter.postStoryExecuteURLString;
	}
	
	static String getPostStoryMessage()
	{
		KakaoAdapter adapter = getInstance();
		return adapter.postStoryMessage;
	}
		
	static String getVersion() 
	{
		return "1.3.2";
	}
	
	/**
	 * Reads the persisted token, or null if none is stored; pref is set only by initialize, so
	 * call this only after initialize has got that far.
	 */
	static String getAccessToken()
	{
		KakaoAdapter adapter = getInstance();
		String accessToken = adapter.pref.getString("access_token", null);
		return accessToken;
	}

	static String getRefreshToken()
	{
		KakaoAdapter adapter = getInstance();
		String refreshToken = adapter.pref.getString("refresh_token", null);
		return refreshToken;
	}
	
	/**
	 * Returns false if package info, meta-data or either credential is missing, or if the Kakao
	 * constructor throws; any of these stops setup before the handler, log level and token
	 * listener are installed.
	 */
	public static boolean initialize(final Activity activity, boolean logging)
	{
		boolean retVal = true;
		KakaoAdapter adapter = getInstance();

		// do/while(false) acts as a block that each failed check leaves with break, skipping every
		// later setup step.
		do
		{
			String clientSecret;
			
			ApplicationInfo ai = null;
			try
			{
				ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			if (ai == null)
			{
				retVal = false;
				break;
			}

			Bundle aBundle = ai.metaData;
			if (aBundle == null)
			{
				retVal = false;
				break;
			}
			// clientId is static and stays set even when initialize later fails. refreshToken
			// checks it, and the client and preferences that only a successful initialize builds.
			clientId = aBundle.getString("kakao.client.id");
			clientSecret = aBundle.getString("kakao.client.secret");;
			String REDIRECT_URL = "kakao" + clientId + "://exec"; 
			if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
				if(logging) System.out.println("kakao clientId or clientSecret is empty");
				
				retVal = false;
				break;
			}
			
			try
			{
				adapter.kakao = new Kakao(activity, clientId, clientSecret, REDIRECT_URL);
				
			} catch (Exception e)
			{
				retVal = false;
				e.printStackTrace();
				break;
			}
			
			// Runs immediately when initialize is called on the UI thread; otherwise the handler
			// appears later, and a signIn made before then passes a null handler.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					KakaoAdapter adapter = getInstance();
					adapter.loginResponseHandler = new KakaoResponseHandler(activity) 
					{
						@Override
						protected void onError(final int httpStatus, final int kakaoStatus, final JSONObject result) 
						{
							KakaoAdapter adapter = getInstance();
							if(adapter.loginCallback != null)
							{
								try
								{
									// "response" carries the Kakao status, which is also copied
									// into "kakaoStatus", so callers get the same shape as the
									// other methods.
									result.put("response", kakaoStatus);
									result.put("httpStatus", httpStatus);
									result.put("kakaoStatus", kakaoStatus);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								adapter.loginCallback.onCompleted(result);
							}
						}

						@Override
						protected void onComplete(final int httpStatus, final int kakaoStatus, final JSONObject result) 
						{
							KakaoAdapter adapter = getInstance();
							// With no pending signIn callback the login result is dropped;
							// otherwise the caller gets the getUser result, not the raw login
							// response.
							if(adapter.loginCallback != null)
							{
								// fetch the logged-in user on the UI thread and report it to the login callback
								activity.runOnUiThread(new Runnable() 
								{
									@Override
									public void run() 
									{
										KakaoAdapter adapter = getInstance();
										getUser(activity, adapter.loginCallback);
									}
								});	
							}
						}
					};
				}
			});
					
			if(logging) adapter.kakao.setLogLevel(Kakao.LogLevel.Debug);
			else adapter.kakao.setLogLevel(Kakao.LogLevel.Release);
				    

			// pref must be assigned before the token listener can fire, since the listener writes
			// through it.
			adapter.pref = activity.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
			Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener() {
				@Override
				public void onSetTokens(String accessToken, String refreshToken) {
					
					KakaoAdapter adapter = getInstance();  
					
					// Tokens are stored only as a pair; if either is empty both keys are removed,
					// so the stored tokens are never half-updated.
					if(!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)){
						adapter.pref.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
					}else{
						adapter.pref.edit().remove("access_token").remove("refresh_token").commit();
					}
				}
			};  
			adapter.kakao.setTokenListener(tokenListener);
		    
			// Loads any tokens saved by an earlier run into the client, so persistedSignIn can
			// succeed without a new login.
			String accessToken = adapter.pref.getString("access_token", null);
			String refreshToken = adapter.pref.getString("refresh_token", null);
			adapter.kakao.setTokens(accessToken, refreshToken);
					
		} while (false);
		return retVal;
	}

	public static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data)
	{
		KakaoAdapter adapter = getInstance();
		final Kakao kakao = adapter.kakao;

		// Hands the activity result to the client with the login handler, then starts authorize
		// when no tokens were obtained.
		kakao.onActivityResult(requestCode, resultCode, data, activity, adapter.loginResponseHandler);

		if (!kakao.hasTokens()) 
		{
			kakao.authorize(adapter.loginResponseHandler);
		}
	}

	/**
	 * Without stored tokens it reports 77825 synchronously and makes no network call; with tokens
	 * it asks for the local user.
	 */
	public static void persistedSignIn(Context context, final ExecuteCallback signInCallback)
	{
		KakaoAdapter adapter = getInstance();
		Kakao kakao = adapter.kakao;

		if(kakao.hasTokens())
		{
			kakao.localUser(new KakaoResponseHandler(context)
			{
				@Override
				protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
				{
					try {
						// Unlike getUser, success here adds no httpStatus or kakaoStatus fields.
						result.put("response", 0);
						result.put("message", "Success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					signInCallback.onCompleted(result); 
				}

				@Override
				protected void onError(int httpStatus, int kakaoStatus, JSONObject result)
				{
					try {
						// The error body's own "status" is used when present, else 65537; a
						// missing "message" becomes "" because optString defaults to the empty
						// string.
						result.put("response", result.optInt("status", 65537));
						result.put("message", result.optString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
						
					signInCallback.onCompleted(result);
				}
			});
		}
		else
		{
			JSONObject result = new JSONObject();
			try {
				result.put("response", 77825);
				result.put("message", "not found kakao access token");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			signInCallback.onCompleted(result);
		}
	}

	public static void signIn(Activity activity, ExecuteCallback signInCallback)
	{
		KakaoAdapter adapter = getInstance();	
		Kakao kakao = adapter.kakao;
		// The callback must be stored before login starts, because loginResponseHandler looks it
		// up when the response arrives.
		adapter.loginCallback = signInCallback;
		
		kakao.login(activity, adapter.loginResponseHandler);
	}

	/**
	 * Success gives response 0 with both status codes; errors are mapped as in persistedSignIn but
	 * also carry httpStatus and kakaoStatus.
	 */
	public static void signOut(Context context, final ExecuteCallback signOutCallback)
	{
		KakaoAdapter adapter = getInstance();
		Kakao kakao = adapter.kakao;

		kakao.logout(new KakaoResponseHandler(context)
		{
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
			{
				try {
					result.put("response", 0);
					result.put("message", "Success");
					result.put("httpStatus", httpStatus);
					result.put("kakaoStatus", kakaoStatus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				signOutCallback.onCompleted(result);
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result)
			{
				try {
					result.put("response", result.optInt("status", 65537));
					result.put("message", result.optString("message"));
					result.put("httpStatus", httpStatus);
					result.put("kakaoStatus", kakaoStatus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				signOutCallback.onCompleted(result);
			}
		});
	}

	public static void unregister(Context context, final ExecuteCallback unregisterCallback)
	{
		KakaoAdapter adapter = getInstance();
		
		Kakao kakao = adapter.kakao;
		kakao.unregister(new KakaoResponseHandler(context)
		{
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
			{
				try {
					result.put("response", 0);
					result.put("message", "Success");
					result.put("httpStatus", httpStatus);
					result.put("kakaoStatus", kakaoStatus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				unregisterCallback.onCompleted(result); 
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result)
			{
				try {
					result.put("response", result.optInt("status", 65537));
					result.put("message", result.optString("message"));
					result.put("httpStatus", httpStatus);
					result.put("kakaoStatus", kakaoStatus);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				unregisterCallback.onCompleted(result); 
			}
		});
	}

	/**
	 * success is never set true, so every call reports response 81921 to the optional callback and
	 * returns null.
	 */
	public static String getExecuteUri(ExecuteCallback getExecuteCallback)
	{
		boolean success = false;
		int result = 0;
		
		if(!success)
		{
			result = 81921;
		}
		
		JSONObject rebuild = new JSONObject();
		try {
			rebuild.put("response", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(getExecuteCallback != null)
			getExecuteCallback.onCompleted(rebuild);

		String executeUri = null;
		return executeUri;
	}

	public static void getUser(Context context, final ExecuteCallback getUserCallback)
	{
		KakaoAdapter adapter = getInstance();
		Kakao kakao = adapter.kakao;

		// Same result shape as signOut; loginResponseHandler also relies on this method to report
		// a finished login.
		kakao.localUser(new KakaoResponseHandler(context)
		{
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
			{
				try {
					result.put("response", 0);
					result.put("message", "Success");
					result.put("httpStatus", httpStatus);
					result.put("kakaoStatus", kakaoStatus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				getUserCallback.onCompleted(result);
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result)
			{
				try {
					result.put("response", result.optInt("status", 65537));
					result.put("message", result.optString("message"));
					result.put("httpStatus", httpStatus);
					result.put("kakaoStatus", kakaoStatus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getUserCallback.onCompleted(result);
			}
		});
	}

	public static void getBuddyList(Context context, final ExecuteCallback getBuddyListCallback)
	{
		KakaoAdapter adapter = getInstance();
		Kakao kakao = adapter.kakao;
		kakao.friends(new KakaoResponseHandler(context)
		{
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
			{
				try {
					result.put("response", 0);
					result.put("message", "Success");
					result.put("httpStatus", httpStatus);
					result.put("kakaoStatus", kakaoStatus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				getBuddyListCallback.onCompleted(result);
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result)
			{
				try {
					result.put("response", result.optInt("status", 65537));
					result.put("message", result.optString("message"));
					result.put("httpStatus", httpStatus);
					result.put("kakaoStatus", kakaoStatus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getBuddyListCallback.onCompleted(result);
			}
		});
	}

	public static void sendLinkMessage(Context context, final String receiverId, final String templateId, Map<String, Object> linkMessageMetaInfo, final ExecuteCallback sendMessageCallback)
	{
		// A null or empty templateId is rejected before the client is touched; the callback runs
		// synchronously on the calling thread.
		if (templateId == null || templateId.length() == 0)
		{
			JSONObject result = new JSONObject();
			try {
				// On this fresh object optInt finds no "status", so response is always 86017.
				result.put("response", result.optInt("status", 86017));
				result.put("message", "templateId is required.");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendMessageCallback.onCompleted(result);
		}
		else
		{
			KakaoAdapter adapter = getInstance();
			Kakao kakao = adapter.kakao;
			
			// receiverId and linkMessageMetaInfo go to the client as given, without checks.
			kakao.sendLinkMessage(context, new KakaoResponseHandler(context)
			{
				@Override
				protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
				{
					try {
						result.put("response", 0);
						result.put("message", "Success");
						result.put("httpStatus", httpStatus);
						result.put("kakaoStatus", kakaoStatus);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					sendMessageCallback.onCompleted(result);
				}

				@Override
				protected void onError(int httpStatus, int kakaoStatus, JSONObject result)
				{
					try {
						result.put("response", result.optInt("status", 65537));
						result.put("message", result.optString("message"));
						result.put("httpStatus", httpStatus);
						result.put("kakaoStatus", kakaoStatus);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					sendMessageCallback.onCompleted(result);
				}
			},
			receiverId,
			templateId,
			linkMessageMetaInfo);
		}
	}

	public static void shareSns(Activity activity, Bitmap bitmap, final String executeURLString, String message, final ExecuteCallback shareSnsCallback)
	{
		KakaoAdapter adapter = getInstance();
		Kakao kakao = adapter.kakao;

		// The callback, URL and message are stored before the story activity starts, so the
		// getters return them while it runs; a second shareSns overwrites all three.
		adapter.postStoryCallback = shareSnsCallback;
		adapter.postStoryExecuteURLString = executeURLString;
		adapter.postStoryMessage = message;

		// The client opens ThirdPartyPostStoryActivity with the bitmap and message; results reach
		// shareSnsCallback in the usual response shape.
		kakao.startPostStoryActivity(new KakaoResponseHandler(activity)
		{
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
			{
				try {
					result.put("response", 0);
					result.put("message", "Success");
					result.put("httpStatus", httpStatus);
					result.put("kakaoStatus", kakaoStatus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				shareSnsCallback.onCompleted(result);
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result)
			{
				try {
					result.put("response", result.optInt("status", 65537));
					result.put("message", result.optString("message"));
					result.put("httpStatus", httpStatus);
					result.put("kakaoStatus", kakaoStatus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				shareSnsCallback.onCompleted(result);
			}
		},
		activity,
		ThirdPartyPostStoryActivity.class,
		bitmap,
		message
		);
	}
	
	/**
	 * This method asks for the local user only when initialize has set clientId, built the client
	 * and preferences, and a refresh token is stored. The result is only logged and no callback is made.
	 */
	public static void refreshToken(Context context){
		Log.e(TAG, "refreshToken");
		
		// Short-circuit order matters: getRefreshToken reads pref, so the pref null check must
		// come before it.
		if(!TextUtils.isEmpty(clientId) && getInstance().kakao != null && getInstance().pref != null
				&& !TextUtils.isEmpty(getRefreshToken())){
			KakaoAdapter adapter = getInstance();
			Kakao kakao = adapter.kakao;
			
			
			// hasTokens is only logged; the local-user request below is sent whatever it returns.
			Log.e(TAG, "kakao.hasTokens() " + kakao.hasTokens());
			{
				kakao.localUser(new KakaoResponseHandler(context)
				{
					@Override
					protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
					{
						Log.e(TAG, "kakao refreshToken complete");
					}

					@Override
					protected void onError(int httpStatus, int kakaoStatus, JSONObject result)
					{
						Log.e(TAG, "kakao refreshToken error: " + (result != null ? result.toString() : "null"));
					}
				});
			}
		}
	}
}
