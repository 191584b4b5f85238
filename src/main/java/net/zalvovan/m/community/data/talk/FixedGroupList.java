/*
 * Builds infos from the "fixedGroups" array, clearing the list first. Each element is turned into
 * its string form and parsed by FixedGroup.LoadJSON.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixedGroupList extends IDarMsg {
	
	public List<FixedGroup> infos	= new ArrayList<FixedGroup>();
	
	public FixedGroupList() {
	}

	@Override
	public String GetMessageName() {
		return "FixedGroupList";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			infos.clear();
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			// A missing or null array gives an empty list and true; invalid outer JSON gives false
			// with the list already cleared.
			if(json.has("fixedGroups") && !json.isNull("fixedGroups")) {
				JSONArray array = json.getJSONArray("fixedGroups");
				for(int i = 0;i < array.length();i++) {
					FixedGroup a = new FixedGroup();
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
