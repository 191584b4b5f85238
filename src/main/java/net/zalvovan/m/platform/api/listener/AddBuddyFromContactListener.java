/*
 * Callback delivering the Result of adding a buddy from contacts.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface AddBuddyFromContactListener {
    public void onReceive(Result result);
}
