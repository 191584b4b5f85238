/*
 * Static entry point for the crash reporter: every method fetches the CrashReporterImpl singleton
 * and delegates one call, so all state lives there. Public names do not always match the delegate:
 * the transaction calls go to setCrittercismMetadata, setCrittercismTag and
 * setCrittercismAttribute, and the opt-out getter returns isFeatureEnabled.
 */
package net.zalvovan.crash;

import android.content.Context;
import android.location.Location;

import java.net.URL;

import net.zalvovan.crash.impl.CrashReporterImpl;

import org.json.JSONObject;

public final class CrashReporter {
    public static String getVersion() {
        return CrashReporterImpl.getInstance().getVersion();
    }

    /**
     * CrashReportConfiguration keeps no fields of its own, so every instance returned here reads
     * and writes the same settings.
     */
    public static CrashReportConfiguration getConfiguration(Context context) {
        return CrashReporterImpl.getInstance().getConfiguration(context);
    }

    /**
     * Same as calling the four-argument overload with a null configuration object.
     */
    public static void initialize(final Context context, final String gameCode, final String crittercismAppId) {

        CrashReporterImpl.getInstance().initialize(context, gameCode, crittercismAppId, null);
    }

    public static void initialize(final Context context, final String gameCode, final String crittercismAppId, final Object crittercismConfig) {

        CrashReporterImpl.getInstance().initialize(context, gameCode, crittercismAppId, crittercismConfig);
    }

    public static void setUserKey(final String userKey) {
        CrashReporterImpl.getInstance().setUserKey(userKey);
    }

    public static boolean didCrashOnLastLoad() {
        return CrashReporterImpl.getInstance().hasPreviousCrash();
    }

    public static void logHandledException(Throwable throwable) {
        CrashReporterImpl.getInstance().reportHandledException(throwable);
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        CrashReporterImpl.getInstance().leaveBreadcrumb(breadcrumb);
    }

    public static void logNetworkRequest(String method, URL url, long responseTime, long bytesRead, long bytesSent, int responseCode, Exception error) {
        CrashReporterImpl.getInstance().recordNetworkRequest(method, url, responseTime, bytesRead, bytesSent, responseCode, error);
    }

    public static void setMetadata(JSONObject jsonObj) {
        CrashReporterImpl.getInstance().recordJsonData(jsonObj);
    }

    /**
     * Returns the delegate's isFeatureEnabled result directly, with no conversion between the two
     * names.
     */
    public static boolean getOptOutStatus() {

        return CrashReporterImpl.getInstance().isFeatureEnabled();
    }

    public static void setOptOutStatus(boolean optout) {
        CrashReporterImpl.getInstance().setOptOut(optout);
    }

    /**
     * Each of the three transaction methods forwards only the name, each to a different delegate
     * setter; this class does not track whether a begin is later matched by an end or a fail.
     */
    public static void beginTransaction(String name) {
        CrashReporterImpl.getInstance().setCrittercismMetadata(name);
    }

    public static void endTransaction(String name) {
        CrashReporterImpl.getInstance().setCrittercismTag(name);
    }

    public static void failTransaction(String name) {
        CrashReporterImpl.getInstance().setCrittercismAttribute(name);
    }

    public static int getTransactionValue(String key) {
        return CrashReporterImpl.getInstance().getCrittercismCounter(key);
    }

    public static void setTransactionValue(String key, int value) {
        CrashReporterImpl.getInstance().setCrittercismValue(key, value);
    }

    public static void updateLocation(Location curLocation) {
        CrashReporterImpl.getInstance().setLocation(curLocation);
    }
}
