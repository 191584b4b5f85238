/*
 * Parses a JSON object whose "buddies" array holds blocked-buddy entries into a list of
 * BlockBuddy. Each array element is read as a string and handed to BlockBuddy.LoadJSON, which does
 * the per-field parsing.
 */
package net.zalvovan.m.community.data.buddy;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockBuddyList extends IDarMsg{

    public List<BlockBuddy> infos =  new ArrayList<BlockBuddy>();

    @Override
    public String GetMessageName() {
        return "BlockBuddyList";
    }

    /**
     * Clearing first means a reused instance holds only the latest parse; a missing or null
     * "buddies" leaves the list empty and still returns true.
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
                    BlockBuddy tmp = new BlockBuddy();
                    // The child's boolean result is not checked, so an entry that fails to parse
                    // is still added with whatever fields it got.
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
