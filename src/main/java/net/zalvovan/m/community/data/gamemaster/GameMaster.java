/*
 * Parses one game entry into plain string fields, a numeric priority and a nested
 * GameDownloadList. The download list is loaded by passing the whole game object text to
 * GameDownloadList, which looks up the appStores array itself. The store entries therefore must
 * sit directly inside each game object.
 */
package net.zalvovan.m.community.data.gamemaster;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GameMaster extends IDarMsg {

	public String gameCode 		= null;
	public String gameName 		= null;
	public String genre			= null;
	public String thumbUrl 		= null;
	public String titleImgUrl 	= null;
	public long priority 		= 0;

	public GameDownloadList gameDownloadList;

	public GameMaster()
	{
		gameCode 		= null;
		gameName 		= null;
		genre			= null;
		thumbUrl 		= null;
		titleImgUrl 	= null;
		priority 		= 0;

		gameDownloadList= null;	
	}

	@Override
	public String GetMessageName() {
		return "GameMaster";
	}

	/**
	 * @see net.zalvovan.m.community.data.IDarMsg#LoadJSON(java.lang.String)
	 */
	@Override
	public boolean LoadJSON(String strJsonFormat) {
		try{
			JSONObject jsonObj = new JSONObject(strJsonFormat);
			
			if (jsonObj.has("gameCode")) 			{ gameCode 		= new String(jsonObj.getString("gameCode"));	}
			if (jsonObj.has("gameName")) 			{ gameName 		= new String(jsonObj.getString("gameName")); 	}
			if (jsonObj.has("genre")) 				{ genre 		= new String(jsonObj.getString("genre")); 		}
			if (jsonObj.has("thumbUrl")) 			{ thumbUrl 		= new String(jsonObj.getString("thumbUrl")); 	}
			if (jsonObj.has("titleImgUrl")) 		{ titleImgUrl 	= new String(jsonObj.getString("titleImgUrl")); }
			// priority stays 0 when the key is missing. Non-numeric text makes getLong throw,
			// which sends control to the catch.
			if (jsonObj.has("priority")) 			{ priority 		= jsonObj.getLong("priority"); 		 			}

			// A fresh list replaces any earlier one whenever parsing reaches this point, so
			// gameDownloadList is non-null afterwards, and empty when appStores is absent.
			gameDownloadList = new GameDownloadList();
			// The nested load's result is ignored, so a bad appStores value still leaves this
			// method returning true.
			if(jsonObj.has("appStores"))			{ gameDownloadList.LoadJSON(strJsonFormat);				 		}

			return true;
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return false;
	}
}
