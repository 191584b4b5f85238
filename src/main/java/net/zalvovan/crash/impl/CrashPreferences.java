/*
 * Holds one SharedPreferences handle on the shared instance from CrashPreferencesHolder, and each
 * getter or setter reads or writes a single key in it. The logging and user-name setters also push
 * the new value to Logger and, when active, to the bridged reporter, so those changes apply at
 * once.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Report settings kept in one private preferences file. getPreferences(Context) must be called
 * first, because every accessor reads the cached field. Defaults when unset: zone "dev", logging
 * off, user name "", NDK support on, last-crash popup off, immediately on, version "".
 */
public class CrashPreferences {

    /**
     * The accessors below use literal key strings equal to these constants rather than the
     * constants themselves, so changing a constant does not change what is read or stored.
     */
    public static final String PREFS_NAME = "ZalvovanS.CrashReport";
    public static final String KEY_ZONE = "CrashReport.Zone";
    public static final String KEY_LOGGING = "CrashReport.Logging";
    public static final String KEY_USER_NAME = "CrashReport.UserName";
    public static final String KEY_NDK_SUPPORT = "CrashReport.NDKSupport";
    public static final String KEY_LAST_CRASH_POPUP = "CrashReport.LastCrashPopup";
    public static final String KEY_IMMEDIATELY = "CrashReport.Immediately";
    public static final String KEY_UNITY_VERSION = "CrashReport.UnityVersion";
    /**
     * Null until getPreferences runs; any accessor called before that throws NullPointerException.
     */
    private SharedPreferences preferences;

    /**
     * The constructor is public, so a separately built instance has its own unloaded field and
     * must call getPreferences itself.
     */
    public CrashPreferences() {
    }

    public static CrashPreferences getInstance() {
        return CrashPreferencesHolder.INSTANCE;
    }

    /**
     * Loads the preferences once. Later calls return the cached instance and ignore the context
     * passed in.
     */
    public SharedPreferences getPreferences(Context context) {
        if(this.preferences == null) {
            // Mode 0 is Context.MODE_PRIVATE. The null check is not synchronized, so two first
            // calls on different threads may both load the same named file.
            this.preferences = context.getSharedPreferences("ZalvovanS.CrashReport", 0);
        }

        return this.preferences;
    }

    public String getZone() {
        return this.preferences.getString("CrashReport.Zone", "dev");
    }

    /**
     * Setters use commit, which writes to disk synchronously before returning.
     */
    public void setZone(String zone) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("CrashReport.Zone", zone);
        editor.commit();
    }

    public boolean isLogging() {
        return this.preferences.getBoolean("CrashReport.Logging", false);
    }

    /**
     * Also turns Logger on or off immediately, not only the stored flag.
     */
    public void setLogging(boolean logging) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("CrashReport.Logging", logging);
        editor.commit();
        // isLogging only reads the stored value and leaves Logger's own static flag untouched;
        // this setter updates both.
        Logger.setEnabled(logging);
    }

    public String getUserName() {
        return this.preferences.getString("CrashReport.UserName", "");
    }

    /**
     * When the bridged reporter is active, the name is forwarded to it as well.
     */
    public void setUserName(String userName) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("CrashReport.UserName", userName);
        editor.commit();
        // The name is stored before forwarding, so it is kept even when the bridge is inactive; it
        // is passed as the single element of the argument array.
        if(CrashReporterImpl.getInstance().isCrittercismActive()) {
            CrittercismBridge.invokeMethod(5, new Object[]{userName}, CrittercismTarget.CRITTERCISM);
        }

    }

    public boolean isNdkSupported() {
        return this.preferences.getBoolean("CrashReport.NDKSupport", true);
    }

    /**
     * Only the stored flag changes here; nothing in this class starts or stops native crash
     * handling.
     */
    public void setNdkSupport(boolean ndkSupport) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("CrashReport.NDKSupport", ndkSupport);
        editor.commit();
    }

    public boolean isLastCrashPopup() {
        return this.preferences.getBoolean("CrashReport.LastCrashPopup", false);
    }

    public void setLastCrashPopup(boolean lastCrashPopup) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("CrashReport.LastCrashPopup", lastCrashPopup);
        editor.commit();
    }

    public boolean isImmediately() {
        return this.preferences.getBoolean("CrashReport.Immediately", true);
    }

    public void setImmediately(boolean immediately) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("CrashReport.Immediately", immediately);
        editor.commit();
    }

    public String getUnityVersion() {
        return this.preferences.getString("CrashReport.UnityVersion", "");
    }

    public void setUnityVersion(String version) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("CrashReport.UnityVersion", version);
        editor.commit();
    }
}
