/*
 * Callback receiving a Result and whether push notifications are enabled.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface GetPushNotificationListener {
    public void onGetPushNotification(Result result, boolean enable);
}
