/*
 * Holds a talk group's summary: its number, latest content and sender, unread count, push and
 * fixed-group flags, last talk number and participants. LoadJSON fills each field only for keys
 * that are present. Absent keys keep earlier values, or the defaults "Y" for push and "N" for
 * fixed group. Participants come from a "users" array and are stored in two parallel lists.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.common.Base62;
import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group extends IDarMsg {
	
	public long groupSeq 					= 0;			//	그룹번호
	public String senderCn					= null;			//	보낸사람 고유번호
	public String content 					= null;			//	대표글내용
	public String creationDate 				= null;			//	등록일시
	public int noReadCount					= 0;			//	안읽은 톡 개수
	public String groupPushFlag				= "Y";			//	푸쉬알림 온/오프 (Y/N) default : Y
	public int joinCount 					= 0;			//	대화참여자수
	public List<String> joinNicknames		= new ArrayList<String>();	//	대화참여자 닉네임
	public List<String> joinCnList	 		= new ArrayList<String>();	//	대화참여자 고유번호
	public String groupName					= null;			//	그룹방 이름
	public String fixedGroupFlag			= "N";			//	고정그룹여부(Y/N)
	public long talkSeq						= 0;			//	마지막톡번호
	public String buddyProfileImage			= null;
	
	public Group() {
	}

	@Override
	public String GetMessageName() {
		return "Group";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			// Only the two participant lists are reset here, not the scalar fields, so reusing an
			// instance can mix values from two messages.
			joinNicknames.clear();
			joinCnList.clear();
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			if(json.has("groupSeq"))
				groupSeq = json.getLong("groupSeq");
			
			// The sender number is stored after passing through Base62.fromBase62String, while
			// participant cn values below are stored as received.
			if(json.has("senderCn"))
				senderCn = Base62.fromBase62String(json.getString("senderCn"));
			
			if(json.has("content"))
				content = new String(json.getString("content"));
			
			if(json.has("creationDate"))
				creationDate = new String(json.getString("creationDate"));
			
			if(json.has("noReadCount"))
				noReadCount = json.getInt("noReadCount");
			
			if(json.has("groupPushFlag"))
				groupPushFlag = json.getString("groupPushFlag");
			
			if(json.has("joinCount"))
				joinCount = json.getInt("joinCount");
			
			// This check has no JSON-null test, and each element must be an object holding both
			// nickname and cn. If not, getJSONArray or getString throws and the method returns
			// false with the lists partly filled.
			if(json.has("users")) {
				JSONArray array = json.getJSONArray("users");
				for(int i = 0;i < array.length();i++) {
					JSONObject data_json = array.getJSONObject(i);
					// Nicknames and cn values are appended in pairs, so index i in both lists
					// names the same participant. joinCount is read on its own and is not compared
					// with the list sizes.
					joinNicknames.add(data_json.getString("nickname"));					
					joinCnList.add(data_json.getString("cn"));
				}
			}
			
			if(json.has("groupName"))
				groupName = json.getString("groupName");
			
			if(json.has("fixedGroupFlag"))
				fixedGroupFlag = json.getString("fixedGroupFlag");
			
			if(json.has("talkSeq"))
				talkSeq = json.getLong("talkSeq");
			
			if(json.has("buddyProfileImage"))
				buddyProfileImage = json.getString("buddyProfileImage");
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
