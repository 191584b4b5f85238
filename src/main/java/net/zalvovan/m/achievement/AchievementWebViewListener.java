/*
 * Callbacks the controller fires when its web dialog opens, closes, grants a reward or fails to
 * open.
 */
package net.zalvovan.m.achievement;

public interface AchievementWebViewListener {
    void onWebViewOpend(AchievementWebViewController controller);
    void onWebViewClosed(AchievementWebViewController controller);
    void onReceiveReward(AchievementWebViewController controller);
    void onWebViewFailed(AchievementWebViewController controller);
}
