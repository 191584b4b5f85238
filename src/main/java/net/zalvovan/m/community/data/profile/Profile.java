/*
 * Parses a user profile from JSON object text into public string fields. Defaults are set both in
 * the field initializers and again in the constructor. The cn value is passed through Base62
 * before it is stored, and the other fields are copied as text. sex defaults to GenderType.UnKnown
 * and talkPushFlag to "Y", and each keeps its default when its key is missing.
 */
package net.zalvovan.m.community.data.profile;

import net.zalvovan.m.common.Base62;
import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends IDarMsg {

	public String cn = null;
	public String nickname = null;
	public String sex = GenderType.UnKnown;
	public String profileImage = null;
	public String profileThumbnailImage = null;

	public String introduceText = null;// 자기소개
	public String birthdate = null;
	public String mobileNumber = null;

	/**
	 * The default "Y" holds unless the JSON carries talkPushFlag.
	 */
	public String talkPushFlag = "Y";

	public String facebookId 		= null;
	public String facebookEmail 	= null;
	
	public Profile()
	{
		cn = null;
		nickname = null;
		sex = GenderType.UnKnown;
		profileImage = null;
		profileThumbnailImage = null;

		introduceText = null;// 자기소개
		birthdate = null;
		mobileNumber = null;

		talkPushFlag = "Y";

		facebookId 		= null;
		facebookEmail 	= null;
		
	}

	@Override
	public String GetMessageName() {
		return "Profile";
	}
	
	/**
	 * @see net.zalvovan.m.community.data.IDarMsg#LoadJSON(java.lang.String)
	 */
	@Override
	public boolean LoadJSON(String strJsonFormat) {
		try{
			JSONObject jsonObj = new JSONObject(strJsonFormat);
			
			// cn is passed through Base62.fromBase62String instead of being copied, so the field
			// stores the decoded form rather than the wire text.
			if (jsonObj.has("cn")) 						{ cn 							= Base62.fromBase62String(jsonObj.getString("cn"));				}
			if (jsonObj.has("nickname")) 				{ nickname 						= new String(jsonObj.getString("nickname")); 					}
			if (jsonObj.has("sex")) 					{ sex 							= new String(jsonObj.getString("sex")); 						}
			if (jsonObj.has("profileImage")) 			{ profileImage 					= new String(jsonObj.getString("profileImage")); 				}
			if (jsonObj.has("profileThumbnailImage")) 	{ profileThumbnailImage 		= new String(jsonObj.getString("profileThumbnailImage"));		}
			// This check runs after the one for profileThumbnailImage, so when both keys are
			// present, thumbnailImage wins. Either key on its own fills the same field.
			if (jsonObj.has("thumbnailImage")) 			{ profileThumbnailImage			= new String(jsonObj.getString("thumbnailImage")); 				}
			if (jsonObj.has("introduceText")) 			{ introduceText 				= new String(jsonObj.getString("introduceText")); 				}
			if (jsonObj.has("birthdate")) 				{ birthdate 					= new String(jsonObj.getString("birthdate")); 					}
			if (jsonObj.has("mobileNumber")) 			{ mobileNumber 					= new String(jsonObj.getString("mobileNumber")); 				}
			if (jsonObj.has("talkPushFlag")) 			{ talkPushFlag 					= new String(jsonObj.getString("talkPushFlag")); 				}
			
			if (jsonObj.has("facebookId")) 				{ facebookId 					= new String(jsonObj.getString("facebookId")); 					}
			// A failure at any key returns false, but the fields already assigned above keep their
			// new values.
			if (jsonObj.has("facebookEmail")) 			{ facebookEmail 				= new String(jsonObj.getString("facebookEmail")); 				}
			

			return true;
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		return false;
	}
}
