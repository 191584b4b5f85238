/*
 * Parses a JSON object whose "buddies" array holds played-game entries into BuddyPlayedGame items;
 * each element is read as a string and its own LoadJSON fills cn and playGames.
 */
package net.zalvovan.m.community.data.buddy;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddyPlayedGameList extends IDarMsg{

    public List<BuddyPlayedGame> infos =  new ArrayList<BuddyPlayedGame>();

    @Override
    public String GetMessageName() {
        return "BuddyPlayedGameList";
    }

    /**
     * Clearing infos first makes each call a full replacement; a missing or null "buddies" key
     * leaves it empty and still returns true.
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
                    BuddyPlayedGame tmp = new BuddyPlayedGame();
                    // The child's return value is ignored, so an element that fails to parse is
                    // still appended, possibly with only defaults.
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
