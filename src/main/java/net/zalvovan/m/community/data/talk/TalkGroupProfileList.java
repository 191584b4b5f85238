/*
 * Builds infos from the "talkGroupProfiles" array, clearing it first. Each element is turned into
 * a string and parsed by TalkGroupProfile.LoadJSON.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkGroupProfileList extends IDarMsg {
	
	public List<TalkGroupProfile> infos	= new ArrayList<TalkGroupProfile>();

	public TalkGroupProfileList() {
	}

	@Override
	public String GetMessageName() {
		return "TalkGroupProfileList";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			infos.clear();
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			// A missing or null array gives an empty list and true.
			if(json.has("talkGroupProfiles") && !json.isNull("talkGroupProfiles")) {
				JSONArray array = json.getJSONArray("talkGroupProfiles");
				for(int i = 0;i < array.length();i++) {
					TalkGroupProfile a = new TalkGroupProfile();
					// The entry is added whether or not its parse succeeded.
					a.LoadJSON(array.getString(i));
					infos.add(a);
				}
			}
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
