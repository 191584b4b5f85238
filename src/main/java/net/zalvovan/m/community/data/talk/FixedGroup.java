/*
 * Holds one group's number, name, creation date and member count, read from a JSON object. A value
 * of the wrong type makes its getter throw JSONException, which is caught and printed and turns
 * the result into false. Fields set before that point keep their new values.
 */
package net.zalvovan.m.community.data.talk;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class FixedGroup extends IDarMsg {
	
	public long groupSeq = 0;				//	그룹번호
	public String groupName = null;			//	그룹 이름
	public String creationDate = null;		//	그룹 생성일시
	public int joinCount = 0;				//	그룹원 수
	
	public FixedGroup() {
	}

	@Override
	public String GetMessageName() {
		return "FixedGroup";
	}

	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			JSONObject json = new JSONObject(strJsonFormat);
			
			// An absent key leaves its field unchanged, so a fresh instance keeps the defaults 0
			// and null.
			if(json.has("groupSeq"))
				groupSeq = json.getLong("groupSeq");
			
			if(json.has("groupName"))
				groupName = json.getString("groupName");
			
			if(json.has("creationDate"))
				creationDate = new String(json.getString("creationDate"));
			
			if(json.has("joinCount"))
				joinCount = json.getInt("joinCount");			
			
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}
}
