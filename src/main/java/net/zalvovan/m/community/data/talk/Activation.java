/*
 * Holds one account number taken from the "cn" key of a JSON object; LoadJSON sets cn only when
 * the key is present and returns false, after printing the stack trace, when the text is not valid
 * JSON.
 */
package net.zalvovan.m.community.data.talk;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class Activation extends IDarMsg {
	
	public String cn		= null;			// 계정번호
	
	public Activation() {
	}

	@Override
	public String GetMessageName() {
		return "Activation";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			if(json.has("cn"))
				cn = json.getString("cn");			
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
