/*
 * Exposes crash-reporting settings (logging, user name, native crash support, last-crash popup,
 * immediate reporting and a version string) as getters and setters, each a single call into the
 * shared CrashPreferences instance with no state held in this class.
 */
package net.zalvovan.crash;

import android.content.Context;

import net.zalvovan.crash.impl.CrashPreferences;

/**
 * Thin facade over the CrashPreferences singleton; every instance reads and writes the same shared
 * settings, so two configurations are never independent.
 */
public final class CrashReportConfiguration {
    /**
     * The constructor's only work is handing the context to getPreferences; the return value is
     * discarded, so any effect lives in the singleton.
     */
    public CrashReportConfiguration(Context context)
    {
        CrashPreferences.getInstance().getPreferences(context);
    }

    public boolean isLogging() {

        return CrashPreferences.getInstance().isLogging();
    }

    public void setLogging(boolean isLogging) {

        CrashPreferences.getInstance().setLogging(isLogging);
    }

    public String getUsername() {

        return CrashPreferences.getInstance().getUserName();
    }

    /**
     * The key is stored through setUserName, so getUsername returns the last value passed here.
     */
    public void setUserKey(String userKey) {

        CrashPreferences.getInstance().setUserName(userKey);
    }

    public boolean isNDKSupport() {

        return CrashPreferences.getInstance().isNdkSupported();
    }

    public void setNDKSupport(boolean isNDKSupport) {
        CrashPreferences.getInstance().setNdkSupport(isNDKSupport);
    }

    public boolean isLastCrashReportPopup()
    {
        return CrashPreferences.getInstance().isLastCrashPopup();
    }

    public void setLastCrashReportPopup(boolean isLastCrashReportPopup)
    {
        CrashPreferences.getInstance().setLastCrashPopup(isLastCrashReportPopup);
    }

    public boolean isCrashReportImmediately()
    {
        return CrashPreferences.getInstance().isImmediately();
    }

    public void setCrashReportImmediately(boolean isCrashReportImmediately)
    {
        CrashPreferences.getInstance().setImmediately(isCrashReportImmediately);
    }

    public void setUnityVersion(String unityVersion)
    {
        CrashPreferences.getInstance().setUnityVersion(unityVersion);
    }
}
