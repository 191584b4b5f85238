/*
 * Records a buddy count, three boolean link flags and an id string, and maps them to and from a
 * flat JSON object. The only constructor takes all five values, so an instance must be built
 * first, and fromJSONObject then overwrites every field. Reading requires all five keys, while
 * writing skips null fields and an empty facebookId.
 */
package net.zalvovan.m.platform.api.model;

import net.zalvovan.m.platform.api.model.base.JSONConvertable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLinkedState implements JSONConvertable {

    private static final String BUDDY_NUM = "buddyNum";
    private static final String IS_EMAIL_ID = "isEmailId";
    private static final String IS_FACEBOOK_ID = "isFacebookId";
    private static final String IS_MOBILE_NUMBER = "isMobileNumber";
    private static final String FACEBOOK_ID = "facebookId";

    /**
     * The flags are boxed Booleans, so a null passed to the constructor is kept and later left out
     * by toJSONObject; buddyNum comes from an int and so is never null.
     */
    private Integer buddyNum;
    private Boolean isEmailId;
    private Boolean isFacebookId;
    private Boolean isMobileNumber;
    private String facebookId;

    public UserLinkedState(int buddy, Boolean email, Boolean facebook, String facebookId, Boolean mobile) {
        buddyNum = buddy;
        isEmailId = email;
        isFacebookId = facebook;
        this.facebookId = facebookId;
        isMobileNumber = mobile;
    }

    @Override
    public String toString() {
        return "UserLinkedState{" +
                "buddyNum=" + buddyNum +
                ", isEmailId=" + isEmailId +
                ", isFacebookId=" + isFacebookId +
                ", facebookId=" + facebookId +
                ", isMobileNumber=" + isMobileNumber +
                '}';
    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {
        // Fields are assigned one by one, so if a later key is missing, the earlier ones already
        // hold the new values when JSONException is thrown.
        buddyNum = jsonObject.getInt(BUDDY_NUM);
        isEmailId = jsonObject.getBoolean(IS_EMAIL_ID);
        isFacebookId = jsonObject.getBoolean(IS_FACEBOOK_ID);
        isMobileNumber = jsonObject.getBoolean(IS_MOBILE_NUMBER);
        facebookId = jsonObject.getString(FACEBOOK_ID);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject body = new JSONObject();
        if (buddyNum != null) {
            body.put(BUDDY_NUM, buddyNum);
        }
        if (isEmailId != null) {
            body.put(IS_EMAIL_ID, isEmailId);
        }
        if (isFacebookId != null) {
            body.put(IS_FACEBOOK_ID, isFacebookId);
        }
        if (isMobileNumber != null) {
            body.put(IS_MOBILE_NUMBER, isMobileNumber);
        }
        // Only facebookId is also dropped when it is empty; e.g. "" yields no facebookId key,
        // while a false flag is still written.
        if (facebookId != null && facebookId.length() != 0) {
            body.put(FACEBOOK_ID, facebookId);
        }
        return body;
    }

    public int getBuddyNum() {
        return buddyNum;
    }

    public boolean IsEmailId() {
        return isEmailId;
    }

    public boolean IsFacebookId() {
        return isFacebookId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public boolean IsMobileNumber() {
        return isMobileNumber;
    }

}
