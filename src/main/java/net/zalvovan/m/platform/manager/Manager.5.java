package net.zalvovan.m.platform.manager;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.RelativeLayout;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.achievement.AchievementWebViewController;
import net.zalvovan.m.achievement.AchievementWebViewListener;
import net.zalvovan.m.channel.Channel;
import net.zalvovan.m.channel.callback.ExecuteCallback;
import net.zalvovan.m.channel.kakao.impl.KakaoAdapter;
import net.zalvovan.m.common.Utils;
import net.zalvovan.m.community.Community;
import net.zalvovan.m.coupon.CouponWebViewController;
import net.zalvovan.m.coupon.CouponWebViewListener;
import net.zalvovan.m.customersupport.CustomerSupport;
import net.zalvovan.m.platform.api.Banner;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.Popup;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.exception.ZalvovanException;
import net.zalvovan.m.platform.api.exception.ZalvovanIllegalStateException;
import net.zalvovan.m.platform.api.exception.ZalvovanNullPointerException;
import net.zalvovan.m.platform.api.listener.AccessListener;
import net.zalvovan.m.platform.api.listener.CreateBannerListener;
import net.zalvovan.m.platform.api.listener.CreatePopupListener;
import net.zalvovan.m.platform.api.listener.CustomerSupportListener;
import net.zalvovan.m.platform.api.listener.DisconnectFromChannelListener;
import net.zalvovan.m.platform.api.listener.ExecuteListener;
import net.zalvovan.m.platform.api.listener.ModifyIdListener;
import net.zalvovan.m.platform.api.listener.ModifyPasswordListener;
import net.zalvovan.m.platform.api.listener.ModifyPhoneNumberListener;
import net.zalvovan.m.platform.api.listener.ShowAchievementListener;
import net.zalvovan.m.platform.api.listener.ShowCouponListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.SignOutListener;
import net.zalvovan.m.platform.api.listener.SignUpListener;
import net.zalvovan.m.platform.api.listener.UnregisterListener;
import net.zalvovan.m.platform.banner.BannerFactory;
import net.zalvovan.m.platform.popup.PopupFactory;
import net.zalvovan.m.platform.sign.Sign;
import net.zalvovan.m.push.gcm.Push;
import net.zalvovan.m.push.listener.UpdatePushListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coordinates sign-in, sign-out, sign-up and account actions. Most flows split on the current sign
 * type: the "kakao" key goes through a Channel's execute call with a JSON reply, and every other
 * type goes through sign.
 */
public class Manager {
    /**
     * Values set in this class: 2 after sign-up, 3 after a successful sign-in or persisted
     * sign-in, 1 after sign-out. persistedSignIn refuses to run while it is still 0.
     */
    public int state = 0;

    // Modules
    private Community community = null;
    /**
     * Keyed by sign type. The "kakao" branches look up channels.get("kakao") or
     * channels.get(curSignKey), so an entry under that key must exist before those branches run.
     */
    private Map<String, Channel> channels = null;

    private Sign sign = null;

    /**
     * Set from the sign-in token, the kakao "user_id" or the sign-up session id. It is handed to
     * push updates and listeners, and the web views send it as "userId".
     */
    private String userKey =null;
    /**
     * Filled lazily from Session.getSignType() by persistedSignIn, or defaulted by signUp.
     * signOut, showCoupon, showAchievement and showConsult read it without a fallback.
     */
    private String curSignKey = null;

    // <-- Basic Functionality ----------------------------------------------------------------------------------------

