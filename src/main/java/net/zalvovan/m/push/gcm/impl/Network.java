/*
 * Builds and sends push-service HTTP requests through HttpConnector, and loads notification images
 * with a local file cache. The three device methods target {pushUrl}/v2/devices: GET sends
 * deviceKey and serviceCode as parameters, while DELETE and POST send a JSON body whose fields sit
 * under a "pushInformation" object. postMessagesInGame posts a flat JSON body to
 * {hostUrl}/messages/ingame. Each of these four requests carries the same version and module
 * headers and reports its outcome to the caller's HttpCallback. A JSONException while building a
 * body is reported as result -1 before any request is made. getBitmap checks the app's files
 * directory first and otherwise falls back to requestBitmap, which downloads on a new thread and
 * writes the image back through saveBitmapToFile so a later getBitmap finds it on disk.
 */
package net.zalvovan.m.push.gcm.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.crypto.SimpleCrypto;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network 클래스의 기능으로 HTTP 통신을 통해 서버에 요청/응답를 처리한다.
 *
 * */
public class Network
{
    /**
     *  Device 정보 확인하는 함수
     *
     *  Parameter : (Context) context 정보
     *  (String) pushUrl 푸시 서비스 URL
     *  (String) deviceKey 암호화된 Device Key 정보
     *  (HttpCallback) httpCallback http 콜백 함수
     *  */
    public static void getDevicesV2(Context context, String pushUrl, String deviceKey,
                                    HttpConnector.HttpCallback httpCallback)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceKey", deviceKey);
        // serviceCode comes from the Session game code here, not from a parameter;
        // postMessagesInGame instead takes gameCode from its caller.
        params.put("serviceCode", Session.getGameCode());
        String url = String.format("%s/v2/devices", pushUrl);
        HttpConnector httpConnector = new HttpConnector(url, "GET");
        httpConnector.addHeader("Accept", "application/json");
        httpConnector.addHeader("version", "2.2.2");
        httpConnector.addHeader("module", "push");
        if (Session.isLogging()) 
        {
        	Log.i("ZalvovanS.Push", url + ", " + "GET");
        }
        // The map is handed over as request parameters, and the outcome is delivered through
        // httpCallback rather than returned.
        httpConnector.execute(context, params, httpCallback);
    }

    /**
     *  Device 정보 삭제 함수
     *
     *  Parameter : (Context) context 정보
     *  (String) pushUrl 푸시 서비스 URL
     *  (String) deviceKey 암호화된 Device Key 정보
     *  (HttpCallback) httpCallback http 콜백 함수
     *  */
    public static void deleteDevicesV2(Context context,	String pushUrl, String deviceKey,
                                       HttpConnector.HttpCallback httpCallback)
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject pushInformation = new JSONObject();
        try
        {
            pushInformation.put("serviceCode", Session.getGameCode());
            pushInformation.put("deviceKey", deviceKey);
            jsonObject.put("pushInformation", pushInformation);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here means no request is built, so for this failure the callback's -1 is
            // the only report the caller gets.
            httpCallback.onReceive(-1, "fail to JSONException");
            return;
        }
        String url = String.format("%s/v2/devices", pushUrl);
        HttpConnector httpConnector = new HttpConnector(url, "DELETE");
        httpConnector.addHeader("Content-Type", "application/json");
        httpConnector.addHeader("version", "2.2.2");
        httpConnector.addHeader("module", "push");
        if (Session.isLogging())
        {
        	Log.i("ZalvovanS.Push", url + ", " + "DELETE");
        }
        // Unlike the GET variant, the JSON object itself is passed to execute as the body, with
        // Content-Type set to match.
        httpConnector.execute(context, jsonObject, httpCallback);
    }

    /**
     *  Device 정보 등록하는 함수
     *
     *  Parameter : (Context) context : context 정보
     *  (String) pushUrl : 푸시 서비스 URL
     *  (String) registrationId : 푸시플랫폼에서 발급받은 push registration ID
     *  (String) deviceKey : 암호화된 Device Key 정보
     *  (boolean) pushAllowFlag
     *  (String) userKey
     *  (List<String>) cookie
     *  (String) gameVersion 게임 버전 정보
     *  (HttpCallback) httpCallback http 콜백 함수
     *  */
    public static void postDevicesV2(Context context, String pushUrl, String registrationId,
                                     String deviceKey, boolean pushAllowFlag, String userKey, 
                                     List<String> cookie, String gameVersion, HttpConnector.HttpCallback httpCallback)
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject pushInformation = new JSONObject();
        try
        {
            pushInformation.put("serviceCode", Session.getGameCode());
            pushInformation.put("deviceKey", deviceKey);
            pushInformation.put("pushServiceType", 0);
            // The flag is sent inverted: pushAllowFlag false puts 1 in the body and true puts 0.
            if (pushAllowFlag == false)
            {
                pushInformation.put("pushAllowFlag", 1);
            }
            else
            {
                pushInformation.put("pushAllowFlag", 0);
            }
            pushInformation.put("pushRegistrationID", registrationId);
            // userKey goes into the body only when no cookie list is given; with cookies the key
            // is left out and the cookies are attached to the request further down.
            if (cookie == null)
            {
            	// A null or empty userKey is sent as the empty string rather than omitted.
            	if (TextUtils.isEmpty(userKey)) {
            		pushInformation.put("userKey", "");
            	}
            	else {
            		pushInformation.put("userKey", userKey);
            	}
            }
            jsonObject.put("pushInformation", pushInformation);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            httpCallback.onReceive(-1, "fail to JSONException");
            return;
        }
        String url = String.format("%s/v2/devices", pushUrl);
        HttpConnector httpConnector = new HttpConnector(url, "POST");
        httpConnector.addHeader("Content-Type", "application/json");
        httpConnector.addHeader("version", "2.2.2");
        httpConnector.addHeader("module", "push");
        // gameVersion travels only as a header on this request, never inside the JSON body.
        httpConnector.addHeader("gameVersion", gameVersion);
        if (cookie != null)
        {
        	httpConnector.addCookie(cookie);
        }
        if (Session.isLogging()) 
        {
        	Log.i("ZalvovanS.Push", url + ", " + "POST");
        }
        httpConnector.execute(context, jsonObject, httpCallback);
    }

    /**
     * Posts an in-game message built from the result map, where each key is optional: userKey,
     * appId, sdkVersion, accessToken, message, to and reserveDate. The values for accessToken,
     * message and to are cast to String, so they must be strings.
     */
    public static void postMessagesInGame(Context context, String hostUrl, String gameCode, List<String> cookie, 
                                          Map<String, Object> result, HttpConnector.HttpCallback httpCallback)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("senderType", 0);
            String signType = Session.getSignType();
            // A null sign type, or one without the checked suffix, gives channelCode 0; a matching
            // suffix gives 1.
            if (signType != null && signType.endsWith("kakao"))
            {
            	jsonObject.put("channelCode", 1);        	
            }
            else 
            {
            	jsonObject.put("channelCode", 0);
            }            
            jsonObject.put("serviceCode", gameCode);
            if (result.containsKey("userKey"))
            {
            	jsonObject.put("userKey", result.get("userKey"));
            }
            JSONObject signExtraData = new JSONObject();
            if (result.containsKey("appId"))
            {
            	signExtraData.put("client_id", result.get("appId"));
            }
            if (result.containsKey("sdkVersion"))
            {
            	signExtraData.put("sdkver", result.get("sdkVersion"));
            }
            if (result.containsKey("accessToken"))
            {
                try
                {
                    // The token is encrypted with the session cipher option before sending; if
                    // encryption throws, the error is only printed, the token is left out and the
                    // request still goes ahead.
                    String accessToken = SimpleCrypto.encrypt(((String) result.get("accessToken")), Session.getCipherOption());
                    signExtraData.put("accessToken", accessToken);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // signExtraData is always added, as an empty object when none of appId, sdkVersion or
            // accessToken is present.
            jsonObject.put("signExtraData", signExtraData);
            if (result.containsKey("message"))
            {
            	// The message must be JSON object text; anything else throws JSONException, which
            	// reports -1 and cancels the request.
            	JSONObject payload = new JSONObject((String) result.get("message"));
            	jsonObject.put("payload", payload);
            }
            if (result.containsKey("to"))
            {
            	String temp = (String) result.get("to");
            	// Spaces are stripped before splitting, so "a, b ,c" becomes ["a","b","c"]; an
            	// empty string still yields a one-element array holding "".
            	temp = temp.replace(" ", "");
            	String[] toList = temp.split(",");
            	JSONArray jsonArray = new JSONArray();
            	for (String user : toList)
                {
            		jsonArray.put(user);
                }
            	jsonObject.put("targetUserList", jsonArray);
            }
            if (result.containsKey("reserveDate"))
            {
            	// reserveDate is copied as whatever object the map holds, with no formatting.
            	jsonObject.put("reserveDate", result.get("reserveDate"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            httpCallback.onReceive(-1,"fail to JSONException");
            return;
        }
        if (Session.isLogging()) 
        {
        	// Logs the full request body, whereas the device methods log only URL and method.
        	Log.i("ZalvovanS.Push", jsonObject.toString());
        }
        String url = String.format("%s/messages/ingame", hostUrl);
        HttpConnector httpConnector = new HttpConnector(url, "POST");
        if (cookie != null)
        {
        	httpConnector.addCookie(cookie);
        }
        httpConnector.addHeader("Content-Type", "application/json");
        httpConnector.addHeader("version", "2.2.2");
        httpConnector.addHeader("module", "push");
        httpConnector.execute(context, jsonObject, httpCallback);
    }

    /**
     * Writes the bitmap as PNG under fileName in the app's files directory, replacing any earlier
     * file of that name. Failures are printed and ignored, so the caller cannot tell whether the
     * cache was written.
     */
    private static void saveBitmapToFile(Context context, String fileName, Bitmap bitmap)
    {
        try
        {
            File file = new File(context.getFilesDir(), fileName);
            OutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Downloads url on a new thread and reports through the listener from that background thread,
     * not from the caller's thread.
     */
    private static void requestBitmap(final Context context, final String url, final GetBitmapListener getBitmapListener)
    {
        Thread thread = new Thread(new Runnable(){
			
			@Override
			public void run()
			{
		        try
		        {
		            HttpConnector httpConnector = new HttpConnector(url, "GET");
		            HashMap<String, String> params = new HashMap<String, String>();
		            // This execute overload returns the HttpResponse directly instead of using a
		            // callback; running it on the new thread keeps that wait off the caller's
		            // thread.
		            HttpResponse httpResponse = httpConnector.execute(params);
		            BitmapFactory.Options options = new BitmapFactory.Options();
		            options.inPurgeable = true;
		            Bitmap bitmap = BitmapFactory.decodeStream(httpResponse.getEntity().getContent(), null, options);
		            // A body that does not decode as an image gives -1, and nothing is cached.
		            if (bitmap == null)
		            {
		                getBitmapListener.onGetBitmap(-1, null);
		                return;
		            }
		
		            // The cache name is the text after the last '/', e.g. a URL ending in
		            // "/img/a.png" gives "a.png"; getBitmap derives the same name, so the two
		            // rules must stay in step.
		            int position = url.lastIndexOf('/');
		            String filename = url.substring(position + 1);
		            // The file is saved before the listener runs, so a later getBitmap for the
		            // same URL can be served from disk.
		            Network.saveBitmapToFile(context, filename, bitmap);
		            getBitmapListener.onGetBitmap(0, bitmap);
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		            getBitmapListener.onGetBitmap(-1, null);
		        }
			}
        });
        thread.start();
    }

    /**
     * Serves from the files-dir cache when the file decodes (listener called synchronously), else
     * downloads asynchronously.
     */
    public static void getBitmap(Context context, String url, GetBitmapListener getBitmapListener)
    {
        // Same naming rule as requestBitmap: with no '/' in url, lastIndexOf gives -1 and the
        // whole url becomes the file name. Different URLs sharing a last segment map to the same
        // file.
        int position = url.lastIndexOf('/');
        String fileName = url.substring(position + 1);

        File file = new File(context.getFilesDir(), fileName);
        Bitmap bitmap = null;
        if (file != null && file.exists())
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // A file that exists but fails to decode leaves bitmap null, which falls through to a
            // fresh download that then overwrites the file.
            bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + fileName, options);
        }
        if (bitmap != null)
        {
            getBitmapListener.onGetBitmap(0, bitmap);
        }
        else
        {
            Network.requestBitmap(context, url, getBitmapListener);
        }
    }
}
