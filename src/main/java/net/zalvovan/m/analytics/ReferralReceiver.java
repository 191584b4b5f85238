/*
 * Handles the Play Store install-referrer broadcast. When the decoded referrer names this app's
 * package under the "netmarbles" key, it sends an install log at once and stores the referrer
 * fields in private preferences, with start and login flags set to pending. sendStartLog and
 * sendLoginLog later read those fields back; each sends its log once and then marks its flag done.
 * The makeReferralUrl methods build the market links whose encoded referrer this receiver parses.
 * Every log is wrapped by makeGameLog with category 102 and a detail id before NMLog sends it.
 */
package net.zalvovan.m.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.Session;
import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.log.NMLog;

/**
 * com.android.vending.INSTALL_REFERRER 인텐트로 받은 referrer 정보를 저장하고,
 * 설치 시점과 이후 첫 실행, 첫 로그인 시점에 각각 referral 로그를 보낸다.
 */
public class ReferralReceiver extends BroadcastReceiver {
    /**
     * Detail ids that tell the three logs apart: install from onReceive, and start and login from
     * the two static senders.
     */
    static final int INSTALL_DETAIL_ID = 10;
    static final int START_DETAIL_ID = 11;
    static final int LOGIN_DETAIL_ID = 12;

    static final String TAG = "REFERRER";

    private static final String REFERRAL_RECEIVER_PREF = "referral_receiver_data";
    private static final String START = "start";
    private static final String LOGIN = "login";
    /**
     * Values stored under START and LOGIN: NONE when no referrer was ever saved, BEFORE once one
     * is saved, AFTER once that log is sent. Each new referrer broadcast sets both flags back to
     * BEFORE, so both logs can go out again.
     */
    private static final int NONE = 0;
    private static final int BEFORE = 1;
    private static final int AFTER = 2;

    /**
     * Only these keys are read back from preferences for the start and login logs. When "service"
     * was not saved, those logs fall back to serviceName as their Service value.
     */
    private static final String[] EXPECTED_PARAMETERS = new String[]{"serviceName", "serviceVersion", "serviceLocale", "category", "key", "referralGameCode", "installGameCode", "service"};

