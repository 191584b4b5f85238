/*
 * Shows the shared exit view when run. Confirming it destroys the platform, starts the home screen
 * and kills the process after 500 ms. It touches views directly, so callers must run it on the UI
 * thread.
 */
package net.zalvovan.m.unity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import net.zalvovan.m.platform.api.MobilePlatform;

class ExitRunnable implements Runnable
{
    @Override
    public void run() {
        NMUnityPlayerActivity._popup.showExit(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Platform teardown comes first, while the process and application context still
                // exist.
                MobilePlatform.destroy(UnityPlayer.currentActivity.getApplicationContext());
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                UnityPlayer.currentActivity.startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 500);
            }
        });
    }
}
