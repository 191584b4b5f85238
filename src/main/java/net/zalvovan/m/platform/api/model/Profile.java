/*
 * Holds ten optional string attributes of a user profile and maps each one to a JSON key of the
 * same name. Reading is lenient: optString returns an empty string for a missing key, so after
 * fromJSONObject no field is null. Writing drops every null or empty field, so the empty strings
 * produced by reading never reappear in the output. User embeds this object under its profile key,
 * and Buddy inherits that.
 */
package net.zalvovan.m.platform.api.model;

import net.zalvovan.m.platform.api.model.base.JSONConvertable;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile implements JSONConvertable {

    /**
     * Each key is used by both fromJSONObject and toJSONObject, so changing one changes the wire
     * name in both directions.
     */
    private static final String NICKNAME = "nickname";
    private static final String PROFILE_IMAGE_URL = "profileImageUrl";
    private static final String PROFILE_THUMBNAIL_IMAGE_URL = "profileThumbnailImageUrl";
    private static final String ABOUT_ME = "aboutMe";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String PIN_ID = "pinId";
    private static final String HASHED_USER_KEY = "hashedUserKey";
    private static final String MESSAGE_BLOCKED = "messageBlocked";
    private static final String SUPPORTED_DEVICE = "supportedDevice";
    private static final String MESSAGE_USER_KEY = "messageUserKey";

    private String nickname;
    private String profileImageUrl;
    private String profileThumbnailImageUrl;
    private String aboutMe;
    private String phoneNumber;
    private String pinId;
    private String hashedUserKey;
    /**
     * messageBlocked is a String: optString turns a JSON true into the text "true", and
     * toJSONObject writes that back as a string, not a boolean.
     */
    private String messageBlocked;
    private String supportedDevice;
    private String messageUserKey;

    /**
     * All fields start null until fromJSONObject or the setters fill them, so toJSONObject on a
     * new instance returns an empty object.
     */
    public Profile() {

    }

    @Override
    public String toString() {
        return "Profile{" +
                "nickname=" + nickname +
                ", profileImageUrl=" + profileImageUrl +
                ", profileThumbnailImageUrl=" + profileThumbnailImageUrl +
                ", aboutMe=" + aboutMe +
                ", phoneNumber=" + phoneNumber +
                ", pinId=" + pinId +
                ", hashedUserKey=" + hashedUserKey +
                ", messageBlocked=" + messageBlocked +
                ", supportedDevice=" + supportedDevice +
                ", messageUserKey=" + messageUserKey;
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {
        // Every key is optional; e.g. the input {"nickname":"a","pinId":7} sets nickname to "a",
        // pinId to "7" and the other eight fields to the empty string.
        nickname = jsonObject.optString(NICKNAME);
        profileImageUrl = jsonObject.optString(PROFILE_IMAGE_URL);
        profileThumbnailImageUrl = jsonObject.optString(PROFILE_THUMBNAIL_IMAGE_URL);
        aboutMe = jsonObject.optString(ABOUT_ME);
        phoneNumber = jsonObject.optString(PHONE_NUMBER);
        pinId = jsonObject.optString(PIN_ID);
        hashedUserKey = jsonObject.optString(HASHED_USER_KEY);
        messageBlocked = jsonObject.optString(MESSAGE_BLOCKED);
        supportedDevice = jsonObject.optString(SUPPORTED_DEVICE);
        messageUserKey = jsonObject.optString(MESSAGE_USER_KEY);
    }

    /**
     * Builds a new object on each call, so changes to the result do not affect this profile.
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject body = new JSONObject();
        // Each field needs both checks: the null test covers fields never set, and the length test
        // drops the empty strings that fromJSONObject stores for absent keys, so reading {} and
        // then writing gives {}.
        if (nickname != null && (nickname.length() != 0)) {
            body.put(NICKNAME, nickname);
        }
        if (profileImageUrl != null && (profileImageUrl.length() != 0)) {
            body.put(PROFILE_IMAGE_URL, profileImageUrl);
        }
        if (profileThumbnailImageUrl != null && (profileThumbnailImageUrl.length() != 0)) {
            body.put(PROFILE_THUMBNAIL_IMAGE_URL, profileThumbnailImageUrl);
        }
        if (aboutMe != null && (aboutMe.length() != 0)) {
            body.put(ABOUT_ME, aboutMe);
        }
        if (phoneNumber != null && (phoneNumber.length() != 0)) {
            body.put(PHONE_NUMBER, phoneNumber);
        }
        if (pinId != null && (pinId.length() != 0)) {
            body.put(PIN_ID, pinId);
        }
        if (hashedUserKey != null && (hashedUserKey.length() != 0)) {
            body.put(HASHED_USER_KEY, hashedUserKey);
        }
        if (messageBlocked != null && (messageBlocked.length() != 0)) {
            body.put(MESSAGE_BLOCKED, messageBlocked);
        }
        if (supportedDevice != null && (supportedDevice.length() != 0)) {
            body.put(SUPPORTED_DEVICE, supportedDevice);
        }
        if (messageUserKey != null && (messageUserKey.length() != 0)) {
            body.put(MESSAGE_USER_KEY, messageUserKey);
        }
        return body;
    }

    /**
     * Getters return the stored value as it is: null before any read, or an empty string for a key
     * absent from the last read.
     */
    public String getNickname() {
        return nickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getProfileThumbnailImageUrl() {
        return profileThumbnailImageUrl;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPinId() {
        return pinId;
    }

    public String getHashedUserKey() {
        return hashedUserKey;
    }

    public String getMessageBlocked() {
        return messageBlocked;
    }

    public String getSupportedDevice() {
        return supportedDevice;
    }

    public String getMessageUserKey() {
        return messageUserKey;
    }

    /**
     * Setting a field to null or to an empty string removes its key from the next toJSONObject
     * output.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setProfileThumbnailImageUrl(String profileThumbnailImageUrl) {
        this.profileThumbnailImageUrl = profileThumbnailImageUrl;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPinId(String pinId) {
        this.pinId = pinId;
    }

    public void setHashedUserKey(String hashedUserKey) {
        this.hashedUserKey = hashedUserKey;
    }

    public void setMessageBlocked(String messageBlocked) {
        this.messageBlocked = messageBlocked;
    }

    public void setSupportedDevice(String supportedDevice) {
        this.supportedDevice = supportedDevice;
    }

    public void setMessageUserKey(String messageUserKey) {
        this.messageUserKey = messageUserKey;
    }

}
