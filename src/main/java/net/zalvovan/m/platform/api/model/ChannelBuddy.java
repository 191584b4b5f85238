/*
 * A ChannelUser subtype with the same JSON mapping; its toString labels the cn field as userKey.
 */
package net.zalvovan.m.platform.api.model;

public class ChannelBuddy extends ChannelUser {

    @Override
    public String toString() {
        return "ChannelBuddy{" +
                "userKey=" + cn +
                ", channelUserKey=" + channelUserKey +
                ", profile=" + profile +
                '}';
    }

}
