/*
 * A one-method callback for the Result of removing the account's channel link.
 */
package net.zalvovan.m.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface DisconnectFromChannelListener {
    /**
     * Reports the outcome of disconnecting the account from its channel.
     */
    public void onDisconnected(Result result);
}
