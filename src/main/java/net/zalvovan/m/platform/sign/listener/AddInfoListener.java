/*
 * Callback interface whose onCompleted receives only a Result when finished.
 */
package net.zalvovan.m.platform.sign.listener;

import net.zalvovan.m.platform.api.Result;

public interface AddInfoListener {
    public void onCompleted(Result result);
}
