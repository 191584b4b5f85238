/*
 * A callback interface whose single method receives the initialization Result.
 */
package net.zalvovan.m.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface InitializeListener {
    /**
     * Reports the result of initializing one sign.
     */
    public void onInitialized(Result result);
}
