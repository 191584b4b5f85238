/*
 * A single-method callback that receives the Result of the sign-up flow.
 */
package net.zalvovan.m.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface SignUpListener {
    /**
     * Reports the outcome of the sign-up page.
     */
    public void onSignUp(Result result);
}
