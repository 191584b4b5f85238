/*
 * A single-method callback for a sign-in; only a Result is passed, with no user data.
 */
package net.zalvovan.m.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface SignInListener {
    /**
     * Reports the outcome of a sign-in; the cn, when needed, is read from the sign afterwards.
     */
    public void onSignIn(Result result);
}
