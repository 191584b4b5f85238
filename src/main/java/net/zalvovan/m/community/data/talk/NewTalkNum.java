/*
 * Holds a group number, a talk number and a count, read from a JSON object. Each key is read only
 * when present, and a value of the wrong type makes the method return false.
 */
package net.zalvovan.m.community.data.talk;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTalkNum extends IDarMsg {

	public long talkSeq = 0;
	public long groupSeq = 0;
	public int talkNum = 0;
	
	public NewTalkNum() {
	}

	@Override
	public String GetMessageName() {
		return "NewTalkNum";
	}
	
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			// Absent keys keep their current values, which are 0 on a fresh instance.
			if(json.has("talkSeq"))
				talkSeq = json.getLong("talkSeq");	
			
			if(json.has("groupSeq"))
				groupSeq = json.getLong("groupSeq");
			
			if(json.has("talkNum"))
				talkNum = json.getInt("talkNum");			
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
