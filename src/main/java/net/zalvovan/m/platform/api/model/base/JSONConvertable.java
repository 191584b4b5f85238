package net.zalvovan.m.platform.api.model.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * JSON Object로 변환할 수 있는지를 제공하는 인터페이스
 *
 */
public interface JSONConvertable {

	/**
	 * JSON Object로 변환할 수 있게 해주는 함수
	 * @return
	 * @throws JSONException
	 */
	JSONObject toJSONObject() throws JSONException;
	
	/**
	 * JSON Object로 부터 정보를 가져올 수 있게 해주는 함수
	 * @param jsonObject
	 * @throws JSONException
	 */
	void fromJSONObject(JSONObject jsonObject) throws JSONException;

}
