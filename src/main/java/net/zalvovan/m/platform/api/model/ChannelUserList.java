/*
 * Wraps a list of ChannelUser objects and converts it to and from a JSON object holding one users
 * array. Reading clears the list and rebuilds one ChannelUser per array element, and writing
 * serializes each entry into a new array.
 */
package net.zalvovan.m.platform.api.model;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.platform.api.model.base.JSONConvertable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUserList implements JSONConvertable {

    private static final String USERS = "users";

    private List<ChannelUser> channelUserList;

    public ChannelUserList() {

    }

    @Override
    public void fromJSONObject(JSONObject jsonObject) throws JSONException {

        // Created on the first read only, so a list given through setChannelUserList is emptied
        // and reused instead of replaced.
        if (channelUserList == null) {
            channelUserList = new ArrayList<ChannelUser>();
        }

        channelUserList.clear();

        // A missing or JSON-null users key leaves the list empty.
        if (!jsonObject.isNull(USERS)) {
            JSONArray users = jsonObject.getJSONArray(USERS);
            for (int i = 0; i < users.length(); i++) {
                ChannelUser channelUser = new ChannelUser();
                channelUser.fromJSONObject(users.getJSONObject(i));
                channelUserList.add(channelUser);
            }
        }

    }

    @Override
    public JSONObject toJSONObject() throws JSONException {

        // If neither a read nor a set has happened, the list is null and an empty users array is
        // written.
        JSONArray users = new JSONArray();
        if (channelUserList != null) {
            for (ChannelUser channelUser : channelUserList) {
                users.put(channelUser.toJSONObject());
            }
        }

        JSONObject body = new JSONObject();
        body.put(USERS, users);

        return body;
    }

    @Override
    public String toString() {
        return "ChannelUserList{" +
                "channelUserList=" + channelUserList.toString() +
                '}';
    }

    public List<ChannelUser> getChannelUserList() {
        return channelUserList;
    }

    public void setChannelUserList(List<ChannelUser> channelUserList) {
        this.channelUserList = channelUserList;
    }

}
