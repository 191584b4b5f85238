/*
 * Holds the crash reporter's process-wide settings and derives the identity, environment and
 * endpoint values that report payloads carry. One shared instance is reached through getInstance.
 * setContext must run before any getter that reads preferences, settings, package info or files,
 * since those use the stored context without a check. Some getters cache a non-empty result in a
 * field: the hashed device id, the user key, the three endpoint URLs and the data-directory file
 * map. The enabled flag and session start are atomics so other threads can read and change them.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

class CrashConfig {

    private static final String AUTH_PREFS_NAME = "ZalvovanS.Auth";
    public static final String PLAYER_ID_KEY = "ZalvovanS.PlayerID";

    /**
     * Null until setContext runs.
     */
    private Context context;

    private SharedPreferences sharedPrefs;
    /**
     * Cache for getDeviceId; stays null while ANDROID_ID is empty, so those lookups repeat on
     * every call.
     */
    private String deviceIdHash;
    /**
     * Empty means unresolved: getUserKey fills it only from a non-empty PlayerInfo player id, and
     * setUserKey can override it.
     */
    private String userKey = "";
    /**
     * The three URL caches start empty and are filled by their getters once both the path value
     * and the domain value are non-empty; until then each call queries again and returns null.
     */
    private String reportUrl = "";
    private String appLoadUrl = "";
    private String latencyUrl = "";
    private String gameCode;
    /**
     * Sent as reportDatetime in the fresh load payload; 0 until setReportTime is called.
     */
    private long reportTime;

    /**
     * Starts true; a Retry-When reply of never turns it off, after which recordNetworkEvent still
     * leaves breadcrumbs but writes no network record files.
     */
    private AtomicBoolean enabled = new AtomicBoolean(true);

    private AtomicLong sessionStart = new AtomicLong(0);

    /**
     * Null means not yet computed; getDataDirFiles fills it on first use.
     */
    private Map dataDirFiles = null;

    /**
     * Returns the instance kept in CrashConfigHolder's static field.
     */
    public static CrashConfig getInstance() {
        return CrashConfigHolder.INSTANCE;
    }

    /**
     * Sets the {@link Context} used for preferences, settings and files.
     *
     * @param context
     *            A context that can be used to do useful work
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns said {@link Context}.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns the uppercase hex MD5 of the Android ID joined to a fixed suffix, caching it in
     * deviceIdHash, or null when the Android ID is empty; for an Android ID abc the hashed input
     * is abc_CrashReport and the result is 32 hex characters.
     */
    public String getDeviceId() {

        String deviceId = null;
        if (!TextUtils.isEmpty(deviceIdHash)) {
            deviceId = deviceIdHash;
        } else {

            final String androidId = Settings.Secure
                    .getString(context
                            .getApplicationContext()
                            .getContentResolver(), Settings.Secure.ANDROID_ID);

            if (!TextUtils.isEmpty(androidId)) {

                final String salt = androidId + "_" + "CrashReport";
                deviceIdHash = md5Hex(salt);

                deviceId = md5Hex(salt);
            }
        }
        return deviceId;
    }

    /**
     * Resolves the key in order: cached value, PlayerInfo player id, the id stored under
     * PLAYER_ID_KEY in the ZalvovanS.Auth preferences, then the hashed device id. Of these
     * lookups, only the PlayerInfo result is cached.
     */
    public String getUserKey() {
        String udid = null;

        if (!TextUtils.isEmpty(userKey)) {
            udid = userKey;
        } else {
            udid = PlayerInfo.getInstance().getPlayerId();

            if (!TextUtils.isEmpty(udid)) {
                userKey = udid;

            } else {
                // The preferences handle is opened once and reused on later calls.
                if (sharedPrefs == null) {
                    sharedPrefs = context.getSharedPreferences(AUTH_PREFS_NAME,
                            Context.MODE_PRIVATE);
                }

                udid = sharedPrefs.getString(PLAYER_ID_KEY, "");
                if (TextUtils.isEmpty(udid)) {
                    // The device id can itself be null when no Android ID is available, so the key
                    // can be null.
                    udid = getDeviceId();
                }
            }
        }

        return udid;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getDeviceModel() {
        String model = Build.MODEL;

        if (TextUtils.isEmpty(model)) {
            model = "INVALID";
        }

        return model;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getGameCode() {
        return this.gameCode;
    }

    /**
     * Joins the domain and report_url values from CrashReporterImpl with no separator added, so
     * any slash between them must already be in one of the values; returns null while either is
     * empty and caches only a complete URL.
     */
    public String getReportUrl() {

        if (TextUtils.isEmpty(reportUrl)) {

            final String path = CrashReporterImpl.getInstance().getGmc2Value(
                    "report_url", "");
            final String domain = CrashReporterImpl.getInstance().getGmc2Value(
                    "domain", "");
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(domain)) {
                return null;
            }
            reportUrl = domain + path;
        }
        return reportUrl;
    }

    /**
     * Same scheme as getReportUrl, using the latency_url value.
     */
    public String getLatencyUrl() {
        if (TextUtils.isEmpty(latencyUrl)) {

            final String path = CrashReporterImpl.getInstance().getGmc2Value(
                    "latency_url", "");
            final String domain = CrashReporterImpl.getInstance().getGmc2Value(
                    "domain", "");
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(domain)) {
                return null;
            }
            latencyUrl = domain + path;
        }
        return latencyUrl;
    }

    /**
     * Same scheme as getReportUrl, using the appload_url value.
     */
    public String getAppLoadUrl() {
        if (TextUtils.isEmpty(appLoadUrl)) {

            final String path = CrashReporterImpl.getInstance().getGmc2Value(
                    "appload_url", "");
            final String domain = CrashReporterImpl.getInstance().getGmc2Value(
                    "domain", "");
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(domain)) {
                return null;
            }
            appLoadUrl = domain + path;
        }
        return appLoadUrl;
    }

    public String getAppVersion() {
        return DeviceInfo.getPackageInfo(context).versionName;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Prefers the country code cached by PrefsCache and falls back to the default locale's
     * country, which may itself be empty.
     */
    public String getGeoLocation() {

        String geo = PrefsCache.getCountryCode(context);

        if (TextUtils.isEmpty(geo)) {
            geo = Locale.getDefault().getCountry();
        }

        return geo;
    }

    /**
     * A null or empty cached city becomes an empty string, so this getter never returns null.
     */
    public String getCity() {
        String city = PrefsCache.getCityCode(context);
        if (TextUtils.isEmpty(city)) {
            city = "";
        }

        return city;
    }

    /**
     * No fallback: the result is whatever PrefsCache holds, possibly null or empty.
     */
    public String getIp() {

        String ip = PrefsCache.getPublicIp(context);

        return ip;
    }

    public String getSessionId() {
        return BreadcrumbRecorder.getInstance().getSessionId();
    }

    /**
     * Returns 000/00 when NetworkMonitor has no carrier code, otherwise the code's string form.
     */
    public String getCarrier() {

        String carrier = "000/00";
        final CarrierCode carrierCode = NetworkMonitor.getInstance()
                .getCarrierCode();
        if (carrierCode != null) {
            carrier = carrierCode.toString();
        }

        return carrier;
    }

    /**
     * Seconds since the epoch; the GMT zone does not change the instant, and dividing by 1000
     * drops the milliseconds, so 1700000000999 ms becomes 1700000000.
     */
    public long getUnixTime() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT"))
                .getTimeInMillis() / 1000;
    }

    public void setReportTime(long time) {
        this.reportTime = time;
    }

    public long getReportTime() {
        return this.reportTime;
    }

    /**
     * Returns null for null or empty input, or when MD5 or UTF-8 is unavailable.
     */
    private String md5Hex(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff maps signed bytes to 0 through 255, so a byte of -1 becomes ff
                // instead of a negative number.
                String hex = Integer.toString(bytes[i] & 0xff, 16);

                // Single-digit values get a leading zero, keeping every byte at two characters and
                // an MD5 result at 32.
                if (1 == hex.length()) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString().toUpperCase(Locale.ENGLISH);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public void setEnabled(boolean enable) {
        enabled.set(enable);
    }

    public long getSessionStart() {
        return sessionStart.get();
    }

    public void setSessionStart(long time) {
        sessionStart.set(time);
    }

    /**
     * Computes the shared library hash map for the app data directory on the first call and
     * returns the same map afterwards.
     */
    public Map getDataDirFiles() {
        if (dataDirFiles == null) {
            dataDirFiles = DeviceInfo.getSharedLibraryHashes(new File(context
                    .getApplicationInfo().dataDir));
        }

        return dataDirFiles;
    }
}