    // 계정 -> 채널 자동 연동 로그인
    public void persistedSignIn(final Activity activity, final SignInListener listener) throws ZalvovanException {
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");
        if(state == 0) throw new ZalvovanIllegalStateException("Invalid State");

        if(activity == null) throw new ZalvovanNullPointerException("activity is Null");
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");

        // Cached only on first use. Later calls keep this value even if Session.getSignType()
        // changes, while the log-code choice below re-reads the session.
        if(curSignKey == null) curSignKey = Session.getSignType();

        if(curSignKey.equals("kakao")){
            ExecuteCallback executeCallback = new ExecuteCallback(){
                @Override
                public void onCompleted(JSONObject jsonObject) {
                    Log.v("Manager", "onCompleted" + jsonObject);
                    try{
                        // getInt throws if "response" is missing. The catch below then reports the
                        // error to the listener with code 69634, so the listener is called exactly
                        // once either way.
                        int code = jsonObject.getInt("response");
                        if(code == 0){
                            state = 3;
                            // userKey must be set before Push.update and onSignIn, because both
                            // read the field rather than the JSON.
                            setUserKey(jsonObject.getString("user_id"));
                            // The kakao path sends a null cookie. The non-kakao path passes
                            // getCookieWithoutDomain() instead.
                            Push.update(activity.getApplicationContext(), null, userKey, null, new UpdatePushListener() {
                                @Override
                                public void onUpdated(Result result) {
                                    if(Session.isLogging()) System.out.println("push update : " + result.getMessage());
                                }
                            });
                            if (Session.isMigration()) {
                                sign.setPlayer(activity.getApplicationContext(), getGameCode(),
                                        Utils.getPlayerID(activity), Utils.getDeivceKey(activity),
                                        jsonObject.optString("user_id"), Utils.getAndroidID(activity));
                            }
                            // Log code per sign type: kakao "003", facebook "002", any other
                            // "001". Google logs nothing.
                            ZalvovanLog.persistedSignIn(activity, "003");
                            Result result = new Result("NETMARBLES_SDK", 0, "Success");
                            listener.onSignIn(result, userKey);
                        }else{
                            // A failed kakao sign-in also clears userKey, so a stale key is not
                            // reused by popups or coupons.
                            setUserKey("");
                            String msg = jsonObject.getString("message");
                            Result result = new Result("KAKAO_SDK", code, msg);
                            listener.onSignIn(result, null);
                        }
                    }catch (JSONException error){
                        error.printStackTrace();
                        Result result = new Result("NETMARBLES_SDK", 69634 ,error.getMessage());
                        listener.onSignIn(result, null);
                    }
                }
            };
            Channel channel = channels.get(curSignKey);
            channel.execute(null, activity, "persisted_sign_in", null, null, null, executeCallback);
        }else{
            SignInListener signInListener = new SignInListener() {
                @Override
                public void onSignIn(Result result, String accessToken) {
                    if(result.isSuccess()){
                        state = 3;
                        setUserKey(accessToken);
                        Push.update(activity.getApplicationContext(), getCookieWithoutDomain(), accessToken, null, new UpdatePushListener() {
                            @Override
                            public void onUpdated(Result result) {
                                if(Session.isLogging()) System.out.println("push update : " + result.getMessage());
                            }
                        });
                        // Uses Session.getSignType() rather than curSignKey.
                        if(Session.getSignType().equals("facebook")){
                            ZalvovanLog.persistedSignIn(activity, "002");
                        }else if(Session.getSignType().equals("google")){
                            
                        }else{
                            ZalvovanLog.persistedSignIn(activity, "001");
                        }
                    }
                    listener.onSignIn(result, accessToken);
                }
            };
            sign.persistedSignIn(activity, signInListener);
        }
    }

