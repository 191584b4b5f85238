/*
 * Builds and sends banner analytics records. showBanner and clickBanner put the banner key in a
 * description map, and makeGameLog wraps that map with fixed header fields, the client id, a
 * timestamp, and device and app details. The result goes to NMLog.sendGameLog, while Banner and
 * NMLog supply the client id, game code and tracking id each time a record is built.
 */
package net.zalvovan.m.banner.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.banner.Banner;
import net.zalvovan.m.log.NMLog;

public class ZalvovanLog {

    /**
     * Log category ids passed as logId; only PROMOTION is used in this class.
     */
    public static final int PROFILE = 100;
    public static final int COMMUNITY = 101;
    public static final int PROMOTION = 102;
    public static final int PUSH = 103;

    /**
     * Detail id for a banner shown; clickBanner passes the literal 2 instead.
     */
    public static final int ACCOUNT = 1;

    public static void showBanner(Context context, String key)
    {
        Map<String, Object> desc = new HashMap<>();
        desc.put("BannerKey", key);

        Map<String, Object> params = makeGameLog(context, PROMOTION, ACCOUNT, desc);

        NMLog.sendGameLog(context, params);
    }

    public static void clickBanner(Context context, String key)
    {
        Map<String, Object> desc = new HashMap<>();
        desc.put("BannerKey", key);

        Map<String, Object> params = makeGameLog(context, PROMOTION, 2, desc);

        NMLog.sendGameLog(context, params);
    }

    /**
     * A non-null logDes is filled in place, so the caller's map gains the added keys and is nested
     * as I_LogDes.
     */
    public static Map<String, Object> makeGameLog(Context context, int logId, int desc, Map<String, Object> logDes)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("I_LogId", logId);
        params.put("I_LogDetailId", desc);
        params.put("I_PCSeq", 0);
        params.put("I_GameCode", "netmarbles");

        String channelUserId = Banner.getClientId();
        // When the client id is null or empty, the key is left out entirely rather than stored
        // empty.
        if (channelUserId != null && channelUserId.length() != 0) {
            params.put("I_ChannelUserId", channelUserId);
        }

        params.put("I_ConnectIP", "0");

        if( logDes == null ) {
            logDes = new HashMap<>();
        }

        // A caller-supplied Now is kept; otherwise the current time is formatted in the default
        // time zone.
        if(!logDes.containsKey("Now")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String nowStr = dateFormat.format(Calendar.getInstance().getTime());
            logDes.put("Now", nowStr);
        }

        // This and the next keys overwrite any values the caller already put in logDes.
        logDes.put("DeviceOS", 0);
        logDes.put("GameCode", Banner.getZalvovanGameCode());
        logDes.put("TID", NMLog.getTrackingId());
        logDes.put("GameVersion", getAppVersion(context));

        String deviceLocale = Locale.getDefault().toString();
        logDes.put("DeviceLocale", deviceLocale);

        params.put("I_LogDes", logDes);

        return params;
    }

    /**
     * Returns null when context is null or the package lookup throws, so GameVersion can be null.
     */
    public static String getAppVersion(Context context) {
        if (context == null) {
            return null;
        }

        String version = null;

        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
