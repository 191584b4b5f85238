/*
 * Lifecycle hooks a host Activity forwards to a sign implementation: creation, results, pause,
 * resume, destruction and back presses.
 */
package net.zalvovan.m.sign.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface SignController {

	void onCreate(Activity activity, Bundle savedInstanceState);
	
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onPause();
	
	void onResume();

	void onDestroy();
	
	void onBackPressed();
}
