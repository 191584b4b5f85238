package net.zalvovan.m.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.Session;
import net.zalvovan.m.platform.api.exception.ZalvovanException;
import net.zalvovan.m.platform.api.exception.ZalvovanNullPointerException;
import net.zalvovan.m.platform.api.listener.AccessListener;
import net.zalvovan.m.platform.api.listener.AddBuddyFromChannelListener;
import net.zalvovan.m.platform.api.listener.AddBuddyFromContactListener;
import net.zalvovan.m.platform.api.listener.BuddyListListener;
import net.zalvovan.m.platform.api.listener.ChannelBuddyListListener;
import net.zalvovan.m.platform.api.listener.ChannelUserListListener;
import net.zalvovan.m.platform.api.listener.ChannelUserListener;
import net.zalvovan.m.platform.api.listener.CreatePopupListener;
import net.zalvovan.m.platform.api.listener.CustomerSupportListener;
import net.zalvovan.m.platform.api.listener.DetectHackToolListener;
import net.zalvovan.m.platform.api.listener.DisconnectFromChannelListener;
import net.zalvovan.m.platform.api.listener.EnablePushNotificationListener;
import net.zalvovan.m.platform.api.listener.ExecuteListener;
import net.zalvovan.m.platform.api.listener.GetPushNotificationListener;
import net.zalvovan.m.platform.api.listener.InitializeListener;
import net.zalvovan.m.platform.api.listener.ModifyIdListener;
import net.zalvovan.m.platform.api.listener.ModifyPasswordListener;
import net.zalvovan.m.platform.api.listener.ModifyPhoneNumberListener;
import net.zalvovan.m.platform.api.listener.SelfAuthListener;
import net.zalvovan.m.platform.api.listener.SendMessageListener;
import net.zalvovan.m.platform.api.listener.SendPushListener;
import net.zalvovan.m.platform.api.listener.SetNicknameListener;
import net.zalvovan.m.platform.api.listener.SetUserListener;
import net.zalvovan.m.platform.api.listener.ShowAchievementListener;
import net.zalvovan.m.platform.api.listener.ShowCouponListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.SignOutListener;
import net.zalvovan.m.platform.api.listener.SignUpListener;
import net.zalvovan.m.platform.api.listener.UserLinkedStateListener;
import net.zalvovan.m.platform.api.listener.UserListListener;
import net.zalvovan.m.platform.api.listener.UserListener;
import net.zalvovan.m.platform.api.model.BuddyList;
import net.zalvovan.m.platform.api.model.ChannelBuddyList;
import net.zalvovan.m.platform.api.model.ChannelUser;
import net.zalvovan.m.platform.api.model.ChannelUserList;
import net.zalvovan.m.platform.api.model.User;
import net.zalvovan.m.platform.api.model.UserLinkedState;
import net.zalvovan.m.platform.api.model.UserList;
import net.zalvovan.m.platform.manager.Manager;
import net.zalvovan.m.platform.manager.ZalvovanLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class provides static method in order to use NETMARBLES platform core API.
 * It is possible to call initialize, signIn, etc.
 */
public class MobilePlatform {

    private static final String TAG = "MobilePlatform";
    public static final String VERSION = "2.2.8_r2";

    public static final int SEARCH_TYPE_USERKEY = 0;
    public static final int SEARCH_TYPE_PHONE_NUMBER = 1;
    
    public static final int SET_USER_TYPE_EVERY_ZALVOVAN = 0;
    public static final int SET_USER_TYPE_PHONE_NUMBER = 1;
    public static final int SET_USER_TYPE_FACEBOOK = 2;
    
    /**
     * These flags indicate the types of apps checked by hack tool detection.
     * @see #detectHackTool(Activity, int, DetectHackToolListener)
     */
    public static final int HTM_RUNNING_APPS = 0x01;
    public static final int HTM_INSTALLED_APPS = 0x02;
    /**
     * Combines both flags, 0x01 | 0x02 = 0x03, to check running and installed apps together.
     */
    public static final int HTM_ALL = HTM_RUNNING_APPS | HTM_INSTALLED_APPS;
    
    static final String CHANNEL = "channel";
    static final String LOCALE = "locale";
    
    //can NOT instantiate this class
    private MobilePlatform() {}
    
    /**
     * This method returns the current platform version.
     * @return The Hash which has platform version.
     */
    public static Map<String, String> getVersion() {
        Manager mng = Manager.getInstance();
        Map<String, String> versionInfo = new HashMap<String, String>();
        
        // A null manager still yields a map holding at least the "platform-api" entry.
        if(mng!=null) {
            mng.getVersion(versionInfo);
        }
        
        // Put after the manager fills the map, so this value overrides any "platform-api" entry
        // the manager adds.
        versionInfo.put("platform-api", VERSION);
        return versionInfo;
    }
    
    /**
     * Initialize NETMARBLES core platform must be performed before other API is called.
     * @param activity Current context
     * @param listener The listener which receives the initialization status callback
     */
    public static void initialize(final Activity activity, final InitializeListener listener) {
        android.util.Log.i(TAG, "initialize");
        
        if(activity==null) {
            if(listener!=null) {
                // 86018 is the error code used throughout this class whenever a required activity,
                // context or argument is null.
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onInitialized(result);
            }
        } else {
            // This wrapper logs the country code and each constant entry from the session once
            // initialisation succeeds, then passes the same result to the caller.
            InitializeListener init_listener = new InitializeListener() {
                
                @Override
                public void onInitialized(Result result) {
                    if(result.isSuccess()) {
                        Log.i(TAG, "Country Code : " + Session.getCountryCode());
                        Map<String, String> gmc2_map = Session.getConstants();
                        // A null constant map is only logged; the result is still passed on
                        // unchanged.
                        if(gmc2_map==null) {
                            Log.e(TAG, "GMC2 Data : " + gmc2_map);
                        } else {
                            Log.v(TAG, "GMC2 Data\n");
                            Set<String> key_set = gmc2_map.keySet();
                            for(String key: key_set) {
                                String value = gmc2_map.get(key);
                                StringBuffer log = new StringBuffer();
                                log.append(key);
                                log.append(" : ");
                                log.append(value);
                                Log.v(TAG, log.toString());
                            }
                        }
                    }
                    Log.i(TAG, "initialize_callback result : " + result);
                    // The caller's listener is called after logging in both the success and the
                    // failure case.
                    if(listener!=null) listener.onInitialized(result);
                }
            };
            
            final Manager mng = Manager.getInstance();
            mng.initialize(activity, init_listener);
        }
    }

    /**
     * Initializes the platform with the given environment resource id.
     * @param activity Current context
     * @param assetPathId The environment resource id
     * @param listener The listener which receives the initialization status callback
     * @throws ZalvovanException,JSONException,XmlPullParserException
     */
    public static void initialize(final Activity activity, int assetPathId, final InitializeListener listener) throws ZalvovanException, JSONException, XmlPullParserException {
        android.util.Log.i(TAG, "initialize");
        final Manager mng = Manager.getInstance();
        final InitializeListener fListner = listener;
        // Unlike the other initialize, a missing manager is thrown as an exception rather than
        // reported through the listener.
        if(mng == null) throw new ZalvovanNullPointerException("Cannot create Manager class by wrong environments.");
        mng.initialize(activity, assetPathId, new InitializeListener() {
            
            @Override
            public void onInitialized(Result result) {
                Log.i(TAG, "initialize_callback result:"+result);
                if(fListner != null) fListner.onInitialized(result);
            }
        });
    }

    /**
     * Returns the maximum log data capacity.
     * @return Maximum log data capacity
     */
    public static int getMaxGameLogDataCount() {
        return Session.getMaxGameLogDataCount();
    }
    
    /**
     * Returns the time interval, in minutes, to send client logs.
     * @return The time interval, in minutes, to send client logs
     */
    public static int getSendGameLogDataIntervalMin() {
        return Session.getSendGameLogDataIntervalMin();
    }
    
    
    /**
     * Returns the timeout(sec) value for HTTP comm.
     * @return timeout sec
     */
    public static int getHttpTimeout() {
        return Session.getHttpTimeout() / 1000; // Session keeps milliseconds
    }
    
    /**
     * Returns whether to use HeartBeat or not.
     * @return whether to use heart beat
     */
    public static boolean isUseHeartBeat( ) {
        return Session.isUseHeartBeat();
    }

