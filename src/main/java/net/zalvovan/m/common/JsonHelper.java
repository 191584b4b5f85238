/*
 * Turns parsed JSON into plain Java maps and lists, and builds JSON back from them; both
 * directions walk nested values recursively.
 */
package net.zalvovan.m.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between org.json values and Map/List, recursively. JSON null becomes null.
 */
public final class JsonHelper {
	private JsonHelper() {
	}

	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// E.g. {"a":[1,null]} becomes a map with "a" mapped to a list of 1 and null.
			map.put(key, fromJSON(object.get(key)));
		}
		return map;
	}

	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(fromJSON(array.get(i)));
		}
		return list;
	}

	/**
	 * A Map becomes a JSONObject and a Collection a JSONArray; other values are returned as
	 * they are (null as JSONObject.NULL).
	 */
	public static Object toJSON(Object value) throws JSONException {
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// Keys go through String.valueOf, so an Integer key 1 becomes "1" and a null key
				// becomes "null".
				object.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
			}
			return object;
		} else if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.put(toJSON(item));
			}
			return array;
		} else if (value == null) {
			// JSONObject.put with a null value removes the key, so JSONObject.NULL is used to keep
			// it.
			return JSONObject.NULL;
		}
		// Strings, numbers and booleans pass through unchanged.
		return value;
	}

	private static Object fromJSON(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		} else if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
