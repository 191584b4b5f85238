package net.zalvovan.crash.impl;

/**
 * Holds the single CrashConfig2, created when this class first loads.
 */
class CrashPreferencesHolder {
    private CrashPreferencesHolder() {
    }

    static final CrashConfig2 INSTANCE = new CrashConfig2();
}
