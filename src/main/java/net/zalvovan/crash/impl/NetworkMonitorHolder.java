/*
 * Lazily builds the single NetworkMonitor when getInstance first touches this class.
 */
package net.zalvovan.crash.impl;

class NetworkMonitorHolder {

    static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private NetworkMonitorHolder() {}
}
