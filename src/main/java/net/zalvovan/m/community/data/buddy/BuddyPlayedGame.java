/*
 * Holds a cn string and the list of strings under "playGames" for one buddy, parsed from one JSON
 * object.
 */
package net.zalvovan.m.community.data.buddy;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddyPlayedGame extends IDarMsg {

    public String cn = null;
    public List<String> playGames = new ArrayList<String>();

    @Override
    public String GetMessageName() {
        return "BuddyPlayedGame";
    }

    /**
     * The list is cleared only after the input parses as an object, so malformed text returns
     * false while old playGames entries remain.
     */
    @Override
    public boolean LoadJSON(String strJsonFormat) {

        try {
            JSONObject Jobj = new JSONObject(strJsonFormat);

            playGames.clear();
            if (Jobj.has("cn")) {
                // cn is copied as received here, with no Base62 conversion as in BlockBuddy.
                cn = new String(Jobj.getString("cn"));
            }
            // There is no isNull guard: an explicit null "playGames" makes getJSONArray throw, so
            // the method returns false with an empty list.
            if (Jobj.has("playGames")) {
                JSONArray playGamesJson = Jobj.getJSONArray("playGames");
                for (int i = 0; i < playGamesJson.length(); i++) {
                    String tmpGameCn = playGamesJson.getString(i);
                    playGames.add(tmpGameCn);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;

    }
}
