/*
 * Parses one store entry from JSON object text into two public string fields. It overrides the
 * IDarMsg message name and JSON loader, and GameDownloadList creates one instance per element of
 * its appStores array.
 */
package net.zalvovan.m.community.data.gamemaster;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDownload extends IDarMsg {
	
	public String appStoreType 	= null;
	public String appStoreUrl 	= null;
	
	public GameDownload()
	{
		
	}
	
	@Override
	public String GetMessageName() {
		return "GameDownload";
	}
	
	/**
	 * @see net.zalvovan.m.community.data.IDarMsg#LoadJSON(java.lang.String)
	 */
	@Override
	public boolean LoadJSON(String strJsonFormat) {
		try{
			JSONObject jsonObj = new JSONObject(strJsonFormat);
			
			// An absent key leaves its field unchanged, which is null on a fresh object. A parse
			// or type error prints the stack trace and returns false, and appStoreType may already
			// be set by then.
			if (jsonObj.has("appStoreType")) 	{ appStoreType 	= new String(jsonObj.getString("appStoreType")); }
			if (jsonObj.has("appStoreUrl")) 	{ appStoreUrl 	= new String(jsonObj.getString("appStoreUrl"));	}
			
			return true;
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return false;
	}
	
}
