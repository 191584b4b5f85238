/*
 * Callback reporting the Result of modifying a password.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface ModifyPasswordListener {
    public void onModified(Result result);
}
