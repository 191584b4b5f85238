/*
 * Builds game-log maps for push events and hands them to NMLog.sendGameLog under one fixed log
 * name. Each event method fills an optional description map with its own IDs, then makeGameLog
 * wraps it with fixed top-level fields, the user key and device details such as time, app version,
 * tracking ID and locale. Every push event uses log ID PUSH with a detail ID from 1 to 4 that
 * tells the events apart.
 */
package net.zalvovan.m.push.gcm.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.log.NMLog;

public class ZalvovanLog
{
    /**
     * 로그 메시지 구분자
     * */
    public static final int PROFILE		= 100;

    public static final int ACCOUNT     = 1;

    /* 로그 메시지 구분자 (커뮤니티 부분) */
    public static final int COMMUNITY 	= 101;

    /* 로그 메시지 구분자 (프로모션 부분) */
    public static final int PROMOTION 	= 102;

    /* 로그 메시지 구분자 (푸시 부분) */
    public static final int PUSH 		= 103;

    /**
     * Fully qualified class name, used only as the tag of the debug line in receivedPushExecute.
     */
    private static final String TAG = ZalvovanLog.class.getName();

    /**
     * Detail 1, sent with no description of its own, so I_LogDes carries only the fields
     * makeGameLog adds.
     */
    public static void updatePush(Context context, String gameCode, String userKey)
    {
        Map<String, Object> log = makeGameLog(context,
                ZalvovanLog.PUSH,
                1,
                null,
                gameCode,
                userKey);

        NMLog.sendGameLog(context, log, "marblepush");
    }

    /**
     * Detail 2; the receiver ID is the only event-specific description field.
     */
    public static void sendPush(Context context, String gameCode, String userKey, String receiverId)
    {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("ReceiverId", receiverId);

        Map<String, Object> log = makeGameLog(context,
                ZalvovanLog.PUSH,
                2,
                logDesc,
                gameCode,
                userKey);

        NMLog.sendGameLog(context, log, "marblepush");
    }

    /**
     * Detail 3, recording sender, segment and history IDs of a received push. crossSegmentId is an
     * int here but a long in receivedPushExecute, so the boxed type stored in the map differs
     * between the two events.
     */
    public static void receivePush(Context context, String gameCode, String userKey,
                                   long senderId, int crossSegmentId, long historyId, long segmentId)
    {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("SenderId", senderId);
        logDesc.put("CrossSegmentId", crossSegmentId);
        logDesc.put("HistoryId", historyId);
        logDesc.put("SegmentId", segmentId);

        Map<String, Object> log = makeGameLog(context,
                ZalvovanLog.PUSH,
                3,
                logDesc,
                gameCode,
                userKey);

        NMLog.sendGameLog(context, log, "marblepush");
    }

    /**
     * Detail 4, with the same description fields as receivePush; it also writes a debug line with
     * the game code and user key.
     */
    public static void receivedPushExecute(Context context, String gameCode, String userKey,
                                           long senderId, long crossSegmentId, long historyId, long segmentId)
    {
        Log.d(TAG, "receivedPushExecute" + " :" + gameCode + " userKey: " + userKey);
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("SenderId", senderId);
        logDesc.put("CrossSegmentId", crossSegmentId);
        logDesc.put("HistoryId", historyId);
        logDesc.put("SegmentId", segmentId);

        Map<String, Object> log = makeGameLog(context,
                ZalvovanLog.PUSH,
                4,
                logDesc,
                gameCode,
                userKey);

        NMLog.sendGameLog(context, log, "marblepush");
    }

    /**
     * The annotation silences the lint warning for a SimpleDateFormat built without an explicit
     * locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static Map<String, Object> makeGameLog(Context context, int logId, int detailId, Map<String, Object> desc,
                                                  String gameCode, String userKey)
    {
        Map<String, Object> log = new HashMap<String, Object>();
        log.put("I_LogId", logId);
        log.put("I_LogDetailId", detailId);
        log.put("I_PCSeq", 0);

        log.put("I_GameCode", "netmarbles");

        String channelUserId = userKey;

        // I_ChannelUserId is left out entirely for a null or empty user key rather than sent
        // empty.
        if ((channelUserId != null) && (channelUserId.length() != 0))
        {
            log.put("I_ChannelUserId",  channelUserId);
        }
        log.put("I_ConnectIP", "0");

        // A caller-supplied desc is modified in place and is the same map that ends up under
        // I_LogDes.
        if (desc == null)
        {
            desc = new HashMap<String, Object>();
        }

        // A caller can preset Now; otherwise the current time in the default time zone is
        // formatted as yyyy-MM-dd HH:mm:ss.
        if (!desc.containsKey("Now"))
        {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = df.format(Calendar.getInstance().getTime());

            desc.put("Now", date);
        }
        // These puts overwrite any same-named entries the caller placed in desc.
        desc.put("DeviceOS", 0);
        desc.put("GameVersion", ZalvovanLog.getAppVersion(context));
        // The caller's gameCode goes only into the description; the top-level I_GameCode is fixed.
        desc.put("GameCode", gameCode);
        desc.put("TID", NMLog.getTrackingId());

        // Locale.toString gives forms such as en_US.
        String locale = Locale.getDefault().toString();
        desc.put("DeviceLocale", locale);
        log.put("I_LogDes", desc);

        return log;
    }

    /**
     * Null when context is null or the package lookup fails, in which case GameVersion is logged
     * as null.
     */
    public static String getAppVersion(Context context)
    {
        String versionName = null;

        if (context != null)
        {
            try
            {
                PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(
                        context.getApplicationContext().getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        return versionName;
    }
}