    /**
     * Sets the maximum log data capacity to send.
     * @param count The maximum log data capacity
     */
    public static void setMaxGameLogDataCount( int count ) {
        Session.setMaxGameLogDataCount(count);
    }
    
    
    /**
     * Sets the time interval, in minutes, to send client logs.
     * @param minute The time interval, in minutes, to send client logs
     */
    public static void setSendGameLogDataIntervalMin( int minute ) {
        Session.setSendGameLogDataIntervalMin(minute);
    }
    
    /**
     * Sets the timeout(sec) value for HTTP comm.
     * @param sec timeout sec
     */
    public static void setHttpTimeout( int sec ) {
        Session.setHttpTimeoutSec(sec);
    }
    
    /**
     * Sets whether to use HeartBeat or not. <br/>
     * @param flag whether to use heart beat
     */
    public static void setUseHeartBeat( boolean flag ) {
        Session.setUseHeartBeat(flag);
    }
    
    /**
     * Returns whether it is adult game for age verification.
     * @return Whether it is adult game for age verification
     */
    public static boolean isAdultGame() {
        return Session.isAdultGame();
    }

    /**
     * Sets whether it is adult game for age verification.
     * @param isAdultGame Whether it is adult game for age verification
     */
    public static void setIsAdultGame(final boolean isAdultGame) {
        Session.setIsAdultGame(isAdultGame);
    }

