package net.zalvovan.m.push.gcm;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.push.gcm.impl.PushImpl;
import net.zalvovan.m.push.gcm.impl.SharedPreferencesStorage;
import net.zalvovan.m.push.listener.GetRegistedDataListener;
import net.zalvovan.m.push.listener.InitializeListener;
import net.zalvovan.m.push.listener.SendPushListener;
import net.zalvovan.m.push.listener.UpdatePushListener;

/**
 * Google Cloud Messaging 서비스를 제어할 수 있는 기능을 제공하는 클래스입니다.
 */
public class Push {
    /** Push 버전 */
    public final static String VERSION = "2.2.2";
    /** Push Revision */
    public final static String REVISION = "r1";

    /**
     * 인스턴스 생성을 막는다.
     */
    private Push() {
    }

    /**
     * Push plugin 버전을 반환합니다.
     * @return push plugin 버전
     */
    public static String getVersion() {
        // Produces VERSION_REVISION, for example "2.2.2_r1".
        StringBuffer version = new StringBuffer();
        version.append(Push.VERSION).append("_").append(Push.REVISION);
        return version.toString();
    }

    /**
     * push 기능의 초기화 및 내부 기능을 시작합니다.
     * 
     * @param context Android application context
     * @param listener 초기화 결과를 받을 리스너
     */
    public static void initailize(Context context, InitializeListener listener) {
        PushImpl instance = PushImpl.getInstance();
        instance.initialize(context, listener);
    }

    @Deprecated
    public static void initailize(Context context, SettingConfig config, String gameCode, boolean logging, InitializeListener listener) {
        // The config, gameCode and logging arguments are ignored; only context and listener are
        // passed on.
        initailize(context, listener);
    }

    /**
     * push 기능의 내부 기능을 종료합니다.
     * 
     * @param context Android application context
     */
    public static void destroy(Context context) {
        PushImpl instance = PushImpl.getInstance();
        instance.destroy(context);
    }

    /**
     * 디바이스의 등록정보를 전송합니다.
     *
     * @param context Android application context
     * @param cookie http request 헤더에 사용될 쿠키 값
     * @param registrationId 등록 아이디
     */
    @Deprecated
    public static void register(Context context, List<String> cookie, String registrationId) {
        PushImpl instance = PushImpl.getInstance();
        // A stored flag of 1 means opt-out. Any other value, or a null context, sends pushAllow
        // true. The registrationId argument is ignored.
        boolean pushAllow = true;
        if (context != null) {
            SharedPreferencesStorage sharedPreferencesStorage = new SharedPreferencesStorage(context);
            int pushAllowFlag = sharedPreferencesStorage.loadPushAllowFlag();
            if (1 == pushAllowFlag) {
                pushAllow = false;
            }
        }
        instance.updatePushInfo(context, cookie, null, pushAllow, null);
    }

    /**
     * 해당 디바이스의 기존 등록정보를 삭제한다.
     *
     * @param context Android application context
     * @param cookie http request 헤더에 사용될 쿠키 값
     */
    @Deprecated
    public static void unregister(Context context, List<String> cookie) {
        PushImpl instance = PushImpl.getInstance();
        // The cookie is ignored; only the context is passed to the delete call.
        instance.deletePushInfo(context, null);
    }

