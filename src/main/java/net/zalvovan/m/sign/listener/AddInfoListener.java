/*
 * A one-method callback that receives a Result when adding info ends.
 */
package net.zalvovan.m.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface AddInfoListener {
    /**
     * Reports the outcome of the add-info page.
     */
    public void onAdded(Result result);
}
