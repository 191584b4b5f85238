/*
 * Turns a popup-creation callback into a notice view and reports that view's open, close, failure
 * and reward events back to Unity. Each event builds a message from the stored handler number
 * followed by an event code from 0 to 3. It logs the message and sends it with UnitySendMessage to
 * the callback game object held on NMUnityPlayerActivity, under the createNoticeView callback
 * method name. The handler number is echoed unchanged in every report, so all reports from one
 * listener carry the value it was built with.
 */
package net.zalvovan.m.unity;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import net.zalvovan.m.platform.api.Popup;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.CreatePopupListener;

class NoticeCreateListener implements CreatePopupListener
{
    /**
     * Location type, passed straight to showNotice in both branches.
     */
    private final int locType;
    /**
     * Sent as the first value of every message to Unity.
     */
    private final int handlerNum;
    /**
     * May be null; null selects the showNotice overload that takes no NoticeOption.
     */
    private final String title;
    /**
     * No value is checked here; all three are only stored for onCreate.
     */
    NoticeCreateListener(String title, int locType, int handlerNum) {
        this.title = title;
        this.locType = locType;
        this.handlerNum = handlerNum;
    }
    @Override
    public void onCreate(Result result) {
        // Both branches call showNotice with identical listeners; only the titled one passes the
        // title on as a NoticeOption.
        if (title == null) {
            // Unlike the exit listeners, showNotice is called directly on whichever thread
            // delivers onCreate, with no runOnUiThread wrapper.
            NMUnityPlayerActivity._popup.showNotice(locType, new Popup.ShowViewListener() {
                @Override
                public void onOpened(Popup.ViewType viewType) {
                    StringBuilder sbMessage = new StringBuilder();
                    // Message order is handler number, then event code; for handlerNum 7, opening
                    // appends 7 and then 0.
                    NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                    NMUnityPlayerActivity.addIntValue(sbMessage, 0);
                    Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createNoticeView_callback : " + sbMessage.toString());
                    // UnitySendMessage delivers the string to the method of this name on the game
                    // object named by _cbGameObject.
                    UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createNoticeView_callback",
                            sbMessage.toString());
                }

                @Override
                public void onClosed(Popup.ViewType viewType) {
                    StringBuilder sbMessage = new StringBuilder();
                    NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                    // Code 1 marks the view as closed; handlerNum 7 yields the values 7 and then
                    // 1.
                    NMUnityPlayerActivity.addIntValue(sbMessage, 1);
                    Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createNoticeView_callback : " + sbMessage.toString());
                    UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createNoticeView_callback",
                            sbMessage.toString());
                }

                @Override
                public void onFailed(Popup.ViewType viewType) {
                    StringBuilder sbMessage = new StringBuilder();
                    NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                    // Code 2 reports that the notice failed.
                    NMUnityPlayerActivity.addIntValue(sbMessage, 2);
                    Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createNoticeView_callback : " + sbMessage.toString());
                    UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createNoticeView_callback",
                            sbMessage.toString());
                }

                @Override
                public void onRewarded(Popup.ViewType viewType) {
                    StringBuilder sbMessage = new StringBuilder();
                    NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                    // Code 3 is sent on the reward event; codes 0 to 3 are the full set this
                    // listener emits.
                    NMUnityPlayerActivity.addIntValue(sbMessage, 3);
                    Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createNoticeView_callback : " + sbMessage.toString());
                    UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createNoticeView_callback",
                            sbMessage.toString());
                }
            });
        } else {
            // The NoticeOption carries only the title; no other option is set here.
            NMUnityPlayerActivity._popup.showNotice(locType, new Popup.NoticeOption.Builder().setTitle(title).build(), new Popup.ShowViewListener() {
                @Override
                public void onOpened(Popup.ViewType viewType) {
                    StringBuilder sbMessage = new StringBuilder();
                    NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                    // Same order as above: the handler number first, then the open code 0.
                    NMUnityPlayerActivity.addIntValue(sbMessage, 0);
                    Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createNoticeView_callback : " + sbMessage.toString());
                    UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createNoticeView_callback",
                            sbMessage.toString());
                }

                @Override
                public void onClosed(Popup.ViewType viewType) {
                    StringBuilder sbMessage = new StringBuilder();
                    NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                    // Close code 1, as in the untitled branch.
                    NMUnityPlayerActivity.addIntValue(sbMessage, 1);
                    Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createNoticeView_callback : " + sbMessage.toString());
                    UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createNoticeView_callback",
                            sbMessage.toString());
                }

                @Override
                public void onFailed(Popup.ViewType viewType) {
                    StringBuilder sbMessage = new StringBuilder();
                    NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                    // Failure code 2, matching the untitled branch so the Unity side sees the same
                    // codes either way.
                    NMUnityPlayerActivity.addIntValue(sbMessage, 2);
                    Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createNoticeView_callback : " + sbMessage.toString());
                    UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createNoticeView_callback",
                            sbMessage.toString());
                }

                @Override
                public void onRewarded(Popup.ViewType viewType) {
                    StringBuilder sbMessage = new StringBuilder();
                    NMUnityPlayerActivity.addIntValue(sbMessage, handlerNum);
                    // Reward code 3; both branches send to the same callback method name.
                    NMUnityPlayerActivity.addIntValue(sbMessage, 3);
                    Log.i("Zalvovan UnityPlugin Android", "nm_mobilePlatform_createNoticeView_callback : " + sbMessage.toString());
                    UnityPlayer.UnitySendMessage(NMUnityPlayerActivity._cbGameObject, "nm_mobilePlatform_createNoticeView_callback",
                            sbMessage.toString());
                }
            });
        }
    }
}
