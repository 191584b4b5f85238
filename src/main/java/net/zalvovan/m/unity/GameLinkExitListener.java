/*
 * Reacts to a popup-creation callback by posting, on the UI thread, a display of the exit view
 * with a stored game link. Confirming that view destroys the platform, starts the home screen and
 * kills the process 500 ms later.
 */
package net.zalvovan.m.unity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.CreatePopupListener;

class GameLinkExitListener implements CreatePopupListener
{
    /**
     * Fixed at construction, so each onCreate call shows the exit view with this same link.
     */
    private final String gameLinkURL;

    GameLinkExitListener(String gameLinkURL) {
        this.gameLinkURL = gameLinkURL;
    }

    @Override
    public void onCreate(Result result) {
        // Posted through runOnUiThread because showExit builds a view, which Android allows only
        // on the UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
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
