/*
 * Pairs the cn and channelUserKey strings with a ChannelProfile and maps them to and from JSON,
 * handing the nested profile object to ChannelProfile. Reading requires all three keys, while
 * writing leaves out any null field. getUserKey and setUserKey read and write the cn field.
 * ChannelBuddy extends this class and changes only toString.
 */
package net.zalvovan.m.platform.api.model;

import net.zalvovan.m.platform.api.model.base.JSONConvertable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUser implements JSONConvertable {

    private static final String CN = "cn";
    private static final String CHANNEL_USER_KEY = "channelUserKey";
    private static final String PROFILE = "profile";

    protected String cn;
    protected String channelUserKey;
    protected ChannelProfile profile;

    public ChannelUser() {

    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {
        cn = jsonObject.getString(CN);
        channelUserKey = jsonObject.getString(CHANNEL_USER_KEY);

        // A new ChannelProfile is built on each read, so a profile object held elsewhere is left
        // unchanged; getJSONObject throws if profile is missing or is not an object.
        profile = new ChannelProfile();
        profile.fromJSONObject(jsonObject.getJSONObject(PROFILE));
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {

        JSONObject body = new JSONObject();
        if (cn != null){
            body.put(CN, cn);
        }
        if (channelUserKey != null) {
            body.put(CHANNEL_USER_KEY, channelUserKey);
        }
        if (profile != null) {
            body.put(PROFILE, profile.toJSONObject());
        }

        return body;
    }

    @Override
    public String toString() {
        return "ChannelUser{" +
                "userKey=" + cn +
                ", channelUserKey=" + channelUserKey +
                ", profile=" + profile +
                '}';
    }

    /**
     * Returns cn; the class has no separate userKey field.
     */
    public String getUserKey() {
        return cn;
    }

    public String getChannelUserKey() {
        return channelUserKey;
    }

    public ChannelProfile getProfile() {
        return profile;
    }

    public void setUserKey(String cn) {
        this.cn = cn;
    }

    public void setChannelUserKey(String channelUserKey) {
        this.channelUserKey = channelUserKey;
    }

    public void setProfile(ChannelProfile profile) {
        this.profile = profile;
    }

}
