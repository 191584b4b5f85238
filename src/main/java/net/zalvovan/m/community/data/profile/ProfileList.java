/*
 * Collects Profile objects from the profiles array of JSON object text. LoadJSON replaces the list
 * contents, while addJSON runs the same parse without clearing, so its results accumulate. For
 * example, a LoadJSON with 3 profiles followed by an addJSON with 2 gives 5 entries.
 */
package net.zalvovan.m.community.data.profile;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileList extends IDarMsg {

	public List<Profile> infos;
	
	public ProfileList() {
		infos 	= new ArrayList<Profile>();
	}

	@Override
	public String GetMessageName() {
		return "ProfileList";
	}

	/**
	 * @see net.zalvovan.m.community.data.IDarMsg#LoadJSON(java.lang.String)
	 */
	@Override
	public boolean LoadJSON(String strJsonFormat) {
		try{
			// Cleared before parsing, so this call replaces whatever earlier LoadJSON or addJSON
			// calls collected.
			infos.clear();
			JSONObject jsonObj = new JSONObject(strJsonFormat);
			if(jsonObj.has("profiles") && !jsonObj.isNull("profiles")){
				JSONArray jsonList 	= jsonObj.getJSONArray("profiles");
				int listCount		= jsonList.length();
				for(int nLoop=0;nLoop<listCount;nLoop++)
				{
					Profile info = new Profile();
					info.LoadJSON(jsonList.getString(nLoop));
					infos.add(info);
				}
			}

			return true;
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same parse as LoadJSON but without clearing infos, so new profiles are appended after the
	 * existing ones and duplicates are not filtered. A missing or null profiles key adds nothing
	 * and still returns true.
	 */
	public boolean addJSON(String strJsonFormat) {
		try{
			JSONObject jsonObj = new JSONObject(strJsonFormat);
			if(jsonObj.has("profiles") && !jsonObj.isNull("profiles")){
				JSONArray jsonList 	= jsonObj.getJSONArray("profiles");
				int listCount		= jsonList.length();
				for(int nLoop=0;nLoop<listCount;nLoop++)
				{
					Profile info = new Profile();
					info.LoadJSON(jsonList.getString(nLoop));
					infos.add(info);
				}
			}

			return true;
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return false;
	}
}
