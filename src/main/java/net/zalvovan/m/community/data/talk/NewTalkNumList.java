/*
 * Builds infos from the "talkGroupsNewCount" array, clearing it first. Each element is turned into
 * a string and parsed by NewTalkNum.LoadJSON.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTalkNumList extends IDarMsg {

	public List<NewTalkNum> infos = new ArrayList<NewTalkNum>();

	public NewTalkNumList() {
	}

	@Override
	public String GetMessageName() {
		return "NewTalkNumList";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			infos.clear();
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			// A missing or null array gives an empty list and true. Elements whose parse fails are
			// still added with zero fields.
			if(json.has("talkGroupsNewCount") && !json.isNull("talkGroupsNewCount")) {
				JSONArray array = json.getJSONArray("talkGroupsNewCount");
				for(int i = 0;i < array.length();i++) {
					NewTalkNum a = new NewTalkNum();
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
