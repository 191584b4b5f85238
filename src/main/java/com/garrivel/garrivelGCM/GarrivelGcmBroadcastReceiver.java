/*
 * Forwards each incoming broadcast to GarrivelGcmIntentService in this package by retargeting the
 * received intent, so the service gets the original extras; startWakefulService holds a wake lock
 * until the service releases it.
 */
package com.garrivel.garrivelGCM;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands a received GCM message to GarrivelGcmIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GarrivelGcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(),
				GarrivelGcmIntentService.class.getName());
		startWakefulService(context, (intent.setComponent(comp)));
		// Marks the broadcast as handled once the service start has been requested.
		setResultCode(Activity.RESULT_OK);
	}
}
