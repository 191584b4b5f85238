/*
 * Holds one member's profile within a talk group: account number, push and deletion flags,
 * nickname, introduction text and two image references. LoadJSON copies each key only when
 * present. Absent keys keep earlier values, or the defaults "Y" for push and "N" for deletion.
 */
package net.zalvovan.m.community.data.talk;

import net.zalvovan.m.common.Base62;
import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkGroupProfile extends IDarMsg {
	
	public String cn 							= null;
	public String groupPushFlag					= "Y";
	public String delFlag						= "N";
	public String nickname						= null;
	public String introduceText					= null;
	public String profileImage					= null;
	public String profileThumbnailImage			= null;

	public TalkGroupProfile() {
	}

	@Override
	public String GetMessageName() {
		return "TalkGroupProfile";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			// The account number passes through Base62.fromBase62String before it is stored.
			if(json.has("cn"))
				cn = Base62.fromBase62String(json.getString("cn"));			
			
			if(json.has("groupPushFlag"))
				groupPushFlag = json.getString("groupPushFlag");
			
			if(json.has("delFlag"))
				delFlag = json.getString("delFlag");
			
			if(json.has("nickname"))
				nickname = json.getString("nickname");
			
			if(json.has("introduceText"))
				introduceText = json.getString("introduceText");
			
			if(json.has("profileImage")) {
				profileImage = json.getString("profileImage");
			}
			
			// The JSON key is "thumbnailImage" but the field is profileThumbnailImage, so renaming
			// either side breaks the mapping.
			if(json.has("thumbnailImage")) {
				profileThumbnailImage = json.getString("thumbnailImage");
			}
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
