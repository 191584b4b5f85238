/*
 * Callback receiving a Result together with the UserList model.
 */
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.model.UserList;

public interface UserListListener {
    public void onReceiveUserList(Result result, UserList userList);
}
