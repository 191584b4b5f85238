/*
 * Callback reporting the Result of initialization through onInitialized.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface InitializeListener {
    public void onInitialized(Result result);
}
