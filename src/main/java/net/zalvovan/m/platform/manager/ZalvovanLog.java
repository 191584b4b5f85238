/*
 * Each public action method puts that action's fields into a description map. It wraps the map
 * with makeGameLog, or with makeColumbusLog for the event-view logs, and passes the result to
 * Manager.sendZalvovanLog. The two builders add the header keys I_LogId, I_LogDetailId, I_PCSeq
 * and I_GameCode, and add device fields such as DeviceOS, TID, GameVersion and DeviceLocale to the
 * description. The only mutable state is freeChargeTime: showFreeChargeView writes it and
 * closeFreeChargeView reads it to time the free-charge view. launch builds and sends its log on a
 * worker thread, not the caller's thread.
 */
package net.zalvovan.m.platform.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.Utils;
import net.zalvovan.m.log.NMLog;

/**
 * Builds log maps for each SDK action and passes them to Manager.sendZalvovanLog. Each log is
 * keyed by a log id (the constants below) and a detail id; the pair picks the event, for example
 * ACCOUNT with 2 for sign-in.
 */
public class ZalvovanLog {
    /**
     * Values that makeGameLog writes as I_LogId. makeColumbusLog writes the literal 5 itself,
     * which equals EVENT_CALENDAR.
     */
    public static final int ACCOUNT                     = 1;
    public static final int GAME_START                  = 3;
    public static final int APP_STATUS                  = 4;
    public static final int EVENT_CALENDAR                 = 5;

    /**
     * Feature-level log ids. The detail id passed with each one tells the actions apart, e.g.
     * PROFILE with 1 for getUser and with 2 for access.
     */
    public static final int PROFILE                     = 100;
    public static final int COMMUNITY                   = 101;
    public static final int PROMOTION                   = 102;
    public static final int PUSH						= 103;
    public static final int ATTRIBUTION					= 104;

