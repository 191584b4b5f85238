/*
 * Parses a JSON object whose "buddies" array holds buddy entries into a list of Buddy, each
 * element read as a string and handed to Buddy.LoadJSON.
 */
package net.zalvovan.m.community.data.buddy;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddyList extends IDarMsg{

    public List<Buddy> infos =  new ArrayList<Buddy>();

    @Override
    public String GetMessageName() {
        return "BuddyList";
    }

    /**
     * infos is cleared before parsing, so repeated calls replace rather than append; a missing or
     * null "buddies" key leaves it empty and returns true.
     */
    @Override
    public boolean LoadJSON(String strJsonFormat) {

        try
        {
            infos.clear();
            JSONObject Jobj = new JSONObject(strJsonFormat);

            if (Jobj.has("buddies") && !Jobj.isNull("buddies")) {
                JSONArray infons = Jobj.getJSONArray("buddies");
                for (int j = 0; j < infons.length(); j++) {
                    Buddy tmp = new Buddy();
                    // The element's own success flag is ignored, so each array entry yields one
                    // Buddy in infos whether or not it parsed fully.
                    tmp.LoadJSON(infons.getString(j));
                    infos.add(tmp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
