/*
 * Holds one talk message: its number, sender, content, creation date, unread count and content
 * type. It has two readers for two JSON layouts. LoadJSON uses "talkSeq" and "senderCn" and passes
 * the sender through Base62.fromBase62String. LoadJSONNotification reads the same fields from
 * "lastTalkNo" and "owner".
 */
package net.zalvovan.m.community.data.talk;

import net.zalvovan.m.common.Base62;
import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class Talk extends IDarMsg {

	public long talkSeq = 0;
	public String senderCn = null;
	public String content = null;
	public String creationDate = null;
	public int noReadCount = 0;
	public String contentType = null;

	public Talk() {
	}

	@Override
	public String GetMessageName() {
		return "Talk";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			// Each field is set only when its key is present; otherwise it keeps its current
			// value.
			if(json.has("talkSeq"))
				talkSeq = json.getLong("talkSeq");	
			
			if(json.has("senderCn"))
				senderCn = Base62.fromBase62String(json.getString("senderCn"));
			
			if(json.has("content"))
				content = new String(json.getString("content"));
			
			if(json.has("creationDate"))
				creationDate = new String(json.getString("creationDate"));			
			
			if(json.has("noReadCount"))
				noReadCount = json.getInt("noReadCount");
			
			if(json.has("contentType"))
				contentType = new String(json.getString("contentType"));			
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * The field set matches LoadJSON, but the talk number comes from "lastTalkNo" and the sender
	 * from "owner".
	 */
	public boolean LoadJSONNotification(String strJsonFormat)
	{
		try {
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			if(json.has("lastTalkNo"))
				talkSeq = json.getLong("lastTalkNo");	
			
			// Unlike LoadJSON, the sender is stored exactly as received, with no Base62
			// conversion, so the two readers can leave different forms in senderCn.
			if(json.has("owner"))
				senderCn = json.getString("owner");
			
			if(json.has("content"))
				content = new String(json.getString("content"));
			
			if(json.has("creationDate"))
				creationDate = new String(json.getString("creationDate"));			
			
			if(json.has("noReadCount"))
				noReadCount = json.getInt("noReadCount");
			
			if(json.has("contentType"))
				contentType = new String(json.getString("contentType"));			
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
