/*
 * Callback reporting, through onCreate, the Result of creating a banner.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface CreateBannerListener {
    public void onCreate(Result result);
}
