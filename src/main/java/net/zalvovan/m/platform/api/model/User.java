/*
 * Pairs a userKey string with a Profile and maps both to and from a JSON object, handing the
 * nested profile to Profile's mapping. Reading requires both keys, while writing leaves out null
 * ones. Buddy extends this class and changes only toString, and UserList reads and writes its
 * array elements through this mapping.
 */
package net.zalvovan.m.platform.api.model;

import net.zalvovan.m.platform.api.model.base.JSONConvertable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements JSONConvertable {

    private static final String USER_KEY = "userKey";
    private static final String PROFILE = "profile";

    protected String userKey;
    protected Profile profile;

    public User() {

    }

    public User(String key, Profile profile) {
        userKey = key;
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "User{" +
                "userKey=" + userKey +
                ", profile=" + profile +
                '}';
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {
        // userKey and profile are required: getString and getJSONObject throw JSONException when
        // either key is missing, although the profile's own keys are all optional.
        userKey = jsonObject.getString(USER_KEY);

        profile = new Profile();
        profile.fromJSONObject(jsonObject.getJSONObject(PROFILE));
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {

        JSONObject body = new JSONObject();
        if (userKey != null){
            body.put(USER_KEY, userKey);
        }
        if (profile != null) {
            body.put(PROFILE, profile.toJSONObject());
        }

        return body;
    }

    public String getUserKey() {
        return userKey;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setUserKey(String userKey) { this.userKey = userKey; }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

}
