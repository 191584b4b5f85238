// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity: a plain activity that
// becomes UnityPlayer.currentActivity, not the real engine (no player view, no game).
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		setContentView(new FrameLayout(this));
	}
}
