/*
 * Holds one account's read position in a talk group, with the account number passed through
 * Base62.fromBase62String and a talk number.
 */
package net.zalvovan.m.community.data.talk;

import net.zalvovan.m.common.Base62;
import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkGroupReadSeq extends IDarMsg {

	public long talkSeq 					= 0;
	public String cn 						= null;		

	public TalkGroupReadSeq() {
	}

	@Override
	public String GetMessageName() {
		return "TalkGroupReadSeq";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			JSONObject json = new JSONObject(strJsonFormat);
			if(json.has("cn"))
				cn = Base62.fromBase62String(json.optString("cn"));
			// optLong gives 0 when the key is absent or not numeric, so unlike the other fields
			// talkSeq is reset rather than kept.
			talkSeq = json.optLong("talkSeq", 0);	
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
