/*
 * Callback receiving, through onCompleted, a Result and the UserLinkedState model.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.model.UserLinkedState;

public interface UserLinkedStateListener {
    public void onCompleted(Result result, UserLinkedState userLinkedState);
}
