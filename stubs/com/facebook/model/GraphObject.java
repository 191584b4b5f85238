// Stand-in for the Facebook Android SDK 3.x model.GraphObject (a Graph API object over its JSON);
// not the real SDK.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here, where GraphObject in the SDK is an interface.
 */
public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
