/*
 * Implements Channel by forwarding to static KakaoAdapter methods. initialize turns the adapter's
 * boolean into a Result. getChannelData exports the current tokens as JSON. execute dispatches on
 * a function-code string; for send_message it first builds a metadata map from fixed entries, the
 * Bundle and the extra object. Unknown codes complete with a null result.
 */
package net.zalvovan.m.channel.kakao.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.Session;
import net.zalvovan.m.channel.Channel;
import net.zalvovan.m.channel.callback.ExecuteCallback;
import net.zalvovan.m.channel.callback.GetChannelBuddyListCallback;
import net.zalvovan.m.channel.callback.GetChannelUserCallback;
import net.zalvovan.m.channel.callback.GetChannelUserListCallback;
import net.zalvovan.m.channel.callback.InitializeCallback;
import net.zalvovan.m.common.JsonHelper;
import net.zalvovan.m.platform.api.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelImpl extends Channel
{
    /**
     * Reported by getVersion; getChannelVersion asks the adapter for its own version instead.
     */
    static final String VERSION = "1.1.1_r4";

    String gameCode = null;
    boolean isLogging = false;

    @Override
    public String getVersion()
    {
        return VERSION;
    }

    @Override
    public String getChannelVersion()
    {
        return KakaoAdapter.getVersion();
    }

    @Override
    public JSONObject getChannelData()
    {
        // Tokens are read at call time; a null token leaves its key out, because org.json's put
        // with a null value removes the mapping.
        String accessToken = KakaoAdapter.getAccessToken();
        String refreshToken = KakaoAdapter.getRefreshToken();

        JSONObject channelData = new JSONObject();
        try
        {
            channelData.put("accessToken", accessToken);
            channelData.put("refreshToken", refreshToken);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // On failure the caller gets null rather than a partial object.
            channelData = null;
        }
        return channelData;
    }

    @Override
    public String getExecuteUri()
    {
        // A null callback is passed, so only the returned value is used; the kakao_get_execute_uri
        // code in execute passes a real callback.
        return KakaoAdapter.getExecuteUri(null);
    }

    @Override
    public void initialize(Activity activity, InitializeCallback callback)
    {
        // The logging flag is read from Session on each call.
        boolean isLogging = Session.isLogging();
        boolean res = KakaoAdapter.initialize(activity, isLogging);
        Result result = res ?
                new Result("NETMARBLES_SDK", 0, "Success") :
                new Result("NETMARBLES_SDK", 65537, "Initialize failed");
        // The callback runs synchronously on the calling thread.
        callback.onInitialized(result);
    }

    @Override
    public void destroy(Context context)
    {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        // Every result is forwarded without filtering by requestCode.
        KakaoAdapter.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 카카오톡의 대표적인 기능인 다음을 지원한다.
     * 카카오톡 로그인/로그아웃, 유저정보 받아오기, 친구정보 받아오기, 메시지 보내기, 공유하기.
     * @param functionCode 호출할 기능의 코드
     * @param param functionCode가 요구하는 추가적인 데이터가 들어있다.
     * @param extra functionCode 가 요구하는 추가 데이터 (Bitmap 등)
     * @param callback 각 기능에 대한 결과나 에러를 콜백으로 받는다.
     */
    @Override
    public void execute(List<String> cookie, Activity activity, String functionCode, Bundle param, Object extra, JSONObject channelData, ExecuteCallback callback)
    {
        //Login
        if(functionCode.equals("persisted_sign_in"))
        {
            KakaoAdapter.persistedSignIn(activity, callback);
        }
        else if(functionCode.equals("sign_in"))
        {
            KakaoAdapter.signIn(activity, callback);
        }
        //Logout
        else if(functionCode.equals("sign_out"))
        {
            KakaoAdapter.signOut(activity, callback);
        }
        else if(functionCode.equals("kakao_unregister"))
        {
            KakaoAdapter.unregister(activity, callback);
        }
        else if(functionCode.equals("kakao_get_execute_uri"))
        {
            KakaoAdapter.getExecuteUri(callback);
        }
        //Get User
        else if(functionCode.equals("get_user"))
        {
            KakaoAdapter.getUser(activity, callback);
        }
        //Get BuddyList
        else if(functionCode.equals("get_buddy_list"))
        {
            KakaoAdapter.getBuddyList(activity, callback);
        }
        //Send Message
        else if(functionCode.equals("send_message"))
        {
            // param must be non-null for send_message and share_sns.
            String receiverId = param.getString("receiverId");
            String templateId = param.getString("templateId");
            String executeURLString = param.getString("executeurl");
            // The fixed os and devicetype entries go in first, so a Bundle key with the same name
            // overwrites them in the loop below.
            Map<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
            linkMessageMetaInfo.put("os", "android");
            linkMessageMetaInfo.put("devicetype", "phone");

            // Keys not skipped in the loop, including executeurl, are copied again from param as
            // they stand.
            if(!TextUtils.isEmpty(executeURLString))
                linkMessageMetaInfo.put("executeurl", executeURLString);

            // Only a Bitmap extra is attached, under the key image.
            if(extra != null && extra instanceof Bitmap)
                linkMessageMetaInfo.put("image", extra);

            Set<String> keys = param.keySet();
            for(String key : keys)
            {
                // These three keys are skipped, since receiverId and templateId travel as separate
                // arguments.
                if(key.equals("messageType") || key.equals("receiverId") || key.equals("templateId"))
                    continue;

                // tag must hold a JSON object string whose entries are merged flat into the map;
                // for example, {"level":5} adds level=5. Invalid JSON is logged and ignored, and
                // the message is still sent.
                if(key.equals("tag"))
                {
                    try
                    {
                        JSONObject tag = new JSONObject(param.getString("tag"));
                        Map<String, Object> tagMap = JsonHelper.toMap(tag);
                        linkMessageMetaInfo.putAll(tagMap);
                        continue;
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                        continue;
                    }
                }

                // Bundle key order is unspecified, so when a plain key and a tag entry share a
                // name, which value ends up in the map depends on iteration order.
                linkMessageMetaInfo.put(key, param.get(key));
            }

            KakaoAdapter.sendLinkMessage(activity, receiverId, templateId, linkMessageMetaInfo, callback);
        }//Share
        else if(functionCode.equals("share_sns"))
        {
            String executeURLString = param.getString("executeurl");
            String message = param.getString("message");
            // A missing URL becomes an empty string, but message can stay null.
            if (executeURLString == null) executeURLString = "";

            // Without an extra, the adapter is not called; the callback completes at once with
            // {"response":86017}.
            if (extra == null)
            {
                JSONObject result = new JSONObject();
                try
                {
                    result.put("response", 86017);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }
            else
            {
                Bitmap kakaoImage = null;
                // A non-Bitmap extra passes a null image to shareSns.
                if(extra instanceof Bitmap)
                    kakaoImage = (Bitmap)extra;

                KakaoAdapter.shareSns(activity, kakaoImage, executeURLString, message, callback);
            }
        }
        else
        {
            //Not supported
            callback.onCompleted(null);
        }
    }

    @Override
    public void getChannelUser(List<String> cookie, Activity activity, JSONObject channelData, GetChannelUserCallback callback)
    {
        return;
    }

    @Override
    public void getChannelUsers(List<String> cookie, String channelUserKeys, GetChannelUserListCallback callback)
    {
        return;
    }

    @Override
    public void getChannelBuddies(List<String> cookie, Activity activity, JSONObject channelData, GetChannelBuddyListCallback callback)
    {
        return;
    }
}
