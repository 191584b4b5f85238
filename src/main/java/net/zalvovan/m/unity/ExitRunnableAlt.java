/*
 * Shows the shared exit view with a stored game link. Confirming it destroys the platform, opens
 * the home screen and kills this process 500 ms later.
 */
package net.zalvovan.m.unity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import net.zalvovan.m.platform.api.MobilePlatform;

/**
 * ExitRunnable with the game link that the exit view opens. The caller must run it on the UI
 * thread because it shows a view.
 */
class ExitRunnableAlt implements Runnable
{
    /**
     * Set once in the constructor and handed to showExit on every run.
     */
    private final String gameLinkURL;

    ExitRunnableAlt(String gameLinkURL) {
        this.gameLinkURL = gameLinkURL;
    }

    @Override
    public void run() {
        NMUnityPlayerActivity._popup.showExit(gameLinkURL, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobilePlatform.destroy(UnityPlayer.currentActivity.getApplicationContext());
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                UnityPlayer.currentActivity.startActivity(intent);
                // The kill is deferred on a Handler tied to the click thread, so the home intent
                // is sent before the process ends.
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
