/*
 * Callback through which Banner reports each create outcome, success or error, as a Result.
 */
package net.zalvovan.m.banner;

import net.zalvovan.m.platform.api.Result;

public interface BannerCreateListener {
	void onCreate(Result result);
}
