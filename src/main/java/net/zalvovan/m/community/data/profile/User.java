/*
 * Parses a user account record of cn, userId and mobileNumber from JSON object text; any field
 * whose key is absent stays null.
 */
package net.zalvovan.m.community.data.profile;

import net.zalvovan.m.common.Base62;
import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends IDarMsg {

	public String cn 			= null;
	public String userId 		= null;
	public String mobileNumber 	= null;

	public User() {
		cn = null;
		userId = null;
		mobileNumber = null;
	}

	@Override
	public String GetMessageName() {
		return "User";
	}
	
	/**
	 * @see net.zalvovan.m.community.data.IDarMsg#LoadJSON(java.lang.String)
	 */
	@Override
	public boolean LoadJSON(String strJsonFormat) {
		try{
			JSONObject jsonObj = new JSONObject(strJsonFormat);
			
			// As in Profile, cn goes through Base62.fromBase62String, so the field holds the
			// decoded form and not the wire text.
			if (jsonObj.has("cn")) 					{ cn 			= Base62.fromBase62String(jsonObj.getString("cn"));			}
			if (jsonObj.has("userId")) 				{ userId 		= new String(jsonObj.getString("userId")); 					}
			if (jsonObj.has("mobileNumber")) 		{ mobileNumber 	= new String(jsonObj.getString("mobileNumber")); 			}

			return true;
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return false;
	}
}
