/*
 * A callback carrying a Result and ChannelData together; callers check the Result before using the
 * data.
 */
package net.zalvovan.m.sign.listener;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.sign.model.ChannelData;

public interface ChannelDataListener {
    /**
     * Hands over the channel data of a channel sign-in; channelData may be null on failure.
     */
    public void onComplete(Result result, ChannelData channelData);
}
