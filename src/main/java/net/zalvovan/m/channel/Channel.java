package net.zalvovan.m.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

import net.zalvovan.m.channel.callback.ExecuteCallback;
import net.zalvovan.m.channel.callback.GetChannelBuddyListCallback;
import net.zalvovan.m.channel.callback.GetChannelUserCallback;
import net.zalvovan.m.channel.callback.GetChannelUserListCallback;
import net.zalvovan.m.channel.callback.InitializeCallback;
import net.zalvovan.m.channel.storage.SDCardCommonFileStorage;

import org.json.JSONObject;

/**
 * Channel 계열 회사에서 제공하는 API를 쉽게 사용할 수 있도록 만들어 놓은 API이다.<br>
 * Channel 계열 회사의 외연만 Channel 이고, 실제 구현체는 Facebook, Kakao, ... 등으로 정의된다.
 */
public abstract class Channel {

	/**
	 * Channel 을 통한 기능을 사용하기 전에 호출되어야 하는 함수
	 * @param activity 현재 실행 중인 엑티비티
	 * @param listener 초기화 결과를 전달 받기 위한 콜백
	 */
	public abstract void initialize(Activity activity, InitializeCallback listener);
	
	/**
	 * 더 이상 Channel API를 사용할 필요가 없을 때 사용한다.
	 * @param context
	 */
	public abstract void destroy(Context context);
	
	/**
	 * Android OnActivityResult(int requestCode, int resultCode, Intent data) 에서 호출할 함수
	 * @param activity 현재 구동 중인 activity
	 * @param requestCode onActivityResult 함수에서 전달받은 데이터
	 * @param resultCode onActivityResult 함수에서 전달받은 데이터
	 * @param data onActivityResult 함수에서 전달받은 데이터
	 */
	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	
	
	/**
     * 각 Channel 별로 준비된 기능을 호출하기 위한 함수
     * @param nswConfig 인증 쿠키 목록
     * @param activity 액티비티
     * @param functionCode 호출할 함수 코드
     * @param parameter 각 기능이 필요로 하는 파라미터를 정의한 key/value 리스트
     * @param extraInfo (android only) Activity Data.
     * @param jData 채널 데이터
     * @param listener 결과를 전달받을 콜백
     */
	public abstract void execute(List<String> nswConfig, Activity activity, String functionCode, Bundle parameter, Object extraInfo, JSONObject jData, ExecuteCallback listener);

	/**
	 * Unlike execute, this reports through a Result plus a ChannelUser instead of a raw JSON
	 * object, so callers check the Result before reading the user.
	 */
	public abstract void getChannelUser(List<String> cookie, Activity activity, JSONObject jData, GetChannelUserCallback callback);
	
	/**
	 * channelUserKeys is one comma-separated string, not a list; implementations split it on ",".
	 */
	public abstract void getChannelUsers(List<String> cookie, String channelUserKeys, GetChannelUserListCallback callback);
	
	/**
	 * The buddy list result arrives asynchronously through the callback, never as a return value.
	 */
	public abstract void getChannelBuddies(List<String> cookie, Activity activity, JSONObject jData, GetChannelBuddyListCallback callback);
	
	/**
	 * Channel 라이브러리 버전 정보.
	 * @return 라이브러리 버전
	 */
	public abstract String getVersion();
	
	/**
	 * Channel Provider 의 버전 정보
	 * @return Channel 기능 제공 회사의 버전 정보
	 */
	public abstract String getChannelVersion();
	
	/**
	 * Channel Provider 에서 제공하는 리다이렉트 URL 을 획득
	 * @return 리다이렉트 URL
	 */
	public abstract String getExecuteUri();
	
	/**
	 * Returns the jData most recently passed to execute, getChannelUser or getChannelBuddies; it
	 * stays null until one of them runs.
	 */
	public abstract JSONObject getChannelData();

	/**
	 * GoogleApiClient 객체를 설정하기 위함. 기본 구현은 아무것도 하지 않는다.
	 */
	public void setGoogleAPIClient(Object googleAPIClient) {
	}

	/**
	 * Channel version 획득
	 * @param cfg 버전 정보를 기록할 Map
	 * @return Channel 버전 정보 기록된 Map {@code <"channel-api", VERSION>}
	 */
    public static Map<String, String> getVersion(Map<String, String> cfg) {
        // A null map is returned unchanged as null, so callers may pass null without a check.
        if(cfg != null) {
            // Any existing "channel-api" entry is overwritten with this abstract layer's version,
            // not an implementation's getVersion().
            cfg.put("channel-api", Channel.VERSION);
        }
        
        // The same map instance is returned, so calls can be chained on the caller's own map.
        return cfg;
    }

