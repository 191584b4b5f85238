/*
 * Builds a list of GameDownload entries from the appStores array in JSON object text. Each array
 * element is read as a string and handed to a new GameDownload, which parses it again on its own.
 * A missing or null appStores key leaves the list empty and returns true.
 */
package net.zalvovan.m.community.data.gamemaster;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDownloadList extends IDarMsg {
	public List<GameDownload> infos;

	public GameDownloadList() {
		infos 	= new ArrayList<GameDownload>();
	}

	@Override
	public String GetMessageName() {
		return "GameDownloadList";
	}
	
	/**
	 * @see net.zalvovan.m.community.data.IDarMsg#LoadJSON(java.lang.String)
	 */
	@Override
	public boolean LoadJSON(String strJsonFormat) {
		try{
			// Clearing first makes each call replace the list rather than append to it, even when
			// the parse that follows fails.
			infos.clear();
			JSONObject jsonObj = new JSONObject(strJsonFormat);
			if(jsonObj.has("appStores") && !jsonObj.isNull("appStores")){
				JSONArray jsonList 	= jsonObj.getJSONArray("appStores");
				int listCount		= jsonList.length();

				for(int nLoop=0;nLoop<listCount;nLoop++)
				{
					GameDownload info = new GameDownload();
					
					// The entry's boolean result is ignored, so an element that fails to parse is
					// still added with its fields left null or partly set.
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
