package net.zalvovan.m.platform.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.facebook.Settings;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.Session;
import net.zalvovan.m.analytics.ReferralReceiver;
import net.zalvovan.m.channel.Channel;
import net.zalvovan.m.channel.callback.ExecuteCallback;
import net.zalvovan.m.common.Common;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.common.Utils;
import net.zalvovan.m.community.Community;
import net.zalvovan.m.coupon.CouponWebViewController;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.customersupport.CustomerSupport;
import net.zalvovan.m.gmc2.GMC2Controller;
import net.zalvovan.m.log.LogManager;
import net.zalvovan.m.log.QueueFile;
import net.zalvovan.m.marblepop.MarblePop;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.exception.ZalvovanException;
import net.zalvovan.m.platform.api.exception.ZalvovanIllegalStateException;
import net.zalvovan.m.platform.api.exception.ZalvovanNullPointerException;
import net.zalvovan.m.platform.api.listener.InitializeListener;
import net.zalvovan.m.platform.api.listener.IsAccessPermissionListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.freecharge.FreeChargeImpl;
import net.zalvovan.m.platform.sign.Sign;
import net.zalvovan.m.push.gcm.Push;
import net.zalvovan.m.push.listener.UpdatePushListener;
import net.zalvovan.m.sharedPreference.SharedPreferencesStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Coordinates session setup, sign-in, channels and event views. The state field is 0 after
 * destroy, 2 after a non-kakao sign-in and 3 after a kakao sign-in.
 */
public class Manager {
	
	public CipherOption cipherOption = null;

    public int state = 0;
    private Community community = null;
    private Map<String, Channel> channels = null;
    
    private Sign sign = null;

    private SharedPreferencesStorage sharedStorage;

    private String nickname = null;
    private String userKey = null;
    private String curSignKey = null;
    private boolean isBackGround = false;
    
    private String abMark;

    private String transactionId = null;
    
    private ChannelAvailableAPI channelAvailableAPI = null;

    public interface RequestEventRewardListener {
        void onRewarded(Result result);
    }

