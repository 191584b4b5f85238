package net.zalvovan.m.customersupport;

import net.zalvovan.m.platform.api.Result;

import org.json.JSONObject;

/**
 * Listener for webview service.
 */
public interface CustomerSupportListener {

	/**
	 * This method is called on completion of requested operation.
	 * 
	 * @param result
	 *            The result of the operation.
	 * @param data
	 *            The data depending on successful operation or not.
	 * 
	 * @see Result
	 */
	public void onCompleted(final Result result, final JSONObject data);

}
