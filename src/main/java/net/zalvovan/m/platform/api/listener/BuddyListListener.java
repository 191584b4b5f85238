/*
 * Callback delivering a Result together with the received BuddyList model.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.model.BuddyList;

public interface BuddyListListener {
    public void onReceiveBuddyList(Result result, BuddyList buddyList);
}
