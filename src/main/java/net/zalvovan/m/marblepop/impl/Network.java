/*
 * Fetches remote images through a file cache in the app's files directory, and sends GET requests
 * for MarblePop info and attribution events. getBitmap looks for a cached file named after the
 * last URL path segment and, on a hit, answers the listener at once on the calling thread. On a
 * miss, requestBitmap downloads, decodes and caches the image on a new thread and answers from
 * that thread. The other request methods build a query string from Session, MarblePopImpl or
 * AttributionData values and pass it to HttpConnector with the caller's callback.
 */
package net.zalvovan.m.marblepop.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.marblepop.MarblePop;

import org.apache.http.HttpResponse;

class Network {

	private static final String AttributionTag = "Attribution";

	/**
	 * Writes the bitmap as a full-quality JPEG whatever the URL's extension was; any failure is
	 * only printed, so callers never learn whether the cache write happened.
	 */
	private static void saveBitmapToFile(Context context, String fileName, Bitmap bitmap) {
		File file = null;
		try {
			file = new File(context.getFilesDir(), fileName);
			OutputStream os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on its own thread, so the listener is called off the caller's thread: code 0 with the
	 * bitmap, or -1 with null when the request or the decode throws.
	 */
	private static void requestBitmap(final Context context, final String url, final GetBitmapListener getBitmapListener) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpConnector httpConnector = new HttpConnector(url, "GET");
					HashMap<String, String> params = new HashMap<String, String>();
					HttpResponse response = httpConnector.execute(params);
					// decodeStream returns null for undecodable data; that is reported to the
					// listener as a failure and nothing is cached.
					Bitmap bitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
					if (bitmap == null) throw new IOException("Image could not be decoded");
					// The cache name must match the one getBitmap looks up: a URL ending in
					// /img/banner.png gives banner.png, and a URL with no slash is used whole
					// because lastIndexOf returns -1.
					int index = url.lastIndexOf('/');
					String filename = url.substring(index + 1);
					saveBitmapToFile(context, filename, bitmap);

					getBitmapListener.onGetBitmap(0, bitmap);
				}
				catch (Exception e) {
					e.printStackTrace();
					getBitmapListener.onGetBitmap(-1, null);
				}
			}
		});

		thread.start();
	}

	/**
	 * A cache hit needs both an existing file and a successful decode; a file that fails to decode
	 * falls through to a fresh download, which overwrites it.
	 */
	public static void getBitmap(Context context, String url, final GetBitmapListener getBitmapListener) {
		int index = url.lastIndexOf('/');
		String filename = url.substring(index + 1);
		File file = new File(context.getFilesDir(), filename);
		Bitmap bitmap = null;
		if (file != null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + filename);
		}
		if (bitmap != null) {
			getBitmapListener.onGetBitmap(0, bitmap);
		}
		else {
			requestBitmap(context, url, getBitmapListener);
		}
	}

	/**
	 * Query values are appended exactly as given; the request also carries a marblepop_version
	 * header and is logged only when Session logging is on.
	 */
	public static void requestMarblePopInfo(Context context, String url, HttpConnector.HttpCallback httpCallback) {
		StringBuffer uri = new StringBuffer();

		uri.append(url);
		uri.append("?gameCode=");
		uri.append(Session.getGameCode());
		uri.append("&version=");
		uri.append(Utils.getAppVersion(context));
		uri.append("&market=");
		uri.append(Session.getMarket());
		uri.append("&userId=");
		uri.append(MarblePopImpl.getInstance().getUserKey());
		uri.append("&platform=");
		uri.append(Session.getSignType());

		HttpConnector httpConnector = new HttpConnector(uri.toString(), "GET");
		httpConnector.setconnectionTimeout(5000);
		httpConnector.addHeader("marblepop_version", MarblePop.getVersion());
		HashMap<String, String> params = new HashMap<String, String>();

		if (Session.isLogging()) {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("Request MarblePop Info\n");

			stringBuffer.append("URI : ");
			stringBuffer.append(uri.toString());
			stringBuffer.append("\n");

			stringBuffer.append("Method : ");
			stringBuffer.append("GET");
			stringBuffer.append("\n");

			Log.i("Zalvovan.Popup", "url " + stringBuffer.toString());
		}

		httpConnector.execute(context, params, httpCallback);
	}

	/**
	 * Appends APP_CLICK to the base URL; adKey is an int, so it is written in decimal.
	 */
	static public void appClick(Context context, String url, AttributionData data, HttpConnector.HttpCallback listener) {
		StringBuffer urlStringBuffer = new StringBuffer();
		urlStringBuffer.append(url);
		urlStringBuffer.append(APP_CLICK);
		urlStringBuffer.append("?targetGameCode=");
		urlStringBuffer.append(data.gameCode);
		urlStringBuffer.append("&adKey=");
		urlStringBuffer.append(data.adKey);
		urlStringBuffer.append("&deviceKey=");
		urlStringBuffer.append(data.deviceKey);
		urlStringBuffer.append("&platformAdId=");
		urlStringBuffer.append(data.platformAdId);
		urlStringBuffer.append("&channelUserId=");
		urlStringBuffer.append(data.channelUserId);

		HttpConnector httpConnector = new HttpConnector(urlStringBuffer.toString(), "GET");
		HashMap<String, String> params = new HashMap<String, String>();
		httpConnector.execute(context, params, listener);
		Log.v(AttributionTag, "appClick");
	}

	/**
	 * Unlike appClick, sends only the game code, the device key and channelUserId, under the
	 * userId parameter; adKey and platformAdId are not sent.
	 */
	static public void launch(Context context, String url, AttributionData data, HttpConnector.HttpCallback listener) {
		StringBuffer urlStringBuffer = new StringBuffer();
		urlStringBuffer.append(url);
		urlStringBuffer.append(LAUNCH);
		urlStringBuffer.append("?targetGameCode=");
		urlStringBuffer.append(data.gameCode);
		urlStringBuffer.append("&deviceKey=");
		urlStringBuffer.append(data.deviceKey);
		urlStringBuffer.append("&userId=");
		urlStringBuffer.append(data.channelUserId);

		HttpConnector httpConnector = new HttpConnector(urlStringBuffer.toString(), "GET");
		HashMap<String, String> params = new HashMap<String, String>();
		httpConnector.execute(context, params, listener);
		Log.d(AttributionTag, "launch");
	}

	/**
	 * Holds the attribution request fields; they are not checked, so a null String field appears
	 * as the text null in the query.
	 */
	static public class AttributionData {
		public String gameCode;
		public int adKey;
		public String deviceKey;
		public String platformAdId;
		public String channelUserId;
	}

	private static String APP_CLICK = "/ver1/app/click";
	private static String LAUNCH = "/ver1/launch";
}
