/*
 * Parses one play-history entry, a game code and the last login date, from JSON object text into
 * public string fields.
 */
package net.zalvovan.m.community.data.gamemaster;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlayHistory extends IDarMsg {

	public String gameCode 		= null;
	public String lastLoginDate = null;

	public GamePlayHistory()
	{
		gameCode 		= null;
		lastLoginDate 	= null;
	}

	@Override
	public String GetMessageName() {
		return "GamePlayHistory";
	}
	
	/**
	 * @see net.zalvovan.m.community.data.IDarMsg#LoadJSON(java.lang.String)
	 */
	@Override
	public boolean LoadJSON(String strJsonFormat) {
		try{
			JSONObject jsonObj = new JSONObject(strJsonFormat);
			
			if (jsonObj.has("gameCode")) 			{ gameCode 		= new String(jsonObj.getString("gameCode")); 		}
			// lastLoginDate keeps the raw string from the JSON, and no date parsing happens here.
			// A missing key leaves the field null.
			if (jsonObj.has("lastLoginDate")) 		{ lastLoginDate = new String(jsonObj.getString("lastLoginDate")); 	}

			return true;
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return false;
	}
}
