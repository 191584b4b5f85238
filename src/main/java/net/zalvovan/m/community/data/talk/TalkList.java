/*
 * Builds infos from the "talks" array, clearing it first. Each element is turned into a string and
 * parsed with Talk.LoadJSON, not LoadJSONNotification.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkList extends IDarMsg {
	
	public List<Talk>	infos	= new ArrayList<Talk>();

	public TalkList() {
	}

	@Override
	public String GetMessageName() {
		return "TalkList";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			infos.clear();
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			// A missing or JSON-null array yields an empty list and true.
			if(json.has("talks") && !json.isNull("talks")) {
				JSONArray array = json.getJSONArray("talks");
				for(int i = 0;i < array.length();i++) {
					Talk a = new Talk();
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
