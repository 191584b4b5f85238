/*
 * Callback reporting the Result of a customer support call through onCompleted.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface CustomerSupportListener {
    public void onCompleted(Result result);
}
