/*
 * Builds game-log maps for MarblePop promotion, app-status and attribution events and sends each
 * through NMLog.sendGameLog under the service name marblePop. Every sender passes its description
 * map to makeGameLog, which wraps it with log and detail IDs, the user key and device and version
 * fields. The notice and popup timers are static state shared between calls, so showNoticeView or
 * showPopupView must run before the matching close method, which reports the time elapsed since
 * then. impression alone does its work off the caller's thread.
 */
package net.zalvovan.m.marblepop.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.Session;
import net.zalvovan.m.log.NMLog;
import net.zalvovan.m.marblepop.MarblePop;

class ZalvovanLog
{
	static public final String SERVICE_NAME = "marblePop";

	/**
	 * Values stored as I_LogId; the detail ID tells events apart within one log ID.
	 */
	static public final int ACCOUNT = 1;
	static public final int APP_STATUS = 4;
	static public final int PROFILE = 100;
	static public final int COMMUNITY = 101;
	static public final int PROMOTION = 102;
	static public final int PUSH = 103;
	static public final int ATTRIBUTION = 104;

	/**
	 * Start times in epoch milliseconds, written by the show methods and read by the close
	 * methods; they stay 0 until the first show call and are never reset, so a repeated close
	 * measures from the same start.
	 */
	private static long noticeTime = 0L;
	private static long popupTime = 0L;

	public static void showNoticeView()
	{
		noticeTime = System.currentTimeMillis();
	}

	/**
	 * Sends APP_STATUS detail 1 with no description of its own.
	 */
	public static void backGround(Context context)
	{
		Map<String, Object> log = makeGameLog(context, APP_STATUS, 1, null);
		NMLog.sendGameLog(context, log, ZalvovanLog.SERVICE_NAME);
	}

	@SuppressLint("SimpleDateFormat")
	public static void closeNoticeView(Context context)
	{
		long curTime = System.currentTimeMillis();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// For a notice shown at 1000 and closed at 4500, RemainTime is 3500 ms; without a prior
		// showNoticeView the start is 0, so the value is the whole epoch time.
		long remainTime = curTime - noticeTime;
		// Now holds the show time, not the close time; makeGameLog keeps it because it fills Now
		// only when the key is absent.
		String showDate = df.format(noticeTime);

		Map<String, Object> logDesc = new HashMap<>();
		logDesc.put("RemainTime", remainTime);
		logDesc.put("Now", showDate);

		// Detail IDs 13 to 18 under PROMOTION separate notice close and click, popup close and
		// click, and exit show and click.
		Map<String, Object> log = makeGameLog(context, PROMOTION, 13, logDesc);
		NMLog.sendGameLog(context, log, ZalvovanLog.SERVICE_NAME);
	}

	public static void clickNoticeView(Context context, int key)
	{
		Map<String, Object> logDesc = new HashMap<>();
		logDesc.put("NoticeKey", key);

		Map<String, Object> log = makeGameLog(context, PROMOTION, 14, logDesc);
		NMLog.sendGameLog(context, log, ZalvovanLog.SERVICE_NAME);
	}

	public static void showPopupView()
	{
		popupTime = System.currentTimeMillis();
	}

	@SuppressLint("SimpleDateFormat")
	public static void closePopupView(Context context, int location, int key, int crossSegmentId,
									  long historyId, long segmentId)
	{
		long curTime = System.currentTimeMillis();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Same timing as closeNoticeView, but measured from popupTime and with the popup's
		// location, key and segment IDs added.
		long remainTime = curTime - popupTime;
		String showDate = df.format(popupTime);

		Map<String, Object> logDesc = new HashMap<>();
		logDesc.put("RemainTime", remainTime);
		logDesc.put("Now", showDate);
		logDesc.put("Location", location);
		logDesc.put("PopupKey", key);
		logDesc.put("CrossSegmentId", crossSegmentId);
		logDesc.put("HistoryId", historyId);
		logDesc.put("SegmentId", segmentId);

		Map<String, Object> log = makeGameLog(context, PROMOTION, 15, logDesc);
		NMLog.sendGameLog(context, log, ZalvovanLog.SERVICE_NAME);
	}

	public static void clickPopupView(Context context, int location, int key, int crossSegmentId, long historyId, long segmentId)
	{
		Map<String, Object> logDesc = new HashMap<>();
		logDesc.put("PopupKey", key);
		logDesc.put("Location", location);
		logDesc.put("CrossSegmentId", crossSegmentId);
		logDesc.put("HistoryId", historyId);
		logDesc.put("SegmentId", segmentId);

		Map<String, Object> log = makeGameLog(context, PROMOTION, 16, logDesc);
		NMLog.sendGameLog(context, log, ZalvovanLog.SERVICE_NAME);
	}