    /**
     * 액티비티가 Focus를 얻었을때 호출합니다. <br/> 
     * Call this method at Activity onResume.
     * @param context 현재 컨텍스트
     */
    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
        // The manager instance is used without a null check in the lifecycle methods, so
        // Manager.getInstance must return an instance here.
        Manager mng = Manager.getInstance();
        mng.onResume(context);
    }
    
    /**
     * Call this method at Activity onPause.
     * @param context 현재 컨텍스트
     */
    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
        Manager mng = Manager.getInstance();
        mng.onPause(context);
    }
    
    /**
     * Call this method at Activity onStop.
     * @param context 현재 컨텍스트
     */
    public static void onStop(Context context) {
        Log.i(TAG, "onStop");
        Manager mng = Manager.getInstance();
        mng.onStop(context);
    }

    public static void destroy(Context context) {
        Log.i(TAG, "destroy");
        Manager mng = Manager.getInstance();
        mng.destroy(context);
    }
    /**
     * Call this method at Activity onActivityResult.
     * @param activity 현재 액티비티
     * @param requestCode 요청 코드
     * @param resultCode 요청 결과 코드
     * @param data 반환된 데이터
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult");
        Manager mng = Manager.getInstance();
        mng.onActivityResult(activity, requestCode, resultCode, data);
    }
    
    /**
     * Signs in the current user. <br/>
     * The user key is passed to the callback.
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void signIn(final Activity activity, final SignInListener listener) {
        Log.i(TAG, "signIn");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                // Failures pass an empty user key rather than null, so listeners can use the key
                // without a null check.
                listener.onSignIn(result, new String());
            }
        } else {
            SignInListener sign_in_callback = new SignInListener() {
                
                @Override
                public void onSignIn(Result result, String userKey) {
                    Log.i(TAG, "signIn_callback result:"+result+",userKey:"+userKey);
                    if(listener!=null) listener.onSignIn(result,userKey);
                }
            };
            final Manager mng = Manager.getInstance();
            mng.signInExternal(activity, sign_in_callback);
        }
    }

    /**
     * Signs in the current user with an external channel. <br/>
     * The channel code is converted to lower case. The user key is passed to the callback.
     * 
     * @param channelCode Channel Code
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void signIn(String channelCode, final Activity activity, final SignInListener listener) {
        Log.i(TAG, "signIn channelCode : " + channelCode);
        // The channel code is checked before the activity, so with both null only the channel-code
        // error is reported.
        if(channelCode==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "channelCode is null");
                listener.onSignIn(result, new String());
            }
        } else {
            // The channel code is lower-cased with the default locale before the manager sees it,
            // so "Google" and "GOOGLE" are treated the same.
            channelCode = channelCode.toLowerCase(Locale.getDefault());
            if(activity==null) {
                if(listener!=null) {
                    Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                    listener.onSignIn(result, new String());
                }
            } else {
                SignInListener sign_in_callback = new SignInListener() {
                    
                    @Override
                    public void onSignIn(Result result, String userKey) {
                        Log.i(TAG, "signIn_callback result:"+result+",userKey:"+userKey);
                        if(listener!=null) listener.onSignIn(result, userKey);
                    }
                };
                final Manager mng = Manager.getInstance();
                mng.signInExternal(channelCode, activity, sign_in_callback);
            }
        }
    }
    
    /**
     * Signs in with the persisted user information. <br/>
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void persistedSignIn(final Activity activity, final SignInListener listener) {
        Log.i(TAG, "persistedSignIn");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onSignIn(result, new String());
            }
        } else {
            SignInListener callback = new SignInListener() {
                @Override
                public void onSignIn(Result result, String userKey) {
                    Log.i(TAG, "persistedSignIn_callback result:"+result+",userKey:"+userKey);
                    if(listener!=null) listener.onSignIn(result,userKey);
                }
            };
            
            Manager mng = Manager.getInstance();
            mng.persistedSignInExternal(activity, callback);
        }
        
    }

    /**
     * Launches the sign up page. <br/>
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void signUp(final Activity activity, final SignUpListener listener) {
        Log.i(TAG, "signUp");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onSignUp(result, new String());
            }
        } else {
            SignUpListener callback = new SignUpListener() {
                @Override
                public void onSignUp(Result result, String userKey) {
                    Log.i(TAG, "signUp_callback result:"+result+",userKey:"+userKey);
                    if(listener!=null) listener.onSignUp(result, userKey);
                } 
            };
            
            Manager mng = Manager.getInstance();
            mng.signUpExternal(activity, callback);
        }
    }
    
    /**
     * 유저의 로그아웃 처리를 합니다. <br/>
     * Sign out current user. <br/>
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void signOut(final Activity activity, final SignOutListener listener) {
        Log.i(TAG, "signOut");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onSignOut(result);
            }
        } else {
            SignOutListener callback = new SignOutListener() {
                @Override
                public void onSignOut(Result result) {
                    Log.i(TAG, "signOut_callback result:"+result);
                    if(listener!=null) listener.onSignOut(result);
                } 
            };
            
            Manager mng = Manager.getInstance();
            mng.signOutExternal(activity, callback);
        }
    }
    
    /**
     * 제휴사 계정을 연결해제 한다. <br/>
     * Disconnects the account of the given channel. <br/>
     * @param channelCode Channel Code
     * @param listener The listener which receives the result callback
     */
    public static void disconnectFromCannel(String channelCode, final DisconnectFromChannelListener listener) {
        // No null check on channelCode or on the manager; both go straight to it.
        Log.i(TAG, "disconnectFromCannel channelCode:"+channelCode);
        DisconnectFromChannelListener callback = new DisconnectFromChannelListener() {
            @Override
            public void onDisconnected(Result result) {
                Log.i(TAG, "disconnectFromCannel_callback result:"+result);
                if(listener!=null) listener.onDisconnected(result);
            }
        };
        
        Manager mng = Manager.getInstance();
        mng.disconnectFromChannelExternal(channelCode, callback);
    }
    
    /**
     * 유저가 로그인 되었는지 여부를 확인합니다. <br/>
     * Checks if the uesr is finished signing in. <br/>
     * @return 로그인 되었다면 true, 아니라면 false
     * @see MobilePlatform#signIn(Activity, SignInListener)
     * @param context context
     */
    public static boolean isSigned(Context context) {
        Manager mng = Manager.getInstance();
        boolean ret = mng.isSigned(context);
        Log.i(TAG, "isSigned_return:"+(ret?"true":"false"));
        return ret;
    }
    
    /**
     * 유저의 고유 키(userKey)를 얻습니다. <br/><br/>
     * <b>String</b> of user's unique key(userKey).
     * @return user key
     */
    public static String getUserKey() {
        Manager mng = Manager.getInstance();
        String ret = mng.getUserKey();
        Log.i(TAG, "getUserKey_return:"+ret);
        return ret;
    }
    
    /**
     * 서버에서 발급한 user token을 가져온다. <br/>
     * Get user token from server.
     * @return token값을 반환한다. <br/><br/>
     * <b>Return Token value</b>
     */
    public static String getUserToken() {
        Manager mng = Manager.getInstance();
        String ret = mng.getUserToken();
        Log.i(TAG, "getUserToken_return:"+ret);
        return ret;
    }
    
    /**
     * 서버에서 발급한 pin id를 가져온다. <br/>
     * Gets pin id from server.
     * @return pin id값을 반환한다. <br/><br/>
     * <b>Return pin id value</b>
     */
    public static String getPinId() {
    	Manager mng = Manager.getInstance();
    	String ret = mng.getPinId();
    	Log.i(TAG, "getPinId_return:" + ret);
    	return ret;
    }
    
    /**
     * 로그인한 사용자의 국가코드를 얻습니다.
     * 
     * @return 로그인한 사용자의 국가코드 <br/><br/>
     * <b>Country code of the logged in user</b>
     */
    public static String getCountryCode() {
        Manager mng = Manager.getInstance();
        String ret = mng.getCountryCode();
        Log.i(TAG, "getCountryCode_return:"+ret);
        return ret;
    }
    
    /**
     * 외부 Session을 Json Object로 받는다.
     * @return channelData(현재 가지고 있는 외부제휴사 토큰)
     */
    public static JSONObject getChannelData() {
    	Manager mng = Manager.getInstance();
    	JSONObject ret = mng.getChannelData();
    	Log.i(TAG, "getChannelData_return:" + ret);
    	return ret;
    }
    
    /**
     * 넷마블 계정의 UserName을 수정한다. <br/>
     * Modified UserName. <br/>
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void modifyId(final Activity activity, final ModifyIdListener listener) {
        Log.i(TAG, "modifyId");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onModified(result);
            }
        } else {
            ModifyIdListener callback = new ModifyIdListener() {
                @Override
                public void onModified(Result result) {
                    Log.i(TAG, "modifyId_callback result:"+result);
                    if(listener!=null) listener.onModified(result);
                }
            };
            
            Manager mng = Manager.getInstance();
            mng.modifyIdExternal(activity, callback);
        }
    }
    
    /**
     * 넷마블 계정의 Password를 수정한다. <br/>
     * Modified Password. <br/>
     *  
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void modifyPassword(final Activity activity, final ModifyPasswordListener listener) {
        Log.i(TAG, "modifyPassword");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onModified(result);
            }
        } else {
            ModifyPasswordListener callback = new ModifyPasswordListener() {
                @Override
                public void onModified(Result result) {
                    Log.i(TAG, "modifyPassword_callback result:"+result);
                    if(listener!=null) listener.onModified(result);
                }
            };
            
            Manager mng = Manager.getInstance();
            mng.modifyPasswordExternal(activity, callback);
        }
    }
    
    /**
     * 넷마블 계정의 PhoneNumber를 수정한다. <br/>
     * Modified Phone Number. <br/>
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void modifyPhoneNumber(final Activity activity, final ModifyPhoneNumberListener listener) {
        Log.i(TAG, "modifyPhoneNumber");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onModified(result);
            }
        } else {
            ModifyPhoneNumberListener callback = new ModifyPhoneNumberListener() {
                @Override
                public void onModified(Result result) {
                    Log.i(TAG, "modifyPhoneNumber_callback result:"+result);
                    if(listener!=null) listener.onModified(result);
                }
            };
            
            Manager mng = Manager.getInstance();
            mng.modifyPhoneNumberExternal(activity, callback);
        }
    }
    
    /**
     * 넷마블 계정의 닉네임을 설정한다. <br/>
     * Sets your own Nick Name. <br/>
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void setNickname(final Activity activity, final SetNicknameListener listener) {
        Log.i(TAG, "setNickname");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onCreate(result);
            }
        } else {
            SetNicknameListener callback = new SetNicknameListener() {
                public void onCreate(Result result) {
                    Log.i(TAG, "setNickname_callback result:"+result);
                    if(listener!=null) listener.onCreate(result);
                }
            };
            
            Manager mng = Manager.getInstance();
            mng.setNicknameExternal(activity, callback);
        }
    }
    
    /**
     * 개인정보취급방침을 보여준다.
     * 
     * @param activity 현재 액티비티 Current activity
     */
    public static void showPolicy(Activity activity) {
        // No listener exists here, so a null activity is only logged.
        Log.i(TAG, "showPolicy");
        if(activity==null) {
            Log.e(TAG, "Activity is null");
        } else {
            Manager mng = Manager.getInstance();
            mng.showPolicyExternal(activity);
        }
    }
    
    /**
     * 이용약관을 보여준다. <br/>
     * Shows the terms of service. <br/>
     * @param activity Current activity
     */
    public static void showStipulation(Activity activity) {
        Log.i(TAG, "showStipulation");
        if(activity==null) {
            Log.e(TAG, "Activity is null");
        } else {
            Manager mng = Manager.getInstance();
            mng.showStipulationExternal(activity);
        }
    }
    
    /**
     * SDK내에서 웹페이지와 통신하기 위한 Popup을 생성한다. <br/>
     * Creates a popup.
     * 
     * @param activity 현재 액티비티 <br/>
     * @param isFullScreen fullscreen 여부 <br/>
     * @param listener 콜백을 받기 위한 리스너
     * @return the created popup, or null when activity is null
     */
    public static Popup createPopup(final Activity activity, boolean isFullScreen, final CreatePopupListener listener) {
        Log.i(TAG, "createPopup isFullScreen:"+(isFullScreen?"true":"false"));
        // Stays null when activity is null, so callers must check the returned popup.
        Popup mobilePopup = null;
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onCreate(result);
            }
        } else {
            CreatePopupListener callback = new CreatePopupListener() {
                public void onCreate(Result result) {
                    Log.i(TAG, "createPopup_callback result:"+result);
                    if(listener!=null) listener.onCreate(result);
                }
            };
            
            Manager mng = Manager.getInstance();
            // The popup is returned straight away, while its creation result comes later through
            // the listener.
            mobilePopup = mng.createPopupExternal(activity, isFullScreen, callback);
        }
        
        return mobilePopup;
    }
    
    /**
     * 교환권을 사용할 수 있도록 처리한다.<br/>
     * 배너에서 사용될 인자의 값을 담은 HashMap과 callback을 받기위한 Listener를 인자로 받는다. <br/><br/>
     * Use when you show coupon at Banner.<br/>
     *  
     * @param activity 현재 액티비티 Current activity
     * @param bundle 해시 데이터 Data including Hashmap
     * @param listener 콜백을 받기위한 리스너 listener for callback
     */
    public static void showCoupon(final Activity activity, Map<String, String> bundle, final ShowCouponListener listener) {
        Log.i(TAG, "showCoupon params:"+bundle);
        if(activity==null ) {
            if(listener!=null) {
                Log.e(TAG, "Activity is null");
                // Unlike the Result-based methods, a null activity is reported only through
                // onFailed, with no code or message.
                listener.onFailed();
            }
        } 
        else {
            // A null params map is replaced by an empty one so the manager always gets a non-null
            // map; showAchievement passes its map on unchanged.
            if(bundle == null){
                Log.w(TAG,"params is null.");
                bundle = new HashMap<String, String>();
            }
             
            ShowCouponListener callback = new ShowCouponListener() {
                
                @Override
                public void onFailed() {
                    Log.i(TAG, "createPopup_callback onFailed()");
                    if(listener!=null) listener.onFailed();
                }
                
                @Override
                public void onReward() {
                    Log.i(TAG, "createPopup_callback onReward()");
                    if(listener!=null) listener.onReward();
                }
                
                @Override
                public void onClosed() {
                    Log.i(TAG, "createPopup_callback onClosed()");
                    if(listener!=null) listener.onClosed();
                }
            };
            
            Manager mng = Manager.getInstance();
            mng.showCouponExternal(activity, bundle, callback);
        }
        
    }
    /**
     * 업적을 사용할 수 있도록 처리한다.<br/>
     * 배너에서 사용될 인자의 값을 담은 HashMap과 callback을 받기위한 Listener를 인자로 받는다.<br/><br/>
     * Use when you show achievement at Banner.<br/>
     * 
     * @param activity 현재 액티비티 Current activity
     * @param bundle 해시 데이터 Data including Hashmap
     * @param listener 콜백을 받기위한 리스너 listener for callback
     */
    public static void showAchievement(final Activity activity, Map<String, String> bundle, final ShowAchievementListener listener){
        Log.i(TAG, "showAchievement params:"+bundle);
        if(activity==null ) {
            if(listener!=null) {
                Log.e(TAG, "Activity is null");
                listener.onFailed();
            }
        } 
        else {
            ShowAchievementListener callback = new ShowAchievementListener() {
                
                @Override
                public void onFailed() {
                    Log.i(TAG, "showAchievement_callback onFailed()");
                    if(listener!=null) listener.onFailed();
                }
                
                @Override
                public void onReward() {
                    Log.i(TAG, "showAchievement_callback onReward()");
                    if(listener!=null) listener.onReward();
                }
                
                @Override
                public void onClosed() {
                    Log.i(TAG, "showAchievement_callback onClosed()");
                    if(listener!=null) listener.onClosed();
                }
            };
            
            Manager mng = Manager.getInstance();
            mng.showAchievementExternal(activity, bundle, callback);
        }
    }
    /**
     * 넷마블 고객센터 1:1 문의를 보여준다. <br/>
     * Display the inquiry window of customer service. <br/>
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void showConsult(final Activity activity, final CustomerSupportListener listener) {
        Log.i(TAG, "showConsult");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onCompleted(result);
            }
        } else {
            CustomerSupportListener callback = new CustomerSupportListener() {
                @Override
                public void onCompleted(Result result) {
                    Log.i(TAG, "showConsult_callback result:"+result);
                    if(listener!=null) listener.onCompleted(result);
                }
            };
            Manager mng = Manager.getInstance();
            mng.showConsultExternal(activity, callback);
        }
    }
    
    /**
     * 넷마블 고객센터를 지정한 페이지로 보여준다. <br/>
     * Display the customer support at the specified page. <br/>
     * @param activity Current activity
     * @param page The page to show; HOME when null.
     * @param listener The listener which receives the result callback
     */
    public static void showCustomerSupport(final Activity activity, CustomerSupportPage page, final CustomerSupportListener listener) {
        Log.i(TAG, "showCustomerSupport");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onCompleted(result);
            }
        } else {
            // A null page falls back to HOME so page.getValue() below always has a value.
            page = (page == null) ? CustomerSupportPage.HOME : page;
            
            CustomerSupportListener callback = new CustomerSupportListener() {
                @Override
                public void onCompleted(Result result) {
                    Log.i(TAG, "showCustomerSupport_callback result:"+result);
                    if(listener!=null) listener.onCompleted(result);
                }
            };
            Manager mng = Manager.getInstance();
            // The page's string value, for example "myList" for MY_CONSULT_LIST, is what the
            // manager receives, not the enum name.
            mng.showCustomerSupportExternal(activity, page.getValue(), callback);
        }
    }
    
    /**
     * 넷마블 고객센터 리뷰를 보여준다. <br/>
     * Display the review window. <br/>
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void showReview(final Activity activity, final CustomerSupportListener listener) {
        Log.i(TAG, "showReview");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onCompleted(result);
            }
        } else {
            CustomerSupportListener callback = new CustomerSupportListener() {
                @Override
                public void onCompleted(Result result) {
                    Log.i(TAG, "showReview_callback result:"+result);
                    if(listener!=null) listener.onCompleted(result);
                }
            };
            Manager mng = Manager.getInstance();
            mng.showReviewExternal(activity, callback);
        }
    }
    
    /**
     * 유저에게 무료충전소를 보여준다. <br/>
     * Shows the free charge view. Listener callbacks are delivered on the UI thread.<br/>
     * 
     * @param activity 현재 액티비티 Current Activity
     * @param listener 무료 충전소의 결과를 받는 리스너 listener of the view result
     */
    public static void showFreeCharge(final Activity activity, final Popup.ShowViewListener listener) {
        Log.i(TAG, "showFreeCharge");
        if(activity==null) {
            if(listener!=null) { 
                Log.e(TAG, "Activity is null");
                Log.i(TAG, "showFreeCharge onFailed");
                // On a null activity onFailed is called directly on the calling thread, not posted
                // to the UI thread like the other results.
                listener.onFailed(Popup.ViewType.FREECHARGE);
            }
        } else {
            Popup.ShowViewListener show_view = new Popup.ShowViewListener() {
                public void onRewarded(final Popup.ViewType view) {
                    Log.i(TAG, "showFreeCharge onRewarded");
                    if(listener!=null) {
                        // Each callback is posted to the activity's UI thread, so listener code
                        // may touch views; the call happens later, not inside the manager's
                        // callback.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRewarded(view);
                            }
                        });
                    }
                }
                
                public void onOpened(final Popup.ViewType view) {
                    Log.i(TAG, "showFreeCharge onOpened");
                    if(listener!=null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onOpened(view);
                            }
                        });
                    }
                }
                public void onFailed(final Popup.ViewType view) {
                    Log.i(TAG, "showFreeCharge onFailed");
                    if(listener!=null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed(view);
                            }
                        });
                    }
                }

                public void onClosed(final Popup.ViewType view) {
                    Log.i(TAG, "showFreeCharge onClosed");
                    if(listener!=null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onClosed(view);
                            }
                        });
                    }
                }
            };
            final Manager mng = Manager.getInstance();
            mng.showFreeChareViewExternal(activity, show_view);
        }
        
    }
    
    /**
     * 각종 Hack 도구를 체크한다. <br/>
     * 결과는 콜백을 통해 전달된다. <br/><br/>
     * Check for hack tools.<br/>
     * Result is passed by callback.<br/><br/>
     * 
     * @see #HTM_RUNNING_APPS
     * @see #HTM_INSTALLED_APPS
     * @see #HTM_ALL
     * @param activity an activity at this time of execution.
     * @param collect_htm mask for collecting type. <br/>
     *            It is available to specify together like between {@link #HTM_RUNNING_APPS} and {@link #HTM_INSTALLED_APPS}.
     * @param listener a listener when the result returned.
     */
    public static void detectHackTool(Activity activity, int collect_htm, DetectHackToolListener listener) {
        Log.i(TAG, "detectHackTool");
        final DetectHackToolListener callback = listener;
        Manager mng = Manager.getInstance();
        // There is no null check on activity here; the activity and mask go straight to the
        // manager.
        mng.detectHackToolExternal(activity, collect_htm, new DetectHackToolListener(){
            public void onDetected(Result result, String path) {
                Log.i(TAG, "detectHackTool_callback result:"+result+", hackToolPath:"+path);
                if(callback!=null) callback.onDetected(result, path);
            }
        });
    }
    /**
     * 현재 유저가 설정해 놓은 push notification 정보를 받아온다. <br/><br/>
     * Receives push notification info that are set by current user. <br/>
     *
     * @param context Application Context
     * @param listener The listener which receives the result callback
     */
    public static void getPushNotification(Context context, final GetPushNotificationListener listener) {
        Log.i(TAG, "getPushNotification");
        if(context==null) {
            if(listener!=null) {
                Result result =  new Result("NETMARBLES_SDK", 86018, "Context is null");
                // Failure reports push as disabled.
                listener.onGetPushNotification(result, false);
            }
        } else {
            GetPushNotificationListener callback = new GetPushNotificationListener() {
                
                @Override
                public void onGetPushNotification(Result result, boolean on) {
                    Log.i(TAG, "getPushNotification_callback result:"+result+", enable:"+(on?"true":"false"));
                    if(listener!=null) listener.onGetPushNotification(result, on);
                }
            };
            Manager mng = Manager.getInstance();
            mng.getPushNotificationExternal(context, callback);
        }
    }
    
    /**
     * push notification 허용 유무를 설정한다. <br/><br/>
     * Sets push notification permission<br/>
     * 
     * @param context Application Context
     * @param enable push notification 허용 유무 <br/>
     *            push notification permission
     * @param listener The listener which receives the result callback
     */
    public static void enablePushNotification(Context context, boolean enable, final EnablePushNotificationListener listener) {
        Log.i(TAG, "enablePushNotification enable:" + (enable?"true":"false"));
        if(context==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Context is null");
                listener.onEnablePushNotification(result);
            }
        } else {
            EnablePushNotificationListener callback = new EnablePushNotificationListener() {
                @Override
                public void onEnablePushNotification(Result result) {
                    Log.i(TAG, "enablePushNotification_callback result:" + result);
                    if(listener!=null) listener.onEnablePushNotification(result);
                }
            };
            Manager mng = Manager.getInstance();
            mng.enablePushNotificationExternal(context, enable, callback);
        }
    }
    
    /**
     * 푸시 메시지를 전송한다. <br/><br/>
     * Sends push message.<br/>
     * 
     * @param context Application Context
     * @param key push parameters
     * @param listener 푸시 전송의 성공/실패시 리턴되는 리스너 listener when sending the push is success/fail
     */
    public static void sendPush(Context context, Map<String, Object> key, final SendPushListener listener) {
        Log.i(TAG, "sendPush params:"+key);
        if(context==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Context is null");
                listener.onSend(result);
            }
        } else {
            SendPushListener callback = new SendPushListener() {
                @Override
                public void onSend(Result result) {
                    Log.i(TAG, "sendPush_callback result:"+result);
                    if(listener!=null) listener.onSend(result);
                }
            };
            Manager mng= Manager.getInstance();
            mng.sendPushExternal(context, key, callback);
        }
    }

    /**
     * 게임이 필요로 하는 로그를 전송한다. <br/><br/>
     * Sends game log<br/>
     * 
     * @param context Application Context
     * @param key hash data for game log setting.
     * @see #CHANNEL
     * @see #LOCALE
     */
    public static void sendGameLog(Context context, Map<String, Object> key) {
        Log.i(TAG, "sendGameLog params:"+key);
        if(context==null) {
            // sendGameLog has no listener, so a null context is only logged and nothing is sent.
            Log.e(TAG, "Context is null");
        } else {
            Manager mng = Manager.getInstance();
            mng.sendGameLogExternal(context, key);
        }
    }
    
    /**
     * Access with the user's account. The nickname is passed to the callback.
     * 
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void access(Activity activity, final AccessListener listener) {
        Log.i(TAG, "access");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onAccess(result, new String());
            }
        } else {
            AccessListener callback = new AccessListener() {
                @Override
                public void onAccess(Result result, String nickname) {
                    Log.i(TAG, "access_callback result:"+result + ", nickname:" + nickname);
                    if(listener!=null) listener.onAccess(result, nickname);
                }
            };
            Manager mng = Manager.getInstance();
            mng.accessExternal(activity, callback);
        }
    }
    
    /**
     *  User 타입을 설정한다. <br/><br/>
     * 
     * Sets the user type
     * 
     * @param activity Current activity
     * @param set_user_type one of {@link #SET_USER_TYPE_EVERY_ZALVOVAN}, {@link #SET_USER_TYPE_PHONE_NUMBER},
     *        {@link #SET_USER_TYPE_FACEBOOK}
     * @param listener The listener which receives the result callback
     */
    public static void setUser(final Activity activity, int set_user_type, final SetUserListener listener) {
        Log.i(TAG, "setUser setUserType:" + set_user_type);
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onCompleted(result);
            }
        } else {
            SetUserListener callback = new SetUserListener() {
                @Override
                public void onCompleted(Result result) {
                    Log.i(TAG, "setUser_callback result:" + result);
                    if(listener!=null) listener.onCompleted(result);
                }
            };
            Manager mng = Manager.getInstance();
            // set_user_type is passed to the manager unchecked; use one of the SET_USER_TYPE
            // constants.
            mng.setUserExternal(activity, set_user_type, callback);
        }
    }
    
    /**
     * This gets the user information. <br/>
     * 유저의 정보를 얻는다.
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void getUser(Activity activity, final UserListener listener) {
        Log.i(TAG, "getUser");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onReceiveUser(result, new User());
            }
        } else {
            UserListener callback = new UserListener() {
                @Override
                public void onReceiveUser(Result result, User user) {
                    Log.i(TAG, "getUser_callback result:"+result + ", user:" + user);
                    if(listener!=null) listener.onReceiveUser(result, user);
                }
            };
            Manager mng = Manager.getInstance();
            mng.getZalvovanUserExternal(activity, callback);
        }
    }
    
    /**
     * gets the user linked state.<br/>
     * @param activity Current activity
     * @param listener The listener which receives the result callback
     */
    public static void getUserLinkedState(Activity activity, final UserLinkedStateListener listener) {
        Log.i(TAG, "getUserLinkedState");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                // A null activity yields a null state, unlike getUser and getBuddyList, which pass
                // empty objects.
                listener.onCompleted(result, null);
            }
        } else {
            UserLinkedStateListener callback = new UserLinkedStateListener() {
                @Override
                public void onCompleted(Result result, UserLinkedState state) {
                    Log.i(TAG, "getUserLinkedState_callback result:"+result + ", userLinkedState:" + state);
                    if(listener!=null) listener.onCompleted(result, state);
                }
            };
            Manager mng = Manager.getInstance();
            mng.getUserLinkedStateExternal(activity, callback);
        }
    }

    /**
     * 입력된 userkey로 유저의 정보를 서버로 부터 전달받는다. <br/><br/>
     * Receives user information of given UserKey, from server.
     * 
     * @param userKeyList user key list that will be queried
     * @param listener register callback to receive from 
     */
    public static void getUserList(List<String> userKeyList, final UserListListener listener) {
        Log.i(TAG, "getUserList userKeyList:" + userKeyList);
        UserListListener callback = new UserListListener() {
            @Override
            public void onReceiveUserList(Result result, UserList user_list) {
                Log.i(TAG, "getUserList_callback result:"+result+ ", userList:" + user_list);
                if(listener!=null) listener.onReceiveUserList(result, user_list);
            }
        };
        Manager mng = Manager.getInstance();
        // This overload always searches by user key.
        mng.getUserListExternal(SEARCH_TYPE_USERKEY, userKeyList, callback);
    }

    /**
     * 입력된 유저정보로 유저의 정보를 서버로 부터 전달받는다. <br/><br/>
     * Receives user information of given search data, from server.
     * 
     * @param type 검색 타입 search type
     * @param list 검색 리스트 search list
     * @param listener register callback to receive from 
     */
    public static void getUserList(int type, List<String> list, final UserListListener listener) {
        Log.i(TAG, "getUserList searchType:" + type + ", dataList:" + list);
        UserListListener callback = new UserListListener() {
            @Override
            public void onReceiveUserList(Result result, UserList user_list) {
                Log.i(TAG, "getUserList_callback result:"+result+ ", userList:" + user_list);
                if(listener!=null) listener.onReceiveUserList(result, user_list);
            }
        };
        Manager mng = Manager.getInstance();
        // type is expected to be SEARCH_TYPE_USERKEY or SEARCH_TYPE_PHONE_NUMBER.
        mng.getUserListExternal(type, list, callback);
    }

    /**
     * 로그인한 유저의 친구 목록을 받아온다. <br/>
     * Receives the friend list of logged in user<br />
     * 
     * @param activity Current activity
     * @param listener listener for the callback
     */
    public static void getBuddyList(Activity activity, final BuddyListListener listener) {
        Log.i(TAG, "getBuddyList");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onReceiveBuddyList(result, new BuddyList());
            }
        } else {
            BuddyListListener callback = new BuddyListListener() {
                @Override
                public void onReceiveBuddyList(Result result, BuddyList buddy_list) {
                    Log.i(TAG, "getBuddyList_callback result:"+result + ", buddyList:" + buddy_list);
                    if(listener!=null) listener.onReceiveBuddyList(result, buddy_list);
                    
                }
            };
            Manager mng = Manager.getInstance();
            mng.getZalvovanBuddyListExternal(activity, callback);
        }
    }
    
    /**
     * 초대리스트 API.  <br/><br/>
     * Receives the invite list. <br/>
     * 
     * @param activity Current activity
     * @param listener 콜백을 받기위한 리스너 callback to get listener
     */
    public static void getInviteList(Activity activity, final UserListListener listener) {
        Log.i(TAG, "getInviteList");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onReceiveUserList(result, new UserList());
            }
        } else {
            UserListListener callback = new UserListListener() {
                @Override
                public void onReceiveUserList(Result result, UserList user_list) {
                    Log.i(TAG, "getInviteList_callback result:" + result + ", userList:" + user_list);
                    if(listener!=null) listener.onReceiveUserList(result, user_list);
                }
            };
            Manager mng = Manager.getInstance();
            mng.getInviteListExternal(activity, callback);
        }
    }

    /**
     * 연락처에 등록된 친구를 게임의 친구로 등록하는 API.
     * @param activity Current activity
     * @param listener 콜백을 받기위한 리스너 Listener for callback
     */
    public static void addBuddyFromContact(final Activity activity, final AddBuddyFromContactListener listener) {
        Log.i(TAG, "addBuddyFromContact");
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onReceive(result);
            }
        } else {
            AddBuddyFromContactListener callback = new AddBuddyFromContactListener() {
                public void onReceive(Result result) {
                    Log.i(TAG, "addBuddyFromContact_callback result:"+result);
                    if(listener!=null) listener.onReceive(result);
                }
            };
            Manager mng = Manager.getInstance();
            mng.addBuddyFromContactExternal(activity, callback);
        }
    }
    
    /**
     * 친구에게 메시지 전달하는 API  <br/><br/>
     * Call when to send message to friends. <br/>
     * 
     * @param userKey 타깃이 되는 userKey Targe userKey
     * @param msg 친구에게 보낼 메시지 Message to send
     * @param listener 결과를 받기위한 리스너 Listenr to receive the result
     * @param extraInfo extra information
     */
    public static void sendMessage(String userKey, String msg, final SendMessageListener listener, final Object extraInfo) {
        Log.i(TAG, "sendMessage userKey:"+userKey + ", message:" + msg);
        SendMessageListener callback = new SendMessageListener() {
            @Override
            public void onSend(Result result) {
                Log.i(TAG, "sendMessage_callback result:" + result);
                if(listener!=null) listener.onSend(result);
            }
        };
        Manager mng = Manager.getInstance();
        // userKey and msg are not checked here; extraInfo is passed through unchanged.
        mng.sendTalkExternal(userKey, msg, callback, extraInfo);
    }
    
    /**
     * Execute API
     * @param activity Current activity
     * @param functionCode FunctionCode
     * @param bundle data for passing method args at map
     * @param extraInfo extra information
     * @param listener callback listener for getting result data
     */
    public static void execute(final Activity activity, FunctionCode functionCode, Bundle bundle, final Object extraInfo, final ExecuteListener listener) {
        Log.i(TAG, "execute functionCode:" + functionCode + ", parameters:" + bundle);
        if(activity==null) {
            if(listener!=null) {
                // The error is reported as JSON with "response" 86018 and "message", matching the
                // form ExecuteListener receives from the manager.
                JSONObject jobject = new JSONObject();
                try {
                    jobject.put("response", 86018);
                    jobject.put("message", "Activity is null");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                listener.onCompleted(jobject);
            }
        } else {
            ExecuteListener callback = new ExecuteListener() {
                @Override
                public void onCompleted(JSONObject result) {
                    Log.i(TAG, "execute_callback result:" + result);
                    if(null!=listener) listener.onCompleted(result);
                }
            };
            Manager mng = Manager.getInstance();
            // functionCode is dereferenced without a check, so a null functionCode throws here.
            mng.executeExternal(activity, functionCode.getValue(), bundle, extraInfo, callback);
        }
    }
    /**
     * 채널 유저 정보를 받아온다. <br/><br/>
     * Receives the channel user information. <br/>
     * 
     * @param activity Current activity
     * @param listener 콜백을 받기위한 리스너 callback to get listener
     */
    public static void getChannelUser(Activity activity, final ChannelUserListener listener){
        Log.i(TAG, "getChannelUser");
        if(activity == null) {
            if(listener != null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                // With a null activity both overloads of the listener are called, first with an
                // empty ChannelUser and then with an empty JSONObject, so a listener that acts in
                // both will act twice.
                listener.onReceiveChannelUser(result, new ChannelUser());
                listener.onReceiveChannelUser(result, new JSONObject());
            }
        } else {
            ChannelUserListener callback = new ChannelUserListener(){
                @Override
                public void onReceiveChannelUser(Result result, ChannelUser channelUser) {
                    Log.i(TAG, "getChannelUser_callback result:" + result + ", channelUser:" + channelUser);
                    if(null != listener) listener.onReceiveChannelUser(result, channelUser);
                        
                }
                @Override
                public void onReceiveChannelUser(Result result, JSONObject jobejct) {
                    Log.i(TAG, "getChannelUser_callback result:" + result + ", channelUser:" + jobejct);
                    if(null != listener) listener.onReceiveChannelUser(result, jobejct);
                }            
            };
            Manager mng = Manager.getInstance();
            mng.getChannelUserExternal(activity, callback);
        }
        
    }
    
    /**
     * 전달받은 채널 User ID들의 유저 정보를 받아온다. <br/><br/>
     * Receives the channel users of the given ids. <br/>
     * @param channelUserIdList 채널 유저 ID리스트 List of channel user ids
     * @param listener 콜백을 받기위한 리스너 callback to get listener
     */
    public static void getChannelUserList(List<String> channelUserIdList, final ChannelUserListListener listener){
        Log.i(TAG, "getChannelUserList channelUserIdList:" + channelUserIdList);
        ChannelUserListListener callback = new ChannelUserListListener(){
            @Override
            public void onReceiveChannelUserList(Result result, ChannelUserList channelUserList) {
                Log.i(TAG, "getChannelUserList_callback result:" + result +", channelUserList:"+ channelUserList);
                if(null != listener) listener.onReceiveChannelUserList(result, channelUserList);
            }           
        };
        Manager mng = Manager.getInstance();
        // The id list is passed unchecked; the manager decides how null or empty lists are
        // handled.
        mng.getChannelUserListExternal(channelUserIdList, callback);
    }
    
    /**
     * 채널 친구 목록을 받아온다.
     * @param activity 현재 액티비티
     * @param listener 콜백을 받기위한 리스너
     */
    public static void getChannelBuddyList(Activity activity, final ChannelBuddyListListener listener){
        Log.i(TAG, "getChannelBuddyList");
        if(activity == null) {
            if(listener != null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                // As in getChannelUser, both overloads are called on a null activity, once with an
                // empty ChannelBuddyList and once with an empty JSONObject.
                listener.onReceiveChannelBuddyList(result, new ChannelBuddyList());
                listener.onReceiveChannelBuddyList(result, new JSONObject());
            }
        } else {
            ChannelBuddyListListener callback = new ChannelBuddyListListener(){
                @Override
                public void onReceiveChannelBuddyList(Result result, ChannelBuddyList channelUserList) {
                    Log.i(TAG, "getChannelBuddyList_callback result:" + result + ", channelUserList:" + channelUserList);
                    if(null != listener) listener.onReceiveChannelBuddyList(result, channelUserList);
                }
                @Override
                public void onReceiveChannelBuddyList(Result result, JSONObject jobject) {
                    Log.i(TAG, "getChannelBuddyList_callback result:" + result + ", channelUserList:" + jobject);
                    if(null != listener) listener.onReceiveChannelBuddyList(result, jobject);
                }            
            };
            Manager mng = Manager.getInstance();
            mng.getChannelBuddyListExternal(activity, callback);
        }
    }

    /**
     * 채널의 친구를 등록해주는 API
     * @param activity 현재 액티비티
     * @param listener 콜백을 받기위한 리스너
     */
    public static void addBuddyFromChannel(Activity activity, final AddBuddyFromChannelListener listener ){
        Log.i(TAG, "addBuddyFromChannel" );
        if(activity==null) {
            if(listener!=null) {
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                listener.onReceive(result);
            }
        }else {
            AddBuddyFromChannelListener callback = new AddBuddyFromChannelListener(){
                @Override
                public void onReceive(Result result) {
                    Log.i(TAG, "addBuddyFromChannel_callback result :"+ result);
                    if(null != listener) listener.onReceive(result);
                }           
            };
            Manager mng = Manager.getInstance();
            mng.addBuddyFromChannelExternal(activity, callback);
        }
    }
    
    /**
     * 휴대폰 본인 인증 받는 API 휴대폰본인 인증을 받기위해 사용한다..
     * @param activity 현재 액티비티
     * @param isPcAccount PC계정 연동 여부
     * @param listener 콜백을 받기위한 리스너
     */
    public static void mobileSelfAuth(Activity activity, boolean isPcAccount, final SelfAuthListener listener){
        Log.i(TAG, "mobileSelfAuth isPcAccount : " + isPcAccount);
        if( activity==null) {
            if(listener!=null) {
                Result result = new Result( "NETMARBLES_SDK", 86018, "Activity is null");
                listener.onSelfAuthed(result);
            }
        } else {
            SelfAuthListener callback = new SelfAuthListener(){
                @Override
                public void onSelfAuthed(Result result) {
                    Log.i(TAG, "mobileSelfAuthExternal_callback result :"+ result);
                    if(null!=listener) listener.onSelfAuthed(result);
                }           
            };
            Manager mng = Manager.getInstance();
            mng.mobileSelfAuthExternal(activity, isPcAccount, callback);
        }
    }

    /**
     * Deprecated: always reports a deprecation result with no data on the UI thread.
     */
    public static void requestEventViewData(Activity activity, RequestEventViewDataListener listener){
        Log.i(TAG, "requestEventViewData");
        if(activity == null){
            if(null != listener ){
                Result result = new Result("NETMARBLES_SDK", 86018, "Activity is null");
                // With a null activity the listener gets an empty list, but with a valid one it
                // gets null, so callers must handle both.
                listener.onReceived(result, new ArrayList<>());
            }
        }else{
            final RequestEventViewDataListener listener_ = listener;
            // The deprecation result is posted to the UI thread, so it arrives after this method
            // returns, never inside the call.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Error code 81921 marks the deprecated call; no event data is ever loaded.
                    Result result = new Result("NETMARBLES_SDK", 81921, "requestEventViewData is deprecated");
                    if(null != listener_) listener_.onReceived(result, null); 
                }
            });
        }
    }
    
    /**
     * Each constant carries the lowercase string sent to the manager by execute; getValue returns
     * that string.
     */
    public static enum FunctionCode {
        /** Gets user. */
        GET_USER("get_user"),
        /** Gets buddy list. */
        GET_BUDDY_LIST("get_buddy_list"),
        /** Gets buddy list of contact. */
        GET_CONTACT_BUDDY_LIST("get_contact_buddy_list"),
        /** Invite buddy. */
        INVITE_BUDDY("invite_buddy"),
        /** Add buddy. */
        ADD_BUDDY("add_buddy"),
        /** Upload score. */
        UPLOAD_SCORE("upload_score"),
        /** Get buddy ranking. */
        GET_BUDDY_RANK("get_buddy_rank"),
        /** Get ranking. */
        GET_RANK("get_rank"),
        /** Send message. */
        SEND_MESSAGE("send_message"),
        /** Share to SNS. */
        SHARE_SNS("share_sns"),
        /** Update profile. */
        UPDATE_PROFILE("update_profile"),
        /** Kakao unregister. */
        KAKAO_UNREGISTER("kakao_unregister"),
        /** Kakao get execute uri. */
        @Deprecated
        KAKAO_GET_EXECUTE_URI("kakao_get_execute_uri");
        
        private final String value;
        
        /**
         * Gets a value.
         * @return value
         */
        public String getValue() {
            return value;
        }
        
        /**
         * Instantiates a new function code.
         * @param function value
         */
        private FunctionCode(String function) {
            this.value = function;
        }
    }
    
    /**
     * The string value is what the customer support page request uses; MY_CONSULT_LIST maps to
     * "myList".
     */
    public static enum CustomerSupportPage {
        HOME("home"), 
        FAQ("faq"), 
        CONSULT("consult"), 
        GUIDE("guide"), 
        MY_CONSULT_LIST("myList");
        
        private final String value;
        
        public String getValue() {
            return value;
        }
        
        private CustomerSupportPage(String value) {
            this.value = value;
        }
    }
    
    /**
     * Data for one event view item; open, close and clickLinkButton send view logs through the
     * manager's current event-view transaction.
     */
    public static class EventViewData {

        public static enum CONTENT_TYPE {
            IMAGE, TEXT
        }
        
        public static enum EVENT_TYPE {
            /**
             * getName returns the lowercase string sent in the close-details log, not the enum
             * name.
             */
            NOTICE("notice"), QUEST("quest");
            private String name;
            EVENT_TYPE(String name) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }
        public static enum LINK_TYPE {
            URL, DEEP_LINK
        }

        /**
         * Defaults: priority 0, link button and hot icon shown, unless the setters change them.
         */
        private int priority = 0;
        private String title;
        private CONTENT_TYPE contentType;
        private String content;
        private String listImageURL;
        private boolean useLinkButton = true;
        private String linkButtonTitle;
        private LINK_TYPE linkType;
        private String link;
        private boolean useHotIcon = true;
        private long startDate;
        private long endDate;
        private String eventID;
        private EVENT_TYPE eventType;
        private Quest quest;
        
        private String locale;
        /**
         * SimpleDateFormat is not thread-safe, so each instance keeps its own formatter and open
         * should not be called on one object from several threads at once.
         */
        private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        private long detailsViewStartTime;
        private String detailsViewDate;
        
        private String eventEndText;
        private long eventStartDate;
        private String eventStartDateText;
        private long eventEndDate;
        private String eventEndDateText;
        
        public String getEventEndText() {
            return eventEndText;
        }

        public void setEventEndText(String eventEndText) {
            this.eventEndText = eventEndText;
        }

        public String getEventEndDateText() {
            return eventEndDateText;
        }

        public void setEventEndDateText(String eventEndDateText) {
            this.eventEndDateText = eventEndDateText;
        }

        public String getEventStartDateText() {
            return eventStartDateText;
        }

        public void setEventStartDateText(String eventStartDateText) {
            this.eventStartDateText = eventStartDateText;
        }
        
        public long getEventStartDate() {
            return eventStartDate;
        }

        public void setEventStartDate(long eventStartDate) {
            this.eventStartDate = eventStartDate;
        }

        public long getEventEndDate() {
            return eventEndDate;
        }
        
        public void setEventEndDate(long eventEndDate) {
            this.eventEndDate = eventEndDate;
        }

        public Quest getQuest() {
            return quest;
        }
        
        public void setQuest(Quest quest) {
            this.quest = quest;
        }
        
        public boolean isUseLinkButton() {
            return useLinkButton;
        }

        public void setUseLinkButton(boolean useLinkButton) {
            this.useLinkButton = useLinkButton;
        }

        public String getLinkButtonTitle() {
            return linkButtonTitle;
        }

        public void setLinkButtonTitle(String linkButtonTitle) {
            this.linkButtonTitle = linkButtonTitle;
        }

        /**
         * Kept only for callers; the getter always returns null and the setter ignores its
         * argument.
         */
        @Deprecated
        public String getEndDateText() {
            return null;
        }
        
        @Deprecated
        public void setEndDateText(String endDateText) {
        }
        
        /**
         * Always false; setUseEndDate has no effect.
         */
        @Deprecated
        public boolean isUseEndDate() {
            return false;
        }
        @Deprecated
        public void setUseEndDate(boolean useEndDate) {   
        }
        
        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
        
        /**
         * Writes the same field as setPriority, so either setter may be used.
         */
        public void setPiority(int priority) {
            this.priority = priority;
        }
        
        public CONTENT_TYPE getContentType() {
            return contentType;
        }

        public void setContentType(CONTENT_TYPE contentType) {
            this.contentType = contentType;
        }

        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getContent() {
            return content;
        }
        public void setContent(String content) {
            this.content = content;
        }
        public String getListImageURL() {
            return listImageURL;
        }
        public void setListImageURL(String listImageURL) {
            this.listImageURL = listImageURL;
        }
        public LINK_TYPE getLinkType() {
            return linkType;
        }
        public void setLinkType(LINK_TYPE linkType) {
            this.linkType = linkType;
        }
        public String getLink() {
            return link;
        }
        public void setLink(String link) {
            this.link = link;
        }
        public boolean isUseHotIcon() {
            return useHotIcon;
        }
        public void setUseHotIcon(boolean useHotIcon) {
            this.useHotIcon = useHotIcon;
        }
        public long getStartDate() {
            return startDate;
        }
        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }
        
        public long getEndDate() {
            return endDate;
        }
        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }
        
        public String getEventID() {
            return eventID;
        }
        
        public void setEventID(String eventID) {
            this.eventID = eventID;
        }

        public EVENT_TYPE getEventType() {
            return eventType;
        }
        
        public void setEventType(EVENT_TYPE eventType) {
            this.eventType = eventType;
        }
        
        public String getLocale() {
            return locale;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }
        
        public void open(Activity activity){
            // A pending open is marked by a non-null detailsViewDate, so a second open before
            // close returns early and keeps the first start time; otherwise the measured
            // impression would restart.
            if(detailsViewDate != null){
                Log.e(TAG, "detailsViewDate is null. You must be call 'close' first.");
                return;
            }

            Manager manager = Manager.getInstance();
            if(manager == null){
                Log.e(TAG, "manager is null");
            }else{
                // Timing starts only when the manager holds a transaction id for the event view,
                // so open has no effect until that id exists and close will then find
                // detailsViewDate still null.
                String transactionId = manager.getTransactionIDForEventView();
                if(transactionId == null){
                    Log.e(TAG, "transactionId is null. You must be call 'openEventView' first.");
                }else{
                    // System.nanoTime is used for the duration because it is monotonic, so
                    // wall-clock changes between open and close cannot skew the measured time; the
                    // formatted date is kept separately for the log record.
                    detailsViewStartTime = System.nanoTime();
                    // The timestamp uses the "yyyy-MM-dd HH:mm:ss" pattern with Locale.US, so the
                    // digits and separators do not depend on the device locale.
                    detailsViewDate = dateFormat.format(Calendar.getInstance().getTime());
                }
            }
        }
        
        public void close(Activity activity){
            if(activity == null) {
                Log.e(TAG, "activity is null.");
                return;
            }
            // close requires a prior successful open; without one there is no start time and the
            // elapsed value would be measured from zero.
            if(detailsViewDate == null){
                Log.e(TAG, "detailsViewDate is null. You must be call 'open' first.");
                return;
            }

            Manager manager = Manager.getInstance();
            if(manager == null){
                Log.e(TAG, "manager is null");
            }else{
                String transactionId = manager.getTransactionIDForEventView();
                String abMark = manager.getAbMark();
                if(transactionId == null){
                    Log.e(TAG, "transactionId is null. You must be call 'openEventView' first.");
                }else{
                    long detailsViewEndTime = System.nanoTime();
                    // Nanoseconds to milliseconds by integer division, for example 2,500,000,000
                    // ns gives 2500 ms; any fraction of a millisecond is dropped.
                    long impressedMilliseconds = (detailsViewEndTime - detailsViewStartTime) / 1000000;
                    // eventType is dereferenced here, so close throws if eventType was never set.
                    ZalvovanLog.eventViewCloseDetails(activity.getApplicationContext(), abMark, locale, transactionId, detailsViewDate
                            , impressedMilliseconds, eventID, eventType.getName());
                    // Both fields are reset only after the log is sent, which lets the same object
                    // be opened and closed again; if the transaction id is missing they stay set
                    // and a later open is refused.
                    detailsViewStartTime = 0;
                    detailsViewDate = null;
                }
            }
        }
        
        public void clickLinkButton(Activity activity){
            if(activity == null){
                Log.e(TAG, "activity is null.");
            }else{
                Manager manager = Manager.getInstance();
                if(manager == null ){
                    Log.e(TAG, "manager is null");
                }else{
                    String transactionId = manager.getTransactionIDForEventView();
                    String abMark = manager.getAbMark();
                    if(transactionId == null){
                        Log.e(TAG, "transactionId is null. You must be call 'openEventView' first.");
                    }else{
                        // The click is logged only when an event-view transaction id exists; with
                        // no id nothing is sent.
                        ZalvovanLog.eventViewClickLinkButton(activity.getApplicationContext()
                                , abMark, locale, transactionId, eventID, link);
                    }
                }
            }
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("EventViewData{");
            sb.append("eventID=").append(eventID);
            sb.append(",priority=").append(priority);
            sb.append(",title=").append(title);
            sb.append(",contentType=").append(contentType);
            sb.append(",content=").append(content);
            sb.append(",listImageURL=").append(listImageURL);
            sb.append(",useLinkButton=").append(useLinkButton);
            sb.append(",linkButtonTitle=").append(linkButtonTitle);
            sb.append(",LINK_TYPE=").append(linkType);
            sb.append(",link=").append(link);
            sb.append(",useHotIcon=").append(useHotIcon);
            sb.append(",startDate=").append(startDate);
            sb.append(",endDate=").append(endDate);
            sb.append(",eventType=").append(eventType);
            sb.append(",locale=").append(locale);
            sb.append(",quest=").append(quest);
            sb.append(",eventEndText=").append(eventEndText);
            sb.append(",eventStartDate=").append(eventStartDate);
            sb.append(",eventStartDateText=").append(eventStartDateText);
            sb.append(",eventEndDate=").append(eventEndDate);
            sb.append(",eventEndDateText=").append(eventEndDateText);
            
            sb.append("}");
            return sb.toString();
        }
        
        /**
         * Quest details attached to an event of type QUEST.
         */
        public static class Quest{
            private long gameQuestNumber;
            
            private String questCode;
            private String questName;
            
            private long rewardStartDate;
            private long rewardEndDate;
            
            private List<QuestTask> questTaskList;
            private List<QuestReward> questRewardList;
            
            private QUEST_STATE questState;
            
            private int requiredTaskCount;
            private int availableSelectRewardCount;
            
            private long approvedRewardSeq;
            
            public long getGameQuestNumber() {
                return gameQuestNumber;
            }
            
            public void setGameQuestNumber(long gameQuestNumber) {
                this.gameQuestNumber = gameQuestNumber;
            }
            
            public QUEST_STATE getQuestState() {
                return questState;
            }
            
            public void setQuestState(QUEST_STATE questState) {
                this.questState = questState;
            }
            
            public int getRequiredTaskCount() {
                return requiredTaskCount;
            }
            
            public void setRequiredTaskCount(int requiredTaskCount) {
                this.requiredTaskCount = requiredTaskCount;
            }
            
            public int getAvailableSelectRewardCount() {
                return availableSelectRewardCount;
            }
            
            public void setAvailableSelectRewardCount(int availableSelectRewardCount) {
                this.availableSelectRewardCount = availableSelectRewardCount;
            }
            
            public List<QuestTask> getQuestTaskList() {
                return questTaskList;
            }
            
            public void setQuestTaskList(List<QuestTask> questTaskList) {
                this.questTaskList = questTaskList;
            }
            
            public List<QuestReward> getQuestRewardList() {
                return questRewardList;
            }
            
            public void setQuestRewardList(List<QuestReward> questRewardList) {
                this.questRewardList = questRewardList;
            }
            
            public long getApprovedRewardSeq() {
                return approvedRewardSeq;
            }
            
            public void setApprovedRewardSeq(long approvedRewardSeq) {
                this.approvedRewardSeq = approvedRewardSeq;
            }

            public String getQuestCode() {
                return questCode;
            }

            public void setQuestCode(String questCode) {
                this.questCode = questCode;
            }

            public String getQuestName() {
                return questName;
            }

            public void setQuestName(String questName) {
                this.questName = questName;
            }

            public long getRewardStartDate() {
                return rewardStartDate;
            }

            public void setRewardStartDate(long rewardStartDate) {
                this.rewardStartDate = rewardStartDate;
            }

            public long getRewardEndDate() {
                return rewardEndDate;
            }

            public void setRewardEndDate(long rewardEndDate) {
                this.rewardEndDate = rewardEndDate;
            }
            
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("Quest{");
                sb.append("gameQuestNumber=").append(gameQuestNumber);
                sb.append(",questCode=").append(questCode);
                sb.append(",questName=").append(questName);
                sb.append(",rewardStartDate=").append(rewardStartDate);
                sb.append(",rewardEndDate=").append(rewardEndDate);
                sb.append(",questTaskList=").append(questTaskList);
                sb.append(",questRewardList=").append(questRewardList);
                sb.append(",questState=").append(questState);
                sb.append(",requiredTaskCount=").append(requiredTaskCount);
                sb.append(",availableSelectRewardCount=").append(availableSelectRewardCount);
                sb.append(",approvedRewardSeq=").append(approvedRewardSeq);
                sb.append("}");
                return sb.toString();
            }
            
            public static class QuestTask{
                private String code;
                
                private int currentCount;
                private int completeNumber;
                
                private long completeDate;
                
                private boolean isComplete;
                
                public String getCode() {
                    return code;
                }
                
                public void setCode(String code) {
                    this.code = code;
                }
                
                public int getCurrentCount() {
                    return currentCount;
                }
                
                public void setCurrentCount(int currentCount) {
                    this.currentCount = currentCount;
                }
                
                public int getCompleteNumber() {
                    return completeNumber;
                }
                
                public void setCompleteNumber(int completeNumber) {
                    this.completeNumber = completeNumber;
                }
                
                public long getCompleteDate() {
                    return completeDate;
                }
                
                public void setCompleteDate(long completeDate) {
                    this.completeDate = completeDate;
                }
                
                public boolean isComplete() {
                    return isComplete;
                }
                
                public void setComplete(boolean isComplete) {
                    this.isComplete = isComplete;
                }
                
                @Override
                public String toString() {
                    StringBuilder sb = new StringBuilder();
                    sb.append("QuestTask{");
                    sb.append("code=").append(code);
                    sb.append(",currentCount=").append(currentCount);
                    sb.append(",completeNumber=").append(completeNumber);
                    sb.append(",completeDate=").append(completeDate);
                    sb.append(",isComplete=").append(isComplete);
                    sb.append("}");
                    return sb.toString();
                }
            }
            
            public static class QuestReward{
                private String code;
                private String title;
                private String imageURL;
                
                public String getCode() {
                    return code;
                }

                public void setCode(String rewardCode) {
                    this.code = rewardCode;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getImageURL() {
                    return imageURL;
                }

                public void setImageURL(String imageURL) {
                    this.imageURL = imageURL;
                }
                
                @Override
                public String toString() {
                    StringBuilder sb = new StringBuilder();
                    sb.append("QuestReward{");
                    sb.append("code=").append(code);
                    sb.append(",title=").append(title);
                    sb.append(",imageURL=").append(imageURL);
                    sb.append("}");
                    return sb.toString();
                }
            }
            
            /**
             * Progress of a quest: not achieved, achieved, then rewarded.
             */
            public enum QUEST_STATE{
                NOT_ACHIEVED,
                ACHIEVED,
                REWARDED;
            }
        }
    }
    
    public interface RequestEventViewDataListener{
        public void onReceived(Result result, List<EventViewData> eventViewDatas);
    }
}
