package net.zalvovan.crash.impl;

/**
 * Holds the single CrashPreferences, created when this class first loads.
 */
class CrashPreferencesHolder {
    private CrashPreferencesHolder() {
    }

    static final CrashPreferences INSTANCE = new CrashPreferences();
}
