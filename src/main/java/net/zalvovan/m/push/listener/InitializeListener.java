/*
 * Callback invoked when push initialization finishes, carrying its result status.
 */
package net.zalvovan.m.push.listener;

import net.zalvovan.m.platform.api.Result;

public interface InitializeListener {
	void onInitialized(Result result);
}