    /**
     * Two steps for non-kakao types: sign in, then access. Kakao stops after sign-in and sets
     * state 3 itself. A failed access signs the user out again before reporting failure.
     */
    public void login(final Activity activity, final SignInListener listener) throws ZalvovanException{
        SignOutListener signOutListener = new SignOutListener() {
            @Override
            public void onSignOut(Result result) {

            }
        };
        AccessListener accessListener = new AccessListener() {
            @Override
            public void onAccess(Result result, String accessToken) {
                if(result.isSuccess()){
                    // Reports userKey, which holds the sign-in token stored at step one, not the
                    // token passed to onAccess.
                    listener.onSignIn(result, userKey);
                }else{
                    try{
                        // Any sign-out error, thrown or reported through the empty listener, is
                        // ignored. The caller always receives the access failure result.
                        signOut(activity, signOutListener);
                    }catch (ZalvovanException error){
                        error.printStackTrace();
                    }
                    listener.onSignIn(result, null);
                }
            }
        };
        SignInListener signInListener = new SignInListener() {
            @Override
            public void onSignIn(Result result, String accessToken) {
                if(result.isSuccess()){
                    setUserKey(accessToken);
                    if(Session.getSignType().equals("kakao")){
                        // Only this branch sets state inside login.
                        state = 3;
                        listener.onSignIn(result, accessToken);
                    }else{
                        try {
                            // A synchronous throw from access is turned into a failed sign-in
                            // result with code 69634 instead of escaping the callback.
                            access(activity, accessListener);
                        } catch (ZalvovanException error) {
                            error.printStackTrace();
                            Result accessResult = new Result("NETMARBLES_SDK", 69634 ,error.getMessage());
                            listener.onSignIn(accessResult, null);
                        }
                    }
                }else{
                    listener.onSignIn(result, accessToken);
                }
            }
        };
        signIn(Session.getSignType(), activity, signInListener);
    }

    /**
     * Unlike persistedSignIn, state is not checked, so sign-out can be attempted from any state.
     */
    public void signOut(final Activity activity, final SignOutListener listener) throws ZalvovanException {
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        if(activity == null) throw new ZalvovanNullPointerException("activity is Null");
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");

        // Logged before the outcome is known, so it is recorded even when sign-out fails.
        ZalvovanLog.signOut(activity);
        if(curSignKey.equals("kakao")){
            ExecuteCallback executeCallback = new ExecuteCallback(){
                @Override
                public void onCompleted(JSONObject jsonObject) {
                    try{
                        int code = jsonObject.getInt("response");
                        if(code == 0){
                            // Kakao only moves to state 1 and unregisters push when the reply code
                            // is 0.
                            state = 1;
                            // The fourth argument true is passed on both sign-out paths and never
                            // on sign-in.
                            Push.update(activity.getApplicationContext(), null, null, true, new UpdatePushListener() {
                                @Override
                                public void onUpdated(Result result) {
                                    if(Session.isLogging()) System.out.println("push update : " + result.getMessage());
                                }
                            });
                            Result result = new Result("NETMARBLES_SDK", 0, "Success");
                            listener.onSignOut(result);
                        }else{
                            String msg = jsonObject.getString("message");
                            Result result = new Result("KAKAO_SDK", code, msg);
                            listener.onSignOut(result);
                        }
                    }catch (JSONException error){
                        error.printStackTrace();
                        Result result = new Result("NETMARBLES_SDK", 69634 ,error.getMessage());
                        listener.onSignOut(result);
                    }
                }
            };
            Channel channel = channels.get(curSignKey);
            channel.execute(null, activity, "sign_out", null, null, null, executeCallback);
        }else{
            SignOutListener signOutListener = new SignOutListener() {
                @Override
                public void onSignOut(Result result) {
                    // The non-kakao path clears the community cache, sets state 1 and updates push
                    // whatever the result, then passes a copy of that result on.
                    community.clearCache();

                    state = 1;
                    Push.update(activity.getApplicationContext(), null, null, true, new UpdatePushListener() {
                        @Override
                        public void onUpdated(Result result) {
                            if(Session.isLogging()) System.out.println("push update : " + result.getMessage());
                        }
                    });
                    Result signOutResult = new Result(result.getDomain(), result.getResponse(), result.getMessage());
                    listener.onSignOut(signOutResult);
                }
            };
            sign.signOut(activity, signOutListener);
        }
    }

