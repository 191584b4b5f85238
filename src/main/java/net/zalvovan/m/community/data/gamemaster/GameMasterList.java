/*
 * Turns the games array of JSON object text into GameMaster objects, each of which also builds its
 * own store list. A missing or null games key yields an empty list and returns true.
 */
package net.zalvovan.m.community.data.gamemaster;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMasterList extends IDarMsg {

	public List<GameMaster> infos;

	public GameMasterList() {
		infos 	= new ArrayList<GameMaster>();
	}

	@Override
	public String GetMessageName() {
		return "GameMasterList";
	}
	
	/**
	 * @see net.zalvovan.m.community.data.IDarMsg#LoadJSON(java.lang.String)
	 */
	@Override
	public boolean LoadJSON(String strJsonFormat) {
		try{
			infos.clear();
			JSONObject jsonObj = new JSONObject(strJsonFormat);
			if(jsonObj.has("games") && !jsonObj.isNull("games")){
				JSONArray jsonList 	= jsonObj.getJSONArray("games");
				int listCount		= jsonList.length();
				for(int nLoop=0;nLoop<listCount;nLoop++)
				{
					GameMaster info = new GameMaster();
					// An entry that fails to parse is still added, so the list keeps the same
					// length as the array.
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