    /**
     * Channel 기능 코드
     */
    public class FunctionCode {
    	/**
    	 * Channel profile 을 서버에 등록하기 위한 함수
    	 * @see net.zalvovan.m.channel.Channel#execute
    	 */
    	public static final String UPDATE_PROFILE = "update_profile";
    	/**
    	 * 서버에 고유의 점수를 등록하기 위한 함수
    	 * @see net.zalvovan.m.channel.Channel#execute
    	 */
    	public static final String UPLOAD_SCORE = "upload_score";
    	
    	/**
    	 * Channel 회원 로그인을 위한 함수
    	 */
    	public static final String SIGN_IN = "sign_in";
    	/**
    	 * 이전에 Channel 회원 로그인에 사용한 것과 동일한 정보로 자동으로 로그인될 수 있도록 해주는 함수
    	 */
    	public static final String PERSISTED_SIGN_IN = "persisted_sign_in";
    	/**
    	 * Channel 회원 로그아웃 시키기 위한 함수
    	 */
    	public static final String SIGN_OUT = "sign_out";
    	
    	/**
    	 * Kakao 회원 탈퇴 함수
    	 */
    	public static final String KAKAO_UNREGISTER = "kakao_unregister";
    	
    	/**
    	 * 메시지 전송을 위한 함수
    	 * @see net.zalvovan.m.channel.Channel#execute
    	 */
    	public static final String SEND_MESSAGE = "send_message";
    	
    	/**
    	 * SNS 공유를 위한 함수
    	 * @see net.zalvovan.m.channel.Channel#execute
    	 */
    	public static final String SHARE_SNS = "share_sns";

    	/**
    	 * Kakao 의 Redirect URL 을 가져오기 위한 함수
    	 */
    	@Deprecated
    	public static final String KAKAO_GET_EXECUTE_URI = "kakao_get_execute_uri";
    	
    	/**
    	 * 지정된 Channel 플랫폼의 유저 정보를 불러오기 위한 함수
    	 * @see net.zalvovan.m.channel.Channel#getChannelUser
    	 */
    	public static final String GET_USER = "get_user";
        /**
         * 지정된 Channel 플랫폼의 친구 목록 (Friends list) 불러오기 위한 함수
         * @see net.zalvovan.m.channel.Channel#getChannelBuddies
         */
        public static final String GET_BUDDY_LIST = "get_buddy_list";

        /**
         * 지정된 Channel 플랫폼(Google)의 친구 목록 (Circle list) 불러오기 위한 함수
         * @see net.zalvovan.m.channel.Channel#getChannelBuddies
         */
        public static final String GET_CONTACT_BUDDY_LIST = "get_contact_buddy_list";
    	
    	/**
    	 * These codes have no javadoc, and the Facebook implementation answers each of them with
    	 * "not supported API".
    	 */
    	public static final String ADD_BUDDY = "add_buddy";
    	public static final String INVITE_BUDDY = "invite_buddy";
    	public static final String GET_RANK = "get_rank";
    	public static final String GET_BUDDY_RANK = "get_buddy_rank";    	
    }
    
    /**
     * Facebook 계열
     */
    public static final String FACEBOOK = "facebook";
    /**
     * Kakao 계열
     */
    public static final String KAKAO = "kakao";
    /**
     * Qihoo360 계열
     */
    public static final String QIHOO360 = "qihoo360";
    /**
     * Google 계열
     */
    public static final String GOOGLE = "google";
    /**
     * Zalvovan Server 계열
     */
    public static final String NETMARBLES = "netmarbles";
    /**
     * Zalvovan PC 계열
     */
    public static final String NETMARBLEPC = "netmarblepc";
    
    /**
     * This is the API layer's version; ChannelImpl keeps its own separate VERSION constant.
     */
    public static final String VERSION = "1.1.1_r3";
    
	/**
	 * A new storage object is created on every call, so the lookup always reads storage and is
	 * never cached here.
	 */
	public static String getChannelName(String nswConfigCode) {
    	SDCardCommonFileStorage ccFileStorage = new SDCardCommonFileStorage();
    	return ccFileStorage.loadChannelCode(nswConfigCode);    	
    }
}
