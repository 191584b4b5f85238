/*
 * Completion callback delivering a Result together with an integer device count.
 */
package net.zalvovan.m.platform.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface DeviceCountListener {
    public void onCompleted(Result result, int deviceCount);
}
