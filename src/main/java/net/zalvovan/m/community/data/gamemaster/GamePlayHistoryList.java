/*
 * Fills a list of GamePlayHistory entries from the gameAccessInfos array, using the same
 * clear-then-parse pattern as the other list classes in this package. A missing or null key gives
 * an empty list and returns true.
 */
package net.zalvovan.m.community.data.gamemaster;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePlayHistoryList extends IDarMsg {

	public List<GamePlayHistory> infos;

	public GamePlayHistoryList() {
		infos 	= new ArrayList<GamePlayHistory>();
	}

	@Override
	public String GetMessageName() {
		return "GamePlayHistoryList";
	}
	
	/**
	 * @see net.zalvovan.m.community.data.IDarMsg#LoadJSON(java.lang.String)
	 */
	@Override
	public boolean LoadJSON(String strJsonFormat) {
		try{
			// Because the list is cleared before parsing, a failed call leaves it empty or partly
			// filled, never holding the previous result.
			infos.clear();
			JSONObject jsonObj = new JSONObject(strJsonFormat);
			if(jsonObj.has("gameAccessInfos") && !jsonObj.isNull("gameAccessInfos")){
				JSONArray jsonList 	= jsonObj.getJSONArray("gameAccessInfos");
				int listCount		= jsonList.length();

				for(int nLoop=0;nLoop<listCount;nLoop++)
				{
					GamePlayHistory info = new GamePlayHistory();
					// Each element is read as a string and parsed again by the entry. The entry's
					// boolean result is discarded.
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
