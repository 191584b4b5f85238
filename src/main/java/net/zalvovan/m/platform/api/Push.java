/*
 * Deprecated callbacks that each receive an Android Context together with a registration id, an
 * Intent message or an error id.
 */
package net.zalvovan.m.platform.api;

import android.content.Context;
import android.content.Intent;

@Deprecated
public interface Push {
    public void onRegistered(Context context, String registrationId);

    public void onMessage(Context context, Intent intent);

    public void onError(Context context, String errorId);

    public void onUnregistered(Context context, String registrationId);
}
