/*
 * Forwards each new push registration ID to the Unity object PluginManager through
 * OnRegisteredPushService, after logging it and before the base service handles it. Received
 * messages are passed straight to the base service.
 */
package tw.com.valvalor.bbma9;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;

import net.zalvovan.m.push.gcm.GCMIntentService;

public class GCMCustomIntentService extends GCMIntentService {
	/**
	 * Returns the UTF-8 URL-decoded text, or the input unchanged if decoding throws, for example
	 * on a malformed escape such as "%zz".
	 */
	private String decodeString(String encodedString) {
		String string = new String();
		try {
			string = URLDecoder.decode(encodedString, "UTF-8");
		}
		catch (Exception e) {
			string = encodedString;
		}
		return string;
	}

	/**
	 * 푸시 메시지 수신시 호출
	 * 
	 * @param context
	 * @param intent
	 * 
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("registrationId", registrationId);
		
		UnityPlayer.UnitySendMessage("PluginManager", "OnRegisteredPushService", registrationId);
		
		super.onRegistered(context, registrationId);
	}
}
