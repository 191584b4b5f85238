/*
 * Holds the tokens and ids that a channel sign-in returns and turns them into a JSONObject for
 * callers. The three constructor values have no setters, while userId and the first-time flag are
 * set afterwards.
 */
package net.zalvovan.m.sign.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a channel sign-in (facebook, google) hands back: the channel name, its access token (the
 * auth code for google), an optional refresh token and the channel's own user id.
 */
public class ChannelData {

    private String channel;
    private String accessToken;
    private String refreshToken;
    private String userId;
    /**
     * Defaults to false and is always written to the JSON.
     */
    private boolean isFirstFacebook;

    public ChannelData(String channel, String accessToken, String refreshToken) {
        this.channel = channel;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIsFirstFacebook(boolean isFirstFacebook) {
        this.isFirstFacebook = isFirstFacebook;
    }

    /**
     * Null fields are left out, the same as the kakao channel data; callers read "accessToken".
     */
    public JSONObject toJSONObject() {
        JSONObject channelData = new JSONObject();
        try {
            channelData.put("channel", channel);
            // org.json's put with a null value removes the key, so unset tokens and an unset
            // userId are absent rather than null.
            channelData.put("accessToken", accessToken);
            channelData.put("refreshToken", refreshToken);
            channelData.put("userId", userId);
            channelData.put("isFirstFacebook", isFirstFacebook);
        } catch (JSONException e) {
            // These string and boolean puts with literal keys do not throw; the catch is there
            // only for the checked exception.
            e.printStackTrace();
        }
        return channelData;
    }
}
