/*
 * Callback reporting the Result of disconnecting from a channel.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface DisconnectFromChannelListener {
    public void onDisconnected(Result result);
}
