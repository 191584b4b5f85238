package net.zalvovan.crash.impl;

/**
 * Only used to hold a {@link CrashReportNDKSupport} instance.
 * Lazy initialization is implied by this holder idiom.
 */
class NdkSupportHolder {

    private NdkSupportHolder() {
    }

    /**
     * Created on first access of this holder.
     */
    static final CrashReportNDKSupport INSTANCE = new CrashReportNDKSupport();
}
