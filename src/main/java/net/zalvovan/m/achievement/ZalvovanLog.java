/*
 * Builds game log records as nested maps and sends the achievement-view record through NMLog.
 * showAchievement sets the log type and detail id and hands off to makeGameLog. makeGameLog fills
 * a top-level map with fixed header fields and an I_LogDes map of time, game, tracking, version
 * and locale data, with the version coming from getAppVersion. The built map is both sent and
 * returned.
 */
package net.zalvovan.m.achievement;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.log.NMLog;

public class ZalvovanLog {

    // 로그 타입 : 계정 1, 프로필 100, 커뮤니티 101, 프로모션 102, 푸쉬 103
    public static final int ACCOUNT = 1;
    public static final int PROFILE = 100;
    public static final int COMMUNITY = 101;
    public static final int PROMOTION = 102;
    public static final int PUSH = 103;

    /**
     * Called by the controller after each successful dialog open; it uses PROMOTION with detail id
     * 8 and no caller description, so makeGameLog creates the desc map.
     */
    public static Map<String, Object> showAchievement(Context context, String gameCode, String userKey) {

        final int logType = PROMOTION;
        final int subType = 8;

        Map<String, Object> log = makeGameLog(context, logType, subType, null, gameCode, userKey);
        NMLog.sendGameLog(context, log, "achievement");

        return log;
    }

    /**
     * A caller-supplied desc is changed in place and becomes the I_LogDes value. A Now entry it
     * already holds is kept, while DeviceOS, GameCode, TID, GameVersion and DeviceLocale are
     * always overwritten. The header I_GameCode is a constant; the gameCode argument goes only
     * into desc.
     */
    public static Map<String, Object> makeGameLog(Context context, int logId, int subLogType, Map<String, Object> desc, String gameCode, String userKey) {
        Map<String, Object> log = new HashMap<String, Object>();
        log.put("I_LogId", logId);               //int
        log.put("I_LogDetailId", subLogType);        //int
        log.put("I_PCSeq", 0);                  //int
        log.put("I_GameCode", "netmarbles");           //string
        String channelUserId = userKey;
        // A null or empty userKey is sent as an empty string, so I_ChannelUserId is always
        // present.
        if( channelUserId != null && channelUserId.length() != 0 )  {
            log.put("I_ChannelUserId", channelUserId);
        }
        else    {
            log.put("I_ChannelUserId", "");
        }
        log.put("I_ConnectIP", "0");            //string

        if (desc == null) {
            desc = new HashMap<String, Object>();
        }

        if (desc.containsKey("Now") == false) {
            // Formatted in the device's default time zone, with no offset in the text.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = df.format(Calendar.getInstance().getTime());
            desc.put("Now", date);          //string
        }

        desc.put("DeviceOS", 0);
        desc.put("GameCode", gameCode);

        // TID 설정
        desc.put("TID", NMLog.getTrackingId());      //string

        desc.put("GameVersion", getAppVersion(context));

        // Locale.toString gives forms such as "en_US", or just "en" when no country is set.
        String locale = Locale.getDefault().toString();
        desc.put("DeviceLocale", locale);               //string : locale

        log.put("I_LogDes", desc);              //Object

        return log;
    }

    /**
     * Returns "" for a null context or when the package lookup throws NameNotFoundException;
     * otherwise it returns the versionName from the application context's package info.
     */
    public static String getAppVersion(Context context)
    {
        if (context == null)
        {
            return "";
        }

        String version = "";
        try {
            PackageInfo pi = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