    /**
     * Start-up log: GAME_START detail 1, with the OS release, the device model and the channel
     * code.
     */
    public static void gameStart(Context context, String channel){
        final Map<String, Object> desc = new HashMap<String, Object>();

        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        desc.put("DeviceOSVersion", osVersion);
        desc.put("DeviceModel", deviceModel);
        desc.put("ChannelCode", channel);
        Map<String, Object> logData = makeGameLog(context, GAME_START, 1, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void backGround(Context context){
        // APP_STATUS detail 1 marks going to the background, and detail 2 (foreGround) marks
        // coming back. The null description makes makeGameLog create one that holds only the
        // common fields.
        Map<String, Object> logData = makeGameLog(context, APP_STATUS, 1, null);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void foreGround(Context context){
        Map<String, Object> logData = makeGameLog(context, APP_STATUS, 2, null);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void background(Context context, String channel){
        final Map<String, Object> desc = new HashMap<String, Object>();

        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        desc.put("DeviceOSVersion", osVersion);
        desc.put("DeviceModel", deviceModel);
        desc.put("ChannelCode", channel);
        Map<String, Object> logData = makeGameLog(context, GAME_START, 1, desc);
        Manager.sendZalvovanLog(context, logData);

    }

    public static void signIn(Context context, String channel){
        Map<String, Object> desc = new HashMap<String, Object>();

        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        desc.put("DeviceOSVersion", osVersion);
        desc.put("DeviceModel", deviceModel);
        desc.put("ChannelCode", channel);
        // Detail 2 is a fresh sign-in. persistedSignIn reports the same fields under detail 100.
        Map<String, Object> logData = makeGameLog(context, ACCOUNT, 2, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void signOut(Context context){
        // Account details 3 (signOut) and 4 (unregister) carry no fields of their own.
        Map<String, Object> logData = makeGameLog(context, ACCOUNT, 3, null);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void unregister(Context context){
        Map<String, Object> logData = makeGameLog(context, ACCOUNT, 4, null);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void signUp(Context context){
        Map<String, Object> desc = new HashMap<String, Object>();

        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        desc.put("DeviceOSVersion", osVersion);
        desc.put("DeviceModel", deviceModel);
        // signUp sends the device fields under detail 5, with no ChannelCode.
        Map<String, Object> logData = makeGameLog(context, ACCOUNT, 5, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void getUserLinkedState(Context context, int buddyCount, boolean isPhoneNumber, boolean isEmail, boolean isFacebook){
        Map<String, Object> desc = new HashMap<String, Object>();

        desc.put("Buddy_CNT", buddyCount);
        // The flags go out as integers, e.g. phone true and email false give IsMobileNumber 1 and
        // IsEmailId 0.
        desc.put("IsMobileNumber", isPhoneNumber?1:0);
        desc.put("IsEmailId", isEmail?1:0);
        desc.put("IsFacebookId", isFacebook?1:0);
        Map<String, Object> logData = makeGameLog(context, ACCOUNT, 6, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void setUser(Context context, int type){
        Map<String, Object> desc = new HashMap<String, Object>();

        desc.put("Type", type);
        // Detail 7; type is logged exactly as the caller passes it.
        Map<String, Object> logData = makeGameLog(context, ACCOUNT, 7, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void persistedSignIn(Context context, String channel){
        Map<String, Object> desc = new HashMap<String, Object>();

        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        desc.put("DeviceOSVersion", osVersion);
        desc.put("DeviceModel", deviceModel);
        desc.put("ChannelCode", channel);
        Map<String, Object> logData = makeGameLog(context, ACCOUNT, 100, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void getUser(Context context, String channel){
        Map<String, Object> desc = new HashMap<String, Object>();

        desc.put("ChannelCode", channel);
        // PROFILE detail numbers: 1 here, then 2 for access, 3 for setNickname and 4 for
        // getUserList.
        Map<String, Object> logData = makeGameLog(context, PROFILE, 1, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void access(Context context){
        Map<String, Object> logData = makeGameLog(context, PROFILE, 2, null);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void setNickname(Context context){
        Map<String, Object> logData = makeGameLog(context, PROFILE, 3, null);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void getUserList(Context context, int appType){
        Map<String, Object> desc = new HashMap<String, Object>();

        desc.put("Type", appType);
        Map<String, Object> logData = makeGameLog(context, PROFILE, 4, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void getBuddyList(Context context, int playBuddy, int unplayBuddy, String channel){
        Map<String, Object> desc = new HashMap<String, Object>();

        desc.put("PlayBuddy_CNT", playBuddy);
        desc.put("UnplayBuddy_CNT", unplayBuddy);
        desc.put("ChannelCode", channel);
        // COMMUNITY detail 1, with the counts of buddies who play and who do not.
        Map<String, Object> logData = makeGameLog(context, COMMUNITY, 1, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void sendMessage(Context context, String receivers, String executeUri, String channel ){
        Map<String, Object> desc = new HashMap<String, Object>();

        desc.put("ReceiverId", receivers);
        desc.put("ChannelCode", channel);

        // A null executeUri leaves the ExecuteUri key out. Otherwise the uri is form-encoded as
        // UTF-8, e.g. "a b&c" becomes "a+b%26c". Every Java platform must support UTF-8, and even
        // if encoding threw, the log would still be sent without the key.
        if(executeUri !=null){
            try {
                String urlEncodeStr =URLEncoder.encode(executeUri,"UTF-8");
                desc.put("ExecuteUri", urlEncodeStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> logData = makeGameLog(context, COMMUNITY, 2, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void postStory(Context context, String channel){
        Map<String, Object> desc = new HashMap<String, Object>();

        desc.put("ChannelCode", channel);
        // COMMUNITY detail 3; sendMessage uses 2 and getExecuteUri uses 4.
        Map<String, Object> logData = makeGameLog(context, COMMUNITY, 3, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void getExecuteUri(Context context, String executeUri){
        Map<String, Object> desc = new HashMap<String, Object>();
        // Same encoding rule as sendMessage. With a null uri, the COMMUNITY detail 4 log holds
        // only the common fields.
        if(executeUri !=null){
            try {
                String urlEncodeStr = URLEncoder.encode(executeUri,"UTF-8");
                desc.put("ExecuteUri", urlEncodeStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Map<String, Object> logData = makeGameLog(context, COMMUNITY, 4, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void addBuddy(Context context, int appType){
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("Type", appType);
        Map<String, Object> logData = makeGameLog(context, COMMUNITY, 5, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void getInviteList(Context context, int cnt){
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("Invite_CNT", cnt);
        Map<String, Object> logData = makeGameLog(context, COMMUNITY, 6, desc);
        Manager.sendZalvovanLog(context, logData);
    }


    /**
     * System.nanoTime() stamp of the most recent showFreeChargeView call, which
     * closeFreeChargeView measures from. It is a single static value, so a second show before a
     * close restarts the timer.
     */
    private static long  freeChargeTime = 0;

    public static void showFreeChargeView(Context context){
        freeChargeTime = System.nanoTime();
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("GameCode", Session.getGameCode());
        // PROMOTION detail 25 opens the free-charge view; 26 closes it, 27 is a shortcut click and
        // 28 is a reward. makeGameLog writes Manager.getGameCode() over the GameCode taken from
        // Session here.
        Map<String, Object> logData = makeGameLog(context, PROMOTION, 25, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void closeFreeChargeView(Context context){
        long endTime = System.nanoTime();
        long durationInNs = endTime-freeChargeTime;

        // TimeUnit.convert truncates, so 1,500,999,999 ns is logged as RemainTime 1500 (ms).
        long visibleTimeInMs = TimeUnit.MILLISECONDS.convert(durationInNs, TimeUnit.NANOSECONDS);
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("GameCode", Session.getGameCode());
        desc.put("RemainTime", visibleTimeInMs);
        Map<String, Object> logData = makeGameLog(context, PROMOTION, 26, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void clickShoutCut(Context context, String gamePackage){
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("GameCode", Session.getGameCode());
        desc.put("RunGameCode", gamePackage);
        Map<String, Object> logData = makeGameLog(context, PROMOTION, 27, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void rewardFreeCharge(Context context){
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("GameCode", Session.getGameCode());
        Map<String, Object> logData = makeGameLog(context, PROMOTION, 28, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    /**
     * 이벤트 배너 컬럼버스 로그.
     * 1.noti/이벤트 배너 / 이벤트 모달 / 이벤트 페이지 진입.
     * 2.time/이벤트 배너 / 이벤트 모달 / 이벤트 페이지 소요시간.
     * 3.click/이벤트 배너 /이벤트 버튼 클릭.
     * 4.earn 리워드 버튼 클릭.
     */
    public static void eventViewImpress(Context context, String userGroup, String transactionId)
    {
        // Columbus detail 1 (impression). makeColumbusLog does not overwrite GameCode, so the
        // Manager.getGameCode() value set here is the one sent, while I_GameCode is "columbus".
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("GameCode", Manager.getGameCode());
        desc.put("UserGroup", userGroup);
        desc.put("TransactionId", transactionId);
        Map<String, Object> logData = makeColumbusLog(context, 1, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void eventViewCloseDetails(Context context, String userGroup, String localeCode, String transactionId,
                                             String impressTime, long impressedMilliseconds, String eventId, String eventType) {
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("GameCode", Manager.getGameCode());
        desc.put("UserGroup", userGroup);
        desc.put("LocaleCd", localeCode);
        desc.put("TransactionId", transactionId);
        desc.put("ImpressTime", impressTime);
        // Here the caller supplies the display duration, unlike closeFreeChargeView, which
        // measures its own.
        desc.put("ImpressedMilliseconds", impressedMilliseconds);
        desc.put("EventId", eventId);
        desc.put("EventType", eventType);
        Map<String, Object> logData = makeColumbusLog(context, 2, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void eventViewClickLinkButton(Context context, String userGroup, String localeCode, String transactionId,
                                                String eventId, String linkUrl){
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("GameCode", Manager.getGameCode());
        desc.put("UserGroup", userGroup);
        desc.put("LocaleCd", localeCode);
        desc.put("TransactionId", transactionId);
        desc.put("EventId", eventId);
        desc.put("LinkUrl", linkUrl);
        // Detail 3 is a link-button click and carries the target LinkUrl.
        Map<String, Object> logData = makeColumbusLog(context, 3, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    public static void eventViewClickRewardButton(Context context, String userGroup, String localeCode, String transactionId,
                                                  String name, List<String> rewardCodeList) {
        Map<String, Object> desc = new HashMap<String, Object>();
        desc.put("GameCode", Manager.getGameCode());
        desc.put("UserGroup", userGroup);
        desc.put("LocaleCd", localeCode);
        desc.put("TransactionId", transactionId);
        // The name argument is logged under EventId.
        desc.put("EventId", name);

        // The codes are joined with commas, e.g. [A, B, C] gives "A,B,C". A null or empty list
        // leaves RewardCodeList out.
        if (rewardCodeList != null && rewardCodeList.size()>0) {
            StringBuilder subString = new StringBuilder();
            for (String code: rewardCodeList ){
                if(subString.length() != 0 )
                    subString.append(",");
                subString.append(code);
            }
            desc.put("RewardCodeList", subString.toString());
        }
        Map<String, Object> logData = makeColumbusLog(context, 4, desc);
        Manager.sendZalvovanLog(context, logData);
    }

    /**
     * The class-level synchronized covers only building and scheduling the task. The log is
     * assembled and sent later on another thread, so launch returns before it is sent, and the
     * lookups of the device key and the advertising id run off the caller's thread.
     */
    synchronized
    public static void launch(final Context context, final String userKey) {

        Runnable task = new Runnable() {

			@Override
			public void run() {
                final Map<String, Object> desc = new HashMap<String, Object>();
                desc.put("TargetGameCode", Session.getGameCode());   //게임코드
                desc.put("UserID", userKey);      //유저ID
                String deviceKey = Utils.getAndroidID(context);
                desc.put("DeviceKey", deviceKey);    //device key
                String adid = Utils.getAdvertisingId(context);
                desc.put("PlatformADID", adid);   //광고 ID
                // ATTRIBUTION detail 4, with the game code, the user key, the Android id and the
                // advertising id.
                Map<String, Object> logData = makeGameLog(context, ATTRIBUTION, 4, desc);
                Manager.sendZalvovanLog(context, logData);
			}
        };

        ThreadPoolExecutor pool = Session.getThreadPool();
        // Without a Session pool, each call starts its own thread.
        if(pool != null){
            pool.execute(task);
        }else {
            Thread t = new Thread(task);
            t.start();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static Map<String, Object> makeColumbusLog(Context context, int logDetailId, Map<String, Object> logDes) {
        Map<String, Object> log = new HashMap<String, Object>();
        log.put("I_LogId", 5);
        log.put("I_LogDetailId", logDetailId);
        log.put("I_PCSeq", 0);
        log.put("I_GameCode", "columbus");

        // A new SimpleDateFormat is made on each call and uses the default time zone with a
        // 24-hour clock, e.g. 13:05:09 for 1:05:09 pm.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = df.format(Calendar.getInstance().getTime());
        log.put("I_Now", now);

        Map<String, Object> desc = logDes;
        if(desc == null) {
            desc = new HashMap<String, Object>();
        }
        // the flag is set to 0 because it's android.
        desc.put("DeviceOS", 0);

        // 트랙킹 id
        desc.put("TID", NMLog.getTrackingId());
        // 게임 버전 추가
        desc.put("GameVersion", getAppVersion(context));

        // 국가 정보 추가.
        String country = Locale.getDefault().toString();
        // Locale.toString gives language and country, e.g. "en_US", or just "en" when no country
        // is set.
        desc.put("DeviceLocale", country);


        log.put("I_LogDes", desc);

        return log;
    }




    @SuppressLint("SimpleDateFormat")
    public static Map<String, Object> makeGameLog(Context context, int logId, int logDetailId, Map<String, Object> logDes) {
        Map<String, Object> log = new HashMap<String, Object>();
        log.put("I_LogId", logId);
        log.put("I_LogDetailId", logDetailId);
        log.put("I_PCSeq", 0);
        log.put("I_GameCode", "netmarbles");

        Map<String, Object> desc = logDes;
        if(desc == null) {
            desc = new HashMap<String, Object>();
        }
        if (!desc.containsKey("Now")) {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String now = df.format(Calendar.getInstance().getTime());
            desc.put("Now", now);
        }

        // the flag is set to 0 because it's android.
        desc.put("DeviceOS", 0);

        // gameCode
        desc.put("GameCode", Manager.getGameCode());

        // 트랙킹 id
        desc.put("TID", NMLog.getTrackingId());

        // 게임 버전 추가
        desc.put("GameVersion", getAppVersion(context));

        // 국가 정보 추가.
        String country = Locale.getDefault().toString();
        desc.put("DeviceLocale", country);


        log.put("I_LogDes", desc);

        return log;
    }

    /**
     * Returns the versionName of the app's own package, found through the application context. It
     * returns null when context is null or the package lookup fails, so GameVersion can be null in
     * a log.
     */
    public static String getAppVersion(Context context){
        String mAppVersion = null;
        if(context !=null) {
            try {
                PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                mAppVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mAppVersion;
    }
}
