/*
 * Collects channel users parsed from JSON responses into one list that grows with each addJSON
 * call.
 */
package net.zalvovan.m.channel.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel users read from the "users" array: {"users":[{"channelUserKey":..,"cn":..}]}.
 */
public class ChannelUserList {

	public List<ChannelUser> infos;

	public ChannelUserList() {
		infos = new ArrayList<ChannelUser>();
	}

	/**
	 * Appends the users of another response without clearing, e.g. to add further batches;
	 * duplicates are not checked.
	 */
	public boolean addJSON(String strJsonFormat) {
		try{
			JSONObject jsonObj = new JSONObject(strJsonFormat);
			// A missing or null "users" member adds nothing and still returns true.
			if(jsonObj.has("users") && !jsonObj.isNull("users")){
				JSONArray jsonList = jsonObj.getJSONArray("users");
				for(int nLoop=0;nLoop<jsonList.length();nLoop++)
				{
					JSONObject json = jsonList.getJSONObject(nLoop);
					ChannelUser info = new ChannelUser();
					// Only channelUserKey and cn are read; a missing member gives null, and a
					// non-string value such as 5 becomes "5".
					info.channelUserKey = json.isNull("channelUserKey") ? null : json.optString("channelUserKey", null);
					info.cn = json.isNull("cn") ? null : json.optString("cn", null);
					infos.add(info);
				}
			}

			return true;
		}
		catch(JSONException e){
			// Users parsed before the error stay in infos, so a false result can still leave a
			// partial batch.
			e.printStackTrace();
		}
		return false;
	}
}
