/*
 * Waits for a popup-creation callback, then shows the shared exit view on the UI thread.
 * Confirming that view destroys the platform, sends the user to the home screen and ends the
 * process half a second later.
 */
package net.zalvovan.m.unity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.CreatePopupListener;

class ExitListener implements CreatePopupListener
{
    @Override
    public void onCreate(Result result) {
        // The view is shown through runOnUiThread, because Android lets views be touched only on
        // that thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NMUnityPlayerActivity._popup.showExit(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobilePlatform.destroy(UnityPlayer.currentActivity.getApplicationContext());
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        UnityPlayer.currentActivity.startActivity(intent);
                        // This Handler binds to the click thread's looper, so the kill runs 500 ms
                        // after the home intent is started, not before it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 500);
                    }
                });
            }
        });
    }
}
