/*
 * Registers the device with Google Cloud Messaging and keeps a backend informed of its
 * registration ID. The constructor saves the user ID in a private preferences file.
 * GetRegisterIDtoGarrivel returns a cached ID if it was stored under the current app version;
 * otherwise it starts a background registration that posts the ID and user ID to the server, and
 * caches the ID only after an HTTP 200 reply. The enable, disable and version-change reports read
 * the cached ID back from preferences and post it with different Type and Refuse fields. Every
 * post carries a "Key" field: the lowercase MD5 hex of the ID joined with a fixed key.
 */
package com.garrivel.garrivelGCM;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class GarrivelGCMClass {
	/**
	 * Overwritten by the constructor and passed to gcm.register on the background thread.
	 */
	private String SENDER_ID = " ";
	private String GAMEINDEX = "";
	public static final String PROPERTY_REG_ID = "GarrivelGCM_registration_id";
	public static final String PROPERTY_USERID = "GarrivelGCM_user_id";
	private static final String PROPERTY_APP_VERSION = "GarrivelGCM_appVersion";
	/**
	 * Shared between the caller's thread and the registration AsyncTask, which assigns it in the
	 * background.
	 */
	private String regid = "";

	private Context context;
	private GoogleCloudMessaging gcm;
	private static final String TAG = "GarrivelGCM";

	private static final String GarrivelGCMURL = "http://start.example/GCMFunction/GCMRegIDAccess.aspx";
	private static final String GarrivelKey = "YOUR_GCM_KEY";

	public GarrivelGCMClass(Context inputContext, String UserID, String Senderid,String GameIndex) {
		context = inputContext;
		SharedPreferences prefs = getGCMPreferences(context);
		// The user ID goes into preferences rather than a field so the background registration can
		// read it later. It is removed only after the backend accepts the registration, so a
		// failed attempt keeps it for the next one.
		prefs.edit().putString(PROPERTY_USERID, UserID).commit();
		SENDER_ID = Senderid;
		GAMEINDEX=GameIndex;
	}

	/**
	 * 向伺服器取得記錄ID的方法
	 * 
	 * @return 若有取得成功會回傳ID，但失敗會回傳空字串局面會起始化失敗
	 */
	public String GetRegisterIDtoGarrivel() {
		// Without Play Services, gcm stays null and the previous regid, initially empty, is
		// returned.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(context);
			// This returns empty both when nothing is cached and when the app version changed; in
			// the second case a Type "2" report has already been scheduled.
			regid = getRegistrationId(context);

			// registertoGCM returns at once and the ID is assigned later on a background thread,
			// so this call typically returns an empty string when no cached ID exists.
			if (regid.isEmpty()) {
				registertoGCM();
			} else {
				Log.i(TAG, "regid is exists");
				
			}
		} else {
			Log.d(TAG, "this device is not supported");
		}
		return regid;
	}

	public void GarrivelGCM_Disable() {
		Log.i(TAG, "DISABLE");
		// The HTTP post cannot run on the main thread, so it goes through an AsyncTask.
		// doInBackground always returns "", so "DISABLE OK" is logged even after a failed post.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					sendRegistrationIdToRefuse();
				} catch (Exception ex) {
					Log.i(TAG, "DISABLE ERROR:" + ex.toString());
				}
				return "";
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, "DISABLE OK");
			}
		}.execute(null, null, null);
	}

	public void GarrivelGCM_Enable() {
		Log.i(TAG, "ENABLE");
		// The same flow as disable, except sendRegistrationIdToEnable posts Refuse "0".
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					sendRegistrationIdToEnable();
				} catch (Exception ex) {
					Log.i(TAG, "ENABLE ERROR:" + ex.toString());
				}
				return "";
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, "ENABLE OK");
			}
		}.execute(null, null, null);
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.d(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		// The Integer.MIN_VALUE default never matches a real versionCode. Example: an ID stored
		// under version 3 with the app now at 4 goes down the change path and is treated as
		// absent.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			// The stored ID is not removed here, so the background Type "2" post still reads the
			// old ID from preferences.
			sendRegistrationIdToChangeRid();
			Log.d(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// The ID and the versionCode are written in one commit, so getRegistrationId always finds
		// them as a pair.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Gets the preferences to use in this app.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// One MODE_PRIVATE file, named by TAG, holds the registration ID, the app version and the
		// pending user ID for every method here.
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	/**
	 * Gets the current app version, to detect later whether it has been
	 * changed.
	 * 
	 * @return app version or 0 if there was an error.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// versionCode changes with each app update; getRegistrationId compares it against the
			// stored value.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, "Could not get package name");
			// Returning 0 means a failed lookup still yields a stable number to compare.
			return 0;
		}
	}

	/**
	 * Checks that the device has the Google Play Services APK available.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);

		// Any result other than SUCCESS counts as unsupported, including results Play Services
		// could resolve; no dialog is shown.
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.d(TAG, "This device is not supported.");

			return false;
		}
		return true;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registertoGCM() {

		// gcm.register blocks on the network, so registration and the backend post both run inside
		// doInBackground.
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// This blocking call either returns the new ID or throws IOException, which
					// skips the backend post and storage.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					// Send the registration ID together with the stored user ID
					// to the server.
					SharedPreferences prefs = getGCMPreferences(context);
					String UserID = prefs.getString(PROPERTY_USERID, "");
					Log.i(TAG, "GET USERID:" + UserID);
					// Persist the regID once the server has it - no need to register again.
					if (sendRegistrationIdToBackend(regid, UserID)) {
						storeRegistrationId(context, regid);
						// The user ID is only needed for this first Type "0" post, so it is
						// cleared once the server has accepted it.
						prefs.edit().remove(PROPERTY_USERID).commit();
					}
				} catch (IOException ex) {
					// Only IOException is handled here; sendRegistrationIdToBackend catches its
					// own failures and reports them as false.
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, "Get regId from GCM, " + msg);
			}
		}.execute(null, null, null);

	}

	/**
	 * Sends the registration ID and user ID to the server over HTTP; true when the server took it.
	 */
	private boolean sendRegistrationIdToBackend(String rid, String userid) {
		// Type "0" is the only post that sends UserID. The toggle posts use Type "1" with Refuse,
		// and the version-change post uses Type "2".
		try {
			final List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("GameIndex",GAMEINDEX));
			postData.add(new BasicNameValuePair("RID", rid));
			postData.add(new BasicNameValuePair("Key", getMD5Str(rid
					+ GarrivelKey)));
			postData.add(new BasicNameValuePair("Type", "0"));
			postData.add(new BasicNameValuePair("UserID", userid));
			final HttpPost post = new HttpPost(GarrivelGCMURL);
			// The fields are sent as a UTF-8 form body.
			post.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
			final HttpClient check = new DefaultHttpClient();
			final HttpResponse httpResponse = check.execute(post);

			// Only status 200 counts as accepted; the response body is never read.
			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				Log.i("SENDRID", "SEND_OK");
				return true;
			} else {
				Log.i("SENDRID", "SEND_Fail");

			}
		} catch (Exception e) {
			Log.e("SENDRID", e.toString());
		}
		// Reached on a non-200 status or any exception, so the caller neither caches the ID nor
		// clears the user ID.
		return false;

	}

	/**
	 * This runs on GarrivelGCM_Disable's background thread and reads the cached ID from
	 * preferences, not the regid field. If nothing is cached, it posts an empty RID.
	 */
	private void sendRegistrationIdToRefuse() {
		try {
			final String rid = getGCMPreferences(context).getString(
					PROPERTY_REG_ID, "");
			final List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("GameIndex",GAMEINDEX));
			postData.add(new BasicNameValuePair("RID", rid));
			postData.add(new BasicNameValuePair("Key", getMD5Str(rid
					+ GarrivelKey)));
			// Type "1" with Refuse "1" marks the ID as opted out; sendRegistrationIdToEnable sends
			// Refuse "0" instead.
			postData.add(new BasicNameValuePair("Type", "1"));
			postData.add(new BasicNameValuePair("Refuse", "1"));
			final HttpPost post = new HttpPost(GarrivelGCMURL);
			post.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
			final HttpClient check = new DefaultHttpClient();
			final HttpResponse httpResponse = check.execute(post);

			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				Log.i("SENDRID", "SEND_OK");
			} else {
				Log.i("SENDRID", "SEND_Fail");

			}
		} catch (Exception e) {
			Log.e("SENDRID", e.toString());
		}

	}

	private void sendRegistrationIdToEnable() {
		try {
			// The ID is read from preferences, so this works even on a new instance whose regid
			// field is empty.
			final String rid = getGCMPreferences(context).getString(
					PROPERTY_REG_ID, "");

			final List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			postData.add(new BasicNameValuePair("GameIndex",GAMEINDEX));
			postData.add(new BasicNameValuePair("RID", rid));
			postData.add(new BasicNameValuePair("Key", getMD5Str(rid
					+ GarrivelKey)));
			postData.add(new BasicNameValuePair("Type", "1"));
			postData.add(new BasicNameValuePair("Refuse", "0"));
			final HttpPost post = new HttpPost(GarrivelGCMURL);
			post.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
			final HttpClient check = new DefaultHttpClient();
			final HttpResponse httpResponse = check.execute(post);

			if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				Log.i("SENDRID", "SEND_OK");
			} else {
				Log.i("SENDRID", "SEND_Fail");

			}
		} catch (Exception e) {
			Log.e("SENDRID", e.toString());
		}

	}

	/**
	 * This is called synchronously from getRegistrationId, so it starts its own AsyncTask instead
	 * of posting on the caller's thread.
	 */
	protected void sendRegistrationIdToChangeRid() {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					// This still holds the ID stored under the previous app version, since
					// getRegistrationId does not clear it.
					final String rid = getGCMPreferences(context).getString(
							PROPERTY_REG_ID, "");
					final List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					postData.add(new BasicNameValuePair("GameIndex",GAMEINDEX));
					postData.add(new BasicNameValuePair("RID", rid));
					postData.add(new BasicNameValuePair("Key", getMD5Str(rid
							+ GarrivelKey)));
					// Type "2" sends no UserID or Refuse field.
					postData.add(new BasicNameValuePair("Type", "2"));
					final HttpPost post = new HttpPost(GarrivelGCMURL);
					post.setEntity(new UrlEncodedFormEntity(postData,
							HTTP.UTF_8));
					final HttpClient check = new DefaultHttpClient();
					final HttpResponse httpResponse = check.execute(post);

					if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
						Log.i("SENDRID", "SEND_OK");
					} else {
						Log.i("SENDRID", "SEND_Fail");

					}
				} catch (Exception e) {
					try {
						Log.e("SENDRID", e.toString());  
					} catch (Exception ex) {
						Log.i(TAG, "CHANGE ERROR:" + ex.toString());
					}
				}
				return "";
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, "CHANGE OK");
			}
		};
		// Execution is asynchronous; the caller goes on to start a new registration without
		// waiting for this report.
		task.execute(null, null, null);
	}

	/**
	 * 取得MD5加密串
	 * 
	 * @param str
	 *            加密字串
	 * @return 加密結果
	 */
	private String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			// reset before update ensures the digest covers only this string.
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// MD5 always yields 16 bytes, which the loop turns into 32 hex characters.
		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {

			// 0xFF & turns the signed byte into 0 to 255, and single-digit values get a leading
			// zero. Example: byte -1 gives "ff", and byte 10 gives "a", padded to "0a".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));

		}
		return md5StrBuff.toString();
	}
}
