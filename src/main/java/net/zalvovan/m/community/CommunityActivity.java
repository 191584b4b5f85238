/*
 * Hosts community screens in one activity: onCreate loads the passed sign cookies into the web
 * view cookie store, picks a controller from the intent's controller_type, and every later
 * lifecycle call goes to that controller.
 */
package net.zalvovan.m.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.List;

import net.zalvovan.m.community.controller.CommunityController;
import net.zalvovan.m.community.impl.CommunityImpl;
import net.zalvovan.m.community.impl.controller.SetNicknameController;

/**
 * Runs the community screen named by the "controller_type" extra and forwards the lifecycle, the
 * back press and activity results to it; the controller sets the result and finishes.
 */
public class CommunityActivity extends Activity {

    /** controller_type of the nickname (set profile) screen; also its request code. */
    private static final int SET_NICKNAME = 20000;

    private CommunityController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The sign cookies (with domain) let the web pages know the signed-in user.
        List<String> cookies = intent.getStringArrayListExtra(CommunityImpl.COOKIE);
        // Every cookie is stored against the set-profile URL from the same intent; sync then
        // pushes them to the cookie store.
        if (cookies != null) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            String url = intent.getStringExtra(CommunityImpl.URL_SET_PROFILE);
            for (String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
            }
            cookieSyncManager.sync();
        }

        if (intent.getIntExtra("controller_type", 0) == SET_NICKNAME) {
            controller = new SetNicknameController();
        }

        controller.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive here because the controller starts its activities from this activity;
        // super runs first.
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
        // The controller is torn down before super.onDestroy, while the activity is still fully
        // alive.
        controller.onDestroy();
        super.onDestroy();
    }

    // Not passed to super: the controller decides whether to finish.
    @Override
    public void onBackPressed() {
        controller.onBackPressed();
    }
}
