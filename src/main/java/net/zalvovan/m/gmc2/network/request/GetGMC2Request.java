/*
 * Posts one service's settings plus the last checksum to the GMC2 server on the given thread pool,
 * then sorts the reply into one of three callback outcomes.
 */
package net.zalvovan.m.gmc2.network.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.gmc2.GMC2Controller;
import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.gmc2.network.NetworkCallback;
import net.zalvovan.m.gmc2.network.NetworkEnvironment;
import net.zalvovan.m.gmc2.network.NetworkThread;
import net.zalvovan.m.gmc2.network.callback.OnGetGMC2Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the GMC2 server for the constants of one service (form POST) and reports
 * NEED_CHANGE_CONST with the raw "result" array text and its key/value map (resCode 0),
 * NO_NEED_CHANGE_CONSTS (resCode 2, the checksum matches) or ERROR_OCCURE.
 */
public class GetGMC2Request {
	private static final int RESCODE_SUCCESS = 0;
	private static final int RESCODE_COINCIDE = 2;

	private String url;
	private SettingConfig config;
	private String checksum;
	private OnGetGMC2Callback callback;

	public GetGMC2Request(String url, SettingConfig config, String checksum, OnGetGMC2Callback callback) {
		this.url = url;
		this.config = config;
		this.checksum = checksum;
		this.callback = callback;
	}

	public void send(ThreadPoolExecutor threadPool) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceCode", config.service);
		params.put("localeCode", config.locale);
		params.put("version", config.version);
		params.put("zone", config.zone);
		params.put("checksum", checksum);

		new NetworkThread(new NetworkEnvironment(url), threadPool, new NetworkCallback() {
			@Override
			public void onReceive(int errorCode, String resultString) {
				// A non-zero error code or a null body is reported as ERROR_OCCURE before any
				// parsing.
				if (errorCode != 0 || resultString == null) {
					callback.onGetGMC2(GMC2Controller.ERROR_OCCURE, null, null);
					return;
				}
				try {
					JSONObject obj = new JSONObject(resultString);
					// A missing resCode defaults to 1, which is neither success nor a match and so
					// ends as an error.
					int resCode = obj.optInt("resCode", 1);
					if (resCode == RESCODE_COINCIDE) {
						callback.onGetGMC2(GMC2Controller.NO_NEED_CHANGE_CONSTS, null, null);
						return;
					}
					JSONArray array = obj.optJSONArray("result");
					// Success with an absent or empty result array is also treated as an error.
					if (resCode != RESCODE_SUCCESS || array == null || array.length() == 0) {
						callback.onGetGMC2(GMC2Controller.ERROR_OCCURE, null, null);
						return;
					}
					Map<String, String> consts = new HashMap<String, String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject mem = array.getJSONObject(i);
						String key = mem.optString("key", "");
						// Entries with a missing or empty key are skipped; a missing value is
						// stored as "", and a repeated key keeps the last value.
						if (key.length() != 0) {
							consts.put(key, mem.optString("value", ""));
						}
					}
					// Like ConstantsManager, the raw array text is what is saved and hashed for
					// the next checksum: "result" must be the last member, with no space after
					// its colon.
					String gmc2 = resultString.substring(resultString.indexOf("\"result\":") + 9, resultString.length() - 1);
					callback.onGetGMC2(GMC2Controller.NEED_CHANGE_CONST, gmc2, consts);
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON, or an array member that is not an object, reports an error.
					callback.onGetGMC2(GMC2Controller.ERROR_OCCURE, null, null);
				}
			}
		}).start(params);
	}
}
