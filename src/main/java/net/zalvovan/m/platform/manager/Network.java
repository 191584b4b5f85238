/*
 * Sends the attribution launch request. launch turns an AttributionData into a GET query on the
 * given base url and hands it, with the caller's callback, to HttpConnector.
 */
package net.zalvovan.m.platform.manager;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.zalvovan.m.common.HttpConnector;

class Network {

    private static final String AttributionTag = "Attribution";

    private static String LAUNCH = "/ver1/launch";

    public static void launch(Context context, String url, AttributionData data, HttpConnector.HttpCallback listener) {
        StringBuffer buffer = new StringBuffer();
        // With base B, game code G, device key D and user U, the request becomes
        // B/ver1/launch?targetGameCode=G&deviceKey=D&userId=U, with the values appended unchanged.
        buffer.append(url).append(LAUNCH);
        buffer.append("?targetGameCode=").append(data.gameCode);
        buffer.append("&deviceKey=").append(data.deviceKey);
        buffer.append("&userId=").append(data.channelUserId);
        final HttpConnector conn = new HttpConnector(buffer.toString(), "GET");
        final HashMap<String, String> header = new HashMap<String, String>();
        conn.execute(context, header, listener);
        Log.d(AttributionTag, "launch");
    }

    public static class AttributionData {
        public String gameCode;
        public String deviceKey;
        public String channelUserId;
        public String platformAdId;
        public int adKey;
    }
}
