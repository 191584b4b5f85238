/*
 * A single-method callback that receives the Result of an id change.
 */
package net.zalvovan.m.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface ModifyIdListener {
    /**
     * Reports the outcome of the modify-id page.
     */
    public void onModified(Result result);
}
