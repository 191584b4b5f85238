/*
 * Completion callback that reports only a Result, with no other payload.
 */
package net.zalvovan.m.platform.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface SetDisconnectDeviceListener {
    public void onCompleted(Result result);
}
