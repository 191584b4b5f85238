package net.zalvovan.crash.impl;

/**
 * Only used to hold a {@link CrashConfig} instance.
 * Lazy initialization is implied by this holder idiom.
 */
class CrashConfigHolder {

    private CrashConfigHolder() {
    }

    /**
     * Created on first access of this holder.
     */
    static final CrashConfig INSTANCE = new CrashConfig();
}
