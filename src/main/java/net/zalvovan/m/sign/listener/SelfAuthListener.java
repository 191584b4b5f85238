/*
 * A single-method callback that receives the Result of mobile self-authentication.
 */
package net.zalvovan.m.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface SelfAuthListener {
    /**
     * Reports the outcome of the mobile self-authentication page.
     */
    public void onSelfAuthed(Result result);
}