    /**
     * 기 등록되어있는 디바이스의 등록정보를 갱신을 시도합니다.
     * 
     * @param context Android application context
     * @param cookie http request 헤더에 사용될 쿠키 값
     * @param cn 등록할 닉네임
     * @param pushAllowFlag push 수신 정책 (0 : 수신 / 1 : 수신하지 않음 / null : 저장된 설정을 따름)
     * @param listener 갱신 결과를 받을 리스너
     */
    @Deprecated
    public static void update(Context context, List<String> cookie, String cn, Integer pushAllowFlag, String registrationId, final UpdatePushListener listener) {
        // Mapping: 1 gives false, 0 gives true, null falls back to the stored flag, and any other
        // value is logged and treated as true.
        boolean pushAllow = true;
        
        if (pushAllowFlag == null) {
            if (context != null) {
                SharedPreferencesStorage sharedPreferencesStorage = new SharedPreferencesStorage(context);
                int pushAllowFlagStorage = sharedPreferencesStorage.loadPushAllowFlag();
                if (1 == pushAllowFlagStorage) {
                    pushAllow = false;
                } else {
                    pushAllow = true;
                }
            }
        } else if (1 == pushAllowFlag) {
            pushAllow = false;
        } else if (0 == pushAllowFlag) {
            pushAllow = true;
        } else {
            Log.e("ZalvovanS.Push", "pushAllowFlag is error : " + pushAllowFlag + " set default : true");
        }
        
        PushImpl instance = PushImpl.getInstance();
        instance.updatePushInfo(context, cookie, cn, pushAllow, listener);
    }

    @Deprecated
    public static void update(Context context, String userKey, Integer pushAllowFlag, String registrationId, final UpdatePushListener listener) {
        boolean pushAllow = true;
        
        // Unlike the overload above, null here does not read storage; it always means allow.
        if (pushAllowFlag == null) {
            Log.e("ZalvovanS.Push", "pushAllowFlag is null. set default : true");
        } else if (1 == pushAllowFlag) {
            pushAllow = false;
        } else if (0 == pushAllowFlag) {
            pushAllow = true;
        } else {
            Log.e("ZalvovanS.Push", "pushAllowFlag is error : " + pushAllowFlag + " set default : true");
        }
        
        PushImpl instance = PushImpl.getInstance();
        instance.updatePushInfo(context, null, userKey, pushAllow, listener);
    }
    
    /**
     * 기 등록되어있는 디바이스의 등록정보를 갱신을 시도합니다.
     * 
     * @param context Android application context
     * @param cookie http request 헤더에 사용될 쿠키 값
     * @param userKey 사용자 키
     * @param pushAllowFlag push 수신 정책 (true : 수신 / false : 수신하지 않음 / null : 저장된 설정을 따름)
     * @param listener 갱신 결과를 받을 리스너
     */
    public static void update(Context context, List<String> cookie, String userKey, Boolean pushAllowFlag, final UpdatePushListener listener) {
        // Only a null flag reads storage. A stored 1 means opt-out, and a null context means
        // allow.
        if (null == pushAllowFlag) {
            boolean pushAllow = true;
            if (context != null) {
                SharedPreferencesStorage sharedPreferencesStorage = new SharedPreferencesStorage(context);
                int pushAllowFlagStorage = sharedPreferencesStorage.loadPushAllowFlag();
                if (1 == pushAllowFlagStorage) {
                    pushAllow = false;
                } else {
                    pushAllow = true;
                }
            }
            pushAllowFlag = pushAllow;
        }
        
        PushImpl instance = PushImpl.getInstance();
        instance.updatePushInfo(context, cookie, userKey, pushAllowFlag, listener);
    }
    
    /**
     * 기 등록되어있는 디바이스의 등록정보를 확인합니다.
     *
     * @param context Android application context
     * @param listener 등록 정보 확인 결과를 받을 리스너
     */
    public static void getRegistedData(Context context, final GetRegistedDataListener listener) {
        PushImpl instance = PushImpl.getInstance();
        instance.getPushInfo(context, listener);
    }

    /**
     * push send
     *
     * @param context Android application context
     * @param listener 결과를 받을 리스너
     */
    @Deprecated
    public static void sendPush(Context context, Map<String, Object> params, final SendPushListener listener) {
        PushImpl instance = PushImpl.getInstance();
        // Sends with no cookie.
        instance.sendPush(context, null, params, listener);
    }

    public static void sendPush(Context context, List<String> cookie, Map<String, Object> params, final SendPushListener listener) {
        PushImpl instance = PushImpl.getInstance();
        instance.sendPush(context, cookie, params, listener);
    }
}
