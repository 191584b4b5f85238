/*
 * Builds and fires asynchronous REST calls for device and user lookups against a caller-supplied
 * root URL. Each method formats its path with String.format, wraps it in a NetworkEnvironment
 * using GET or PUT, and hands it to a fresh SignThread that shares this manager's thread pool and
 * logging flag. Every request asks for JSON. The token-based ones send the caller's cookie list as
 * one Cookie header, and the PUT ones attach a one-entry parameter map. Results come back only
 * through the SignCallback, from the thread that runs the request.
 */
package net.zalvovan.m.platform.sign.network;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

@SuppressLint("DefaultLocale")
public class NetworkManager {
    /**
     * May be null; SignThread then starts a new Thread for each request instead of using a pool.
     */
    private ThreadPoolExecutor threadPool = null;
    /**
     * Copied into each SignThread when it is created, so changing it affects only requests started
     * afterwards.
     */
    private boolean isLogging = false;

    public NetworkManager(ThreadPoolExecutor threadPool) {
        this.threadPool = threadPool;
    }

    public NetworkManager(ThreadPoolExecutor threadPool, boolean isLogging) {
        this.threadPool = threadPool;
        this.isLogging = isLogging;
    }

    public void setIsLogging(boolean isLogging) {
        this.isLogging = isLogging;
    }

    public void getUserByDeviceKey(Context context, String rootUrl, String deviceKey, SignCallback callback) {
        final String phpUrl = "%s/device/user/%s";
        String url = String.format(phpUrl, rootUrl, deviceKey);
        NetworkEnvironment envr = new NetworkEnvironment(url, "GET");
        SignThread thread = new SignThread(envr, threadPool, callback, isLogging);
        thread.addHeader("Accept", "application/json");
        thread.start(context);
    }

    /**
     * Identifies the user by the session cookies rather than by a path segment. A null cookieList
     * makes addCookie skip the header entirely.
     */
    public void getUserByToken(Context context, String rootUrl, List<String> cookieList, SignCallback callback) {
        final String phpUrl = "%s/device/user";
        String url = String.format(phpUrl, rootUrl);
        NetworkEnvironment envr = new NetworkEnvironment(url, "GET");
        SignThread thread = new SignThread(envr, threadPool, callback, isLogging);
        thread.addHeader("Accept", "application/json");
        thread.addCookie("Cookie", cookieList);
        thread.start(context);
    }

    /**
     * Same shape as getUserByDeviceKey, with the facebook ID as the last path segment.
     */
    public void getUserByFacebookId(Context context, String rootUrl, String facebookID, SignCallback callback) {
        final String phpUrl = "%s/device/user/facebook/%s";
        String url = String.format(phpUrl, rootUrl, facebookID);
        NetworkEnvironment envr = new NetworkEnvironment(url, "GET");
        SignThread thread = new SignThread(envr, threadPool, callback, isLogging);
        thread.addHeader("Accept", "application/json");
        thread.start(context);
    }

    /**
     * Uses the same /device/user path as getUserByToken but with PUT, sending the ID under the
     * encryptedFacebookId parameter. How the map is encoded into the body is left to
     * HttpConnector.
     */
    public void setUserFacebookIdByToken(Context context, String rootUrl, List<String> cookieList, String encFacebookID, SignCallback callback) {
        final String phpUrl = "%s/device/user";
        String url = String.format(phpUrl, rootUrl);
        NetworkEnvironment envr = new NetworkEnvironment(url, "PUT");
        SignThread thread = new SignThread(envr, threadPool, callback, isLogging);
        thread.addHeader("Accept", "application/json");
        thread.addCookie("Cookie", cookieList);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("encryptedFacebookId",encFacebookID);
        thread.start(context, paramMap);
    }

    /**
     * Cookie-authenticated GET of /device/count. Reading the count out of the JSON response is
     * left to the callback.
     */
    public void getDeviceCountByToken(Context context, String rootUrl, List<String> cookieList, SignCallback callback) {
        final String phpUrl = "%s/device/count";
        String url = String.format(phpUrl, rootUrl);
        NetworkEnvironment envr = new NetworkEnvironment(url, "GET");
        SignThread thread = new SignThread(envr, threadPool, callback, isLogging);
        thread.addHeader("Accept", "application/json");
        thread.addCookie("Cookie", cookieList);
        thread.start(context);
    }

    public void setDisconnectDeviceByToken(Context context, String rootUrl, List<String> cookieList, String deviceKey, SignCallback callback) {
        final String phpUrl = "%s/device/disconnect";
        String url = String.format(phpUrl, rootUrl);
        NetworkEnvironment envr = new NetworkEnvironment(url, "PUT");
        SignThread thread = new SignThread(envr, threadPool, callback, isLogging);
        thread.addHeader("Accept", "application/json");
        thread.addCookie("Cookie", cookieList);
        Map<String, String> paramMap = new HashMap<String, String>();
        // deviceKey is not transformed here; it goes out under the encryptedDeviceKey name exactly
        // as received.
        paramMap.put("encryptedDeviceKey",deviceKey);
        thread.start(context, paramMap);
    }
}
