/*
 * Passes each lifecycle call, activity result and back press to one SignController created in
 * onCreate. The activity keeps no other state of its own.
 */
package net.zalvovan.m.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import net.zalvovan.m.sign.controller.SignController;

/**
 * Hosts the sign web pages: the lifecycle, the back press and activity results all go to the
 * SignController that SignFactory creates, which sets the result and finishes this activity.
 */
public class SignActivity extends Activity {

	private SignController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The controller uses CookieSyncManager.getInstance(), which needs an instance first.
		CookieSyncManager.createInstance(this);

		// The controller exists only from onCreate on, so every later callback relies on onCreate
		// having run.
		controller = SignFactory.createSignController(null);
		controller.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code is passed on after super, and the controller decides which ones it
		// handles.
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		controller.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		controller.onPause();
	}

	@Override
	protected void onDestroy() {
		// The controller is torn down before super.onDestroy, while the activity is still whole.
		controller.onDestroy();
		super.onDestroy();
	}

	// Not passed to super: the controller decides whether to finish.
	@Override
	public void onBackPressed() {
		controller.onBackPressed();
	}
}
