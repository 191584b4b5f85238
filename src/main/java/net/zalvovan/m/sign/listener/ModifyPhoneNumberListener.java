/*
 * A single-method callback that receives the Result of a phone number change.
 */
package net.zalvovan.m.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface ModifyPhoneNumberListener {
    /**
     * Reports the outcome of the modify-phone-number page.
     */
    public void onModified(Result result);
}