    public void requestEventReward(final Activity activity, final MobilePlatform.EventViewData eventViewData, 
    		final RequestEventRewardListener listener) {

    	// A sign-in failure is reported on the UI thread with code 65540, and the permission check
    	// is skipped.
    	if(!isSigned(activity)) {
            Log.e("Manager", "SignIn is not complete");
        	if(listener != null) {
    			activity.runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    		            Result result = new Result("NETMARBLES_SDK", 
		            		65540, "SignIn is not complete"); 
    		            listener.onRewarded(result);						
    				}
    			});
        	}
    		return;
    	}
    	
        // Permission is checked without auth validation. Only on success is the reward request
        // made.
        isAccessPermission("requestEventReward", false, new IsAccessPermissionListener() {
			@Override
			public void onCompleted(Result result) {
				if(result.isSuccess()) {
					getEventReward(activity, eventViewData, listener);
				} else {
					listener.onRewarded(result);
				}
			}
		});
   
    }
    
    public String getTransactionIDForEventView() {
    	return transactionId;
    }
 
    public String getAbMark() {
    	return abMark;
    }
    
    public void openEventView(Activity activity) {

    	if(activity == null) {
            Log.e("Manager", "activity is not null."); 		
    	} else if(!isSigned(activity)) {
            Log.e("Manager", "SignIn is not complete");    		
    	} else if(transactionId != null) {
    		Log.e("Manager", "transactionId is not null. You must be call 'closeEventView' first.");    		
    	} else {
    		// A 36-character UUID minus its four dashes gives 32 uppercase hex characters. Only
    		// one view may be open at a time; another open is refused until closeEventView clears
    		// the id.
    		transactionId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.getDefault());
    		Log.v("Manager", "newTransactionId : " + transactionId);
            ZalvovanLog.eventViewImpress(activity.getApplicationContext(), abMark, transactionId);
    	}
    }
    
    private void setDefaultDetailsInfo() {
		transactionId = null;
    }
    
    /**
     * A null activity still clears the id, so a new view can be opened. When the user is not
     * signed in, the id is kept.
     */
    public void closeEventView(Activity activity) {

    	if(transactionId == null) {
    		Log.e("Manager", "transactionId is null. You must be call 'openEventView' first.");       		
    	} else if(activity == null) {
            Log.e("Manager", "activity is null"); 
            setDefaultDetailsInfo();
    	} else if(!isSigned(activity)) {
            Log.e("Manager", "SignIn is not complete"); 
    	} else {
    		setDefaultDetailsInfo();
    	}
    }

    private boolean loadXml(Context context, XmlPullParser tParser) throws Exception {
        String tCurrentTag = null;
        boolean isServiceTag = false;
        String curName = null;
        String curVersion = null;
        if(tParser != null) {

            int eventType = tParser.getEventType();

            JSONObject jsonConfig = new JSONObject();
            JSONArray jsonServices = new JSONArray();

            // Service name and version are collected between <service> and </service> and are
            // added only if both were seen. Other tags go straight into the config object. Parse
            // errors propagate as exceptions.
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    tCurrentTag = tParser.getName();
                    if(tCurrentTag.equalsIgnoreCase("service")) {
                        isServiceTag = true;
                    }
                }
                else if(eventType == XmlPullParser.TEXT) {
                    if(isServiceTag && tCurrentTag.equalsIgnoreCase("name")) {
                        String name = tParser.getText();
                        curName = name;
                    }
                    else if(isServiceTag && tCurrentTag.equalsIgnoreCase("version")) {
                        String version = tParser.getText();
                        curVersion = version;
                    }
                    else if(tCurrentTag.equalsIgnoreCase("locale")) {
                        String locale = tParser.getText();
                        jsonConfig.put("locale", locale);
                    }
                    else if(tCurrentTag.equalsIgnoreCase("gameCode")) {
                        String gameCode = tParser.getText();
                        jsonConfig.put("gameCode", gameCode);
                    }
                    else if(tCurrentTag.equalsIgnoreCase("zone")) {
                        String zone = tParser.getText();
                        jsonConfig.put("zone", zone);
                    }
                    else if(tCurrentTag.equalsIgnoreCase("market")) {
                        String market = tParser.getText();
                        jsonConfig.put("market", market);
                    }
                    else if(tCurrentTag.equalsIgnoreCase("log")) {
                        String logTxt = tParser.getText();
                        // Any text other than "true", in any letter case, gives false.
                        boolean isLogging = Boolean.parseBoolean(logTxt);
                        jsonConfig.put("log", isLogging);
                    }
                    else if(tCurrentTag.equalsIgnoreCase("sign")) {
                        String signType = tParser.getText();
                        jsonConfig.put("sign", signType);
                    }
                }
                else if(eventType == XmlPullParser.END_TAG) {
                    tCurrentTag = tParser.getName();
                    if(tCurrentTag.equalsIgnoreCase("service")) {
                        if(curName != null && curVersion != null) {
                            JSONObject service = new JSONObject();
                            service.put("name", curName);
                            service.put("version", curVersion);
                            jsonServices.put(service);
                        }
                        curName = null;
                        curVersion = null;
                        isServiceTag = false;
                    }
                }

                eventType = tParser.next();
            }

            jsonConfig.put("service", jsonServices);
            Session.setConfiguration(context, jsonConfig);
            return true;
        }

        return false;
    }

    public Map<String, String> getVersion(Map<String, String> version) {
        return getVersion(version, null);
    }

    public Map<String, String> getVersion(Map<String, String> version, Activity activity) {
        if(version != null) {
            version.put("platform", "2.2.8_r2");
            Community.getVersion(version);
            Channel.getVersion(version);
            net.zalvovan.m.sign.Sign.getVersion(version);
            version.put("common", Common.getVersion());
            version.put("banner", net.zalvovan.m.banner.Banner.getVersion());
            if(sign != null) {
                sign.getVersion(version);
            }
            if(channels != null) {
                Set<String> channelSet = channels.keySet();
                Iterator<String> channelIter = channelSet.iterator();
                while(channelIter.hasNext()) {
                    String key = channelIter.next();
                    Channel channel = channels.get(key);
                    if(channel != null) {
                        version.put("channel-" + key, channel.getVersion());
                    }
                }
            }
            if(community != null) {
                version.put("community", community.getVersion());
            }
            version.put("push", Push.getVersion());
            version.put("popup", MarblePop.getVersion());
            version.put("coupon", CouponWebViewController.getVersion());
            version.put("achievement", "1.3.1_r3");
            version.put("customerSuppprt", CustomerSupport.getVersion());

            try {
                // Probing by class name keeps a build without the Facebook or Kakao SDK from
                // failing here. Settings is touched only after its class has been found.
                Class.forName("com.facebook.Settings");
                version.put("Facebook SDK", Settings.getSdkVersion());
            } catch( ClassNotFoundException e )
            {
            }

            try {
                Class.forName("com.kakao.api.Kakao");
                version.put("kakao SDK", "1.3.2");
            } catch( ClassNotFoundException e )
            {
            }

            if(activity != null && checkGoogleSDK()) {
                // getIdentifier returns 0 when the app has no such integer resource, and then the
                // entry is left out.
                int google_play_services_version_id = activity.getResources().getIdentifier("google_play_services_version", "integer", activity.getPackageName());
                if(google_play_services_version_id != 0) {
                    version.put("Google SDK", Integer.toString(activity.getResources().getInteger(google_play_services_version_id)));
                }
            }
        }
        return version;
    }

    public void isAccessPermission(String apiName, boolean checkValidAuth, final IsAccessPermissionListener listener) {

        // Checks run in this order: initialization, then per-channel API support, then optional
        // auth validation. Codes: 65541 not initialized, 81921 not supported, 0 success.
        if((1 > state || channelAvailableAPI == null)) {
            Result result = new Result("NETMARBLES_SDK", 65541,
                    "MobilePlatform initialize is not complete");
            listener.onCompleted(result);
            return;
        }
        
        boolean isSupport = channelAvailableAPI.isAvailable(apiName);
    	if(!isSupport) {
    		Result result = new Result("NETMARBLES_SDK", 81921, 
    				"Not supported API");
    		listener.onCompleted(result);
    		return;
    	}
    	
	    if(!checkValidAuth) {
            Result result = new Result("NETMARBLES_SDK", 0, "Success");
            listener.onCompleted(result);
	    	return;
	    }
	    
	    checkValidAuth(listener);
    	
    }

    public void initialize(final Activity activity, final InitializeListener listener) {
        Session.initialize(activity, new Session.StatusCallback() {
            @Override
            public void onChanged(int result, int sessionStatus) {
                // A session status of 2 or higher counts as ready. Lower statuses are reported as
                // failure with the session's own result code.
                if(2 <= sessionStatus) {
                	
                	cipherOption = Session.getCipherOption();
                	
                	// Created once and kept across repeated initialize calls until destroy clears
                	// it.
                	if(channelAvailableAPI == null) {
                		channelAvailableAPI = new ChannelAvailableAPI();
                		channelAvailableAPI.initialze(Session.getSignType());
                	}
                	
                    boolean res = Manager.initialize(activity);
                    if (res) {
                        String signType = Session.getSignType();
                        
                        if(!TextUtils.isEmpty(signType)) {
                        	// The game-start log code is "003" for kakao and "001" otherwise, the
                        	// same codes the sign-in logs use.
                        	if(signType.equals("kakao")) {
                        		ZalvovanLog.gameStart(activity.getApplicationContext(), "003");
                        	} else {
                        		ZalvovanLog.gameStart(activity.getApplicationContext(), "001");
                        	}
                        	sharedStorage = new SharedPreferencesStorage(activity, null);

                            QueueFile.getInstance().init(activity.getApplicationContext());
                            LogManager.getInstance().makeLogTimer();
                            
                            Result sdkResult = new Result("NETMARBLES_SDK", result, "ZalvovanS initialize success");
	                		listener.onInitialized(sdkResult); 
                        }

                    } else {
                        Result sdkResult = new Result("NETMARBLES_SDK", 65537,
                                "ZalvovanS initialize fail");
                		listener.onInitialized(sdkResult); 
                    }

                } else {
                    Result sdkResult = new Result("NETMARBLES_SDK", result, "ZalvovanS initialize fail");
            		listener.onInitialized(sdkResult); 
                }
            }
        });
    }

    /**
     * The XML configuration must be stored in Session before initialize(activity, listener) starts
     * the session. A null parser or any parse error becomes ZalvovanException, and initialization
     * is not started.
     */
    public void initialize(Activity activity, int xmlResourceId, InitializeListener listener) throws ZalvovanException {
        XmlResourceParser xmlParser = activity.getResources().getXml(xmlResourceId);
        try {
            boolean isSetConfig = loadXml(activity.getApplicationContext(), xmlParser);
            if(isSetConfig == false) {
                throw new ZalvovanException("Wrong Configuration XML File");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ZalvovanException("Wrong Configuration XML File");
        }
        initialize(activity, listener);
    }

    public void onResume(Context context) {
        if(isBackGround == true) {
            ZalvovanLog.foreGround(context);
            isBackGround = false;
        }
    }

    public void onPause(Context context) {

    }

    public void onStop(Context context) {
        // Only the top task is inspected. If its top activity belongs to another package, the app
        // counts as backgrounded, and onResume logs the return to foreground once.
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        String packageName = taskInfo.get(0).topActivity.getPackageName();
        if(!packageName.equals(context.getPackageName())) {
            isBackGround = true;
            ZalvovanLog.backGround(context);
        }

    }

    public void destroy(Context context) {
        if(community != null) {
            community.destroy(context);
        }
        if(sign != null) {
            sign.destroy(context);
        }
        if(channels != null) {
            Set<String> channelSet = channels.keySet();
            Iterator<String> channelIter = channelSet.iterator();
            while(channelIter.hasNext()) {
                String key = channelIter.next();
                Channel channel = channels.get(key);
                if(channel != null) {
                    channel.destroy(context);
                }
            }
        }
        Push.destroy(context);
        MarblePop.onDestroy();
        CustomerSupport.onDestroy();
        FreeChargeImpl.getInstance().onDestroy();
        GMC2Controller.clear();

        // State returns to 0, so isAccessPermission and isSigned fail until initialize runs again.
        // The channels map itself is kept.
        Session.setSessionStatus(0);

        channelAvailableAPI = null;
        community = null;
		sign = null;
        state = 0;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    	// results for the customer support screen go only to CustomerSupport
    	if(20140407 == requestCode) {
    		CustomerSupport.onActivityResult(requestCode, resultCode, data);
    	} else {
    		if(sign != null) {
    			sign.onActivityResult(activity, requestCode, resultCode, data);
    		}
            if(channels != null && curSignKey != null) {
            	String channelKey = curSignKey;
                // A "netmarbles" sign-in, which is also what "device" becomes, routes activity
                // results to the facebook channel.
                if (curSignKey.equals("netmarbles"))
                    channelKey = "facebook";
                Channel channel = channels.get(channelKey); 
                if(channel != null) {
                	channel.onActivityResult(activity, requestCode, resultCode, data);
                }
            }
            if(community != null) {
                community.onActivityResult(activity, requestCode, resultCode, data);
            }
    	}
    }

    private void setNickname(String gamerId) {
        nickname = gamerId;
    }

    private String getNickname() {
        return nickname;
    }

    /**
     * Signed means a non-empty token for the current sign key and a state of 2 or 3. A token left
     * over after destroy has set state back to 0 does not count.
     */
    public boolean isSigned(Context context) {        
        return ((getUserToken() != null && !( getUserToken().length() == 0 )) && (3 == state || 2 == state ));
    }

    public String getUserKey() {
        return (getUserToken() != null && !(getUserToken().length() == 0)) ? userKey : null;
    }

    /**
     * Unlike getUserToken, facebook and google read the access token from the sign object's
     * channel data. A missing value comes back as an empty string (the optString default) rather
     * than null.
     */
    public String getUserTokenForZalvovan() {
    	String userToken = null;
    	if(curSignKey == null) {
    		return null;
    	}
    	if(curSignKey.equals("kakao")) {
            Channel channel = channels.get(curSignKey);
            if(channel != null) {
	            JSONObject user = channel.getChannelData();
	            if(user != null) {
	            	userToken = user.optString("accessToken");
	            }
            }
        } else if(curSignKey.equals("facebook")) {
        	if(sign != null) {
        		JSONObject data = sign.getChannelData();
        		if(data != null) {
        			userToken = data.optString("accessToken");
        		}
        	}
    	} else if (curSignKey.equals("google")) {
    		if(sign != null) {
        		JSONObject data = sign.getChannelData();
        		if(data != null) {
        			userToken = data.optString("accessToken");
        		}
        	}
    	} else {
    		if(sign != null) {
        		JSONObject data = sign.getServerData();
        		if(data != null) {
        			userToken = data.optString("userToken");
        		}
        	}
    	}
    	return userToken;
    }
    
    /**
     * For kakao the access token comes from the kakao channel data. Every other key, including
     * "netmarbles", takes the server userToken from the sign object. An empty token is returned as
     * null, so callers only need a null check.
     */
    public String getUserToken() {
        String userToken = null;
        if(curSignKey == null) {
        	// not signed in with any channel yet
        } else if(curSignKey.equals("kakao")) {
            Channel channel = channels.get(curSignKey);
            if(channel != null) {
	            JSONObject user = channel.getChannelData();
	            if(user != null) {
	            	userToken = user.optString("accessToken");
	                if(userToken == null || userToken.length() == 0) {
	                	userToken = null;
	                }
	            }
            }
        } else {
        	if(sign != null) {
        		JSONObject data = sign.getServerData();
        		if(data != null) {
        			userToken = data.optString("userToken");
        			if(userToken == null || userToken.length() == 0) {
                    	userToken = null;
                    }
        		}
        	}
    	}
        return userToken;
    }


    /**
     * For kakao the pin is the user key set from the kakao user_id; otherwise it comes from the
     * sign object. The result is null when no non-empty token exists.
     */
    public String getPinId() {
        String pin = null;
        if(getUserToken() != null && !(getUserToken().length() == 0)) {
            if(curSignKey.equals("kakao")) {
                pin = userKey;
            } else {
                if(sign != null) {
                    pin = sign.getPinId();
                }
            }
        }
        return pin;
    }

    public String getCountryCode() {
        return Session.getCountryCode();
    }

    public JSONObject getChannelData() {
        return sign != null ? sign.getChannelData() : null;
    }

    /**
     * The stored flag plus synchronized means the launch is reported at most once per stored
     * preferences. The flag is set before the request, so a failed request is never sent again.
     * This does nothing until initialize has created the storage.
     */
    public synchronized void sendAppLaunch(final Context context, final String channelUserid) {
    	Log.v("Manager", "sendAppLaunch. start");
    	if(sharedStorage == null) 	return;
    	if(sharedStorage.isSendLaunchApp()) {
    		Log.v("Manager", "sendAppLaunch. already sent");
    		return;
    	}
    	sharedStorage.SetIsLaunchApp(true);

        ZalvovanLog.launch(context, channelUserid);
    	
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String url = null;
                Network.AttributionData data = new Network.AttributionData();

                data.deviceKey = Utils.getAndroidID(context);
                data.gameCode = Session.getGameCode();
                data.platformAdId = Utils.getAdvertisingId(context);
                data.channelUserId = channelUserid;

                HttpConnector.HttpCallback listener = new HttpConnector.HttpCallback() {
                    @Override
                    public void onReceive(int result, String receivedData) {
                        Log.d("Manager", "appClick onReceived errorCode : " + result + ", response : " + receivedData);
                    }
                };
                url = Session.getConstants("attributionUrl");

                Network.launch(context, url, data, listener);
            }
        };
        // The network call runs off the calling thread. Without the session's pool a plain thread
        // is started instead.
        ThreadPoolExecutor tp = Session.getThreadPool();
        if (tp != null)
            tp.execute(r);
        else {
            Thread t = new Thread(r);
            t.start();
        }
    }
    
    public void signIn(Activity activity, SignInListener listener) throws ZalvovanException {
        signIn("device", activity, listener);
    }

    public void signIn(String signKey, final Activity activity, final SignInListener listener) throws ZalvovanException {
        if(sign == null) {
            throw new ZalvovanIllegalStateException("Invalid State");
        }
        curSignKey = signKey;

        // "device" is stored as "netmarbles" for later token and activity-result routing, but
        // sign.signIn below still receives the caller's original key.
        if(curSignKey.equals("device")) {
            curSignKey = "netmarbles";
        }

        if(state == 0) {
            throw new ZalvovanIllegalStateException("Invalid State");
        }

        if(activity == null) {
            throw new ZalvovanNullPointerException("activity is Null");
        }

        if(listener == null) {
            throw new ZalvovanNullPointerException("listener is Null");
        }

        if(curSignKey.equals("kakao")) {
            ExecuteCallback callback = new ExecuteCallback() {
                @Override
                public void onCompleted(JSONObject data) {
                    try {
                        int response = data.getInt("response");
                        if (response == 0) {
                            // A kakao success sets state 3 and uses the kakao user_id as the user
                            // key before push update, launch report and listener.
                            state = 3;
                            setUserKey(data.getString("user_id"));
                            Push.update(activity.getApplicationContext(), null, userKey, null, new UpdatePushListener() {
                                @Override
                                public void onUpdated(Result result) {
                                    if (Session.isLogging())
                                        System.out.println("push update : " + result.getMessage());
                                }
                            });

                            if (Session.isMigration()) {
                                sign.setPlayer(activity.getApplicationContext(), Manager.getGameCode(),
                                        Utils.getPlayerID(activity), Utils.getDeivceKey(activity),
                                        data.optString("user_id"), Utils.getAndroidID(activity)
                                );
                            }

                            sendAppLaunch(activity.getApplicationContext(), userKey);

                            Result result = new Result("NETMARBLES_SDK", 0, "Success");
                            listener.onSignIn(result, userKey);
                            
                            ZalvovanLog.signIn(activity, "003");

                            ReferralReceiver.sendLoginLog(activity);

                        } else {
                            // A non-zero kakao response is passed through with the kakao source
                            // and its own code.
                            String message = data.getString("message");
                            Result result = new Result("KAKAO_SDK", response, message);
                            listener.onSignIn(result, userKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed callback payload is reported with code 69634 and no user
                        // key.
                        Result result = new Result("NETMARBLES_SDK", 69634,
                                e.getMessage());
                        listener.onSignIn(result, null);
                    }
                }
            };
            Channel kakaoChannel = channels.get(curSignKey);
            if(kakaoChannel == null) {
                Result result = new Result("NETMARBLES_SDK", 81921,
                        "Not supported method");
                listener.onSignIn(result, null);
            } else {
                kakaoChannel.execute(null, activity, "sign_in", null, null, null, callback);
            }
        } else {
            SignInListener sigInListener = new SignInListener() {
                @Override
                public void onSignIn(Result result, String userToken) {
                    if(result.isSuccess()) {
                        // A non-kakao success sets state 2 and uses the returned token as the user
                        // key.
                        state = 2;
                        setUserKey(userToken);
                        Push.update(activity.getApplicationContext(), Manager.getCookieWithoutDomain(), userToken, null, new UpdatePushListener() {
                            @Override
                            public void onUpdated(Result result) {
                                if (Session.isLogging())
                                    System.out.println("push update : " + result.getMessage());
                            }
                        });

                        sendAppLaunch(activity.getApplicationContext(), userToken);

                        // google sign-in sends no sign-in log here
                        if(Session.getSignType().equals("facebook"))
                        	ZalvovanLog.signIn(activity, "002");
                        else if(Session.getSignType().equals("google")) {
                        }
                        else
	                    	ZalvovanLog.signIn(activity, "001");

                        ReferralReceiver.sendLoginLog(activity);
                    }

                    // The caller's listener is also called on failure, with the result unchanged.
                    listener.onSignIn(result, userToken);
                }
            };
            Sign sign = this.sign;
            sign.signIn(activity, signKey, sigInListener);
            
        }
    }

}
