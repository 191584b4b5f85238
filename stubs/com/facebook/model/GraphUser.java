// Stand-in for the Facebook Android SDK 3.x model.GraphUser (a Graph API user); not the real SDK.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}
}
