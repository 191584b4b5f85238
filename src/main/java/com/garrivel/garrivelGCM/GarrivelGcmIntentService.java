/*
 * Handles GCM intents passed on by the wakeful broadcast receiver. Only ordinary messages with
 * non-empty extras become a notification, titled from the "title" extra with text from the
 * "message" extra. The notification's target activity and icon come from meta-data on this
 * service's manifest entry. The receiver's wake lock is released after every intent, whether or
 * not a notification was shown.
 */
package com.garrivel.garrivelGCM;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GarrivelGcmIntentService extends IntentService   {
	public static final String TAG = "GarrivelGCMService";
	/**
	 * A fixed ID means each new message replaces the previous notification instead of adding
	 * another.
	 */
	public static int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;

	public GarrivelGcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("IntentService","Get GCM Message");
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Send-error, deleted and unknown message types fall through without a notification, but
		// the wake lock is still released below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Log.i("IntentService","Get GCM Message");
				sendNotification(extras);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GarrivelGcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(Bundle msgs) {
		try{
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
	
			Intent ni =new Intent();
			
			// The target activity is read from this service's meta-data.
			ComponentName cn=new ComponentName(this, GarrivelGcmIntentService.class);
			// GET_META_DATA is required here, or info.metaData would not be filled in. A missing
			// service entry or meta-data key throws, which the catch below handles.
			ServiceInfo info = getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
			ComponentName comp =
			    new ComponentName(info.metaData.getString("com.garrivel.GamePackageName"), 
			    		info.metaData.getString("com.garrivel.GameActivityClass"));
			
			ni.setComponent(comp);
			// The intent explicitly targets the component named in meta-data, using request code 0
			// and no flags.
			PendingIntent intent = PendingIntent.getActivity(this, 0, ni, 0);
			Notification noti = new NotificationCompat.Builder(this)
			.setSmallIcon(info.metaData.getInt("com.garrivel.GameIcon")) 
			.setContentTitle(msgs.getString("title"))
			.setContentText(msgs.getString("message"))
			.setContentIntent(intent)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_ALL).build();
			// Reusing NOTIFICATION_ID replaces any notification from an earlier message.
			mNotificationManager.notify(NOTIFICATION_ID, noti);
		}catch(Exception e){
			// Any failure while building the notification is logged and the message is dropped;
			// onHandleIntent continues and releases the wake lock.
			Log.e("GCMService",e.toString());
		}
	}

}
