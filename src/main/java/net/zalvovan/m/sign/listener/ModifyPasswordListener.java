/*
 * A single-method callback that receives the Result of a password change.
 */
package net.zalvovan.m.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface ModifyPasswordListener {
    /**
     * Reports the outcome of the modify-password page.
     */
    public void onModified(Result result);
}
