/*
 * Builds infos from the "talkGroupAccounts" array, clearing it first. Each element is turned into
 * a string and parsed by TalkGroupReadSeq.LoadJSON.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkGroupReadSeqList extends IDarMsg {
	
	public List<TalkGroupReadSeq> infos	= new ArrayList<TalkGroupReadSeq>();

	public TalkGroupReadSeqList() {
	}

	@Override
	public String GetMessageName() {
		return "TalkGroupReadSeqList";
	}
	
	@Override
	public boolean LoadJSON(String strJsonFormat)
	{
		try {
			
			infos.clear();
			
			JSONObject json = new JSONObject(strJsonFormat);
			
			// A missing or null array gives an empty list and true.
			if(json.has("talkGroupAccounts") && !json.isNull("talkGroupAccounts")) {
				JSONArray array = json.getJSONArray("talkGroupAccounts");
				for(int i = 0;i < array.length();i++) {
					TalkGroupReadSeq a = new TalkGroupReadSeq();
					// Failed element parses are not checked, and such entries are still added to
					// infos.
					a.LoadJSON(array.getString(i));
					infos.add(a);
				}
			}
			
			return true;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	}

}
