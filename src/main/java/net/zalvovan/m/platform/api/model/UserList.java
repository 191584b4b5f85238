/*
 * Wraps a list of User objects and converts it to and from a JSON object with a single users
 * array, reading and writing each element through User's mapping.
 */
package net.zalvovan.m.platform.api.model;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.platform.api.model.base.JSONConvertable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList implements JSONConvertable {

    private static final String USERS = "users";

    private List<User> userList;

    /**
     * The list is created here, so fromJSONObject and toJSONObject can use it without a null
     * check; setUserList replaces it by reference.
     */
    public UserList() {
        userList = new ArrayList<User>();
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {

        userList.clear();

        // A missing or JSON-null users key leaves the list empty after the clear.
        if (!jsonObject.isNull(USERS)) {
            JSONArray users = jsonObject.getJSONArray(USERS);
            for (int i = 0; i < users.length(); i++) {
                User user = new User();
                user.fromJSONObject(users.getJSONObject(i));
                userList.add(user);
            }
        }

    }

    @Override
    public JSONObject toJSONObject() throws JSONException {

        JSONArray users = new JSONArray();

        for (User user : userList) {
            users.put(user.toJSONObject());
        }

        JSONObject body = new JSONObject();
        body.put(USERS, users);

        return body;
    }

    @Override
    public String toString() {
        return "UserList{" +
                "userList=" + userList.toString() +
                '}';
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
