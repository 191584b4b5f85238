/*
 * Holds two lists of Buddy objects, played and unplayed, and maps them to and from a JSON object
 * that has one array per list. fromJSONObject rebuilds both lists from those arrays and reads each
 * element through Buddy's own JSON mapping. toJSONObject writes the lists back in the same shape.
 * The setters replace the lists by reference, so a later fromJSONObject clears and refills
 * whatever lists were set.
 */
package net.zalvovan.m.platform.api.model;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.platform.api.model.base.JSONConvertable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddyList implements JSONConvertable {

    private static final String PLAYED_LIST = "playedList";
    private static final String UNPLAYED_LIST = "unplayedList";

    private List<Buddy> playedList;
    private List<Buddy> unplayedList;

    public BuddyList() {

    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {

        // Lists are created only when absent, so a list the caller set is cleared and reused
        // instead of being replaced.
        if (playedList == null) {
            playedList = new ArrayList<Buddy>();
        }

        if (unplayedList == null) {
            unplayedList = new ArrayList<Buddy>();
        }

        playedList.clear();
        unplayedList.clear();

        // A missing or JSON-null key leaves that list empty. An element that is not an object
        // makes getJSONObject throw, and the elements added before it stay in the list.
        if (!jsonObject.isNull(PLAYED_LIST)) {
            JSONArray buddyList = jsonObject.getJSONArray(PLAYED_LIST);
            for (int i = 0; i < buddyList.length(); i++) {
                Buddy buddy = new Buddy();
                buddy.fromJSONObject(buddyList.getJSONObject(i));
                playedList.add(buddy);
            }
        }

        if (!jsonObject.isNull(UNPLAYED_LIST)) {
            JSONArray buddyList = jsonObject.getJSONArray(UNPLAYED_LIST);
            for (int i = 0; i < buddyList.length(); i++) {
                Buddy buddy = new Buddy();
                buddy.fromJSONObject(buddyList.getJSONObject(i));
                unplayedList.add(buddy);
            }
        }

    }

    @Override
    public JSONObject toJSONObject() throws JSONException {

        // A null list still yields an empty array, so the output always has both keys.
        JSONArray _played = new JSONArray();
        if (playedList != null) {
            for(Buddy buddy : playedList) {
                _played.put(buddy.toJSONObject());
            }
        }

        JSONArray _unplayed = new JSONArray();
        if (unplayedList != null) {
            for (Buddy buddy : unplayedList) {
                _unplayed.put(buddy.toJSONObject());
            }
        }

        JSONObject body = new JSONObject();
        body.put(PLAYED_LIST, _played);
        body.put(UNPLAYED_LIST, _unplayed);

        return body;
    }

    @Override
    public String toString() {
        return "BuddyList{" +
                "playedList=" + playedList.toString() +
                ", unplayedList=" + unplayedList.toString() +
                '}';
    }

    public List<Buddy> getPlayedList() {
        return playedList;
    }

    public List<Buddy> getUnplayedList() {
        return unplayedList;
    }

    public void setPlayedList(List<Buddy> playedList) {
        this.playedList = playedList;
    }

    public void setUnplayedList(List<Buddy> unplayedList) {
        this.unplayedList = unplayedList;
    }

}
