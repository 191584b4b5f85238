/*
 * Keeps the SDK's process-wide state in one lazily created Session that is reached only through
 * static methods. The status field moves from NONE to CONFIGURATION once local configuration loads
 * in initialize, then to CONSTANTS once the asynchronous constants request succeeds. Most getters
 * check that status and return null or fixed defaults until the stage they need is reached. A
 * successful constants response can override the HTTP timeout, game log count and send interval.
 * clear returns everything to NONE so initialize starts over.
 */
package net.zalvovan.m;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.common.CookieHelper;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.Result;

import org.json.JSONObject;

public final class Session {
	public interface StatusCallback {
		/**
		 * result is 0 or a non-zero code, and status is the session status when the callback
		 * fires.
		 */
		void onChanged(final int result, final int status);
	}
	
	private Session() {
		queue = new ArrayBlockingQueue<Runnable>(128);
		// With a bounded queue of 128, threads beyond the 8 core ones start only when the queue is
		// full, up to 32, and idle extra threads end after 20 seconds.
		threadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, queue);
		configuration = new Configuration();
		constantsManager = new ConstantsManager();
		status = NONE;
	}
	
	/**
	 * Each thread caches the singleton in a ThreadLocal, so the lock is taken only on that
	 * thread's first call, and the instance is created just once under the lock.
	 */
	static Session getInstance() {
		Session inst = perThreadInstance.get();
		if(inst == null) {
			synchronized(lock) {
				if(theInstance == null) {
					theInstance = new Session();
				}
				inst = theInstance;
			}
			perThreadInstance.set(inst);
		}
		return inst;
	}

	/**
	 * A shut-down or terminating pool is replaced by a new one with the same limits, built on the
	 * same queue instance, so callers always get a pool that accepts work.
	 */
	public static ThreadPoolExecutor getThreadPool() {
		ThreadPoolExecutor t = getInstance().threadPool;
		if((t.isShutdown() == true) || (t.isTerminating() == true) || (t.isTerminated() == true)) {
			Log.d(TAG, "threadPoolExecutor isTerminated");
			getInstance().threadPool = null;
			getInstance().threadPool = new ThreadPoolExecutor(8, 32, 20, TimeUnit.SECONDS, getInstance().queue);
			t = getInstance().threadPool;
		}
		return t;
	}
	
	/**
	 * Drops configuration, constants and the cached cipher option and resets status to NONE, but
	 * keeps the thread pool and application context, so the next initialize repeats the full
	 * setup.
	 */
	public static void clear() {
		getInstance().configuration = new Configuration();
		getInstance().constantsManager = new ConstantsManager();
		getInstance().status = NONE;
		getInstance().cipherOption = null;
		
		CookieHelper.stop();
	}

	public static Context getApplicationContext() {
		return getInstance().applicationContext;
	}
	
	public static int getSessionStatus() {
		return getInstance().status;
	}
	
	public static void setSessionStatus(int status) {
		getInstance().status = status;
	}
	
	public static void setMaxGameLogDataCount(int count) {
		getInstance().configuration.setMaxGameLogDataCount(count);
	}
	
	public static void setSendGameLogDataIntervalMin(int min) {
		getInstance().configuration.setSendGameLogDataIntervalMin(min);
	}
	
	public static void setHttpTimeoutSec(int sec) {
		// The seconds are multiplied by 1000 before storing, so 15 becomes 15000, the same
		// millisecond scale as the default in getHttpTimeout.
		getInstance().configuration.setHttpTimeOutSec(sec * 1000);
	}
	
	public static void setUseHeartBeat(boolean useHeartBeat) {
		getInstance().configuration.setIsUseHeartBeat(useHeartBeat);
	}
	
	public static boolean isUseHeartBeat() {
		return getInstance().configuration.isUseHeartBeat();
	}
	
	public static boolean isAdultGame() {
		return getInstance().configuration.isAdultGame();
	}
	
	public static void setIsAdultGame(boolean flag) {
		getInstance().configuration.setIsAdultGame(flag);
	}
	
	public static boolean isSendPlatformLog() {
		return getInstance().configuration.isSendPlatformLog();
	}
	
	public static void setSendPlatformLog(boolean isSendPlatformLog) {
		getInstance().configuration.setSendPlatformLog(isSendPlatformLog);
	}
	
	/**
	 * Loads configuration from JSON and returns its result code, without changing the session
	 * status.
	 */
	public static int setConfiguration(Context context, JSONObject jObj) {
		int res = getInstance().configuration.initialize(context, jObj);
		return res;
	}
	
	public static void setSDKVersionInfo(String version) {
		getInstance().configuration.setSDKVersionInfo(version);
	}
	
	/**
	 * Applies optional overrides from the "netmarbles" constants map. A missing, null or
	 * non-numeric value leaves the current setting unchanged. For example, "30" for the timeout
	 * key becomes 30000 ms. It depends on status already being CONSTANTS, because getConstants
	 * returns null before that.
	 */
	private static void setConfiguration() {
		Map<String, String> constants = getConstants();
		Log.d(TAG, "httpTimeOutSec: " + constants.get(KEY_HTTP_TIME_OUT_SEC));
		Log.d(TAG, "maxGameLogDataCount: " + constants.get(KEY_MAX_GAME_LOG_DATA_COUNT));
		Log.d(TAG, "sendGameLogDataIntervalMin: " + constants.get(KEY_SEND_GAME_LOG_DATA_INTERVAL_MIN));
		
		if(constants.containsKey(KEY_HTTP_TIME_OUT_SEC) == true) {
			String d = constants.get(KEY_HTTP_TIME_OUT_SEC);
			if(d != null) {
				try {
					int sec = Integer.valueOf(d);
					setHttpTimeoutSec(sec);
				} catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(constants.containsKey(KEY_MAX_GAME_LOG_DATA_COUNT) == true) {
			String d = constants.get(KEY_MAX_GAME_LOG_DATA_COUNT);
			if(d != null) {
				try {
					int cnt = Integer.valueOf(d);
					setMaxGameLogDataCount(cnt);
				} catch(NumberFormatException e) {;
					e.printStackTrace();
				}
			}
		}
		
		if(constants.containsKey(KEY_SEND_GAME_LOG_DATA_INTERVAL_MIN)) {
			String d = constants.get(KEY_SEND_GAME_LOG_DATA_INTERVAL_MIN);
			if(d != null) {
				try {
					int min = Integer.valueOf(d);
					setSendGameLogDataIntervalMin(min);
				} catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Initialize SDK session
	 */
	public static void initialize(final Context context, final StatusCallback callback) {
		// CONSTANTS or SIGN means setup is already done, so the callback gets 0 at once and no
		// request is made.
		if(CONFIGURATION < getInstance().status) {
			callback.onChanged(0, getInstance().status);
			return;
		}
		if(context == null) {
			// A null context is reported with this code and the unchanged status.
			callback.onChanged(86018, getInstance().status);
			Log.e(TAG, "Context is null");
			return;
		}
		// Local setup runs only from NONE. If an earlier constants request failed, status stays
		// CONFIGURATION and a repeat call goes straight to requesting constants again.
		if(getInstance().status == Session.NONE) {
			getInstance().applicationContext = context.getApplicationContext();
			
			CookieHelper.start(context);
			
			int res = getInstance().configuration.initialize(context);
			
			// A failure here leaves status at NONE, so the next initialize repeats the whole local
			// setup, including starting CookieHelper again.
			if(res != 0) {
				callback.onChanged(res, getInstance().status);
				return;
			}
			getInstance().status = CONFIGURATION;	
			Log.i(TAG, getInstance().configuration.toString());
		}
		
		// The request completes asynchronously. On failure the callback still fires, with the
		// response code and status left at CONFIGURATION.
		getInstance().constantsManager.requestConstants(context, getInstance().configuration, new ConstantsManager.ConstantsCallback() {
			@Override
			public void onReceive(Result result) {
				if(result.isSuccess() == true) {
					// Status must be raised before setConfiguration runs, because the constants it
					// reads are gated on CONSTANTS.
					getInstance().status = CONSTANTS;
					setConfiguration();
				}
				
				Log.i(TAG, "Session status=" + getInstance().status);
				
				if(result.isSuccess() == false) {
					Log.e(TAG, "GMC2 Request failed. Result:" + result);
				}

				callback.onChanged(result.getResponse(), getInstance().status);
			}
		});
	}
	
	public static String getGameCode() {
		return (getInstance().status < CONFIGURATION) ? null : getInstance().configuration.getGameCode();
	}
	
	public static String getAppVersion() {
		return (getInstance().status < CONFIGURATION) ? null : getInstance().configuration.getAppVersion();
	}
	
	public static String getServiceVersion(String service) {
		if(getInstance().status < CONFIGURATION) {
			return null;
		}
		
		Map<String, String> map = getInstance().configuration.getService();
		return map.get(service);
	}
	
	public static String getLocale() {
		return (getInstance().status < CONFIGURATION) ? null : getInstance().configuration.getLocale();
	}
	
	public static String getMarket() {
		return (getInstance().status < CONFIGURATION) ? null : getInstance().configuration.getMarket();
	}
	
	public static String getSignType() {
		return (getInstance().status < CONFIGURATION) ? null : getInstance().configuration.getSignType();
	}
	
	/**
	 * Until configuration loads, these getters return fixed defaults: 50 entries, 1 minute and
	 * 15000 ms.
	 */
	public static int getMaxGameLogDataCount() {
		return (getInstance().status < CONFIGURATION) ? 50 : getInstance().configuration.getMaxGameLogDataCount();
	}
	
	public static int getSendGameLogDataIntervalMin() {
		return (getInstance().status < CONFIGURATION) ? 1 : getInstance().configuration.getSendGameLogDataIntervalMin();
	}
	
	public static int getHttpTimeout() {
		return (getInstance().status < CONFIGURATION) ? 15 * 1000 : getInstance().configuration.getHttpTimeOutSec();
	}
	
	public static String getZone() {
		return (getInstance().status < CONFIGURATION) ? null : getInstance().configuration.getZone();
	}
	
	public static boolean isLogging() {
		return (getInstance().status < CONFIGURATION) ? false : getInstance().configuration.getIsLogging();
	}
	
	public static boolean isMigration() {
		return (getInstance().status < CONFIGURATION) ? false : getInstance().configuration.isMigration();
	}
	
	public static Map<String, String> getConstants() {
		// Returns the "netmarbles" service map, or null before constants arrive.
		return (getInstance().status < CONSTANTS) ? null : getInstance().constantsManager.getConstants("netmarbles");
	}
	
	public static String getConstants(final String service, final String key) {
		if(getInstance().status >= CONSTANTS) {
			Map<String, String> map = getInstance().constantsManager.getConstants(service);
			// If the requested service has no map, or an empty one, the lookup falls back to the
			// "netmarbles" map.
			if((map == null) || map.size() == 0) {
				map = getInstance().constantsManager.getConstants("netmarbles");
			}
			return (map != null) ? map.get(key) : null;
		}
		return null;
	}
	
	public static String getConstants(final String key) {
		if(getInstance().status < CONSTANTS) {
			return null;
		}
		
		String value = null;
		// Services are checked in the set's iteration order, and the first one holding the key
		// wins, so a key shared by several services resolves by that order.
		Set<String> services = getInstance().constantsManager.getServiceNames();
		Iterator<String> iter = services.iterator();
		
		while(iter.hasNext()) {
			String serviceName = iter.next();
			Map<String, String> constants = getInstance().constantsManager.getConstants(serviceName);
			
			value = constants.get(key);
			if(value != null) {
				return value;
			}
		}
		
		return null;
	}
	
	public static String getCountryCode() {
		return (getInstance().status < CONSTANTS) ? null : getInstance().constantsManager.getCountryCode(getApplicationContext());
	}
	
	/**
	 * Built from the "security" constants only once and then cached until clear. When iv or key is
	 * missing or empty, null is returned without caching, so later calls try again.
	 */
	public static CipherOption getCipherOption() {
		if(getInstance().status < CONSTANTS) {
			return null;
		}
		
		if(getInstance().cipherOption != null) {
			return getInstance().cipherOption;
		}
		
		Map<String, String> m = getInstance().constantsManager.getConstants("security");
		
		if(m == null) {
			return null;
		}

		final String transformation = "AES/CBC/PKCS7Padding";
		String iv = m.get("iv");
		String key = m.get("key");
		
		if(iv == null || iv.length() == 0 || key == null || key.length() == 0) {
			return null;
		}

		getInstance().cipherOption = new CipherOption(transformation, key, iv);
		
		return getInstance().cipherOption;
	}
	
	
	/**
	 * The values rise with setup progress, so the getters can gate on them with < and >=. In this
	 * class ShutDown and SIGN are assigned only through setSessionStatus.
	 */
	public static final int ShutDown = -1;
	public static final int NONE = 0;
	public static final int CONFIGURATION = 1;
	public static final int CONSTANTS = 2;
	public static final int SIGN = 3;
	
	static final String TAG = "Zalvovan.Session";
	/**
	 * Per-thread cache of theInstance, filled on each thread's first getInstance call.
	 */
	static final ThreadLocal<Session> perThreadInstance = new ThreadLocal<Session>();
	static Session theInstance;
	static final Object lock = new Object();
	
	private ThreadPoolExecutor threadPool = null;
	private ArrayBlockingQueue<Runnable> queue = null;
	private Configuration configuration = null;
	private ConstantsManager constantsManager = null;
	private CipherOption cipherOption = null;
	/**
	 * Set on the first initialize from the caller's context. It stays null until then and survives
	 * clear.
	 */
	private Context applicationContext = null;
	private int status = NONE;
	
	/**
	 * Keys that setConfiguration reads from the "netmarbles" constants map.
	 */
	final static String KEY_MAX_GAME_LOG_DATA_COUNT = "maxGameLogDataCount";
	final static String KEY_SEND_GAME_LOG_DATA_INTERVAL_MIN = "sendGameLogDataIntervalMin";
	final static String KEY_HTTP_TIME_OUT_SEC = "httpTimeOutSec";
}
