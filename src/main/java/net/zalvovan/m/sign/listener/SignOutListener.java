/*
 * A single-method callback that receives the Result of signing out.
 */
package net.zalvovan.m.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface SignOutListener {
    /**
     * Reports the outcome of signing out.
     */
    public void onSignOut(Result result);
}
