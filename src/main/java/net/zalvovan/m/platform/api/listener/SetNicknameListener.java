/*
 * Callback for setting a nickname; its single method is named onCreate and receives the Result.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SetNicknameListener {
    void onCreate(Result result);
}
