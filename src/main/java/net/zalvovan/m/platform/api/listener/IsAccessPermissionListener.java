/*
 * Callback reporting, through onCompleted, the Result of an access permission check.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface IsAccessPermissionListener {
    public void onCompleted(Result result);
}
