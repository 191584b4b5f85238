/*
 * Callback reporting the Result of unregistering through onUnregister.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface UnregisterListener {
    public void onUnregister(Result result);
}
