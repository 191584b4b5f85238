/*
 * Parses the "activations" array of a JSON object into Activation entries, one per element. Each
 * element is read as a string and handed to Activation.LoadJSON. LoadJSON replaces the contents of
 * infos, while addJSON appends to it, so results from several messages can be gathered by calling
 * LoadJSON first and addJSON after.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivationList extends IDarMsg {

	public List<Activation>	infos	= new ArrayList<Activation>();	// 활성화 정보 리스트

	public ActivationList() {
	}

	@Override
	public String GetMessageName() {
		return "ActivationList";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			// The list is cleared before parsing, so invalid JSON still leaves it empty even
			// though the method returns false.
			infos.clear();
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			// A missing or JSON-null array leaves the list empty and still returns true.
			if(json.has("activations") && !json.isNull("activations")) {
				JSONArray array = json.getJSONArray("activations");
				for(int i = 0;i < array.length();i++) {
					Activation a = new Activation();
					// The entry is added whatever LoadJSON returns, so an element that fails to
					// parse still appears, with cn left null.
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
	
	/**
	 * Parses the same way as LoadJSON but without clearing infos, so entries from earlier calls
	 * stay ahead of the new ones.
	 */
	public boolean addJSON(String strJsonFormat)
	{
		try {
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			if(json.has("activations") && !json.isNull("activations")) {
				JSONArray array = json.getJSONArray("activations");
				for(int i = 0;i < array.length();i++) {
					Activation a = new Activation();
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
