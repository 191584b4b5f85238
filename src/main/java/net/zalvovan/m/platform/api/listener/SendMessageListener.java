/*
 * Callback reporting the Result of sending a message.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SendMessageListener {
    public void onSend(Result result);
}
