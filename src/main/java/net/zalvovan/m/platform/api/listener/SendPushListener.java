/*
 * Callback reporting the Result of sending a push.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SendPushListener {
    public void onSend(Result result);
}
