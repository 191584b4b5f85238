package net.zalvovan.crash.impl;

/**
 * Only used to hold a {@link CrashLogReporter} instance.
 * Lazy initialization is implied by this holder idiom.
 */
class CrashLogReporterHolder {

    private CrashLogReporterHolder() {
    }

    /**
     * Created on first access of this holder.
     */
    static final CrashLogReporter INSTANCE = new CrashLogReporter();
}
