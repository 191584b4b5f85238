// Stand-in for the Unity export template's UnityPlayerNativeActivity (the engine's code in the app
// package): a plain Activity, not NativeActivity, that becomes UnityPlayer.currentActivity.
package tw.com.valvalor.bbma9;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		// An empty layout; Unity's template shows its UnityPlayer view here.
		setContentView(new FrameLayout(this));
	}
}