    public void disConnectFromChannel(String channel, final DisconnectFromChannelListener listener) throws ZalvovanException {
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");
        if(channel == null) throw new ZalvovanNullPointerException("channel is Null");
        // Only "facebook" and "google" are accepted, case-insensitively. Anything else is rejected
        // with ZalvovanNullPointerException.
        if(!channel.equalsIgnoreCase("facebook")
                && !channel.equalsIgnoreCase("google")) throw new ZalvovanNullPointerException("Invalid Channel");
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");
        // Requires getCn() to be non-null before the call is forwarded.
        if(getCn() == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.disconnectFromChannel(channel, listener);
    }

    /**
     * Kakao unregisters through the "kakao_unregister" command. Other types only sign out, and the
     * sign-out result is passed straight through as the unregister result.
     */
    public void unregister(final Activity activity, final UnregisterListener listener) throws ZalvovanException {
        SignOutListener signOutListener = new SignOutListener() {
            @Override
            public void onSignOut(Result result) {
                listener.onUnregister(result);
            }
        };

        ExecuteListener executeListener = new ExecuteListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                // A null reply is reported with code 0x10001 rather than being parsed.
                if(jsonObject == null){
                    Result result = new Result("NETMARBLES_SDK", 0x10001, "Result from KAKAO is null");
                    listener.onUnregister(result);
                }else{
                    try {
                        int code = jsonObject.getInt("response");
                        if(code == 0){
                            Result result = new Result("NETMARBLES_SDK", 0, "Success");
                            listener.onUnregister(result);
                            // Runs only after a successful kakao unregister, and after the
                            // listener has already been told.
                            ZalvovanLog.unregister(activity);
                        }else{
                            String msg = jsonObject.getString("message");
                            Result result = new Result("KAKAO_SDK", code, msg);
                            listener.onUnregister(result);
                        }
                    } catch (JSONException error) {
                        error.printStackTrace();
                        Result result = new Result("NETMARBLES_SDK", 69634, error.getMessage());
                        listener.onUnregister(result);
                    }
                }
            }
        };

