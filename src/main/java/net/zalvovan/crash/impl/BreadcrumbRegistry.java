/*
 * Keeps one NetworkBreadcrumb per thread id in a single shared registry. A stream wrapper on a
 * thread can then find its breadcrumb, and a report can remove it afterwards.
 */
package net.zalvovan.crash.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class BreadcrumbRegistry {

    /**
     * Keys are boxed Long thread ids, and get and unregister box with Long.valueOf so they match
     * what register stores.
     */
    private Map breadcrumbsByThread = new ConcurrentHashMap();


    private volatile static BreadcrumbRegistry instance;

    public static BreadcrumbRegistry getInstance() {
        if (null == instance) {
            synchronized (BreadcrumbRegistry.class) {
                if (null == instance) {
                    instance = new BreadcrumbRegistry();
                }
            }
        }
        return instance;
    }

    public void register(long threadId, NetworkBreadcrumb breadcrumb) {
        breadcrumbsByThread.put(threadId, breadcrumb);
    }

    public void unregister(long threadId) {
        breadcrumbsByThread.remove(Long.valueOf(threadId));
    }

    public NetworkBreadcrumb get(long threadId) {
        return (NetworkBreadcrumb)breadcrumbsByThread.get(Long.valueOf(threadId));
    }

}
