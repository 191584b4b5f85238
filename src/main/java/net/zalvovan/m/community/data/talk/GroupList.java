/*
 * Builds infos from the "groups" array, clearing the list first. Each element is passed as a
 * string to Group.LoadJSON, and the entry is added whatever that call returns.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupList extends IDarMsg {
	
	public List<Group>	infos	= new ArrayList<Group>();

	public GroupList() {
	}

	@Override
	public String GetMessageName() {
		return "GroupList";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			infos.clear();
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			// A missing or JSON-null array yields an empty list and true.
			if(json.has("groups") && !json.isNull("groups")) {
				JSONArray array = json.getJSONArray("groups");
				for(int i = 0;i < array.length();i++) {
					Group a = new Group();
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
