/*
 * Lets a coupon web view's owner learn of failure, closing and a granted reward.
 */
package net.zalvovan.m.coupon;

/**
 * Callbacks of the coupon web view. Each receives the controller that raised it.
 */
public interface CouponWebViewListener {
    void onWebViewFailed(CouponWebViewController controller);
    void onWebViewClosed(CouponWebViewController controller);
    void onReceiveReward(CouponWebViewController controller);
}
