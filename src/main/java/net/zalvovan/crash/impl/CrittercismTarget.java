package net.zalvovan.crash.impl;

/**
 * Selects which method table CrittercismBridge.invokeMethod indexes into.
 */
enum CrittercismTarget {

    /**
     * Crittercism Class
     */
    CRITTERCISM,

    /**
     * CrittercismConfig Class
     */
    CRITTERCISM_CONFIG,

    /**
     * Crittercism Unity bridge
     */
    CRITTERCISM_UNITY
}
