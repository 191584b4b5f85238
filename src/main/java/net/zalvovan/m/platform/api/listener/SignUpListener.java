/*
 * Callback receiving a sign-up Result together with a guid string.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SignUpListener {
    public void onSignUp(Result result, String guid);
}
