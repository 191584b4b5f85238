/*
 * Callback reporting the Result of modifying a phone number.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface ModifyPhoneNumberListener {
    public void onModified(Result result);
}
