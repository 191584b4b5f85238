/*
 * Callback with three argument-free events for coupons: failure, reward and close.
 */
package net.zalvovan.m.platform.api.listener;

public interface ShowCouponListener {
    public void onFailed();

    public void onReward();

    public void onClosed();
}
