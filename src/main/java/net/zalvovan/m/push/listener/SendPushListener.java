/*
 * Callback reporting the result status after a push send attempt.
 */
package net.zalvovan.m.push.listener;

import net.zalvovan.m.platform.api.Result;

public interface SendPushListener {
	void onSend(Result result);
}
