/*
 * Callback reporting the result status after push settings are updated.
 */
package net.zalvovan.m.push.listener;

import net.zalvovan.m.platform.api.Result;

public interface UpdatePushListener {
	void onUpdated(Result result);
}
