/*
 * Callback receiving an access attempt's Result together with a nonce string.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface AccessListener {
    public void onAccess(Result result, String nonce);
}