        if(Session.getSignType().equals("kakao")){
            execute(activity, "kakao_unregister", null, null, executeListener);
        }else{
            signOut(activity, signOutListener);
        }
    }

    public void signUp(final Activity activity, final SignUpListener listener) throws ZalvovanException{
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");
        // Runs before the argument checks, so the "netmarbles" default is stored even when a later
        // check throws.
        if(curSignKey == null || curSignKey.length() == 0) curSignKey = "netmarbles";
        if(activity == null) throw new ZalvovanNullPointerException("activity is Null");
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");

        SignUpListener signUpListener = new SignUpListener() {
            @Override
            public void onSignUp(Result result, String sessionId) {
                if(result.isSuccess()){
                    // Sign-up ends in state 2, not the signed-in 3.
                    state = 2;
                    setUserKey(sessionId);
                    Push.update(activity.getApplicationContext(), getCookieWithoutDomain(), sessionId, null, new UpdatePushListener() {
                        @Override
                        public void onUpdated(Result result) {
                            // This push message prints whether or not Session.isLogging() is set.
                            System.out.println("push update : " + result.getMessage());
                        }
                    });
                    ZalvovanLog.signUp(activity);
                }
                listener.onSignUp(result, sessionId);
            }
        };
        sign.signUp(activity, signUpListener);
    }

    public void modifyId(Activity activity, ModifyIdListener listener) throws ZalvovanException {
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.modifyId(activity, listener);
    }

    public void modifyPassword(Activity activity, ModifyPasswordListener listener) throws ZalvovanException {
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.modifyPassword(activity, listener);
    }

    public void modifyPhoneNumber(Activity activity, ModifyPhoneNumberListener listener) throws ZalvovanException {
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.modifyPhoneNumber(activity, listener);
    }

    public void showPolicy(Activity activity) throws ZalvovanException {
        if(activity == null) throw new ZalvovanNullPointerException("activity is Null");
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.showPolicy(activity);
    }

    public void showStipulation(Activity activity) throws ZalvovanException {
        if(activity == null) throw new ZalvovanNullPointerException("activity is Null");
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.showStipulation(activity);
    }

    public Banner createBanner(Activity activity, RelativeLayout relativeLayout, CreateBannerListener listener) {
        return BannerFactory.createBanner(activity, relativeLayout, listener);
    }

    public Popup createPopup(Activity activity, boolean fullscreen, CreatePopupListener listener) {
        // The "marblePopType" value is "0" for fullscreen and "1" otherwise.
        String marblePopType = "0";
        if(fullscreen == false) marblePopType = "1";
        Map<String, String> params = new HashMap<String, String>();
        params.put("marblePopType", marblePopType);
        if(curSignKey != null && curSignKey.equals("kakao")) {
            // HashMap.put replaces, so when channels is null, a non-null getCn() overrides this
            // userKey.
            if(userKey != null) params.put("userKey", userKey);
            if(channels == null) {
                if(getCn() != null) params.put("userKey", getCn());
                // Returns before the kakao token, SDK version and app id are added.
                return PopupFactory.createPopup(activity, params, listener);
            } else {
                Channel channel = channels.get("kakao");
                String token = channel.getChannelData().optString("accessToken");
                if(token != null) {
                    params.put("accessToken", token);
                }
                params.put("sdkVersion", channel.getChannelVersion());
                ApplicationInfo appInfo = null;
                try {
                    appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The app id comes from the manifest meta-data key "kakao.client.id".
                String appID = appInfo.metaData.getString("kakao.client.id");
                params.put("appId", appID);
            }
        } else {
            if(getCn() != null) params.put("userKey", getCn());
        }

        return PopupFactory.createPopup(activity, params, listener);
    }

    /**
     * Mutates the caller's params map. It must accept put, because "userId" is always added and
     * the kakao path also adds "accessToken", "sdkVer" and "clientId".
     */
    public void showCoupon(final Activity activity, final Map<String, String> params, final ShowCouponListener listener) {
        if(curSignKey.equals("kakao")) {
            // The kakao path refreshes the persisted sign-in first. The web view opens whatever
            // the reply says, and the controller is built and shown inside runOnUiThread.
            KakaoAdapter.persistedSignIn(activity.getApplicationContext(), new ExecuteCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject) {
                    Log.e("TEST", "showCoupon persistedSignIn onCompleted " + jsonObject);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CouponWebViewController couponWebViewController = new CouponWebViewController();
                            Channel channel = channels.get("kakao");
                            JSONObject object = channel.getChannelData();
                            try {
                                // getString throws if "accessToken" is absent. The catch skips
                                // "sdkVer" too, since it comes after in the same try.
                                String token = object.getString("accessToken");
                                params.put("accessToken", token);
                                params.put("sdkVer", channel.getChannelVersion());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ApplicationInfo appInfo = null;
                            try {
                                appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            String appID = appInfo.metaData.getString("kakao.client.id");
                            // userKey is read when the runnable runs, after the persisted sign-in
                            // callback.
                            params.put("userId", userKey);
                            params.put("clientId", appID);

                            couponWebViewController.setListener(new CouponWebViewListener() {
                                @Override
                                public void onWebViewFailed(CouponWebViewController webViewListener) {
                                    listener.onFailed();
                                }

                                @Override
                                public void onWebViewClosed(CouponWebViewController webViewListener) {
                                    listener.onClosed();
                                }

                                @Override
                                public void onReceiveReward(CouponWebViewController webViewListener) {
                                    listener.onReward();
                                }
                            });
                            couponWebViewController.show(activity, params);
                        }
                    });
                }
            });
        } else {
            String pn = getCn();
            // Outside kakao, a null getCn() fails immediately through onFailed and no web view is
            // created.
            if(pn == null) {
                Log.w("Manager", "showCoupon API must be sign in. Please call signIn API first.");
                listener.onFailed();
            } else {
                CouponWebViewController couponWebViewController = new CouponWebViewController();
                params.put("userId", pn);
                couponWebViewController.setListener(new CouponWebViewListener() {
                    @Override
                    public void onWebViewFailed(CouponWebViewController webViewListener) {
                        listener.onFailed();
                    }

                    @Override
                    public void onWebViewClosed(CouponWebViewController webViewListener) {
                        listener.onClosed();
                    }

                    @Override
                    public void onReceiveReward(CouponWebViewController webViewListener) {
                        listener.onReward();
                    }
                });
                couponWebViewController.show(activity, params);
            }
        }
    }

    /**
     * Same flow as showCoupon, including mutation of the caller's params map. The non-kakao path
     * puts getCn() as "userId" without a check.
     */
    public void showAchievement(final Activity activity, final Map<String, String> params, final ShowAchievementListener listener) {
        if(curSignKey.equals("kakao")) {
            KakaoAdapter.persistedSignIn(activity.getApplicationContext(), new ExecuteCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AchievementWebViewController achievementWebViewController = new AchievementWebViewController();
                            Channel channel = channels.get("kakao");
                            JSONObject object = channel.getChannelData();
                            try {
                                String token = object.getString("accessToken");
                                params.put("accessToken", token);
                                params.put("sdkVer", channel.getChannelVersion());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ApplicationInfo appInfo = null;
                            try {
                                appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            String appID = appInfo.metaData.getString("kakao.client.id");
                            params.put("userId", userKey);
                            params.put("clientId", appID);
                            achievementWebViewController.setListener(new AchievementWebViewListener() {
                                @Override
                                public void onWebViewOpend(AchievementWebViewController webViewListener) {

                                }

                                @Override
                                public void onWebViewFailed(AchievementWebViewController webViewListener) {
                                    listener.onFailed();
                                }

                                @Override
                                public void onWebViewClosed(AchievementWebViewController webViewListener) {
                                    listener.onClosed();
                                }

                                @Override
                                public void onReceiveReward(AchievementWebViewController webViewListener) {
                                    listener.onReward();
                                }
                            });
                            achievementWebViewController.show(activity, params);
                        }
                    });
                }
            });
        } else {
            AchievementWebViewController achievementWebViewController = new AchievementWebViewController();
            params.put("userId", getCn());
            achievementWebViewController.setListener(new AchievementWebViewListener() {
                @Override
                public void onWebViewOpend(AchievementWebViewController webViewListener) {

                }

                @Override
                public void onWebViewFailed(AchievementWebViewController webViewListener) {
                    listener.onFailed();
                }

                @Override
                public void onWebViewClosed(AchievementWebViewController webViewListener) {
                    listener.onClosed();
                }

                @Override
                public void onReceiveReward(AchievementWebViewController webViewListener) {
                    listener.onReward();
                }
            });
            achievementWebViewController.show(activity, params);
        }
    }

    public void showConsult(final Activity activity, final CustomerSupportListener customerServiceListener) {
        // Adapts the customer-support callback. The JSON payload is dropped and only the Result is
        // forwarded.
        net.zalvovan.m.customersupport.CustomerSupportListener listener = new net.zalvovan.m.customersupport.CustomerSupportListener() {
            @Override
            public void onCompleted(Result result, JSONObject json) {
                customerServiceListener.onCompleted(result);
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        // Both branches send "pinId". Only non-kakao types add "consultCn" from sign.getCn().
        if(curSignKey.equals("kakao")) {
            params.put("pinId", getPinId());
        } else {
            params.put("pinId", getPinId());
            params.put("consultCn", sign.getCn());
        }
        CustomerSupport.showConsult(activity, params, listener);
    }
    // ---------------------------------------------------------------------------------------------- Basic Functionality -->

}
