/*
 * Callback through which BannerImpl reports the outcome of loading the banner list and image.
 */
package net.zalvovan.m.banner.impl;

import net.zalvovan.m.platform.api.Result;

public interface BannerLoadListener {
    void onLoad(Result result);
}