	public static void showExitView(Context context, int key)
	{
		Map<String, Object> logDesc = new HashMap<>();
		logDesc.put("ExitKey", key);

		Map<String, Object> log = makeGameLog(context, PROMOTION, 17, logDesc);
		NMLog.sendGameLog(context, log, ZalvovanLog.SERVICE_NAME);
	}

	public static void clickExitView(Context context, int key)
	{
		Map<String, Object> logDesc = new HashMap<>();
		logDesc.put("ExitKey", key);

		Map<String, Object> log = makeGameLog(context, PROMOTION, 18, logDesc);
		NMLog.sendGameLog(context, log, ZalvovanLog.SERVICE_NAME);
	}

	/**
	 * Returns a fresh outer map but writes into the caller's desc map itself, adding Now if it is
	 * missing and overwriting DeviceOS, GameCode, TID, GameVersion and DeviceLocale.
	 */
	@SuppressLint("SimpleDateFormat")
    public static Map<String,Object> makeGameLog(Context context,
										  int logId, int detailLogId, Map<String,Object> desc)
    {
		Map<String,Object> log = new HashMap<>();
        log.put("I_LogId", logId);
        log.put("I_LogDetailId", detailLogId);
        log.put("I_PCSeq", 0);
        log.put("I_GameCode", "netmarbles");

        String channelUserId = MarblePopImpl.getInstance().getUserKey();
        // A null or empty user key is sent as an empty string, so the field is always present.
        if(channelUserId!=null && channelUserId.length()!=0)
    		log.put("I_ChannelUserId", channelUserId);
        else
    		log.put("I_ChannelUserId", "");

        log.put("I_ConnectIP", "0");

        // A null desc is replaced by an empty map, so callers with nothing to add can pass null,
        // as backGround does.
        Map<String,Object> logDesc = desc == null ? new HashMap<String,Object>() : desc;
        if( !logDesc.containsKey("Now") ) {
	        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String date = df.format(Calendar.getInstance().getTime());
	        logDesc.put("Now", date);
        }
        logDesc.put("DeviceOS", 0);
        logDesc.put("GameCode", MarblePopImpl.getInstance().getZalvovanGameCode());
        logDesc.put("TID", NMLog.getTrackingId());
        logDesc.put("GameVersion", getAppVersion(context));
		String locale = Locale.getDefault().toString();
        logDesc.put("DeviceLocale", locale);
        log.put("I_LogDes", logDesc);

        return log;
    }

    /**
     * synchronized covers only building and scheduling the task; the log is built and sent later
     * on a pool thread, or on a new thread when Session has no pool, so the Android ID and
     * advertising ID lookups never run on the caller's thread.
     */
    static public synchronized void impression(
    		final Context context
    		, final int adKey
    		, final String targetGameCode
    ) {
    	Runnable runnable = new Runnable(){

			@Override
			public void run() {
				Map<String,Object> logDesc = new HashMap<>();

				logDesc.put("GameCode", Session.getGameCode());
				logDesc.put("ADKey", adKey);
				logDesc.put("TargetGameCode", targetGameCode);
				logDesc.put("UserID", MarblePop.getUserKey());

				String anroidId = net.zalvovan.m.common.Utils.getAndroidID(context);
				logDesc.put("DeviceKey", anroidId);

				String ADID = net.zalvovan.m.common.Utils.getAdvertisingId(context);
				logDesc.put("PlatformADID", ADID);

				Map<String,Object> log = makeGameLog(context, ATTRIBUTION, 1, logDesc);
				NMLog.sendGameLog(context, log, ZalvovanLog.SERVICE_NAME);
			}
    		
    	};
    	
	    ThreadPoolExecutor threadPoolExecutor = Session.getThreadPool();
	    if (threadPoolExecutor != null) {
	        threadPoolExecutor.execute(runnable);
	    } else {
	        Thread thread = new Thread(runnable);
	        thread.start();

	    }
    }
    
    /**
     * Returns versionName from the app's package info, or null when context is null or the package
     * lookup fails; makeGameLog then sends a null GameVersion.
     */
    public static String getAppVersion(Context context)
	{
	    String version = null;
	    if (context != null) {
	        try {
	            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
	            version = packageInfo.versionName;
	        }
	        catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    return version;
	}
}
