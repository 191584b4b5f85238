package net.zalvovan.crash;

import android.content.Context;

import net.zalvovan.crash.impl.CrashConfig2;

/**
 * Thin facade over the CrashConfig2 singleton; every instance reads and writes the same shared
 * settings, so two configurations are never independent.
 */
public final class CrashReportConfiguration {
    public CrashReportConfiguration(Context context)
    {
        // Each construction re-runs init on the shared singleton with the given context.
        CrashConfig2.getInstance().getPreferences(context);
    }

    public boolean isLogging() {

        return CrashConfig2.getInstance().isLogging();
    }

    public void setLogging(boolean isLogging) {

        CrashConfig2.getInstance().setLogging(isLogging);
    }

    public String getUsername() {

        return CrashConfig2.getInstance().getUserName();
    }

    public void setUserKey(String userKey) {

        CrashConfig2.getInstance().setUserName(userKey);
    }

    public boolean isNDKSupport() {

        return CrashConfig2.getInstance().isNdkSupported();
    }

    /**
     * Read by the NDK installer; when false, native library install and native crash registration
     * are skipped entirely.
     */
    public void setNDKSupport(boolean isNDKSupport) {
        CrashConfig2.getInstance().setNdkSupport(isNDKSupport);
    }

    public boolean isLastCrashReportPopup()
    {
        return CrashConfig2.getInstance().isLastCrashPopup();
    }

    public void setLastCrashReportPopup(boolean isLastCrashReportPopup)
    {
        CrashConfig2.getInstance().setLastCrashPopup(isLastCrashReportPopup);
    }

    public boolean isCrashReportImmediately()
    {
        return CrashConfig2.getInstance().isImmediately();
    }

    public void setCrashReportImmediately(boolean isCrashReportImmediately)
    {
        CrashConfig2.getInstance().setImmediately(isCrashReportImmediately);
    }

    public void setUnityVersion(String unityVersion)
    {
        CrashConfig2.getInstance().setUnityVersion(unityVersion);
    }
}
