/*
 * Contract mirroring Android Activity lifecycle, back-press and activity-result callbacks; only
 * onCreate receives the Activity itself and its saved state Bundle.
 */
package net.zalvovan.m.community.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface CommunityController {

    public void onCreate(Activity activity, Bundle savedInstanceState);

    public void onDestroy();

    public void onPause();

    public void onResume();

    public void onBackPressed();

    public void onActivityResult(int requestCode, int resultCode, Intent intent);
}
