/*
 * Holds played and unplayed lists of ChannelBuddy objects and converts them to and from a JSON
 * object with a playedList array and an unplayedList array. Reading clears both lists and refills
 * them element by element through ChannelUser's JSON mapping, so each element must carry cn,
 * channelUserKey and a profile object. Writing serializes each entry back through toJSONObject,
 * which gives the same shape that reading accepts.
 */
package net.zalvovan.m.platform.api.model;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.platform.api.model.base.JSONConvertable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelBuddyList implements JSONConvertable {

    private static final String PLAYED_LIST = "playedList";
    private static final String UNPLAYED_LIST = "unplayedList";

    private List<ChannelBuddy> playedList;
    private List<ChannelBuddy> unplayedList;

    public ChannelBuddyList() {

    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {

        // Created only when absent, so lists passed to the setters are cleared and refilled in
        // place by a later read.
        if (playedList == null) {
            playedList = new ArrayList<ChannelBuddy>();
        }

        if (unplayedList == null) {
            unplayedList = new ArrayList<ChannelBuddy>();
        }

        playedList.clear();
        unplayedList.clear();

        // isNull is true both for a missing key and for an explicit JSON null, and either one
        // leaves the list empty; any other value that is not an array makes getJSONArray throw.
        if (!jsonObject.isNull(PLAYED_LIST)) {
            JSONArray buddyList = jsonObject.getJSONArray(PLAYED_LIST);
            for (int i = 0; i < buddyList.length(); i++) {
                ChannelBuddy buddy = new ChannelBuddy();
                buddy.fromJSONObject(buddyList.getJSONObject(i));
                playedList.add(buddy);
            }
        }

        if (!jsonObject.isNull(UNPLAYED_LIST)) {
            JSONArray buddyList = jsonObject.getJSONArray(UNPLAYED_LIST);
            for (int i = 0; i < buddyList.length(); i++) {
                ChannelBuddy buddy = new ChannelBuddy();
                buddy.fromJSONObject(buddyList.getJSONObject(i));
                unplayedList.add(buddy);
            }
        }

    }

    @Override
    public JSONObject toJSONObject() throws JSONException {

        // A null list is written as an empty array rather than left out; e.g. an instance built
        // only by the no-argument constructor gives {"playedList":[],"unplayedList":[]}.
        JSONArray _played = new JSONArray();
        if (playedList != null) {
            for(ChannelBuddy buddy : playedList) {
                _played.put(buddy.toJSONObject());
            }
        }

        JSONArray _unplayed = new JSONArray();
        if (unplayedList != null) {
            for (ChannelBuddy buddy : unplayedList) {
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
        return "ChannelBuddyList{" +
                "playedList=" + playedList.toString() +
                ", unplayedList=" + unplayedList.toString() +
                '}';
    }

    public List<ChannelBuddy> getPlayedList() {
        return playedList;
    }

    public List<ChannelBuddy> getUnplayedList() {
        return unplayedList;
    }

    public void setPlayedList(List<ChannelBuddy> playedList) {
        this.playedList = playedList;
    }

    public void setUnplayedList(List<ChannelBuddy> unplayedList) {
        this.unplayedList = unplayedList;
    }

}
