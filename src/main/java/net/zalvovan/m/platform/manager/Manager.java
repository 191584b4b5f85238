package net.zalvovan.m.platform.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.channel.Channel;
import net.zalvovan.m.community.Community;
import net.zalvovan.m.community.callback.OnAccessCallback;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.platform.api.Banner;
import net.zalvovan.m.platform.api.Log;
import net.zalvovan.m.platform.api.Popup;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.exception.ZalvovanException;
import net.zalvovan.m.platform.api.listener.CreateBannerListener;
import net.zalvovan.m.platform.api.listener.CreatePopupListener;
import net.zalvovan.m.platform.api.listener.CustomerSupportListener;
import net.zalvovan.m.platform.api.listener.DetectHackToolListener;
import net.zalvovan.m.platform.api.listener.DisconnectFromChannelListener;
import net.zalvovan.m.platform.api.listener.EnablePushNotificationListener;
import net.zalvovan.m.platform.api.listener.GetPushNotificationListener;
import net.zalvovan.m.platform.api.listener.IsAccessPermissionListener;
import net.zalvovan.m.platform.api.listener.ModifyIdListener;
import net.zalvovan.m.platform.api.listener.ModifyPasswordListener;
import net.zalvovan.m.platform.api.listener.ModifyPhoneNumberListener;
import net.zalvovan.m.platform.api.listener.SendPushListener;
import net.zalvovan.m.platform.api.listener.ShowAchievementListener;
import net.zalvovan.m.platform.api.listener.ShowCouponListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.SignOutListener;
import net.zalvovan.m.platform.api.listener.SignUpListener;
import net.zalvovan.m.platform.api.listener.UnregisterListener;
import net.zalvovan.m.platform.sign.Sign;
import net.zalvovan.m.sharedPreference.SharedPreferencesStorage;

/*
 * Holds the shared platform state and the external entry points that check
 * access permission before running a platform action.
 */
public class Manager {

    public static final String TAG = "Manager";

    private static OnAccessCallback accessCallback = null;

    static Context applicationContext;

    public int state = 0;

    private static Manager instance = null;

    private ChannelAvailableAPI channelAvailableAPI;

    public CipherOption cipherOption = null;

    private Community community = null;

    private Map<String, Channel> channels = null;

    private Sign sign = null;

    private SharedPreferencesStorage sharedStorage;

    private String nickname = null;

    private String userKey = null;

    private String curSignKey = null;

    private boolean isBackGround = false;

    private String transactionId = null;

    private String abMark;

