/*
 * Unity player activity that lays a loading indicator over the game and offers static hooks that
 * reply to the Unity object PluginManager through UnitySendMessage. The static methods reach the
 * running activity through _activity, _handler and _indigatorView, all set in onCreate, so none
 * may be called before it. SignInHangame opens HangameActivity for a result, which
 * onActivityResult relays to Unity as OnSignInHangame. Push registration and the push on/off
 * option each build a new GarrivelGCMClass for the given user.
 */
package tw.com.valvalor.bbma9;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.garrivel.garrivelGCM.GarrivelGCMClass;

import net.zalvovan.m.platform.manager.Manager;
import net.zalvovan.m.unity.NMUnityPlayerActivity;

import org.json.JSONObject;

public class MainActivity extends NMUnityPlayerActivity {
	/**
	 * Request code that lets onActivityResult tell the login screen's reply from others.
	 */
	private static final int HANGAME_ACTIVITY = 4949;
	
	private static Handler _handler = null;
	
	private static IndigatorView _indigatorView = null;
	
	private static Activity _activity = null;
	private static boolean _devZone = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        _activity = this;
        // Created on the UI thread, so Runnables posted to it by ShowIndigator and HideIndigator
        // run there.
        _handler  = new Handler();
        
        _indigatorView = new IndigatorView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        
        addContentView(_indigatorView, params);
        if (getResources().getString(R.string.sdkZone).equals("dev")) {
        	// 개발용인 경우
        	_devZone = true;
        }
    }
	
	@Override
 	protected void onPause() {
 		super.onPause();
 	}

 	@Override
 	protected void onResume() {
 		super.onResume();
 	}
 	
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data)	{
		if (reqCode == HANGAME_ACTIVITY) {
			String hanagameResult = "";
			
			// A cancelled login, or one with no reply intent, is reported to Unity as an empty
			// string.
			if (resCode == RESULT_OK && data != null) {
				hanagameResult = data.getStringExtra("result");
			}
		
			UnityPlayer.UnitySendMessage("PluginManager", "OnSignInHangame", hanagameResult);
		}else
			super.onActivityResult(reqCode, resCode, data);
	}
	
	public void DetectAppFalsification() 
	{
	}
		
 	public static void NmssSaRun(String strJson) 
	{
	}
 	
 	public static void GetZalvovanUserKey() 
 	{
 		// With no server data Unity gets an empty key; otherwise optString yields "" if
 		// extraInformation is absent.
 		JSONObject jsonObject = Manager.getServerData();

 		if(jsonObject == null)
 		{
 			UnityPlayer.UnitySendMessage("PluginManager", "OnGetZalvovanUserKey", "");
 		}
 		else
 		{
 			String szUserKey = jsonObject.optString("extraInformation");
		
 			UnityPlayer.UnitySendMessage("PluginManager", "OnGetZalvovanUserKey", szUserKey);
 		}
 	}
 	
 	public static void GetRingerMode() { 
 		AudioManager audioManager = (AudioManager)_activity.getSystemService(Context.AUDIO_SERVICE);
 		// Stays "NORMAL" for any ringer mode other than the three handled below.
 		String ringerMode = "NORMAL";
 		
 		switch (audioManager.getRingerMode()) {
 		case AudioManager.RINGER_MODE_NORMAL:
 			ringerMode = "NORMAL";
 			break;
 			
 		case AudioManager.RINGER_MODE_SILENT:
 			ringerMode = "SILENT";
 			break;
 			
 		case AudioManager.RINGER_MODE_VIBRATE:
 			ringerMode = "VIBRATE";
 			break;
 		}
 		
 		UnityPlayer.UnitySendMessage("PluginManager", "OnGetRingerMode", ringerMode);
 	}

    public static void SignInHangame(final String redirectUri) {
        // Posted to the UI thread because the call can come from another thread.
        _activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(_activity, HangameActivity.class);

                intent.putExtra("redirectUri", redirectUri);
                // The reply arrives in onActivityResult under HANGAME_ACTIVITY.
                _activity.startActivityForResult(intent, HANGAME_ACTIVITY);
            }
        });
    }

    // 밀리세컨드 단위로 진동을 시킨다...
    public static void Vibrate(long milliseconds) {
        Vibrator vibe = (Vibrator) _activity.getSystemService(VIBRATOR_SERVICE);

        // The duration is handed to the vibrator as milliseconds without checks.
        vibe.vibrate(milliseconds);
    }

    public static void ShowIndigator() {
    	_handler.post(new Runnable() {

			@Override
			public void run() {
				_indigatorView.play();
			}
    	});
    }

	public static void HideIndigator() {
    	_handler.post(new Runnable() {

			@Override
			public void run() {
				// stop() also invalidates the view, and onDraw skips drawing when not playing, so
				// the indicator disappears.
				_indigatorView.stop();;
			}
    	});
	}
	
	public void OnCayenneLogin(String UserID) {   	
		Context context = getApplicationContext();
		GarrivelGCMClass Wgcm = new GarrivelGCMClass(context, UserID, "YOUR_GCM_SENDER_ID", "2");
		Wgcm.GetRegisterIDtoGarrivel();
	}
	
	public void SavePushOption(String UserID, String ActivateOption) {   	
		Context context = getApplicationContext();
		GarrivelGCMClass Wgcm = new GarrivelGCMClass(context, UserID, "YOUR_GCM_SENDER_ID", "2");
		// Only the exact string "True" enables pushes; "true", any other value or null disables
		// them.
		if("True".equals(ActivateOption))
			Wgcm.GarrivelGCM_Enable();
		else
			Wgcm.GarrivelGCM_Disable();
		
	}
	
}
