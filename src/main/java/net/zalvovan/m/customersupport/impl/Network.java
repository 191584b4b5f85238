/*
 * Sends two review-reward requests to requestUrl plus "/goodReview": a GET that fetches review
 * reward info and a POST that claims the reward. Both run through HttpConnector and report back
 * only through NetworkListener.onCompleted, which gets a Result and a JSON body that is empty on
 * every failure. For channel "0" the user is identified by the PublicToken cookie held in the
 * WebView cookie store for requestUrl; other channels send the user key encrypted with the given
 * cipher option. A missing token returns at once with error 65540, and an exception while building
 * the request or parsing the reply gives error 69634.
 */
package net.zalvovan.m.customersupport.impl;

import android.util.Log;
import android.webkit.CookieManager;

import java.util.HashMap;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.SimpleCrypto;
import net.zalvovan.m.platform.api.Result;

import org.json.JSONException;
import org.json.JSONObject;

class Network {

    // 리뷰 보상 정보
    public static void requestGoodReview(String requestUrl, String userKey, String serviceCode, String channelCode, CipherOption cipherOption, String domain, boolean isLogging, final NetworkListener networkListener) {
        try {
            StringBuffer uri = new StringBuffer();
            uri.append(requestUrl);
            uri.append("/goodReview");

            StringBuffer logStringBuffer = new StringBuffer();

            if (isLogging) {
                logStringBuffer.append("Request Good Review Info\n");
                logStringBuffer.append("URI : ").append(uri).append("\n");
                logStringBuffer.append("Method : ").append("GET").append("\n");
                Log.i("Zalvovan_CustomerSupport", logStringBuffer.toString());
            }

            HttpConnector httpConnector = new HttpConnector(uri.toString(), "GET");

            // Channel "0" relies on the login cookie instead of a user key parameter, and ends the
            // call early if no PublicToken cookie is present.
            if (channelCode.equals("0")) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(requestUrl);
                // getCookie returns null when the store holds no cookies for the URL.
                if (cookies == null || !cookies.contains("PublicToken")) {
                    Result result = new Result("NETMARBLES_SDK", 65540, "Not Authenticated. Please Check your sign. Cookie not contains PublicToken");
                    networkListener.onCompleted(result, new JSONObject());
                    return;
                }
                // Only cookie pairs containing PublicToken are forwarded, joined with ";". For
                // example, "a=1; PublicToken=x; b=2" becomes " PublicToken=x", keeping the space
                // that followed the semicolon.
                String[] cookieArrays = cookies.split(";");
                StringBuffer cookieStringBuffer = new StringBuffer();

                for (String cookie : cookieArrays) {
                    if (cookie.contains("PublicToken")) {
                        if (cookieStringBuffer.length() != 0) {
                            cookieStringBuffer.append(";");
                        }
                        cookieStringBuffer.append(cookie);
                    }
                }
                httpConnector.addHeader("Cookie", cookieStringBuffer.toString());
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("channelCode", channelCode);
            params.put("serviceCode", serviceCode);
            // Other channels identify the user by the encrypted user key instead of a cookie.
            if (!channelCode.equals("0")) {
                params.put("userKey", SimpleCrypto.encrypt(userKey, cipherOption));
            }

            // The callback may run after this method has returned; errorCode 0 means the HTTP call
            // succeeded, and the response must then be a JSON object.
            httpConnector.execute(Session.getApplicationContext(), params, new HttpConnector.HttpCallback() {
                @Override
                public void onReceive(int errorCode, String response) {

                    JSONObject body;
                    try {
                        if (errorCode == 0) {
                            body = new JSONObject(response);
                            Result result = new Result("NETMARBLES_SDK", 0, "Success");
                            networkListener.onCompleted(result, body);
                        } else {
                            // The HttpConnector error code is passed through unchanged as the
                            // Result code.
                            Result result = new Result("NETMARBLES_SDK", errorCode, "RequestGoodReview http error");
                            networkListener.onCompleted(result, new JSONObject());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A success reply that is not a JSON object is reported with the same code
                        // as an exception thrown while sending.
                        Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        networkListener.onCompleted(result, new JSONObject());
                    }
                }
            });

        } catch (Exception ex) {
            // Any exception in the try block, such as from a null channelCode or from encryption,
            // reaches the listener as code 69634.
            ex.printStackTrace();
            Result result = new Result("NETMARBLES_SDK", 69634, ex.getMessage());
            networkListener.onCompleted(result, new JSONObject());
        }
    }

    // 리뷰 보상 받기
    public static void requestRewardGoodReview(String requestUrl, String userKey, String serviceCode, String channelCode, CipherOption cipherOption, String domain, String signExtraData, boolean isLogging, final NetworkListener networkListener) {
        try {
            StringBuffer uri = new StringBuffer();
            uri.append(requestUrl);
            uri.append("/goodReview");

            StringBuffer logStringBuffer = new StringBuffer();
            if (isLogging) {
                logStringBuffer.append("Request Good Review Info\n");
                logStringBuffer.append("URI : ").append(uri).append("\n");
                logStringBuffer.append("Method : ").append("POST").append("\n");
            }

            HttpConnector httpConnector = new HttpConnector(uri.toString(), "POST");

            // Service and channel codes are always sent; the user is identified below by cookie or
            // by encrypted key.
            HashMap<String, String> params = new HashMap<>();
            params.put("serviceCode", serviceCode);
            params.put("channelCode", channelCode);

            // The POST uses the same cookie rule as the GET for channel "0".
            if (channelCode.equals("0")) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(requestUrl);
                if (cookies == null || !cookies.contains("PublicToken")) {
                    Result res = new Result("NETMARBLES_SDK", 65540, "Not Authenticated. Please Check your sign. Cookie not contains PublicToken");
                    networkListener.onCompleted(res, new JSONObject());
                    return;
                }
                String[] cookieArrays = cookies.split(";");
                StringBuffer cookieStringBuffer = new StringBuffer();
                for (String cookie : cookieArrays) {
                    if (cookie.contains("PublicToken")) {
                        if (cookieStringBuffer.length() != 0) {
                            cookieStringBuffer.append(";");
                        }
                        cookieStringBuffer.append(cookie);
                    }
                }
                httpConnector.addHeader("Cookie", cookieStringBuffer.toString());
            } else {
                // Channel "1" also sends signExtraData; every channel other than "0" sends the
                // encrypted user key.
                if (channelCode.equals("1")) {
                    params.put("signExtraData", signExtraData);
                }

                params.put("userKey", SimpleCrypto.encrypt(userKey, cipherOption));
            }

            httpConnector.execute(Session.getApplicationContext(), params, new HttpConnector.HttpCallback() {
                @Override
                public void onReceive(int errorCode, String response) {
                    JSONObject body;

                    try {
                        if (errorCode == 0) {
                            body = new JSONObject(response);

                            // On success the Result code is errorCode, which is 0 here.
                            Result result = new Result("NETMARBLES_SDK", errorCode, "success");
                            networkListener.onCompleted(result, body);
                        } else {
                            Result result = new Result("NETMARBLES_SDK", errorCode, "requestRewardGoodReview http error");
                            networkListener.onCompleted(result, new JSONObject());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        networkListener.onCompleted(result, new JSONObject());
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            Result result = new Result("NETMARBLES_SDK", 69634, ex.getMessage());
            networkListener.onCompleted(result, new JSONObject());
        }

    }

}
