/*
 * Pairs a seq number with a Profile parsed from the same JSON object. The constructor guarantees
 * profile is non-null before any load.
 */
package net.zalvovan.m.community.data.buddy;

import net.zalvovan.m.community.data.IDarMsg;
import net.zalvovan.m.community.data.profile.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class Buddy extends IDarMsg {

    public long seq = 0;
    public Profile profile;

    public Buddy(){
        seq = 0;
        profile = new Profile();
    };

    @Override
    public String GetMessageName() {
        return "Buddy";
    }

    /**
     * After seq is read, the whole input string is parsed again as a Profile, so profile fields
     * come from the same top-level keys rather than a nested object.
     */
    @Override
    public boolean LoadJSON(String strJsonFormat) {

        try {
            JSONObject Jobj = new JSONObject(strJsonFormat);

            if (Jobj.has("seq")) {
                seq = Jobj.getLong("seq");
            }

            // A fresh Profile per call keeps values from an earlier load from carrying over; its
            // LoadJSON result is not checked.
            profile = new Profile();
            profile.LoadJSON(strJsonFormat);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
