/*
 * Callback that receives a request's error code and its response body.
 */
package net.zalvovan.m.gmc2.network;

public interface NetworkCallback
{
	void onReceive(int errorCode, String resultString);
}
