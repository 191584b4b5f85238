/*
 * Callback reporting, through onCompleted, the Result of setting a user.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SetUserListener {
    public void onCompleted(Result result);
}
