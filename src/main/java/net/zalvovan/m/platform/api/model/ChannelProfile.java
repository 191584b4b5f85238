/*
 * Carries a nickname, an image URL and a phone number and maps them to and from a flat JSON
 * object. Reading is strict: getString throws JSONException if any of the three keys is missing.
 * Writing skips null fields, so a profile with a null field produces output that lacks that key.
 */
package net.zalvovan.m.platform.api.model;

import net.zalvovan.m.platform.api.model.base.JSONConvertable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelProfile implements JSONConvertable {

    private static final String NICKNAME = "nickname";
    private static final String PROFILE_IMAGE_URL = "profileImageUrl";
    private static final String PHONE_NUMBER = "phoneNumber";

    private String nickname;
    private String profileImageUrl;
    private String phoneNumber;

    public ChannelProfile() {

    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {
        // All three keys are required. Fields are assigned in order, so when a later key is
        // missing, the earlier fields have already been overwritten before the exception is
        // thrown.
        nickname = jsonObject.getString(NICKNAME);
        profileImageUrl = jsonObject.getString(PROFILE_IMAGE_URL);
        phoneNumber = jsonObject.getString(PHONE_NUMBER);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject body = new JSONObject();
        if (nickname != null) {
            body.put(NICKNAME, nickname);
        }
        if (profileImageUrl != null) {
            body.put(PROFILE_IMAGE_URL, profileImageUrl);
        }
        // Only the phone number is also left out when it is empty; an empty nickname or image URL
        // is still written.
        if (phoneNumber != null && phoneNumber.length() != 0) {
            body.put(PHONE_NUMBER, phoneNumber);
        }
        return body;
    }

    @Override
    public String toString() {
        return "ChannelProfile{" +
                "nickname=" + nickname +
                ", profileImageUrl=" + profileImageUrl +
                ", phoneNumber=" + phoneNumber +
                '}';
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
