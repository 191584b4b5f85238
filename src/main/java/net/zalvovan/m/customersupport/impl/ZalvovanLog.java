/*
 * Builds and sends game-log events for the review and consult screens. Each public event method
 * picks a detail id under log id 102, optionally adds one field to a description map, and hands
 * the map from makeGameLog to NMLog.sendGameLog under the customerSupport service name.
 * makeGameLog fills the common fields, including a nested description map with time, device, game
 * code, tracking id, app version and locale.
 */
package net.zalvovan.m.customersupport.impl;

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

import net.zalvovan.m.Session;
import net.zalvovan.m.log.NMLog;

class ZalvovanLog {

    private static final int PROMOTION = 102;
    private static final String SERVICE_NAME = "customerSupport";

    public static void showReviewView(Context context, String userKey) {
        // Detail ids 19 to 24 tell the events apart; all share log id PROMOTION.
        Map<String, Object> message = makeGameLog(context, PROMOTION, 19, null, userKey);
        NMLog.sendGameLog(context, message, SERVICE_NAME);
    }

    public static void clickReviewButton(Context context, String userKey, int status) {
        Map<String, Object> logDescription = new HashMap<String, Object>();
        // The status value is logged under ClickButton in the description.
        logDescription.put("ClickButton", status);
        Map<String, Object> message = makeGameLog(context, PROMOTION, 20, logDescription, userKey);
        // This literal equals SERVICE_NAME.
        NMLog.sendGameLog(context, message, "customerSupport");
    }

    public static void showGoodReviewViewSuccess(Context context, String userKey) {
        Map<String, Object> message = makeGameLog(context, PROMOTION, 21, null, userKey);
        NMLog.sendGameLog(context, message, SERVICE_NAME);
    }

    public static void rewardSuccess(Context context, String userKey, String rewardCode) {
        Map<String, Object> logDescription = new HashMap<String, Object>();
        logDescription.put("RewardCode", rewardCode);
        Map<String, Object> message = makeGameLog(context, PROMOTION, 22, logDescription, userKey);
        NMLog.sendGameLog(context, message, SERVICE_NAME);
    }

    public static void rewardFail(Context context, String userKey) {
        Map<String, Object> message = makeGameLog(context, PROMOTION, 23, null, userKey);
        NMLog.sendGameLog(context, message, SERVICE_NAME);
    }

    public static void showConsultView(Context context, String userKey) {
        Map<String, Object> message = makeGameLog(context, PROMOTION, 24, null, userKey);
        NMLog.sendGameLog(context, message, SERVICE_NAME);
    }

    @SuppressLint("SimpleDateFormat")
    public static Map<String, Object> makeGameLog(Context context, int logId, int logDetailId, Map<String, Object> des, String userKey) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("I_LogId", logId);
        params.put("I_LogDetailId", logDetailId);
        params.put("I_PCSeq", 0);
        params.put("I_GameCode", "netmarbles");

        // A null user key is logged as an empty string.
        String i_userKey = userKey;
        if (i_userKey == null || i_userKey.length() == 0) {
            i_userKey = "";
        }
        params.put("I_ChannelUserId", i_userKey);
        params.put("I_ConnectIP", "0");

        // A null description map is replaced by a new one; a map passed in is changed in place by
        // the puts below.
        if (des == null) {
            des = new HashMap<String, Object>();
        }

        // Now keeps a caller-supplied value; otherwise it is the local time with a four-digit
        // year, then month, day and 24-hour time to the second.
        if (!des.containsKey("Now")) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String now = dateFormat.format(Calendar.getInstance().getTime());
            des.put("Now", now);
        }

        // These fields overwrite any values the caller put under the same keys.
        des.put("DeviceOS", 0);
        des.put("GameCode", Session.getGameCode());

        des.put("TID", NMLog.getTrackingId());
        des.put("GameVersion", getAppVersion(context));

        // Locale.toString gives forms such as "en_US".
        String deviceLocale = Locale.getDefault().toString();
        des.put("DeviceLocale", deviceLocale);

        params.put("I_LogDes", des);

        return params;
    }

    public static String getAppVersion(Context context) {

        // Returns null for a null context or when the package info lookup fails.
        if (context == null) return null;

        String version = null;

        try {
            PackageInfo i = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            version = i.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

}
