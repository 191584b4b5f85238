/*
 * Callback delivering the Result of adding a buddy from a channel.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface AddBuddyFromChannelListener {
    public void onReceive(Result result);
}