    /**
     * Signs in with the persisted sign-in data after checking access permission.
     */
    public void persistedSignInExternal(final Activity activity, final SignInListener listener) {
        // False is passed as the second argument of the permission check. Of the entry points in
        // this class, only the modify, show-view (except policy and stipulation) and sendPush
        // calls pass true.
        boolean isAuthCheck = false;
        // The sign-in itself runs only inside this callback, after the permission check reports
        // success. Any other result goes to the listener unchanged.
        isAccessPermission("persistedSignIn", isAuthCheck, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    // runOnUiThread runs the action at once when already on the activity's main
                    // thread, and posts it otherwise. The sign-in therefore always starts on the
                    // main thread, whatever thread delivers the permission result.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                persistedSignIn(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();

                                // Every entry point reports a ZalvovanException thrown by the
                                // inner call with domain NETMARBLES_SDK, code 69634 and the
                                // exception's message. Callers tell these failures apart only by
                                // that message.
                                Result exceptionResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onSignIn(exceptionResult, null);
                            }
                        }
                    });
                } else {
                    // The second argument is null here. The other sign-in entry points pass an
                    // empty string on failure, so a SignInListener must handle both.
                    listener.onSignIn(result, null);
                }
            }
        });
    }


    /**
     * Returns the shared manager instance, creating it on first use.
     */
    public static Manager getInstance() {
        // The instance is created lazily on the first call. Every later call returns that same
        // object, so all state below is shared by every caller.
        if (instance == null) {
            instance = new Manager();
        }

        return instance;
    }

    /**
     * The field is updated before the storage check, so the key stays in memory even when it
     * cannot be persisted.
     */
    private void setUserKey(String userKey) {
        this.userKey = userKey;

        // When sharedStorage is null, the key is kept in memory only and an error is logged.
        // Nothing is thrown.
        if (sharedStorage == null) {
            Log.e(TAG, "setUserKey. sharedStorage is null");
            return;
        }

        sharedStorage.saveUserKey(this.userKey);
    }

    /**
     * The constructor is protected, so code outside the package gets the instance only through
     * getInstance().
     */
    protected Manager() {
    }

    /**
     * Signs in to Netmarbles.<br>
     * <br>
     * @param activity The activity of your game.
     * @param listener The sign in listener.
     * @see #signIn(String, Activity, SignInListener)
     * @see SignInListener
     */
    public void signInExternal(final Activity activity, final SignInListener listener) {
        isAccessPermission("signIn", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                signIn(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();

                                // This local shadows the callback's result inside the Runnable.
                                // The code and message come from the exception, not from the
                                // permission check.
                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onSignIn(result, new String());
                            }
                        }
                    });
                } else {
                    listener.onSignIn(result, null);
                }
            }
        });
    }

    /**
     * This probes for the Google API client class by name at runtime, so the SDK does not need the
     * Google library to be linked. Only ClassNotFoundException is caught, and it yields false.
     */
    private boolean checkGoogleSDK() {
        boolean isExistGoogleSDK = false;

        try {
            Class.forName("com.google.android.gms.common.api.GoogleApiClient");
            isExistGoogleSDK = true;
        }catch (ClassNotFoundException ex){
        }

        return isExistGoogleSDK;
    }

    /**
     * Returns true only when the channel code is allowed for the current sign type. All
     * comparisons ignore case.
     */
    private boolean checkChannelCode(String channelCode) {
        boolean isCodeCorrect = false;

        // An empty or null sign type rejects every channel code. An empty or null channel code is
        // rejected under any sign type.
        String signType = Session.getSignType();
        if(TextUtils.isEmpty(signType)){
            Log.e("ZalvovanS", "Exception occure : signType is wrong");
            isCodeCorrect = false;
        }else if(!TextUtils.isEmpty(channelCode)) {
            // With the kakao sign type, only the kakao channel is accepted.
            if(signType.equalsIgnoreCase("kakao")){
                if(channelCode.equalsIgnoreCase("kakao")){
                    isCodeCorrect = true;
                }else {
                    isCodeCorrect = false;
                    Log.e("ZalvovanS", "channelCode is wrong. use \"kakao\"");
                }
            }else if(signType.equalsIgnoreCase("netmarblepc")){
                // With the netmarblepc sign type, netmarblepc, onlynetmarblepc, onlynetmarbles and
                // google are accepted.
                if(channelCode.equalsIgnoreCase("netmarblepc") || channelCode.equalsIgnoreCase("onlynetmarblepc") || channelCode.equalsIgnoreCase("onlynetmarbles") || channelCode.equalsIgnoreCase("google")){
                    isCodeCorrect = true;
                }else {
                    isCodeCorrect = false;
                    Log.e("ZalvovanS", "channelCode is wrong. use \"netmarblepc, onlynetmarbles, onlynetmarblepc\"");
                }
            }else {    // ZalvovanS
                // Any other sign type accepts facebook, netmarbles, qihoo360 and google. A
                // rejection in this branch is not logged here.
                if (channelCode.equalsIgnoreCase("facebook")) {
                    isCodeCorrect = true;
                } else if (channelCode.equalsIgnoreCase("netmarbles")) {
                    isCodeCorrect = true;
                } else if (channelCode.equalsIgnoreCase("qihoo360")) {
                    isCodeCorrect = true;
                }else if (channelCode.equalsIgnoreCase("google")) {
                    isCodeCorrect = true;
                }
            }
        }

        return isCodeCorrect;
    }

    /**
     * Signs in to Netmarbles via a channel.<br>
     * <br>
     *
     * @param channelCode The channel code to sign in with, checked against the current sign type.
     * @param activity The activity of your game.
     * @param listener The sign in listener.
     * @see #signIn(Activity, SignInListener)
     * @see SignInListener
     */
    public void signInExternal(final String channelCode, final Activity activity, final SignInListener listener) {
        // The permission key carries the channel code. For example, channelCode "google" checks
        // "signInChannel_google", and a null code becomes "signInChannel_null" by string
        // concatenation.
        isAccessPermission("signInChannel_"+channelCode, false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {

                if (result.isSuccess()) {

                    // The channel code is validated only after permission is granted. A denied
                    // permission is therefore reported before a wrong code would be.
                    boolean isCodeCorrect = checkChannelCode(channelCode);

                    if(!isCodeCorrect){
                        if (Session.isLogging()) {
                            Log.i("ZalvovanS", "channelCode is wrong : " + channelCode);
                        }

                        // Code 81921 covers both an unsupported channel code and a missing Google
                        // SDK. The two cases differ only in the message.
                        Result resultUnsupported = new Result("NETMARBLES_SDK", 81921, "Not supported method");
                        listener.onSignIn(resultUnsupported, new String());
                    }else {
                        // google
                        if(channelCode.equals("google")){
                            // The google channel also needs the Google API client classes at
                            // runtime. Without them, the listener gets 81921 and no sign-in is
                            // scheduled.
                            boolean isExistGoogle = checkGoogleSDK();

                            if(!isExistGoogle) {
                                if (Session.isLogging()) {
                                    Log.i("ZalvovanS", "GooglePlus SDK is not included.");
                                }

                                Result resultUnsupported = new Result("NETMARBLES_SDK", 81921, "Not included GoogleSDK");
                                listener.onSignIn(resultUnsupported, new String());
                                // This return keeps the sign-in from being posted after failure
                                // has already been reported.
                                return;
                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    signIn(channelCode, activity, listener);
                                } catch (ZalvovanException e) {
                                    e.printStackTrace();

                                    Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                    listener.onSignIn(result, new String());
                                }
                            }
                        });
                    }


                } else {
                    listener.onSignIn(result, new String());
                }
            }
        });
    }

    /**
     * Logs in to Netmarbles after checking access permission.<br>
     * <br>
     *
     * @param activity The activity of game.
     * @param listener The sign in listener.
     * @see SignInListener
     * @see #signIn(Activity, SignInListener)
     * @see #signIn(String, Activity, SignInListener)
     */
    public void loginExternal(final Activity activity, final SignInListener listener) {
        // Uses its own permission key, "login", separate from the "signIn" key checked by
        // signInExternal.
        isAccessPermission("login", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                login(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();

                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onSignIn(result, null);
                            }
                        }
                    });
                } else {
                    listener.onSignIn(result, null);
                }
            }
        });
    }

    /**
     * Cuts off the connection to the channel.<br>
     * <br>
     *
     * @param channel  The channel code to disconnect.
     * @param listener The disconnect listener.
     * @see DisconnectFromChannelListener
     */
    public void disconnectFromChannelExternal(final String channel, final DisconnectFromChannelListener listener) {
        isAccessPermission("disconnectFromChannel", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    // This runs on whatever thread delivers the permission result, not through
                    // runOnUiThread, because no activity is involved.
                    try {
                        disConnectFromChannel(channel, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();

                        Result resultError = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        listener.onDisconnected(resultError);
                    }
                } else {
                    listener.onDisconnected(result);
                }
            }
        });
    }

    /**
     * Signs out from Netmarbles.<br>
     * <br>
     *
     * @param activity The activity of your game.
     * @param listener The sign out listener.
     * @see SignOutListener
     */
    public void signOutExternal(final Activity activity, final SignOutListener listener) {
        // A failed permission check or a thrown ZalvovanException reaches the listener as a
        // Result only. The sign-out listener has no second argument.
        isAccessPermission("signOut", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                signOut(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();

                                Result resultError = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onSignOut(resultError);
                            }
                        }
                    });
                } else {
                    listener.onSignOut(result);
                }
            }
        });
    }

    /**
     * Signs up for Netmarbles.<br>
     * <br>
     *
     * @param activity The activity of your game.
     * @param listener The sign up listener.
     * @see SignUpListener
     */
    public void signUpExternal(final Activity activity, final SignUpListener listener) {
        isAccessPermission("signUp", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                signUp(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();

                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onSignUp(result, null);
                            }
                        }
                    });
                } else {
                    listener.onSignUp(result, null);
                }
            }
        });
    }

    /**
     * Unregisters from Netmarbles.<br>
     * <br>
     *
     * @param activity The activity of your game.
     * @param listener The unregister listener.
     * @see UnregisterListener
     */
    public void unregisterExternal(final Activity activity, final UnregisterListener listener) {
        isAccessPermission("unregister", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                unregister(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onUnregister(result);
                            }
                        }
                    });
                } else {
                    listener.onUnregister(result);
                }
            }
        });
    }

    /**
     * Modify ID<br>
     * <br>
     *
     * @param activity The activity of your game.
     * @param listener The modifyId listener.
     * @see ModifyIdListener
     */
    public void modifyIdExternal(final Activity activity, final ModifyIdListener listener) {
        // True is passed as the second argument of the permission check. The modify, coupon,
        // achievement, consult, customer support, review, free charge and push entry points do the
        // same.
        isAccessPermission("modifyId", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                modifyId(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();

                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onModified(result);
                            }
                        }
                    });
                } else {
                    listener.onModified(result);
                }
            }
        });
    }

    /**
     * Modify password<br>
     * <br>
     *
     * @param activity The activity of your game.
     * @param listener The modifyPassword listener.
     * @see ModifyPasswordListener
     */
    public void modifyPasswordExternal(final Activity activity, final ModifyPasswordListener listener) {
        isAccessPermission("modifyPassword", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                modifyPassword(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();

                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onModified(result);
                            }
                        }
                    });
                } else {
                    listener.onModified(result);
                }
            }
        });
    }

    /**
     * Modify phone number<br>
     * <br>
     *
     * @param activity The activity of your game.
     * @param listener The modifyPhoneNumber listener.
     * @see ModifyPhoneNumberListener
     */
    public void modifyPhoneNumberExternal(final Activity activity, final ModifyPhoneNumberListener listener) {
        isAccessPermission("modifyPhoneNumber", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                modifyPhoneNumber(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();

                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onModified(result);
                            }
                        }
                    });
                } else {
                    listener.onModified(result);
                }
            }
        });
    }

    /**
     * Shows the Privacy Policy view<br>
     * <br>
     */
    public void showPolicyExternal(final Activity activity) {
        isAccessPermission("showPolicy", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                // This method has no listener. On a failed permission check or a thrown exception,
                // only a log line or stack trace is written, and the caller gets no signal.
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showPolicy(activity);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // This goes straight to android.util.Log rather than the SDK Log wrapper used
                    // elsewhere in this class.
                    android.util.Log.e("ZalvovanS", "showPolicy - This API is not supported");
                }
            }
        });
    }

    /**
     * Shows the Stipulation view<br>
     * <br>
     */
    public void showStipulationExternal(final Activity activity) {
        isAccessPermission("showStipulation", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showStipulation(activity);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // As with showPolicy, a failed permission check is only logged.
                    android.util.Log.e("ZalvovanS", "showStipulation - This API is not supported");
                }
            }
        });
    }

    /**
     * Creates content views and banners.<br>
     * <br>
     *
     * @param activity The activity of your game.
     * @param layout   The parent view, where the banner set to be inserted.
     * @param listener The create banner listener.
     * @return The created banner.
     * @see Banner
     * @see CreateBannerListener
     */
    public Banner createBannerExternal(final Activity activity, final RelativeLayout layout, final CreateBannerListener listener) {
        // No permission check is made here. The banner is created and returned synchronously on
        // the calling thread.
        return createBanner(activity, layout, listener);
    }

    /**
     * Creates popup views for content.<br>
     * <br>
     *
     * @param activity     The activity of your game.
     * @param isFullScreen The full-screen mode.<br>
     *                     If it is true, the popup displays full-screen.<br>
     * @param listener     The create popup listener.
     * @return The created popup.
     * @see Popup
     * @see CreatePopupListener
     */
    public Popup createPopupExternal(final Activity activity, final boolean isFullScreen, final CreatePopupListener listener) {
        // Like createBannerExternal, this skips the permission check and returns the popup
        // directly.
        return createPopup(activity, isFullScreen, listener);
    }

    /**
     * Shows a view to receive a coupon to use in game.<br>
     * <br>
     *
     * @param activity The activity of your game.
     * @param params   The option settings.
     * @param listener The show coupon listener.
     * @see ShowCouponListener
     */
    public void showCouponExternal(final Activity activity, final Map<String, String> params, final ShowCouponListener listener) {
        isAccessPermission("showCoupon", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                // Logs at error level on every completion, including success.
                Log.e("Manager", "showCouponExternal isAccessPermission onCompleted " + result);
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No try block is needed here because this call declares no
                            // ZalvovanException. Any failure reaches the listener only through
                            // showCoupon itself.
                            showCoupon(activity, params, listener);
                        }
                    });
                } else {
                    // onFailed() takes no Result, so the reason for the denied permission is not
                    // passed to the caller.
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Shows a view to receive a coupon to use in game.<br>
     * <br>
     *
     * @param activity The activity of your game.
     * @param title    The title of coupon page.
     * @param listener The show coupon listener.
     * @see ShowCouponListener
     */
    public void showCouponExternal(final Activity activity, final String title, final ShowCouponListener listener) {
        // This overload only wraps the title under the "titleBar" key. A null title is stored as a
        // null value, which HashMap permits.
        Map<String, String> params = new HashMap<String, String>();
        params.put("titleBar", title);

        showCouponExternal(activity, params, listener);
    }

    /**
     * This method is to show a view for challenge.<br>
     * <br>
     *
     * @param activity The activity of your game.
     * @param params   The option settings.
     * @param listener The show challenge listener.
     * @see ShowAchievementListener
     */
    public void showAchievementExternal(final Activity activity, final Map<String, String> params, final ShowAchievementListener listener) {
        isAccessPermission("showAchievement", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Called without a try block, like showCoupon. A failed permission
                            // check reaches the listener only as onFailed() with no Result.
                            showAchievement(activity, params, listener);
                        }
                    });
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * This method is to show a view for challenge.<br>
     * <br>
     *
     * @param activity The activity of your game.
     * @param title    The title of challenge page.
     * @param listener The show challenge listener.
     * @see ShowAchievementListener
     */
    public void showAchievementExternal(final Activity activity, final String title, final ShowAchievementListener listener) {
        // Same wrapping as the coupon overload: the title goes under "titleBar".
        Map<String, String> params = new HashMap<String, String>();
        params.put("titleBar", title);

        showAchievementExternal(activity, params, listener);
    }

    /**
     * Shows a view for direct customer service chatting.<br>
     * <br>
     *
     * @param activity                The activity of your game.
     * @param customerServiceListener The show customer service listener.
     * @see CustomerSupportListener
     */
    public void showConsultExternal(final Activity activity, final CustomerSupportListener customerServiceListener) {
        isAccessPermission("showConsult", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showConsult(activity, customerServiceListener);
                        }
                    });
                } else {
                    customerServiceListener.onCompleted(result);
                }
            }
        });
    }

    /**
     * Shows a customer center view.<br>
     * <br>
     *
     * @param activity                The activity of your game.
     * @param page                    The customer support page to show.
     * @param customerServiceListener The show customer support listener.
     * @see CustomerSupportListener
     */
    public void showCustomerSupportExternal(final Activity activity, final String page, final CustomerSupportListener customerServiceListener) {
        // This checks the "showConsult" key, the same one showConsultExternal uses. One permission
        // therefore governs both entry points.
        isAccessPermission("showConsult", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCustomerSupport(activity, page, customerServiceListener);
                        }
                    });
                } else {
                    customerServiceListener.onCompleted(result);
                }
            }
        });
    }

    /**
     * Shows a review view.<br>
     * <br>
     *
     * @param activity                The activity of your game.
     * @param customerServiceListener The show customer service listener.
     * @see CustomerSupportListener
     */
    public void showReviewExternal(final Activity activity, final CustomerSupportListener customerServiceListener) {
        // A denied permission is passed to the same CustomerSupportListener.onCompleted that the
        // review view reports to.
        isAccessPermission("showReview", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showReview(activity, customerServiceListener);
                        }
                    });
                } else {
                    customerServiceListener.onCompleted(result);
                }
            }
        });
    }

    /**
     * Shows the free charge view
     *
     * @param activity         The activity of your game.
     * @param showViewListener The show view listener.
     */
    public void showFreeChareViewExternal(final Activity activity, final Popup.ShowViewListener showViewListener){
        // The permission key is "showFreeCharge", even though the method name differs.
        isAccessPermission("showFreeCharge", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFreeCharge(activity, showViewListener);
                        }
                    });
                } else {
                    Log.e(TAG, "showFreeChareViewExternal " + result);
                    // The listener only gets the view type FREECHARGE, and the Result is only
                    // logged.
                    showViewListener.onFailed(Popup.ViewType.FREECHARGE);
                }
            }
        });
    }

    /**
     * Detect HackTool<br>
     * <br>
     *
     * @param activity    The activity of your game.
     * @param monitorType The detection type.
     * @param listener    The detect hack tool listener.
     * @see DetectHackToolListener
     */
    public void detectHackToolExternal(final Activity activity, final int monitorType, final DetectHackToolListener listener) {
        isAccessPermission("detectHackTool", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The monitorType value is passed through unchanged. This entry
                                // point checks no range.
                                detectHackTool(activity, monitorType, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                // The second argument is null on both the exception path and the
                                // denied-permission path.
                                listener.onDetected(result, null);
                            }
                        }
                    });
                } else {
                    listener.onDetected(result, null);
                }
            }
        });
    }

    /**
     * Sends a game log after checking access permission.
     *
     * @param context The context of an Android context.
     * @param params  The log data.
     */
    public void sendGameLogExternal(final Context context, final Map<String, Object> params) {
        // This entry point has no listener. Denial and exceptions are only logged, so a dropped
        // game log gives the caller no feedback.
        isAccessPermission("sendGameLog", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    try {
                        sendGameLog(context, params);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                    }
                } else {
                    // This uses android.util.Log directly, like showPolicy and showStipulation.
                    android.util.Log.e("ZalvovanS", "sendGameLog - This API is not supported");
                }
            }
        });

    }

    /**
     * Sends a push message after checking access permission.
     */
    public void sendPushExternal(final Context context, final Map<String, Object> params, final SendPushListener listener) {
        isAccessPermission("sendPush", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    try {
                        // Like the other push and log entry points, this runs on the permission
                        // callback's thread without runOnUiThread.
                        sendPush(context, params, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        listener.onSend(result);
                    }
                } else {
                    listener.onSend(result);
                }

            }
        });
    }

    /**
     * Sends a push message to the given receiver.
     */
    public void sendPushExternal(final Context context, final String to, final String message, final SendPushListener listener) {
        // The convenience overload builds the map with the keys "to" and "message". Null arguments
        // are stored as null values.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("to", to);
        params.put("message", message);

        sendPushExternal(context, params, listener);
    }

    /**
     * Gets the push notification setting after checking access permission.
     */
    public void getPushNotificationExternal(final Context context, final GetPushNotificationListener listener) {
        isAccessPermission("getPushNotification", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    try {
                        getPushNotification(context, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        // On failure the listener still gets true as the setting. Callers must
                        // check the Result before trusting the boolean.
                        listener.onGetPushNotification(result, true);
                    }
                } else {
                    // A denied permission also reports true, so that value means nothing unless
                    // the result succeeded.
                    listener.onGetPushNotification(result, true);
                }
            }
        });
    }

    /**
     * Enables or disables push notifications after checking access permission.
     */
    public void enablePushNotificationExternal(final Context context, final boolean enable, final EnablePushNotificationListener listener) {
        isAccessPermission("enablePushNotification", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    try {
                        // The enable flag is passed through unchanged. On failure the listener
                        // receives only the Result, never the flag.
                        enablePushNotification(context, enable, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        listener.onEnablePushNotification(result);
                    }
                } else {
                    listener.onEnablePushNotification(result);
                }
            }
        });
    }

}
