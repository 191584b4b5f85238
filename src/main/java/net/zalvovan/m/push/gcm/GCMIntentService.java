/*
 * Receives push messages through the GCM base service and turns each one into a scheduled alarm, a
 * status-bar notification, a screen-off popup or a hand-off to an app-defined service. onMessage
 * passes the intent to startGCMIntentService, which drops messages with no alert or with
 * campaignData, decodes title and alert, resolves the sound and reads segment ids from JSON.
 * Messages carrying pushId, reserveType and reservedDate only set or cancel an alarm that
 * rebroadcasts their fields to PushBroadcastReceiver. Other messages pass the quiet-hours check,
 * are logged, forwarded, then shown as a plain or big-picture notification and optionally as a
 * popup through GCMPopupService. onRegistered and onUnregistered store the registration id in the
 * PushImpl singleton and report to its initialize listener.
 */
package net.zalvovan.m.push.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import net.zalvovan.m.Session;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.push.gcm.impl.AlarmWakeLock;
import net.zalvovan.m.push.gcm.impl.GetBitmapListener;
import net.zalvovan.m.push.gcm.impl.ZalvovanLog;
import net.zalvovan.m.push.gcm.impl.Network;
import net.zalvovan.m.push.gcm.impl.PushImpl;
import net.zalvovan.m.push.gcm.impl.SharedPreferencesStorage;
import net.zalvovan.m.push.gcm.impl.Utils;
import net.zalvovan.m.push.listener.InitializeListener;
import net.zalvovan.m.push.listener.UpdatePushListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Notification id used when the message carries a pushId; because the id is fixed, each such
	 * push replaces the previous one in the status bar instead of stacking.
	 */
	public static final int NOTICE_NOTIFICATION_ID = 20140625;
    /**
     * Notification id used when pushId is empty, so those pushes replace each other but not the
     * ones shown under NOTICE_NOTIFICATION_ID.
     */
    public static final int NOTIFICATION_ID = 20140626;
    /**
     * Manifest meta-data key read only for pushes without a pushId: when it names a class, the
     * push is dropped unless the notify flag below is true.
     */
    private static final String KEY_CUSTOM_PUSH_SERVICE = "net.zalvovan.m.custom.push";
    private static final String KEY_CUSTOM_PUSH_IS_NOTIFY = "net.zalvovan.m.custom.push.notify";

    /**
     * Reassigned from the system service each time a notification is posted.
     */
    private NotificationManager mNotificationManager;

	/**
	 * The sender id comes from the PushImpl singleton, so it must be configured before the system
	 * creates this service.
	 */
	public GCMIntentService() {
		super(PushImpl.getInstance().getSendderId());
	}
	
	/**
	 * Shows the popup only while the screen is off (or when no PowerManager is available); with
	 * the screen on the push is only logged and no popup appears. A wake lock is taken before
	 * GCMPopupService starts with isShowPopup true and every push field.
	 */
	private void startGCMPopService(String title, String message, String imageUrl, String url, long pushId, int csId, long hId, long sId) {
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if(null != pm && true == pm.isScreenOn()) {
			if(Session.isLogging()) {
				StringBuffer buff = new StringBuffer();
				buff.append("ScreenOn  : " + pm.isScreenOn() + "\n");
				buff.append("don't show popup");
				Log.i("ZalvovanS.Push", buff.toString());
			}
		} else {
			AlarmWakeLock.wakeLock(getApplicationContext());
			Intent popupIntent = new Intent(getApplicationContext(), GCMPopupService.class);
			popupIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			popupIntent.putExtra("isShowPopup", true);
			popupIntent.putExtra("title", title);
			popupIntent.putExtra("message", message);
			popupIntent.putExtra("imageUrl", imageUrl);
			popupIntent.putExtra("url", url);
			popupIntent.putExtra("pushId", pushId);
			popupIntent.putExtra("csId", csId);
			popupIntent.putExtra("hId", hId);
			popupIntent.putExtra("sId", sId);

			startService(popupIntent);
		}
	}
	
	/**
	 * The popup service receives only the image URL, not the downloaded bitmap; the download here
	 * only decides whether the popup starts, and only a result of 0 counts as success.
	 */
	private void startImagePushService(final String title, final String message, final String imageUrl, final String url, final long pushId, final int csId, final long hId, final long sId) {
		
		// Second attempt: if it also fails, no popup is shown and nothing is logged.
		GetBitmapListener l2 = new GetBitmapListener() {
			@Override
			public void onGetBitmap(int result, Bitmap bitmap) {
				if(result == 0) {
					startGCMPopService(title, message, imageUrl, url, pushId, csId, hId, sId);
				}
			}
		};
		
		// retry the download once before giving up on the popup
		GetBitmapListener l1 = new GetBitmapListener() {
			@Override
			public void onGetBitmap(int result, Bitmap bitmap) {
				
				if(result == 0) {
					startGCMPopService(title, message, imageUrl, url, pushId, csId, hId, sId);
				} else {
					Network.getBitmap(getApplicationContext(), imageUrl, l2);
				}
				
			}
		};
		
		Network.getBitmap(getApplicationContext(), imageUrl, l1);
	}
	
	/**
	 * A non-empty image URL delays the popup until a download succeeds; otherwise the popup starts
	 * at once with the URL passed through as given (null or empty).
	 */
	private void startPushService(final String title, final String message, final String imageUrl, final String url, final long pushId, final int csId, final long hId, final long sId) {
		
		if(!TextUtils.isEmpty(imageUrl)) {
			startImagePushService(title, message, imageUrl, url, pushId, csId, hId, sId);
		} else {
			startGCMPopService(title, message, imageUrl, url, pushId, csId, hId, sId);
		}
	}
	
	/**
	 * URL-decodes as UTF-8, so "Hello%20World+x" becomes "Hello World x". Any failure, including a
	 * null argument, returns the input unchanged, so a null title stays null for the later
	 * fallback.
	 */
	private String decodeString(String strVal) {
		String strRet = new String();
		try {
			strRet = URLDecoder.decode(strVal, "UTF-8");
		} catch (Exception e) {
			strRet = strVal;
		}
		return strRet;
	}
	
	/**
	 * The intent is forwarded only when the app holds <package>.permission.CUSTOM_PUSH_SERVICE and
	 * names a service class in the net.zalvovan.m.push.service meta-data. Any failure, such as
	 * absent meta-data, is caught and only printed.
	 */
	private void startUserPushService(Intent intent) {
		// The required permission is named after the host package, e.g.
		// "com.example.app.permission.CUSTOM_PUSH_SERVICE".
		String defaultPermissionName = getPackageName() + ".permission." +"CUSTOM_PUSH_SERVICE";
		boolean pushPermission = Utils.checkPermission(getApplicationContext(), defaultPermissionName);
		if (true == pushPermission) {
			if(Session.isLogging()) {
				Log.i("ZalvovanS.Push", getPackageName()+".permission.CUSTOM_PUSH_SERVICE is granted");
			}
			
			try {
				
				ApplicationInfo app = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
				// metaData is null when the manifest declares none; the getString call then throws
				// and the catch below ends the forward.
				Bundle bundle = app.metaData;
				String dataString = bundle.getString("net.zalvovan.m.push.service");
				if (TextUtils.isEmpty(dataString)) {
					StringBuffer buff = new StringBuffer();
					buff.append("You are not setting meta-data\n");
					buff.append("please check your AndroidManifest.xml\n");
					buff.append("<meta-data\n");
					buff.append("android:name=\"net.zalvovan.m.push.service\"\n");
					buff.append("android:value=\"Your class name\" />\n");
					Log.e("ZalvovanS.Push", buff.toString());
				} else {
					// The original push intent, with all its extras, is redirected to the named
					// class in the host package.
					ComponentName compName = new ComponentName(getApplicationContext().getPackageName(), dataString);
					startService(intent.setComponent(compName));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns false inside the quiet hours set on PushImpl, both ends inclusive: start 9 and end
	 * 17 suppress pushes from 9:00 through 17:59 and allow them again at 18.
	 */
	private boolean isShowPush() {
		PushImpl push = PushImpl.getInstance();
		int ignoreStartHour = push.getIgnoreStartHour();
    	int ignoreEndHour = push.getIgnoreEndHour();
    		
		if(0 != ignoreStartHour && 0 != ignoreEndHour) {
    		Calendar calendar = Calendar.getInstance(Locale.getDefault());
    		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
    		
    		// A window that wraps midnight is an OR of two half-ranges: start 22 and end 7
    		// suppress hours 22-23 and 0-7; a window within one day is an AND. A zero in either
    		// hour disables the window entirely, so a window starting or ending at midnight cannot
    		// be expressed.
    		if(ignoreStartHour > ignoreEndHour ? (ignoreStartHour <= currentHour || ignoreEndHour >= currentHour) : (ignoreStartHour <= currentHour && ignoreEndHour >= currentHour)) {
    			if(Session.isLogging()) {
    				StringBuffer buff = new StringBuffer();
    				buff.append("Set ignore time\n");
    				buff.append("ignoreStartHour : " + ignoreStartHour + "\n");
    				buff.append("ignoreEndHour : " + ignoreEndHour + "\n");
    				buff.append("currentHour : " + currentHour + "\n");
    				buff.append("don't show popup");
    				Log.i("ZalvovanS.Push", buff.toString());
    			}
    			return false;
    		}
    	}
		
		return true;
	}
	
	/**
	 * True when the extras hold no pushId or an empty one; the intent must carry extras, otherwise
	 * getExtras() returns null and this throws.
	 */
	public boolean isInGamePush(Intent intent)
	{
		String id = intent.getExtras().getString("pushId");
		return TextUtils.isEmpty(id);
	}
	
	/**
	 * Main handler for one received message; every early return or skip here means the push
	 * produces no notification, popup or alarm.
	 */
	private void startGCMIntentService(Intent intent) {
		
		// The extras are dereferenced without a null check by both the logging loop and the reads
		// below.
		final Bundle extras = intent.getExtras();
		if (Session.isLogging()) {
			StringBuffer bundleItem = new StringBuffer();
			bundleItem.append("Push data : ").append(extras.toString());
			Set<String> keys = extras.keySet();
			Iterator<String> iterator = keys.iterator();
			
			while(iterator.hasNext()) {
				String key = iterator.next();
				bundleItem.append("\n");
				bundleItem.append(key);
				bundleItem.append(" : ").append(extras.get(key));
			}
			Log.i("ZalvovanS.Push", bundleItem.toString());
		}

		String alert = extras.getString("alert");
		// An absent or empty alert ends handling with only a warning.
		if (TextUtils.isEmpty(alert)) {
			Log.w("GCMBaseIntentService", "alert null or empty");
		} else {
			String campaignData = extras.getString("campaignData");
			// The mere presence of campaignData, even empty, stops the service without showing
			// anything.
			if ( null != campaignData ){
				Log.w("GCMBaseIntentService", "Can not showing notification. cause of columbus push");
				stopSelf();
			} else {
			
				String pushId = extras.getString("pushId");
				String reserveType = extras.getString("reserveType");
				String reservedDate = extras.getString("reservedDate");
				String title = extras.getString("title");
				String url = extras.getString("url");
				// Segment ids stay -1 when segmentInfo is absent, malformed or lacks a key;
				// {"csId":3,"hId":10} yields csId 3, hId 10, sId -1.
				int csId = -1;
				long hId = -1;
				long sId = -1;
				
				String segmentInfo = extras.getString("segmentInfo");
				if( !TextUtils.isEmpty(segmentInfo) ) {
					try {
						JSONObject jObject = new JSONObject(segmentInfo);
						csId = jObject.optInt("csId", -1);
						hId = jObject.optLong("hId", -1);
						sId = jObject.optLong("sId", -1);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				
				// Decoding happens after segmentInfo is read, so only title and alert are
				// URL-decoded; url and sound are used as received.
				title = decodeString(title);
				alert = decodeString(alert);
				
				String sound = extras.getString("sound");	
				String pushImageFilePath = extras.getString("pushImageFilePath");
				
				String popupType = extras.getString("popupType");
				String pushPopupImageFilePath = extras.getString("pushPopupImageFilePath");
				
				String checkSound = sound;
				if ( !TextUtils.isEmpty(sound) ) {
					
					String soundUri = "android.resource://" + getApplicationContext().getPackageName() + "/" + "raw"+"/";
					String[] soundArray = sound.split("\\.");
					checkSound = soundUri+soundArray[0];
					
					if ( Utils.getResourceId(getApplicationContext(), "raw", soundArray[0]) == 0 ) {
						if(Session.isLogging()) {
							Log.i("ZalvovanS.Push", "Sound file not setting. set default.");	
						}
						checkSound = "default";
					}
				}
				
				if (TextUtils.isEmpty(title)) {
					title = Utils.getApplicationName(getApplicationContext());
				}

				if (alert == null) {
					alert = "";
				}

				// Reserved pushes need all three fields; they only manage an alarm and skip quiet
				// hours, logging and display entirely.
				if (pushId != null && reserveType != null && reservedDate != null) {
					long timeMillis;
					Intent i;
					int id;
					PendingIntent pi;

					// The converted reservedDate is used as the wall-clock trigger time for the
					// RTC_WAKEUP alarm below.
					timeMillis = Utils.getTime(reservedDate);

					// The rebroadcast carries the decoded title and alert but the raw sound, and
					// does not copy reserveType or reservedDate.
					i = new Intent(getApplicationContext(), PushBroadcastReceiver.class);
					i.setAction("com.google.android.c2dm.intent.RECEIVE");
					i.putExtra("reservedPush", true);

					// pushId must parse as an int or this throws. It is the PendingIntent request
					// code, so each pushId owns one alarm slot: a second "C" with the same pushId
					// updates the extras and moves the alarm, and "D" matches the same slot to
					// cancel it.
					id = Integer.valueOf(pushId).intValue();

					i.putExtra("pushId", pushId);
					i.putExtra("segmentInfo", segmentInfo);
					i.putExtra("title", title);
					i.putExtra("alert", alert);
					i.putExtra("sound", sound);
					i.putExtra("pushImageFilePath", pushImageFilePath);
					i.putExtra("popupType", popupType);
					i.putExtra("pushPopupImageFilePath", pushPopupImageFilePath);
					
					i.putExtra("url", url);

					pi = PendingIntent.getBroadcast(getApplicationContext(), id, i, PendingIntent.FLAG_UPDATE_CURRENT);

					if (reserveType.equals("C")) { // create or update

						AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						am.set(AlarmManager.RTC_WAKEUP, timeMillis, pi);
					} else if (reserveType.equals("D")) { // delete
						AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						am.cancel(pi);
					} else {
						if (Session.isLogging()) {
							Log.i("ZalvovanS.Push", "reserveType is wrong");
						}
					}
				} else {
					// Quiet hours apply only to immediate pushes, never to scheduling.
					if( !isShowPush() ) {
						return;
					}
					// Stays 0 when no pushId is present; a non-numeric pushId makes the parse
					// throw.
					long pushIdTimeSec = 0;

					int notificationID = NOTICE_NOTIFICATION_ID;
					boolean isNotify = false;
					if ( !TextUtils.isEmpty(pushId) ) {
						pushIdTimeSec = Long.valueOf(pushId);
					} else {
						String pushServiceClass = Utils.getMetaDataString(this, KEY_CUSTOM_PUSH_SERVICE);
						isNotify = Utils.getMetaDataBoolean(this, KEY_CUSTOM_PUSH_IS_NOTIFY);
						// With a custom service class named and the notify flag false, the push
						// returns here before logging, forwarding, notification and popup.
						if(null != pushServiceClass && 0 < pushServiceClass.length() )
						{
							if(!isNotify)
								return;
						}
						
						notificationID = NOTIFICATION_ID;
					}
					
					// Receipt is logged with the stored user key and segment ids before anything
					// is shown.
					String userKey = new SharedPreferencesStorage(getApplicationContext()).loadUserKey();
					ZalvovanLog.receivePush(getApplicationContext(), Session.getGameCode(), userKey, pushIdTimeSec, csId, hId, sId);
					
					// Forwarding to the app's own service happens even when notifications are
					// disabled.
					startUserPushService(intent);
					
					PushImpl pushImpl = PushImpl.getInstance();
					boolean isUseNotification = pushImpl.getIsUseNotification();
					if(Session.isLogging()) {
						Log.d("ZalvovanS.Push", "isUseNotification : " + isUseNotification);	
					}
					if( isUseNotification ) {
						// The notification uses pushImageFilePath as its picture and the resolved
						// sound; the full extras ride along in the tap intent.
						sendNotification(extras, title, alert, pushImageFilePath, checkSound, url, notificationID);	
					}
					
					
					// A popup needs a popupType other than "none" and uses the separate
					// pushPopupImageFilePath; sound plays no part in it.
					if ( !TextUtils.isEmpty(popupType) && !popupType.equals("none") ) {
					
						boolean isUsePopup = pushImpl.getIsUsePopup();
						if(Session.isLogging()) {
							Log.d("ZalvovanS.Push", "isUsePopup : " + isUsePopup);	
						}
						
						if( isUsePopup ) {
							startPushService(title, alert, pushPopupImageFilePath, url, pushIdTimeSec, csId, hId, sId);
						}
					}
				}
			}
		}
	}

	/**
	 * The app_icon lookup is overwritten by the application's manifest icon whenever the package
	 * lookup succeeds; ic_launcher is used only when it fails.
	 */
	private int getIcon() {
		int iconID = Utils.getResourceId(getApplicationContext(), "drawable", "app_icon");
		PackageManager pm = getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			iconID = ai.icon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			iconID = Utils.getResourceId(getApplicationContext(), "drawable", "ic_launcher");
		}
		return iconID;
	}
	
	/**
	 * Returns 0 when no drawable of that name exists, which the notification builders treat as the
	 * cue to use the application icon.
	 */
	private int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	private int getIconResourceID(Context context) {
		return context.getApplicationContext().getApplicationInfo().icon;
	}
	
	/**
	 * Posts a big-picture notification; tapping it starts GCMPopupService with isShowPopup false
	 * and the notification id, so the service can act on the tap without opening a new popup.
	 */
	private void notifiyImageNotification(final Bundle extras, String title, String message, Bitmap bitmap, String sound, int notificationID){
		
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Intent intent = new Intent(getApplicationContext(), GCMPopupService.class);
		intent.putExtras(extras);
		intent.putExtra("notificationID", notificationID);
		intent.putExtra("isShowPopup", false);
		
		// All tap intents share request code 0 for this service, so FLAG_CANCEL_CURRENT replaces
		// the previous PendingIntent and the new one carries this push's extras.
		PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		int smallIcon = getDrawableId(getApplicationContext(), "push_icon");
		if (smallIcon == 0) {
			smallIcon = getIconResourceID(getApplicationContext());
		}

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(smallIcon).setContentTitle(Html.fromHtml(title)).setContentText(Html.fromHtml(message)).setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setContentIntent(contentIntent).setDefaults(
				Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(Html.fromHtml(message)).setBigContentTitle(Html.fromHtml(title)));
				
		// Empty or "default" adds the system sound to lights and vibrate; "noSound" keeps lights
		// and vibrate only; any other value is played as a URI such as the android.resource path
		// built earlier.
		if (TextUtils.isEmpty(sound)) {
			mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		} else if (sound.equals("default")){
			mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		} else if (!sound.equals("noSound")) {
			mBuilder.setSound(Uri.parse(sound));
		}
		
		mNotificationManager.notify(notificationID, mBuilder.build());
	}
	
	/**
	 * Same two-attempt download as the popup path, but the bitmap itself becomes the big picture;
	 * if both attempts fail, no notification is posted.
	 */
	private void sendImageNotification(final Bundle extras, final String title, final String message, final String imageUrl, final String sound, final int notificationID){
		
		GetBitmapListener l2 = new GetBitmapListener() {
			@Override
			public void onGetBitmap(int result, Bitmap bitmap) {
				
				if(result == 0){
					notifiyImageNotification(extras, title, message, bitmap, sound, notificationID);
				}
			}
		};
		
		// retry the download once before giving up on the notification
		GetBitmapListener l1 = new GetBitmapListener() {
			@Override
			public void onGetBitmap(int result, Bitmap bitmap) {
				
				if(result == 0){
					notifiyImageNotification(extras, title, message, bitmap, sound, notificationID);
				}else{
					Network.getBitmap(getApplicationContext(), imageUrl, l2);
				}
				
			}
		};
		
		Network.getBitmap(getApplicationContext(), imageUrl, l1);

	}
	
	/**
	 * Without an image URL the plain notification is posted immediately; with one, posting waits
	 * for the download and may not happen at all.
	 */
	private void sendNotification(Bundle extras, String title, String message, String imageUrl, String sound, String url, int notificationID) {

		if (TextUtils.isEmpty(imageUrl)) {

			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			Intent intent = new Intent(getApplicationContext(), GCMPopupService.class);
			intent.putExtras(extras);
			intent.putExtra("isShowPopup", false);
			intent.putExtra("notificationID", notificationID);

			PendingIntent contentIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			int smallIcon = getDrawableId(getApplicationContext(), "push_icon");
			if (smallIcon == 0) {
				smallIcon = getIconResourceID(getApplicationContext());
			}
			
			final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(smallIcon)
					.setContentTitle(Html.fromHtml(title)).setContentText(Html.fromHtml(message))
					.setContentIntent(contentIntent).setPriority(Notification.PRIORITY_MAX)
					.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
					.setAutoCancel(true);

			
			if (TextUtils.isEmpty(sound)) {
				mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			} else if (sound.equals("default")){
				mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			} else if (!sound.equals("noSound")) {
				mBuilder.setSound(Uri.parse(sound));
			}
			
			mNotificationManager.notify(notificationID, mBuilder.build());
			
		} else {
			sendImageNotification(extras, title, message, imageUrl, sound, notificationID);
		}
	}
	
	/**
	 * Called by the GCM base service for each downstream message.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		if(Session.isLogging()) {
			Log.i("ZalvovanS.Push", "Push received");
		}
		
		startGCMIntentService(intent);
	}

	@Override
	protected void onError(Context context, String errorId) {
		if(Session.isLogging()) {
			Log.i("ZalvovanS.Push", "onError. errorId : "+errorId);
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		if(Session.isLogging()) {
			Log.i("ZalvovanS.Push", "onRegistered. registrationId : "+registrationId);
		}
		
		PushImpl pushInstance = PushImpl.getInstance();
		pushInstance.setRegistrationId(registrationId);
		InitializeListener listener = pushInstance.getInitializeListener();
		if(listener != null){
			Result result = new Result("NETMARBLES_SDK", 0, "Success");
			listener.onInitialized(result);
			pushInstance.setDefaultInitializeListener();
		}
		
		SharedPreferencesStorage pref = new SharedPreferencesStorage(context);
		boolean isPushOff = false;
		int pushAllowFlag = pref.loadPushAllowFlag();
		if( 1 == pushAllowFlag ) {
			isPushOff = false;
		} else {
			isPushOff = true;
		}
		String savedUserKey = pushInstance.getSavedUserKey(context);
		pushInstance.updatePushInfo(context, null, savedUserKey, isPushOff, new UpdatePushListener() {
			@Override
			public void onUpdated(Result result) {
				if(Session.isLogging()) {
					Log.i("ZalvovanS.Push", "push update : "+result.getMessage());
				}
			}
		});
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if(Session.isLogging()) {
			Log.i("ZalvovanS.Push", "onUnregistered. registrationId : "+registrationId);
		}
		
		PushImpl pushInstance = PushImpl.getInstance();
		pushInstance.setRegistrationId(registrationId);
		
		InitializeListener listener = pushInstance.getInitializeListener();
		if(listener != null){
			Result result = new Result("NETMARBLES_SDK", 65538, "RegistrationId unregistered");
			listener.onInitialized(result);
			pushInstance.setDefaultInitializeListener();
		}
	}

}