    /**
     * Log category ids; in this class only PROMOTION is used, as I_LogId.
     */
    static final int COMMUNITY = 101;
    static final int PROFILE = 100;
    static final int PROMOTION = 102;
    static final int PUSH = 103;
    static final int ACCOUNT = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks run in this order: extras present, INSTALL_REFERRER action, non-empty referrer,
        // UTF-8 decoding, the "netmarbles" marker, and a matching package. Any failure logs a
        // message and returns without sending or saving anything.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.d(TAG, "empty data");
            return;
        }

        String action = intent.getAction();
        if (!action.equals("com.android.vending.INSTALL_REFERRER")) {
            Log.d(TAG, "this is not the right intent");
            return;
        }

        String referrer = extras.getString("referrer");
        if (referrer == null || referrer.length() == 0) {
            Log.d(TAG, "empty referrer");
            return;
        }
        // URL 디코딩.
        try {
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage());
            return;
        }
        // e.g. "abcd&efgh&netmarbles=com.example.game"
        if (!referrer.contains("netmarbles")) {
            Log.d(TAG, "is not ZalvovanS game");
            return;
        }

        Map<String, String> paramMap = new HashMap<String, String>();
        // Pairs are split on '&' and then '='. A pair with no '=' or with an empty value is
        // skipped. With more than one '=', only the text between the first and second is kept, so
        // "key=a=b" stores "a". A repeated name keeps its last value.
        String[] keyValueArray = referrer.split("&");
        for (String s : keyValueArray) {
            String[] KeyValuePair = s.split("=");
            // 값이 없는 항목은 건너뛴다.
            if (KeyValuePair.length < 2) {
                continue;
            }
            paramMap.put(KeyValuePair[0], KeyValuePair[1]);
        }

        String gamePackageName = paramMap.get("netmarbles");
        String curGamePackageName = context.getPackageName();
        // The package comparison ignores case; a referrer meant for another app in the same family
        // stops here.
        if (TextUtils.isEmpty(gamePackageName) || !gamePackageName.equalsIgnoreCase(curGamePackageName)) {
            Log.d(TAG, "other ZalvovanS game");
            return;
        }

        // The install log is sent before saving. If sendReferralLog returns early on a missing
        // field, the data is still saved and both flags still become BEFORE.
        sendReferralLog(context, INSTALL_DETAIL_ID, paramMap);

        saveReferralData(context, paramMap);
    }

    /**
     * Does nothing unless a referrer was saved and the start log is still pending. Only keys in
     * EXPECTED_PARAMETERS are read back, so other saved pairs, such as the package name, never
     * reach this log. The flag is committed as AFTER even when sendReferralLog returned early, so
     * each saved referrer gets one attempt.
     */
    public static void sendStartLog(Context context) {
        SharedPreferences pref = context.getSharedPreferences(REFERRAL_RECEIVER_PREF, Activity.MODE_PRIVATE);
        int state = pref.getInt(START, NONE);
        if (BEFORE != state) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        for (String key : EXPECTED_PARAMETERS) {
            String value = pref.getString(key, null);
            if (value != null) {
                params.put(key, value);
            }
        }
        ReferralReceiver.sendReferralLog(context, START_DETAIL_ID, params);

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(START, AFTER);
        editor.commit();
    }

    /**
     * Same once-only flow as sendStartLog, but under its own LOGIN flag, so the start and login
     * logs are tracked independently.
     */
    public static void sendLoginLog(Context context) {
        SharedPreferences pref = context.getSharedPreferences(REFERRAL_RECEIVER_PREF, Activity.MODE_PRIVATE);
        int state = pref.getInt(LOGIN, NONE);
        if (BEFORE != state) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        for (String key : EXPECTED_PARAMETERS) {
            String value = pref.getString(key, null);
            if (value != null) {
                params.put(key, value);
            }
        }
        ReferralReceiver.sendReferralLog(context, LOGIN_DETAIL_ID, params);

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(LOGIN, AFTER);
        editor.commit();
    }

    /**
     * Google Play 마켓 URL에 referrer 파라미터를 붙여 반환한다.
     */
    public static String makeReferralUrl(String gameAppId, String url, String category,
                                         String key, String referralGameCode, String installGameCode,
                                         String installGamePackageName) {
        if (url != null) {
            if (!url.contains("market://")) {
                Log.d(TAG, "google market이 아니므로 referrer를 추가하지 않습니다.");
            } else {
                String serviceName = "netmarbles";
                String serviceVersion = Session.getServiceVersion(serviceName);
                String serviceLocale = Session.getLocale();
                // The same names onReceive parses: "netmarbles" holds the package onReceive
                // compares against, and "service" holds gameAppId. A null argument is joined as
                // the text "null", so a null category becomes "category=null" and still passes the
                // null checks in sendReferralLog.
                String referrerValue = "serviceName=" + serviceName + "&serviceVersion=" + serviceVersion + "&serviceLocale=" + serviceLocale + "&category=" + category + "&key=" + key + "&referralGameCode=" + referralGameCode + "&installGameCode=" + installGameCode + "&" + serviceName + "=" + installGamePackageName + "&service=" + gameAppId;
                // The whole string is encoded once, so its '&' and '=' travel inside the single
                // referrer parameter, and onReceive decodes it before splitting. It is joined with
                // '&', so url must already carry a query such as an id parameter.
                String encodeReferrer = URLEncoder.encode(referrerValue);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(url);
                stringBuilder.append("&referrer=");
                stringBuilder.append(encodeReferrer);
                // The full URL is logged only when session logging is on.
                boolean isLogging = Session.isLogging();
                if (isLogging) {
                    Log.d(TAG, "referralUrl : " + stringBuilder.toString());
                }

                url = stringBuilder.toString();
            }
        }
        return url;
    }

    /**
     * Takes the service name, version and locale from the SettingConfig instead of Session. No
     * "service" pair is added, so logs for installs from these links use serviceName as their
     * Service. A null setting or url returns url unchanged.
     */
    public static String makeReferralUrl(SettingConfig setting, String url, String category,
                                         String key, String referralGameCode, String installGameCode,
                                         String installGamePackageName) {
        if (url != null && setting != null) {
            if (!url.contains("market://")) {
                Log.d(TAG, "google market이 아니므로 referrer를 추가하지 않습니다.");
            } else {
                String referrerValue = "serviceName=" + setting.service + "&serviceVersion=" + setting.version
                        + "&serviceLocale=" + setting.locale + "&category=" + category + "&key=" + key
                        + "&referralGameCode=" + referralGameCode + "&installGameCode=" + installGameCode
                        + "&" + "netmarbles" + "=" + installGamePackageName;
                String encodeReferrer = URLEncoder.encode(referrerValue);
                StringBuilder sbUrl = new StringBuilder();
                sbUrl.append(url);
                sbUrl.append("&referrer=");
                sbUrl.append(encodeReferrer);

                // The URL is logged in every zone except "real".
                if (!setting.zone.equals("real")) {
                    Log.d(TAG, "referralUrl : " + sbUrl.toString());
                }

                url = sbUrl.toString();
            }
        }
        return url;
    }

    /**
     * Every non-null pair is written, not only the expected keys, and both flags are reset to
     * BEFORE in the same synchronous commit. Keys from an earlier referrer that are absent from
     * this one stay in the file and can be read back later.
     */
    protected static void saveReferralData(Context context, Map<String, String> params) {
        SharedPreferences pref = context.getSharedPreferences(REFERRAL_RECEIVER_PREF, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String value = params.get(key);
            if (value != null) {
                editor.putString(key, value);
            }
        }
        editor.putInt(START, BEFORE);
        editor.putInt(LOGIN, BEFORE);
        editor.commit();
    }

    /**
     * serviceName, serviceVersion and serviceLocale are required, but version and locale are only
     * checked and never logged; a missing service falls back to serviceName. category, key,
     * referralGameCode and installGameCode are then required. The first missing value logs a
     * message and returns with nothing sent. serviceName is also passed to NMLog.sendGameLog
     * separately from the log map.
     */
    protected static void sendReferralLog(Context context, int detailId, Map<String, String> params) {
        // get arguments
        String version = params.get("serviceVersion");
        String locale = params.get("serviceLocale");
        String service = params.get("service");

        String serviceName = params.get("serviceName");
        if (serviceName == null) {
            Log.d(TAG, "get gmc2 failure : serviceName is null");
            return;
        } else if (version == null) {
            Log.d(TAG, "get gmc2 failure : serviceVersion is null");
            return;
        } else if (locale == null) {
            Log.d(TAG, "get gmc2 failure : serviceLocale is null");
            return;
        } else if (service == null) {
            service = serviceName;
        }

        String category = params.get("category");
        String key = params.get("key");
        String referralGameCode = params.get("referralGameCode");
        String installGameCode = params.get("installGameCode");

        // check validation.
        if (category == null) {
            Log.d(TAG, "null params : category is null");
            return;
        } else if (key == null) {
            Log.d(TAG, "null params : key is null");
            return;
        } else if (referralGameCode == null) {
            Log.d(TAG, "null params : referralGameCode is null");
            return;
        } else if (installGameCode == null) {
            Log.d(TAG, "null params : installGameCode is null");
            return;
        }

        // make logDesc
        Map<String, Object> logDesc = new HashMap<String, Object>();
        // Outgoing names differ from the referrer keys: "service" becomes Service and "key"
        // becomes ServiceKey.
        logDesc.put("Service", service);
        logDesc.put("Category", category);
        logDesc.put("ServiceKey", key);
        logDesc.put("ReferralGameCode", referralGameCode);
        logDesc.put("InstallGameCode", installGameCode);

        // send log
        Map<String, Object> log = makeGameLog(PROMOTION, detailId, logDesc);
        NMLog.sendGameLog(context, log, serviceName);
    }

    /**
     * A null logDesc is replaced by an empty map; otherwise the caller's map is changed in place
     * and gains Now and TID.
     */
    protected static Map<String, Object> makeGameLog(int logId, int detailId, Map<String, Object> logDesc) {
        if (logDesc == null) {
            logDesc = new HashMap<String, Object>();
        }

        // A caller-supplied Now is kept; otherwise the current local time is added in 24-hour form
        // with second precision.
        if (!logDesc.containsKey("Now")) {
            DateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            String Now = dateFormat.format(Calendar.getInstance().getTime());
            logDesc.put("Now", Now);
        }

        // TID is always overwritten with the tracking id from NMLog, even if the caller set one.
        logDesc.put("TID", NMLog.getTrackingId());

        // 최상위 정보: I_LogDes, I_LogId(카테고리번호), I_LogDetailId(디테일번호), I_PCSeq, I_ConnectIP, I_GameCode
        Map<String, Object> log = new HashMap<String, Object>();
        log.put("I_LogDes", logDesc);
        log.put("I_LogId", logId);
        log.put("I_LogDetailId", detailId);
        log.put("I_PCSeq", 0);// SDK는 pcseq를 가지고있지 않다.
        log.put("I_ConnectIP", "0");// SDK는 0으로 보낸다.
        log.put("I_GameCode", "netmarbles");
        return log;
    }
}
