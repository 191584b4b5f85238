/*
 * Answers a popup-creation callback by showing a web view of the stored type and location, then
 * reports its open, close, failure and reward events to Unity. Each report is the handler number
 * followed by an event code from 0 to 3. The report is logged and sent through UnitySendMessage to
 * the callback game object under the createPopupView callback method name.
 */
package net.zalvovan.m.unity;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import net.zalvovan.m.platform.api.Popup;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.CreatePopupListener;

class WebViewCreateListener implements CreatePopupListener
{
    /**
     * Chooses which web view showWebView opens; it is passed through unchanged.
     */
    private final Popup.WebViewType popupType;
    /**
     * Location type, handed to showWebView as given.
     */
    private final int locType;
    /**
     * Sent first in every message, so replies carry the value this listener was created with.
     */
    private final int handlerNum;

    WebViewCreateListener(Popup.WebViewType popupType, int locType, int handlerNum) {
        this.popupType = popupType;
        this.locType = locType;
        this.handlerNum = handlerNum;
    }

    @Override
    public void onCreate(Result result) {
        // showWebView is called on the thread that delivers onCreate, with no runOnUiThread
        // wrapper.
        NMUnityPlayerActivity._popup.showWebView(popupType, locType, new Popup.ShowViewListener() {
            @Override
            public void onOpened(Popup.ViewType viewType) {
                StringBuilder sbMessage = new StringBuilder();
                NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                // Event code 0 is sent when the view opens; handlerNum 4 gives the values 4 and
                // then 0.
                NMUnityPlayerActivity.addIntValue(sbMessage, 0);
                Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createPopupView_callback : " + sbMessage.toString());
                UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createPopupView_callback",
                        sbMessage.toString());
            }

            @Override
            public void onClosed(Popup.ViewType viewType) {
                StringBuilder sbMessage = new StringBuilder();
                NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                // Close reports code 1, always after the handler number.
                NMUnityPlayerActivity.addIntValue(sbMessage, 1);
                Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createPopupView_callback : " + sbMessage.toString());
                UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createPopupView_callback",
                        sbMessage.toString());
            }

            @Override
            public void onFailed(Popup.ViewType viewType) {
                StringBuilder sbMessage = new StringBuilder();
                NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                // Code 2 reports a failed web view.
                NMUnityPlayerActivity.addIntValue(sbMessage, 2);
                Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createPopupView_callback : " + sbMessage.toString());
                UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createPopupView_callback",
                        sbMessage.toString());
            }

            @Override
            public void onRewarded(Popup.ViewType viewType) {
                StringBuilder sbMessage = new StringBuilder();
                NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                // Code 3 is sent on the reward event, the highest code this listener emits.
                NMUnityPlayerActivity.addIntValue(sbMessage, 3);
                Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createPopupView_callback : " + sbMessage.toString());
                UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createPopupView_callback",
                        sbMessage.toString());
            }
        });
    }
}
