/*
 * Runs one platform layer for a game, shared by every caller through a singleton. That singleton
 * holds the sign module, a map of channel adapters keyed by sign type, the community module, and
 * an integer state that moves through 0, 1, 2 and 3 as the values of State name them. Each public
 * *External method passes through isAccessPermission, which checks state, the per-API availability
 * table and, when asked, a token refresh. It then usually moves to the UI thread and calls the
 * working method, turning a thrown ZalvovanException into a listener result. Sign-in, sign-out and
 * access methods change state, the user key and push registration, and the community and channel
 * calls read state and cookies back from the sign module. Event calendar methods chain two HTTP
 * requests and merge quest status into the parsed events; the static community wrappers refuse
 * work when the community is missing and, for most buddy calls, when state is not 3.
 */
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
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.listener.AccessListener;
import net.zalvovan.m.platform.api.listener.AddBuddyFromChannelListener;
import net.zalvovan.m.platform.api.listener.AddBuddyFromContactListener;
import net.zalvovan.m.platform.api.listener.BuddyListListener;
import net.zalvovan.m.platform.api.listener.ChannelBuddyListListener;
import net.zalvovan.m.platform.api.listener.ChannelUserListListener;
import net.zalvovan.m.platform.api.listener.ChannelUserListener;
import net.zalvovan.m.platform.api.listener.ExecuteListener;
import net.zalvovan.m.platform.api.listener.SelfAuthListener;
import net.zalvovan.m.platform.api.listener.SendMessageListener;
import net.zalvovan.m.platform.api.listener.SetNicknameListener;
import net.zalvovan.m.platform.api.listener.SetUserListener;
import net.zalvovan.m.platform.api.listener.UserLinkedStateListener;
import net.zalvovan.m.platform.api.listener.UserListListener;
import net.zalvovan.m.platform.api.listener.UserListener;
import net.zalvovan.m.platform.api.model.ChannelBuddyList;
import net.zalvovan.m.platform.api.model.ChannelUser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Locale;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.platform.api.MobilePlatform.EventViewData;
import net.zalvovan.m.platform.api.MobilePlatform.EventViewData.Quest;
import net.zalvovan.m.platform.api.MobilePlatform.EventViewData.Quest.QUEST_STATE;
import net.zalvovan.m.platform.api.MobilePlatform.EventViewData.Quest.QuestReward;
import net.zalvovan.m.platform.api.MobilePlatform.EventViewData.Quest.QuestTask;
import net.zalvovan.m.platform.api.MobilePlatform.RequestEventViewDataListener;
import net.zalvovan.m.platform.eventcalendar.EventViewNetwork;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import com.facebook.Settings;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import net.zalvovan.m.analytics.ReferralReceiver;
import net.zalvovan.m.channel.callback.ExecuteCallback;
import net.zalvovan.m.common.Common;
import net.zalvovan.m.common.Utils;
import net.zalvovan.m.coupon.CouponWebViewController;
import net.zalvovan.m.customersupport.CustomerSupport;
import net.zalvovan.m.gmc2.GMC2Controller;
import net.zalvovan.m.log.LogManager;
import net.zalvovan.m.log.QueueFile;
import net.zalvovan.m.marblepop.MarblePop;
import net.zalvovan.m.platform.api.exception.ZalvovanIllegalStateException;
import net.zalvovan.m.platform.api.exception.ZalvovanNullPointerException;
import net.zalvovan.m.platform.api.listener.InitializeListener;
import net.zalvovan.m.platform.freecharge.FreeChargeImpl;
import net.zalvovan.m.push.gcm.Push;
import net.zalvovan.m.push.listener.UpdatePushListener;
import org.xmlpull.v1.XmlPullParser;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import net.zalvovan.m.achievement.AchievementWebViewController;
import net.zalvovan.m.achievement.AchievementWebViewListener;
import net.zalvovan.m.channel.kakao.impl.KakaoAdapter;
import net.zalvovan.m.coupon.CouponWebViewListener;
import net.zalvovan.m.platform.banner.BannerFactory;
import net.zalvovan.m.platform.popup.PopupFactory;
import java.util.HashSet;
import net.zalvovan.m.community.callback.OnGetBlockBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetBuddyPlayedGameCallback;
import net.zalvovan.m.community.callback.OnSetNicknameCallback;
import net.zalvovan.m.community.data.buddy.BlockBuddy;
import net.zalvovan.m.community.data.buddy.BlockBuddyList;
import net.zalvovan.m.community.data.buddy.BuddyPlayedGame;
import net.zalvovan.m.community.data.buddy.BuddyPlayedGameList;
import net.zalvovan.m.log.NMLog;
import net.zalvovan.m.platform.api.model.Buddy;
import net.zalvovan.m.platform.api.model.BuddyList;
import net.zalvovan.m.platform.api.model.Profile;
import net.zalvovan.m.platform.api.model.UserLinkedState;
import net.zalvovan.m.platform.sign.listener.AddInfoListener;
import net.zalvovan.m.platform.sign.listener.SetUserFacebookIdListener;
import net.zalvovan.m.platform.sign.network.SignCallback;
import net.zalvovan.m.push.listener.GetRegistedDataListener;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import net.zalvovan.m.community.callback.OnGetDeletionBuddyListCallback;
import net.zalvovan.m.community.callback.OnGetProfileCallback;
import net.zalvovan.m.community.callback.OnGetProfileListCallback;
import net.zalvovan.m.community.data.profile.ProfileList;
import net.zalvovan.m.platform.api.model.User;
import net.zalvovan.m.platform.api.model.UserList;
import net.zalvovan.m.community.callback.OnAddBuddyCallback;
import net.zalvovan.m.platform.api.model.ChannelBuddy;
import net.zalvovan.m.platform.storage.CacheStorage;
import net.zalvovan.m.platform.storage.data.PhoneBook;
import net.zalvovan.m.channel.callback.GetChannelBuddyListCallback;
import net.zalvovan.m.channel.callback.GetChannelUserCallback;
import net.zalvovan.m.channel.callback.GetChannelUserListCallback;
import net.zalvovan.m.channel.model.ChannelUserList;
import net.zalvovan.m.community.callback.OnAddGroupCallback;
import net.zalvovan.m.community.callback.OnSendGroupTalkCallback;
import net.zalvovan.m.platform.api.model.ChannelProfile;
import net.zalvovan.m.channel.ChannelFactory;
import net.zalvovan.m.channel.callback.InitializeCallback;
import net.zalvovan.m.community.CommunityFactory;
import net.zalvovan.m.community.callback.OnGetUserCallback;
import net.zalvovan.m.community.callback.OnInitializeCallback;
import net.zalvovan.m.community.callback.OnUpdateProfileCallback;
import net.zalvovan.m.platform.sign.listener.DeviceCountListener;
import net.zalvovan.m.platform.sign.listener.SetDisconnectDeviceListener;
import net.zalvovan.m.sign.impl.SignImpl;
import net.zalvovan.m.community.callback.OnAddBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnGetAllGroupNewTalkNumCallback;
import net.zalvovan.m.community.callback.OnGetBuddyNumCallback;
import net.zalvovan.m.community.callback.OnGetFixedGroupListCallback;
import net.zalvovan.m.community.callback.OnGetGameMasterListCallback;
import net.zalvovan.m.community.callback.OnGetGamePlayHistoryListCallback;
import net.zalvovan.m.community.callback.OnGetGroupListCallback;
import net.zalvovan.m.community.callback.OnGetGroupNewTalkNumCallback;
import net.zalvovan.m.community.callback.OnGetGroupProfileListCallback;
import net.zalvovan.m.community.callback.OnGetGroupTalkListCallback;
import net.zalvovan.m.community.callback.OnGetLastTalkSeqCallback;
import net.zalvovan.m.community.callback.OnGetMyLastReadTalkSeqCallback;
import net.zalvovan.m.community.callback.OnGetPushActivateCallback;
import net.zalvovan.m.community.callback.OnGetRecentGamePlayHistoryCallback;
import net.zalvovan.m.community.callback.OnGetTalkGroupReadSeqListCallback;
import net.zalvovan.m.community.callback.OnInviteGroupCallback;
import net.zalvovan.m.community.callback.OnNotificationEventCallback;
import net.zalvovan.m.community.callback.OnRemoveBlockBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveBuddyCallback;
import net.zalvovan.m.community.callback.OnRemoveFixedGroupCallback;
import net.zalvovan.m.community.callback.OnRemoveGroupCallback;
import net.zalvovan.m.community.callback.OnSetPushActivateCallback;
import net.zalvovan.m.community.callback.OnWriteNotificationEventCallback;

/*
 * Holds the shared platform state and the external entry points that check
 * access permission before running a platform action.
 */
public class Manager {

    /**
     * Log tag used by setUserKey and showFreeChareViewExternal. Most other log lines in this class
     * pass the literal "Manager" or "ZalvovanS" instead, so searching logs by this tag finds only
     * those two methods.
     */
    public static final String TAG = "Manager";

    /**
     * Last callback handed to the static access method. The wrapper built there reads this field
     * when the community replies, not a captured copy, so the reply goes to whichever caller most
     * recently started an access request.
     */
    private static OnAccessCallback accessCallback = null;

    /**
     * Application context cached by sendZalvovanLog from whatever context it receives. getUserList
     * and sendTalk pass this field to their usage logs at reply time, so those logs receive
     * whatever value it holds then, which is null until sendZalvovanLog has run with a non-null
     * context.
     */
    static Context applicationContext;

    /**
     * Lifecycle stage using the values of State. It is 0 after construction and destroy, 1 after
     * static initialize or signOut, 2 after a non-kakao signIn or signUp, and 3 after a kakao
     * sign-in, persistedSignIn, a kakao login or a successful access reply. Most buddy and profile
     * calls demand exactly 3, isSigned accepts 2 or 3, and isAccessPermission refuses anything
     * below 1.
     */
    public int state = 0;

    /**
     * Singleton slot filled on the first getInstance call. Every static helper in this class
     * reaches instance fields through it, so all callers share one state, one sign module, one
     * community and one channel map.
     */
    private static Manager instance = null;

    /**
     * Per-API availability table built from the sign type the first time the session reports
     * status 2 or higher. isAccessPermission answers 65541 while it is null, so every *External
     * call fails until initialize has reached that point; destroy sets it back to null.
     */
    private ChannelAvailableAPI channelAvailableAPI;

    /**
     * Copied from Session every time the session callback reports status 2 or higher. No method in
     * this class reads it again, so it exists for other classes through the public field.
     */
    public CipherOption cipherOption = null;

    /**
     * Community module created once by static initialize through CommunityFactory. Buddy, profile,
     * group and talk requests check it for null first and either throw
     * ZalvovanIllegalStateException or record error 4609 when it is missing; destroy releases it.
     */
    private Community community = null;

    /**
     * Channel adapters keyed by sign type. Static initialize creates the map once and puts at most
     * one entry into it, keyed by Session.getSignType(), and only when ChannelFactory returns a
     * channel. destroy calls destroy on every entry but keeps the map, so a later initialize sees
     * it non-null and does not create a new channel.
     */
    private Map<String, Channel> channels = null;

    /**
     * Sign module created by static initialize. It supplies cookies, cn, pin id, server data and
     * channel data to the rest of the class, most sign methods throw ZalvovanIllegalStateException
     * while it is null, and destroy sets it back to null.
     */
    private Sign sign = null;

    /**
     * Preference store created in the instance initialize once the sign type is known. setUserKey
     * and sendAppLaunch check it for null and skip their persistence work until it exists.
     */
    private SharedPreferencesStorage sharedStorage;

    /**
     * Nickname from the last access reply, stored even when that reply carries an error code.
     * setNickname reads it to decide the defaultCheck flag sent to the community.
     */
    private String nickname = null;

    /**
     * Key of the signed-in user: the kakao "user_id" for kakao sign-ins, otherwise the token or
     * session id handed back by the sign module. getUserKey exposes it only while getUserToken
     * returns a non-empty token, so a stale value is hidden after the token disappears.
     */
    private String userKey = null;

    /**
     * Filled lazily from Session.getSignType() by persistedSignIn, or defaulted by signUp.
     * signOut, showCoupon, showAchievement and showConsult read it without a fallback.
     *
     * This is the key into channels. When it is null or empty, execute throws, and the getChannel*
     * methods return without ever calling their listener.
     */
    private String curSignKey = null;

    /**
     * Set by onStop when another package's activity is in front, and cleared by onResume after it
     * logs the return, so each stretch in the background produces exactly one foreground log.
     */
    private boolean isBackGround = false;

    /**
     * Identifier of the currently open event view. openEventView creates it and closeEventView
     * clears it, a second openEventView is refused while it is non-null, and the reward click log
     * sends whatever value it holds at that moment.
     */
    private String transactionId = null;

    /**
     * Marker read from the event list response, "B" when the key is missing. parseEventViewData
     * writes it as a side effect; it is sent with the impression and reward click logs and stays
     * null until an event list has been parsed.
     */
    private String abMark;

    /**
     * Signs in with the persisted sign-in data after checking access permission.
     */
    public void persistedSignInExternal(final Activity activity, final SignInListener listener) {
        // False skips the token refresh in checkValidAuth, so isAccessPermission answers
        // synchronously on the caller's thread from state and the availability table alone.
        boolean isAuthCheck = false;
        // The availability table is consulted under the key "persistedSignIn"; an unsupported key
        // yields 81921 and an uninitialized platform 65541, and both reach onSignIn below with a
        // null token.
        isAccessPermission("persistedSignIn", isAuthCheck, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    // runOnUiThread runs the block at once when already on the main thread and
                    // posts it otherwise, so the sign flow below starts on the main thread in both
                    // cases.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // persistedSignIn throws before any callback when sign is null,
                                // state is 0, or activity or listener is null; each of those
                                // throws is caught here and turned into a listener result.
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
                    // Passes the permission failure through unchanged with a null token, so
                    // callers can see codes such as 65541 or 81921 in this path.
                    listener.onSignIn(result, null);
                }
            }
        });
    }


    /**
     * Returns the shared manager instance, creating it on first use.
     */
    public static Manager getInstance() {
        // Lazily creates the instance on first use. A fresh Manager has state 0 and every module
        // null, so nothing works until initialize has built the sign module, community and
        // channel.
        if (instance == null) {
            instance = new Manager();
        }

        return instance;
    }

    private void setUserKey(String userKey) {
        // Memory is updated before the storage check, so getUserKey returns the new key even when
        // the preference store is not ready yet.
        this.userKey = userKey;

        if (sharedStorage == null) {
            // Reaching here means the instance initialize has not created the store; the key then
            // lives only in memory and is gone when the process ends.
            Log.e(TAG, "setUserKey. sharedStorage is null");
            return;
        }

        // Persists the value just stored in memory, including the empty string that
        // persistedSignIn writes after a failed kakao restore.
        sharedStorage.saveUserKey(this.userKey);
    }

    /**
     * Protected so callers go through getInstance; every field keeps its declared default until
     * initialize fills it.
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
        // Key "signIn" with the token refresh off, so the check never waits on the network and
        // answers on the caller's thread.
        isAccessPermission("signIn", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Delegates to signIn with the "device" key, which the
                                // two-argument overload rewrites to "netmarbles" for curSignKey
                                // while the sign module still receives "device".
                                signIn(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();

                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                // The exception path passes an empty string as the token, while
                                // persisted sign-in passes null in the same situation; callers
                                // comparing the token must allow both.
                                listener.onSignIn(result, new String());
                            }
                        }
                    });
                } else {
                    // Permission failures on this overload pass null, so the token argument
                    // differs between the two failure paths of this one method.
                    listener.onSignIn(result, null);
                }
            }
        });
    }

    /**
     * Probes for the Google API client class by name. Loading fails with ClassNotFoundException
     * when the app was built without that library, and the method then returns false without
     * logging anything.
     */
    private boolean checkGoogleSDK() {
        boolean isExistGoogleSDK = false;

        try {
            // Only the class's presence matters; the returned Class object is discarded and the
            // class is not used further here.
            Class.forName("com.google.android.gms.common.api.GoogleApiClient");
            isExistGoogleSDK = true;
        }catch (ClassNotFoundException ex){
        }

        return isExistGoogleSDK;
    }

    /**
     * Decides whether a channel code is allowed for the configured sign type, ignoring case. Sign
     * type "kakao" accepts only "kakao"; "netmarblepc" accepts netmarblepc, onlynetmarblepc,
     * onlynetmarbles and google; any other sign type accepts facebook, netmarbles, qihoo360 and
     * google. For example sign type "NetmarblePC" with code "Google" returns true, while sign type
     * "kakao" with code "google" returns false and logs the expected code.
     */
    private boolean checkChannelCode(String channelCode) {
        boolean isCodeCorrect = false;

        // The rule set is picked by the sign type loaded from configuration, not by the code
        // passed in, so the same code can be accepted in one app and refused in another.
        String signType = Session.getSignType();
        // An empty or missing sign type rejects every code before the code is looked at.
        if(TextUtils.isEmpty(signType)){
            Log.e("ZalvovanS", "Exception occure : signType is wrong");
            isCodeCorrect = false;
        }else if(!TextUtils.isEmpty(channelCode)) {
            if(signType.equalsIgnoreCase("kakao")){
                if(channelCode.equalsIgnoreCase("kakao")){
                    isCodeCorrect = true;
                }else {
                    isCodeCorrect = false;
                    Log.e("ZalvovanS", "channelCode is wrong. use \"kakao\"");
                }
            }else if(signType.equalsIgnoreCase("netmarblepc")){
                // Four codes share this sign type, so a netmarblepc configuration can still sign
                // in through google.
                if(channelCode.equalsIgnoreCase("netmarblepc") || channelCode.equalsIgnoreCase("onlynetmarblepc") || channelCode.equalsIgnoreCase("onlynetmarbles") || channelCode.equalsIgnoreCase("google")){
                    isCodeCorrect = true;
                }else {
                    isCodeCorrect = false;
                    Log.e("ZalvovanS", "channelCode is wrong. use \"netmarblepc, onlynetmarbles, onlynetmarblepc\"");
                }
            }else {    // ZalvovanS
                // Any sign type other than kakao and netmarblepc uses this list; an unlisted code
                // leaves the result false and, unlike the two branches above, logs nothing.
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
        // The channel code is part of the key, so the availability table can enable or disable
        // each channel separately, for example "signInChannel_facebook" next to
        // "signInChannel_google".
        isAccessPermission("signInChannel_"+channelCode, false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {

                if (result.isSuccess()) {

                    // The code is validated only after permission succeeds, so an API the table
                    // does not support reports its permission error rather than a wrong-code
                    // error.
                    boolean isCodeCorrect = checkChannelCode(channelCode);

                    if(!isCodeCorrect){
                        if (Session.isLogging()) {
                            Log.i("ZalvovanS", "channelCode is wrong : " + channelCode);
                        }

                        // A rejected code is reported with 81921 and an empty token instead of
                        // throwing, and the sign flow never starts.
                        Result resultUnsupported = new Result("NETMARBLES_SDK", 81921, "Not supported method");
                        listener.onSignIn(resultUnsupported, new String());
                    }else {
                        // google
                        if(channelCode.equals("google")){
                            // This branch uses case-sensitive equals, so only the exact lowercase
                            // "google" triggers the library probe, even though checkChannelCode
                            // accepted the code in any case.
                            boolean isExistGoogle = checkGoogleSDK();

                            if(!isExistGoogle) {
                                if (Session.isLogging()) {
                                    Log.i("ZalvovanS", "GooglePlus SDK is not included.");
                                }

                                // The missing library is reported before any UI work, so the sign
                                // module is not asked to use Google classes that are absent.
                                Result resultUnsupported = new Result("NETMARBLES_SDK", 81921, "Not included GoogleSDK");
                                listener.onSignIn(resultUnsupported, new String());
                                // Returning here keeps the sign-in below from starting after the
                                // listener has already been told it failed.
                                return;
                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Runs signIn with the caller's code, which becomes
                                    // curSignKey; "device" is the only code rewritten, to
                                    // "netmarbles".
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
                    // Permission failures on this overload pass an empty string as the token, the
                    // same as its other failure paths.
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
        // Key "login" without token refresh; login itself chains sign-in with the configured sign
        // type and, for every type except kakao, the community access step.
        isAccessPermission("login", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // login continues asynchronously through several listeners; only
                                // exceptions thrown before its first asynchronous step, such as
                                // the checks inside signIn, are caught here.
                                login(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();

                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onSignIn(result, null);
                            }
                        }
                    });
                } else {
                    // Permission failures arrive with a null user key.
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
        // No UI-thread hop here: disConnectFromChannel runs on whichever thread delivers the
        // permission result, which for this unchecked-token test is the caller's own thread.
        isAccessPermission("disconnectFromChannel", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    try {
                        // Throws before reaching the sign module when sign is missing, the channel
                        // is null or not facebook or google, the listener is null, or getCn
                        // returns null.
                        disConnectFromChannel(channel, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();

                        Result resultError = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        // Validation failures become a 69634 result carrying the exception
                        // message, for example "Invalid Channel" or "listener is Null".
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
                                // signOut reads curSignKey to choose between the kakao channel and
                                // the sign module, so a sign key must already have been set by
                                // signIn, persistedSignIn, signUp or static initialize.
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
        // Key "signUp" with the token refresh off, so the answer is immediate.
        isAccessPermission("signUp", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // signUp defaults curSignKey to "netmarbles" when none is set, and
                                // on success moves state to 2 and stores the session id as the
                                // user key.
                                signUp(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();

                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                // The session id argument is null on every failure path of this
                                // wrapper.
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
        // Key "unregister" with the token refresh off.
        isAccessPermission("unregister", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // kakao sign types unregister through execute with
                                // "kakao_unregister"; every other sign type only signs out and
                                // reports the sign-out result as the unregister result.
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
        // True makes isAccessPermission refresh the token through checkValidAuth before answering,
        // so for non-kakao sign keys this callback arrives only after the sign module's refresh
        // reply.
        isAccessPermission("modifyId", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // modifyId throws ZalvovanNullPointerException for a null listener
                                // and ZalvovanIllegalStateException when sign is missing; both
                                // become a 69634 result below.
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
        // Same token-checked pattern as modifyIdExternal under the key "modifyPassword".
        isAccessPermission("modifyPassword", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A null listener and a missing sign module are the only checks
                                // before the sign module takes over.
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
        // Token-checked under "modifyPhoneNumber"; setUser type 1 reaches the same sign module
        // call without going through this wrapper.
        isAccessPermission("modifyPhoneNumber", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Delegates after the same two checks as modifyId, listener first.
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
        // The policy view has no listener, so every failure, whether from permission or an
        // exception, is reported only through logging.
        isAccessPermission("showPolicy", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Throws for a null activity or a missing sign module; the catch
                                // only prints the stack trace, and the caller is not told.
                                showPolicy(activity);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Any permission failure, including an uninitialized platform, is logged with
                    // the same unsupported message.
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
        // Same shape as showPolicyExternal with the key "showStipulation".
        isAccessPermission("showStipulation", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Throws for a null activity before a missing sign module; the
                                // catch only prints the stack trace.
                                showStipulation(activity);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // As with the policy view, every permission failure is logged with one
                    // unsupported message, whatever its code.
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
        // No permission check and no thread hop: the banner factory is called directly on the
        // caller's thread, before or after initialize alike.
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
        // Also unchecked; createPopup maps isFullScreen true to marblePopType "0" and false to
        // "1", and adds user data depending on the sign key.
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
        // The coupon view is gated by the availability table and by a token refresh.
        isAccessPermission("showCoupon", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                // Every permission result is logged at error level, success included.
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
                    // ShowCouponListener has no result argument, so the permission failure's code
                    // and message are lost at this point.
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
        // A new mutable map is built because showCoupon writes "userId" and, for kakao, token and
        // client id entries into the map it receives.
        Map<String, String> params = new HashMap<String, String>();
        params.put("titleBar", title);

        // The title travels as the "titleBar" entry of the option map.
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
        // The achievement view is gated, like the coupon view, by the availability table and a
        // token refresh.
        isAccessPermission("showAchievement", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showAchievement declares no ZalvovanException, so no catch is needed
                            // around it.
                            showAchievement(activity, params, listener);
                        }
                    });
                } else {
                    // The permission failure is reduced to onFailed, with no code or message.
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
        // Wraps the title as "titleBar" in a new mutable map, because showAchievement writes
        // "userId" and, for kakao, token fields into it.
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
        // Key "showConsult" with a token refresh first.
        isAccessPermission("showConsult", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showConsult reads curSignKey and, for non-kakao keys, the sign
                            // module's cn directly.
                            showConsult(activity, customerServiceListener);
                        }
                    });
                } else {
                    // CustomerSupportListener takes a bare Result, so permission failures pass
                    // through with their original code and message.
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
        // Uses the "showConsult" key too, so one availability entry governs both the consult view
        // and the customer support page.
        isAccessPermission("showConsult", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The page string is forwarded as the "urlparam" option of the consult
                            // view.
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
        // Key "showReview" with a token refresh first.
        isAccessPermission("showReview", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For kakao sign types showReview refreshes the kakao session first,
                            // so the view can open some time after this call returns.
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
        // The permission key "showFreeCharge" differs from the method name; the availability table
        // must use this spelling.
        isAccessPermission("showFreeCharge", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Free charge display is handled entirely by the FreeChargeImpl
                            // singleton.
                            showFreeCharge(activity, showViewListener);
                        }
                    });
                } else {
                    Log.e(TAG, "showFreeChareViewExternal " + result);
                    // The failure is reduced to the view type FREECHARGE; the result itself is
                    // only logged.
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
        // Key "detectHackTool" with the token refresh off.
        isAccessPermission("detectHackTool", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // detectHackTool answers synchronously with code 0, "Do not
                                // detect" and a null second argument, whatever the monitor type.
                                detectHackTool(activity, monitorType, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                // The exception path reuses onDetected with a null second
                                // argument, the same shape as the success path.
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
        // Game logs skip the token refresh and run on the calling thread without a UI hop.
        isAccessPermission("sendGameLog", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    try {
                        // sendGameLog returns quietly on a null context, an empty map or a missing
                        // sign key, so a successful permission check does not mean a log was sent.
                        sendGameLog(context, params);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Permission failures have no listener to reach and are only logged.
                    android.util.Log.e("ZalvovanS", "sendGameLog - This API is not supported");
                }
            }
        });

    }

    /**
     * Sends a push message after checking access permission.
     */
    public void sendPushExternal(final Context context, final Map<String, Object> params, final SendPushListener listener) {
        // Push sending requires the token refresh as well as the availability table.
        isAccessPermission("sendPush", true, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    try {
                        // sendPush is called directly on whichever thread delivers the
                        // refreshed-token answer, without a UI hop.
                        sendPush(context, params, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result errorResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        listener.onSend(errorResult);
                    }
                } else {
                    // Permission failures are passed to onSend unchanged.
                    listener.onSend(result);
                }

            }
        });
    }

    /**
     * Sends a push message to the given receiver.
     */
    public void sendPushExternal(final Context context, final String to, final String message, final SendPushListener listener) {
        // Builds a mutable map because sendPush adds "serviceCode", "channelCode", "userKey" and,
        // for kakao, token fields into it.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("to", to);
        params.put("message", message);

        // The map overload performs the permission check, so this overload adds none of its own.
        sendPushExternal(context, params, listener);
    }

    /**
     * Gets the push notification setting after checking access permission.
     */
    public void getPushNotificationExternal(final Context context, final GetPushNotificationListener listener) {
        // Reading the push setting needs no token refresh.
        isAccessPermission("getPushNotification", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    try {
                        // getPushNotification throws only for a null listener; the registration
                        // data itself is fetched asynchronously.
                        getPushNotification(context, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result errorResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        // The exception path reports true as the setting, while
                        // getPushNotification reports false on its own failures.
                        listener.onGetPushNotification(errorResult, true);
                    }
                } else {
                    // Permission failures likewise report the setting as true.
                    listener.onGetPushNotification(result, true);
                }
            }
        });
    }

    /**
     * Enables or disables push notifications after checking access permission.
     */
    public void enablePushNotificationExternal(final Context context, final boolean enable, final EnablePushNotificationListener listener) {
        // Enabling or disabling push skips the token refresh.
        isAccessPermission("enablePushNotification", false, new IsAccessPermissionListener() {

            @Override
            public void onCompleted(Result result) {
                if (result.isSuccess()) {
                    try {
                        // enablePushNotification throws only for a null listener; it then updates
                        // push registration with the kakao user key, or with the cookies and cn
                        // for other sign keys.
                        enablePushNotification(context, enable, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result errorResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        listener.onEnablePushNotification(errorResult);
                    }
                } else {
                    listener.onEnablePushNotification(result);
                }
            }
        });
    }

    /*
     * Each *External method first asks isAccessPermission under a fixed key. The real call runs only
     * when that Result succeeds; otherwise the permission Result goes straight to the caller's
     * listener with null data. A ZalvovanException from the real call becomes a Result with source
     * "NETMARBLES_SDK" and code 69634.
     */

    public void accessExternal(final Activity activity, final AccessListener listener) {
        // 권한 체크
        isAccessPermission("access", true, new IsAccessPermissionListener() {
            // The access check refreshes the token first, so for non-kakao sign keys this callback
            // comes only after the sign module's refresh reply.
            @Override
            public void onCompleted(Result result) {
                // Success leads to the community access request, which moves state to 3 only when
                // the server answers 0.
                if(result.isSuccess()) {
                    // 권한 체크 성공
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Catching here keeps a ZalvovanException from escaping the Runnable
                            // on the UI thread; the caller gets a 69634 Result and null data
                            // instead.
                            try {
                                access(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onAccess(temp_result, null);
                            }

                        }
                    });
                } else {
                    // 권한 체크 실패
                    listener.onAccess(result, null);
                }
            }
        });
    }

    /**
     * Sets the nickname through the community module after a token-checked permission test; every
     * outcome reaches SetNicknameListener.onCreate with a Result only.
     */
    public void setNicknameExternal(final Activity activity, final SetNicknameListener listener) {
        // 권한 체크
        isAccessPermission("setNickname", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // setNickname throws when the community is missing, the listener
                                // is null or getCn returns null, before any request.
                                setNickname(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onCreate(temp_result);
                            }
                        }
                    });

                } else {
                    listener.onCreate(result);
                }
            }
        });

    }

    /**
     * Reports buddy count and which identities are linked; key "getUserLinkedState" with the token
     * refresh off.
     */
    public void getUserLinkedStateExternal(final Activity activity, final UserLinkedStateListener listener) {
        // 권한 체크
        isAccessPermission("getUserLinkedState", false, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getUserLinkedState asks the sign module to update the user
                                // before reading the buddy list, so the result reflects that
                                // update.
                                getUserLinkedState(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onCompleted(temp_result, null);
                            }
                        }
                    });
                } else {
                    listener.onCompleted(result, null);
                }
            }
        });
    }

    /**
     * The type number is part of the key, so "setUser_0", "setUser_1" and "setUser_2" can be
     * enabled separately in the availability table.
     */
    public void setUserExternal(final Activity activity, final int setUserType, final SetUserListener listener) {
        // 권한 체크
        isAccessPermission("setUser_" + setUserType, true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // setUser throws only when sign or the listener is missing; an
                                // unknown type is reported through the listener with 86017.
                                setUser(activity, setUserType, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onCompleted(temp_result);
                            }
                        }
                    });
                } else {
                    listener.onCompleted(result);
                }
            }
        });

    }

    /**
     * User lookup under "getUser" with a token refresh.
     */
    public void getUserExternal(final Activity activity, final UserListener listener) {
        // 권한 체크
        isAccessPermission("getUser", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getUser throws unless the community exists, the listener is set
                                // and state is 3, and also throws when the community refuses the
                                // profile request.
                                getUser(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceiveUser(temp_result, null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveUser(result, null);
                }
            }
        });
    }

    /**
     * Shares the "getUser" key with getUserExternal, so one table entry enables or disables both.
     */
    public void getZalvovanUserExternal(final Activity activity, final UserListener listener) {
        // 권한 체크
        isAccessPermission("getUser", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getZalvovanUser reverses getUser's branch: only kakao uses the
                                // channel user, every other type the community profile.
                                getZalvovanUser(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceiveUser(temp_result, null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveUser(result, null);
                }
            }
        });
    }

    /**
     * No activity is given, so the lookup runs on whichever thread answers the permission check,
     * possibly a token refresh thread.
     */
    public void getUserListExternal(final int searchType, final List<String> params, final UserListListener listener) {
        // 권한 체크
        isAccessPermission("getUserList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    try {

                        // Type 0 searches by cn, 1 by mobile number, and any other value falls
                        // back to cn.
                        getUserList(searchType, params, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        listener.onReceiveUserList(temp_result, null);
                    }
                } else {
                    listener.onReceiveUserList(result, null);
                }
            }
        });

    }

    /**
     * Invite list lookup with a token refresh.
     */
    public void getInviteListExternal(final Activity activity, final UserListListener listener) {
        // 권한 체크
        isAccessPermission("getInviteList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getInviteList reads the device contacts through the activity's
                                // content resolver before any server request.
                                getInviteList(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceiveUserList(temp_result, null);
                            }
                        }
                    });

                } else {
                    listener.onReceiveUserList(result, null);
                }
            }
        });
    }

    /**
     * Contact-based buddy add with a token refresh.
     */
    public void addBuddyFromContactExternal(final Activity activity, final AddBuddyFromContactListener listener) {
        // 권한 체크
        isAccessPermission("addBuddyFromContact", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // addBuddyFromContact reads contacts and the local phone book
                                // cache, then walks three server lists before adding buddies.
                                addBuddyFromContact(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceive(temp_result);
                            }
                        }
                    });
                } else {
                    listener.onReceive(result);
                }
            }
        });
    }

    /**
     * Buddy list lookup with a token refresh.
     */
    public void getBuddyListExternal(final Activity activity, final BuddyListListener listener) {
        // 권한 체크
        isAccessPermission("getBuddyList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getBuddyList uses the community list for sign type "netmarbles"
                                // and the channel list for every other type.
                                getBuddyList(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceiveBuddyList(temp_result, null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveBuddyList(result, null);
                }
            }
        });

    }

    /**
     * Same "getBuddyList" key as getBuddyListExternal, so one table entry governs both.
     */
    public void getZalvovanBuddyListExternal(final Activity activity, final BuddyListListener listener) {
        // 권한 체크
        isAccessPermission("getBuddyList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getZalvovanBuddyList uses the channel list only for kakao and
                                // the community list for every other type.
                                getZalvovanBuddyList(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceiveBuddyList(temp_result, null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveBuddyList(result, null);
                }
            }
        });

    }

    /**
     * The parameter named userKey holds the receiver passed to sendTalk as cn; it shadows the
     * field of the same name inside this method.
     */
    public void sendTalkExternal(final String userKey, final String message, final SendMessageListener listener, final Object extraInfo) {
        // 권한 체크
        isAccessPermission("sendTalk", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    try {
                        // Called directly on the delivering thread; sendTalk creates a group with
                        // the receiver and then posts the message to that group.
                        sendTalk(userKey, message, listener, extraInfo);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        listener.onSend(temp_result);
                    }
                } else {
                    listener.onSend(result);
                }
            }
        });
    }

    /**
     * Runs a channel function by code after an availability check without token refresh; results
     * arrive as raw JSON rather than as a Result.
     */
    public void executeExternal(final Activity activity, final String functionCode, final Bundle parameters, final Object extraInfo, final ExecuteListener listener) {
        // 권한 체크
        isAccessPermission("execute", false, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                	activity.runOnUiThread(new Runnable() {
                		@Override
                		public void run() {
                			try {
                        		// execute throws for a null listener or when the sign key or
                        		// channel map is missing; those throws are turned into JSON below.
                        		execute(activity, functionCode, parameters, extraInfo, listener);
                			} catch (ZalvovanException e) {
                				e.printStackTrace();
                                JSONObject errorResult = new JSONObject();
                                try {
                                    // Uses the same 69634 code the other wrappers put into their
                                    // Result for a thrown ZalvovanException.
                                    errorResult.put("response", 69634);
                                    errorResult.put("message", e.getMessage());

                                    listener.onCompleted(errorResult);
                                }catch (JSONException e1) {
                                    e1.printStackTrace();
                                    // A JSONException while building the error object leaves the
                                    // caller with a null reply, the same value execute delivers
                                    // when no channel matches.
                                    listener.onCompleted(null);
                                }
                			}
                		}
                	});
                } else {
                    // Permission failures are translated into the same "response"/"message" JSON
                    // shape the channel returns, for example {"response":81921,"message":"Not
                    // supported API"}.
                    JSONObject errorResult = new JSONObject();
                    try {
                        errorResult.put("response", result.getResponse());
                        errorResult.put("message", result.getMessage());

                        listener.onCompleted(errorResult);
                    }catch (JSONException e) {
                        e.printStackTrace();
                        listener.onCompleted(null);
                    }

                }
            }
        });
    }


    /**
     * Channel user lookup with a token refresh.
     */
    public void getChannelUserExternal(final Activity activity, final ChannelUserListener listener) {
        // 권한 체크
        isAccessPermission("getChannelUser", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // kakao sign keys answer through the JSON overload of the
                                // listener; other sign keys answer through the typed ChannelUser
                                // overload.
                                getChannelUser(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                // Both overloads receive the error because the listener has a
                                // typed and a JSON variant and a caller may implement only one of
                                // them.
                                listener.onReceiveChannelUser(temp_result, (ChannelUser)null);
                                listener.onReceiveChannelUser(temp_result, (JSONObject) null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveChannelUser(result, (ChannelUser)null);
                    listener.onReceiveChannelUser(result, (JSONObject) null);
                }
            }
        });

    }

    /**
     * No activity is given, so the call runs on whichever thread answers the permission check.
     */
    public void getChannelUserListExternal(final List<String> channelUserKeys, final ChannelUserListListener listener) {
        // 권한 체크
        isAccessPermission("getChannelUserList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    try {
                        // getChannelUserList joins the keys with commas before asking the channel.
                        getChannelUserList(channelUserKeys, listener);
                    } catch (ZalvovanException e) {
                        e.printStackTrace();
                        Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                        listener.onReceiveChannelUserList(temp_result, null);
                    }
                } else {
                    listener.onReceiveChannelUserList(result, null);
                }
            }
        });


    }

    /**
     * Channel buddy list lookup with a token refresh.
     */
    public void getChannelBuddyListExternal(final Activity activity, final ChannelBuddyListListener listener) {
        // 권한 체크
        isAccessPermission("getChannelBuddyList", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // kakao sign keys answer through the JSON variant, others through
                                // the typed ChannelBuddyList variant.
                                getChannelBuddyList(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                // Both variants receive the error, so a listener implementing
                                // either one is told.
                                listener.onReceiveChannelBuddyList(temp_result, (ChannelBuddyList)null);
                                listener.onReceiveChannelBuddyList(temp_result, (JSONObject) null);
                            }
                        }
                    });
                } else {
                    listener.onReceiveChannelBuddyList(result, (ChannelBuddyList)null);
                    listener.onReceiveChannelBuddyList(result, (JSONObject) null);
                }
            }
        });
    }

    /**
     * Channel buddy import with a token refresh.
     */
    public void addBuddyFromChannelExternal(final Activity activity, final AddBuddyFromChannelListener listener) {
        // 권한 체크
        isAccessPermission("addBuddyFromChannel", true, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // addBuddyFromChannel collects blocked, deleted and current
                                // buddies before adding the remaining channel buddies.
                                addBuddyFromChannel(activity, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onReceive(temp_result);
                            }
                        }
                    });
                } else {
                    listener.onReceive(result);
                }
            }
        });
    }

    /**
     * Self-authentication skips the token refresh; isPcAccount is passed to the sign module
     * unchanged.
     */
    public void mobileSelfAuthExternal(final Activity activity, final boolean isPcAccount, final SelfAuthListener listener) {
        isAccessPermission("mobileSelfAuth", false, new IsAccessPermissionListener() {
            @Override
            public void onCompleted(Result result) {
                if(result.isSuccess()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // selfAuth throws for a missing sign module, activity or listener.
                                selfAuth(activity, isPcAccount, listener);
                            } catch (ZalvovanException e) {
                                e.printStackTrace();
                                Result temp_result = new Result("NETMARBLES_SDK", 69634, e.getMessage());
                                listener.onSelfAuthed(temp_result);
                            }
                        }
                    });
                } else {
                    listener.onSelfAuthed(result);
                }
            }
        });
    }

    /**
     * Converts the event list response into EventViewData objects. A response whose "success" is
     * not true yields null; otherwise each element of "events" becomes one entry, optional fields
     * default to empty strings, 0 or false, and an embedded "quest" becomes a Quest with its
     * rewards. It also stores abMark as a side effect.
     */
    private List<MobilePlatform.EventViewData> parseEventViewData(String json ) throws JSONException {

        // Malformed JSON throws JSONException here, which getEventViewData reports with 69634 and
        // an empty list.
        JSONObject json_data = new JSONObject(json);
        List<MobilePlatform.EventViewData> events;


        // A missing "success" reads as false, so only an explicit true continues.
        if(!json_data.optBoolean("success")) {
            Log.e("Manager", "success is not true");
            return null;
        } else {
            events = new ArrayList<MobilePlatform.EventViewData>();

            // abMark is written before the events are read, so a response that fails later in
            // parsing can still change it.
            abMark = json_data.optString("abMark", "B");
            Log.i("Manager", "abMark : "+abMark);


            // getJSONArray throws JSONException when "events" is missing or not an array, failing
            // the whole parse.
            JSONArray jsonAry = json_data.getJSONArray("events");
            if(jsonAry == null) {
                Log.e("Manager", "jsonArray is null");
            } else {
                // Events are built in the server's array order and appended in that order; no
                // sorting happens here.
                for (int i = 0; i < jsonAry.length(); i++) {
                    JSONObject json_eventObjcet = jsonAry.getJSONObject(i);

                    // "dispOrder" supplies the priority; a missing or non-numeric value becomes 0.
                    int piority = json_eventObjcet.optInt("dispOrder");
                    String title = json_eventObjcet.optString("title");
                    String listImageURL = json_eventObjcet.optString("listImgUrl");

                    boolean useHotIcon = false;
                    // The flag compares against the exact uppercase "Y"; "y", "N" and a missing
                    // value all mean false.
                    String useHotIconString = json_eventObjcet.optString("hotIconUseYn");
                    if(useHotIconString != null && useHotIconString.equals("Y")) {
                        useHotIcon = true;
                    }

                    // Dates are read as longs and default to 0 when missing.
                    long startDate = json_eventObjcet.optLong("fromDate");
                    long endDate = json_eventObjcet.optLong("untilDate");

                    MobilePlatform.EventViewData.CONTENT_TYPE contentType;
                    {
                        String contentTypeString = json_eventObjcet.optString("contentType");
                        // Only "IMAGE", in any case, selects image content; every other value,
                        // including a missing one, becomes TEXT.
                        if(contentTypeString != null && contentTypeString.equalsIgnoreCase("IMAGE")) {
                            contentType = MobilePlatform.EventViewData.CONTENT_TYPE.IMAGE;
                        }
                        else {
                            contentType = MobilePlatform.EventViewData.CONTENT_TYPE.TEXT;
                        }
                    }
                    String content = json_eventObjcet.optString("content");
                    String linkButtonTitle = json_eventObjcet.optString("buttonText");

                    boolean useLinkButton = false;
                    String useLinkButtonString = json_eventObjcet.optString("buttonUseYn");
                    // Same exact "Y" rule as the hot icon flag.
                    if(useLinkButtonString != null && useLinkButtonString.equals("Y")) {
                        useLinkButton = true;
                    }

                    MobilePlatform.EventViewData.LINK_TYPE linkType;
                    {
                        String linkTypeString = json_eventObjcet.optString("linkType");
                        // Only "DEEP_LINK", in any case, gives a deep link; anything else,
                        // including missing, is treated as a URL.
                        if(linkTypeString != null && linkTypeString.equalsIgnoreCase("DEEP_LINK")) {
                            linkType = MobilePlatform.EventViewData.LINK_TYPE.DEEP_LINK;
                        }
                        else {
                            linkType = MobilePlatform.EventViewData.LINK_TYPE.URL;
                        }
                    }
                    String link = json_eventObjcet.optString("linkUrl");

                    String eventID = json_eventObjcet.optString("eventSeq");
                    // A missing "eventType" defaults to "notice", which maps to NOTICE below.
                    String eventTypeString = json_eventObjcet.optString("eventType", "notice");
                    String locale = json_eventObjcet.optString("locale");
                    long eventEndDate = json_eventObjcet.optLong("eventEndDate");
                    long eventStartDate = json_eventObjcet.optLong("eventStartDate");
                    String eventEndText = json_eventObjcet.optString("eventEndText");
                    String startDateText = json_eventObjcet.optString("startTimeText");
                    String endDateText = json_eventObjcet.optString("endTimeText");

                    // All parsed values go into a fresh EventViewData; the status fields of its
                    // quest are filled later by parseEventStatus.
                    MobilePlatform.EventViewData eventData = new MobilePlatform.EventViewData();
                    eventData.setContent(content);
                    eventData.setContentType(contentType);
                    eventData.setPiority(piority);
                    eventData.setEndDate(endDate);
                    eventData.setLinkType(linkType);
                    eventData.setLink(link);
                    eventData.setListImageURL(listImageURL);
                    eventData.setStartDate(startDate);
                    eventData.setTitle(title);
                    eventData.setUseHotIcon(useHotIcon);
                    eventData.setLinkButtonTitle(linkButtonTitle);
                    eventData.setUseLinkButton(useLinkButton);

                    eventData.setEventID(eventID);
                    // Only "quest", in any case, makes a QUEST event; any other text is NOTICE,
                    // even when a quest object is attached.
                    if(eventTypeString.equalsIgnoreCase("quest")) {
                        eventData.setEventType(MobilePlatform.EventViewData.EVENT_TYPE.QUEST);
                    }
                    else {
                        eventData.setEventType(MobilePlatform.EventViewData.EVENT_TYPE.NOTICE);
                    }
                    eventData.setLocale(locale);
                    eventData.setEventEndDate(eventEndDate);
                    eventData.setEventStartDate(eventStartDate);
                    eventData.setEventEndText(eventEndText);

                    eventData.setEventStartDateText(startDateText);
                    eventData.setEventEndDateText(endDateText);
                    //------------------------------------------------------------------------------------
                    // 퀘스트 처리
                    //------------------------------------------------------------------------------------
                    if(json_eventObjcet.has("quest"))
                    {
                        // getJSONObject throws when "quest" exists but is not an object, failing
                        // the whole list.
                        JSONObject json_quest = json_eventObjcet.getJSONObject("quest");
                        // A missing "gameQuestNo" becomes 0, and getEventStatus leaves quests
                        // numbered 0 out of the status request.
                        long questNumber = json_quest.optLong("gameQuestNo");
                        String questCode = json_quest.optString("questCode");
                        String questName = json_quest.optString("questName");
                        long questRewardDate = json_quest.optLong("rewardStartDate");
                        long questRewardExpireDate = json_quest.optLong("rewardEndDate");

                        MobilePlatform.EventViewData.Quest quest = new MobilePlatform.EventViewData.Quest();
                        quest.setGameQuestNumber(questNumber);
                        quest.setQuestCode(questCode);
                        quest.setQuestName(questName);
                        quest.setRewardStartDate(questRewardDate);
                        quest.setRewardEndDate(questRewardExpireDate);


                        List<MobilePlatform.EventViewData.Quest.QuestReward> rewardList = new ArrayList<MobilePlatform.EventViewData.Quest.QuestReward>();
                        // A quest without a "rewards" array throws JSONException and the whole
                        // event list is discarded.
                        JSONArray json_rewardJsonArray = json_quest.getJSONArray("rewards");
                        for (int j = 0; j < json_rewardJsonArray.length(); j++) {
                            JSONObject json_rewardObject = json_rewardJsonArray.getJSONObject(j);

                            String questRewardCode = json_rewardObject.optString("rewardCode");
                            String questRewardTitle = json_rewardObject.optString("rewardTitle");
                            String questRewardImageURL = json_rewardObject.optString("rewardImageUrl");

                            MobilePlatform.EventViewData.Quest.QuestReward questReward = new MobilePlatform.EventViewData.Quest.QuestReward();
                            questReward.setCode(questRewardCode);
                            questReward.setTitle(questRewardTitle);
                            questReward.setImageURL(questRewardImageURL);

                            // Rewards keep server order, and getEventReward later sends their
                            // codes in this order.
                            rewardList.add(questReward);
                        }
                        quest.setQuestRewardList(rewardList);

                        eventData.setQuest(quest);
                    }

                    // Each event is added once, even when several events share a quest number.
                    events.add(eventData);
                }
            }
        }
        // An empty "events" array yields an empty list, which getEventViewData reports as success
        // without a status request.
        return events;

    }

	/**
	 * Fetches the event list from the configured calendar URL, parses it, and either reports it
	 * directly or hands a non-empty list to getEventStatus for quest status. Every failure reaches
	 * the listener on the UI thread with an empty list.
	 */
	private void getEventViewData(final Activity activity,
			final RequestEventViewDataListener listener) {

		// Session constants supply both URLs used by the event calendar flow.
		Map<String, String> constants = Session.getConstants();

		if( constants == null ){

			Log.e("Manager", "constants is null");

			// post to UiThread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Result result = new Result("NETMARBLES_SDK", 65538, "constants is null" );
					// Failures deliver a new empty list rather than null, so callers can iterate
					// without a null check.
					listener.onReceived(result, new ArrayList<EventViewData>());
				}
			});

			return;
		}

		// The key "event_calendar_url" must be present and non-empty in the constants.
		String eventCalendarUrl = constants.get("event_calendar_url");

		// An empty URL is reported with the same 65538 result and message as missing constants.
		if(TextUtils.isEmpty(eventCalendarUrl)) {
			Log.d("Manager", "event_calendar_url is null or empty");
			Log.e("Manager", "constants is null");

			// post to UiThread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Result result = new Result("NETMARBLES_SDK", 65538, "constants is null" );
					listener.onReceived(result, new ArrayList<EventViewData>());
				}
			});
			return;
		}

		// The HTTP callback is built before the request so it can capture activity and listener;
		// an error value of 0 means the transport succeeded.
		HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback() {
			@Override
			public void onReceive(int error, final String response) {

				//success
				if (error == 0) {

					try {
						// Parsing returns null for an unsuccessful body, an empty list, or a
						// filled list, and each case takes a different branch below.
						final List<EventViewData> eventViewDataList = parseEventViewData(response);

						if( eventViewDataList == null ){

							Log.e("Manager", "response is not true. check server response");
							// post to UiThread
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// A body with "success" false is reported as 65538, with a
									// message distinct from transport errors.
									Result result = new Result("NETMARBLES_SDK", 65538, "EventViewData server response is not true.");
									listener.onReceived(result, new ArrayList<EventViewData>());
								}
							});

						}else{

							// No events means no quests to look up, so the empty list is reported
							// as success at once.
							if( eventViewDataList.size() == 0 ){

								Log.v("Manager", "eventViewDataList is 0");

								// post to UiThread
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {

										Result result = new Result("NETMARBLES_SDK", 0, "Success." );
										listener.onReceived(result, eventViewDataList);
									}
								});
							}else{
								// get quest data.
								getEventStatus(activity, eventViewDataList, listener);
							}
						}
					} catch (JSONException e2) {
						// A JSON error anywhere in the body, such as one quest without "rewards",
						// discards every event.
						e2.printStackTrace();

						// post to UiThread
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								Result result = new Result("NETMARBLES_SDK", 69634, "fail to JSONException");
								listener.onReceived(result, new ArrayList<EventViewData>());
							}
						});
					}
				//fail
				}else{
					Log.e("Manager", "errorCode : " + error + ", response : " + response );

					// post to UiThread
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// The transport error code and raw response are folded into the
							// message so they reach the caller.
							Result result = new Result("NETMARBLES_SDK", 65538, "request eventViewData. but errorCode : " + error + ", response : " + response );
							listener.onReceived(result, new ArrayList<EventViewData>());
						}
					});
				}
			}
		};


		// Locale.getDefault().toString() sends language and region, for example "ko_KR", together
		// with the game code and market.
		EventViewNetwork.requestEventViewData(activity.getApplicationContext(), eventCalendarUrl,
				Session.getGameCode(), Locale.getDefault().toString(),
				Session.getMarket(), callback);
	}


	/**
	 * This api send a getting request for event calendar list.
	 * It also returns the event quest information, the event reward information, and user's task and reward completion status.
	 *
	 * [Required]
	 * This API need a sign in process.
	 *
	 * [Set]
	 * NONE
	 *
	 * @param activity Current activity.
	 * @param listener It sends a response of request event information to callback interface.
	 * It calls RequestEventViewDataListener.onReceived(Result, List<EventViewData>).
	 */
	public void requestEventViewData(final Activity activity,
			final RequestEventViewDataListener listener) {

		// isSigned needs a non-empty user token and state 2 or 3, so callers before sign-in or
		// after signOut are refused here.
		if (!isSigned(activity)) {//not sign in
			Log.e("Manager", "SignIn is not complete");

			// The null-listener guard lets callers skip the callback on this early failure.
			if (listener != null) {

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK", 65540, "SignIn is not complete" );
						// 65540 marks the not-signed-in case, again with an empty list.
						listener.onReceived(result, new ArrayList<EventViewData>());
					}
				});
			}
			return;
		}

		//http 권한
		isAccessPermission("requestEventViewData", false, new IsAccessPermissionListener() {

			// The check runs with the token refresh off, so this callback comes synchronously on
			// the caller's thread.
			@Override
			public void onCompleted(Result result) {
				//permission get
				if(result.isSuccess()){
					// getEventViewData delivers every later outcome on the UI thread.
					getEventViewData(activity, listener);
				}else{
					// Permission failures go out on the caller's thread rather than the UI thread,
					// unlike the other failures of this flow.
					listener.onReceived(result, new ArrayList<EventViewData>());
				}
				return;
			}
		});
	}


	/**
	 * Reads the quest status response and copies each quest's state, task list and reward fields
	 * onto the Quest objects already attached to the events, matching by game quest number. It
	 * changes the events in place and returns nothing, so a body it rejects leaves the events
	 * unchanged while getEventStatus still reports success.
	 */
	private void parseEventStatus(List<EventViewData> eventViewDataList, String response) throws JSONException {

		// getEventStatus only calls this with a non-empty list; the guard protects other callers.
		if( eventViewDataList == null || eventViewDataList.size() == 0 ){
			Log.e("Manager", "eventViewDataList is null or empty");
			return;
		}

		JSONObject statusObj = new JSONObject(response);

		// A missing "resultCode" reads as -1 and, like any non-zero code, ends the merge with only
		// a log line.
		int resultCode = statusObj.optInt("resultCode", -1);

		if (resultCode != 0) {
			Log.e("Manager", "resultCode : " + resultCode );
			return;
		}

		List<Quest> questList = new ArrayList<Quest>();

		// A missing "quests" array throws JSONException, which getEventStatus reports as 69634.
		JSONArray quests = statusObj.getJSONArray("quests");
		JSONObject questObj;
		JSONArray tasks;
		JSONObject taskObj;
		for (int i = 0; i < quests.length(); i++) {
			questObj = quests.getJSONObject(i);
			// Read as an int, then compared below with == against the long parsed from the event
			// list.
			int gameQuestNo = questObj.optInt("gameQuestNo");
			int rewardSelectCount = questObj.optInt("rewardSelectCount");
			int taskSelectCount = questObj.optInt("taskSelectCount");
			long userRewardNo = questObj.optLong("userRewardNo");
			// The default -1 lands in the invalid-state branch below.
			int questState = questObj.optInt("questState",-1);

			Quest quest = new Quest();
			quest.setGameQuestNumber(gameQuestNo);
			quest.setApprovedRewardSeq(userRewardNo);
			quest.setAvailableSelectRewardCount(rewardSelectCount);
			quest.setRequiredTaskCount(taskSelectCount);

			// 0, 1 and 2 map to NOT_ACHIEVED, ACHIEVED and REWARDED; getEventReward proceeds only
			// for ACHIEVED.
			if(0 == questState){
				quest.setQuestState(QUEST_STATE.NOT_ACHIEVED);
			}else if(1 == questState){
				quest.setQuestState(QUEST_STATE.ACHIEVED);
			}else if(2 == questState){
				quest.setQuestState(QUEST_STATE.REWARDED);
			}else{
				// Unknown states fall back to NOT_ACHIEVED, which later blocks a reward request.
				Log.e("Manager", "questState is invalid : " + questState );
				quest.setQuestState(QUEST_STATE.NOT_ACHIEVED);
			}

			List<QuestTask> questTaskList = new ArrayList<QuestTask>();

			// Each quest must carry a "tasks" array or the whole merge throws before any event is
			// touched.
			tasks = questObj.getJSONArray("tasks");
			for (int j = 0; j < tasks.length(); j++) {
				taskObj = tasks.getJSONObject(j);

				String taskCode = taskObj.optString("taskCode");
				int taskCurrentCount = taskObj.optInt("taskCurrentCount");
				int taskCompleteNum = taskObj.optInt("taskCompleteNum");
				long taskCompleteDate = taskObj.optLong("taskCompleteDate");
				// A missing completion flag defaults to "N"; only "Y" in any case counts as
				// complete.
				String taskCompleteFlag = taskObj.optString("taskCompleteFlag", "N" );

				QuestTask task = new QuestTask();

				task.setCode(taskCode);
				task.setCompleteNumber(taskCompleteNum);
				task.setCurrentCount(taskCurrentCount);
				task.setCompleteDate(taskCompleteDate);

				if( taskCompleteFlag.equalsIgnoreCase("Y") ){
					task.setComplete(true);
				}else{
					task.setComplete(false);
				}
				questTaskList.add(task);
			}

			quest.setQuestTaskList(questTaskList);
			questList.add(quest);
		}


		// Each status quest is compared with every event, so two events sharing a quest number
		// both receive the status; the work grows with quests times events.
		for( Quest quest : questList ){

			for( EventViewData data : eventViewDataList ){

				Quest setQuest = data.getQuest();
				// Notice events carry no quest and are skipped.
				if( setQuest == null ){
					continue;
				}

				if( quest.getGameQuestNumber() == setQuest.getGameQuestNumber() ){

					// Copies the status fields but keeps the code, name, dates and rewards parsed
					// from the event list.
					setQuest.setApprovedRewardSeq(quest.getApprovedRewardSeq());
					setQuest.setRequiredTaskCount(quest.getRequiredTaskCount());
					setQuest.setAvailableSelectRewardCount(quest.getAvailableSelectRewardCount());
					setQuest.setQuestState(quest.getQuestState());
					// The same task list object is shared by every event quest that matched this
					// number.
					setQuest.setQuestTaskList(quest.getQuestTaskList());
				}
			}
		}
		return;
	}


	/**
	 * Collects the distinct non-zero quest numbers from the events and requests their status for
	 * the current user, then merges the reply through parseEventStatus. Lists without quests,
	 * missing constants and transport errors still deliver the events, without status.
	 */
	private void getEventStatus(final Activity activity, final List<EventViewData> eventViewDataList,
			final RequestEventViewDataListener listener) {

		// A null activity is reported synchronously on the calling thread, because runOnUiThread
		// needs an activity.
		if( activity == null ){

			String errorMsg = "activity is null";

			Log.e("Manager", errorMsg);

			if (listener != null) {

				Result result = new Result("NETMARBLES_SDK", 86017, errorMsg );
				// Even this error path returns the parsed events, so the caller can show them
				// without status.
				listener.onReceived(result, eventViewDataList);
			}
			return;
		}

		// Example: events with quest numbers 5, 0, 5 and 7 produce the request list [5, 7].
		List<Long> gameQuests = new ArrayList<Long>();

		for (EventViewData data : eventViewDataList) {
			Quest quest = data.getQuest();
			if( quest == null ){
				continue;
			}

			long questNumber = quest.getGameQuestNumber();
			// contains keeps each quest number once, and 0, the value for a missing number, is
			// never requested.
			if( 0 != questNumber && !gameQuests.contains(questNumber) ){
				gameQuests.add(questNumber);
			}
		}

		// With only notice events there is nothing to ask, so success is reported with the events
		// as parsed.
		if (gameQuests.size() == 0) {

			Log.i("Manager", "gameQuests data not found." );

			if (listener != null) {

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK", 0, "Success." );
						listener.onReceived(result, eventViewDataList);
					}
				});
			}
			return;
		}


		Map<String, String> constants = Session.getConstants();

		if (constants == null) {

			Log.e("Manager", "constants is null");

			if (listener != null) {

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK", 65538, "constants is null" );
						listener.onReceived(result, eventViewDataList);
					}
				});
			}
			return;
		}

		// Status and reward requests share the "event_achievement_url" constant.
		String eventAchievementUrl = constants.get("event_achievement_url");

		if (TextUtils.isEmpty(eventAchievementUrl)) {

			Log.e("Manager", "constants is null");

			if (listener != null) {

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK", 65538, "constants is null" );
						listener.onReceived(result, eventViewDataList);
					}
				});
			}
			return;
		}


		HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback() {

			@Override
			public void onReceive(int error, final String response) {

				if (error == 0) {// success

					try {
						// The merge changes the EventViewData objects inside eventViewDataList, so
						// the listener receives the same list updated in place.
						parseEventStatus(eventViewDataList, response);

						if (listener != null) {

							// post to UiThread
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									Result result = new Result("NETMARBLES_SDK", 0, "Success" );
									listener.onReceived(result, eventViewDataList);
								}
							});
						}
					} catch (JSONException e2) {
						e2.printStackTrace();

						if (listener != null) {

							// post to UiThread
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									Result result = new Result("NETMARBLES_SDK", 69634, "fail to JSONException" );
									// A parse failure happens before any copying, so the events
									// arrive exactly as parsed from the list response.
									listener.onReceived(result, eventViewDataList);
								}
							});
						}
					}
				} else {
					Log.e("Manager", "errorCode : " + error + ", response : " + response );

					if (listener != null) {

						// post to UiThread
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								Result result = new Result("NETMARBLES_SDK", 65538, "request eventViewData. but errorCode : " + error + ", response : " + response );
								listener.onReceived(result, eventViewDataList);
							}
						});
					}
				}
			}
		};


		// getUserKey is null unless a user token exists; the request is sent with whatever it
		// returns.
		String channelingUserId = getUserKey();

		// The channeling code is "003" when the sign key is "kakao" and "001" for every other key,
		// including a null one.
		String channelingCode = "001";

		if (curSignKey != null) {

			if (curSignKey.equals("kakao")) {
				channelingCode = "003";
			}

		} else {
			Log.e("Manager", "curSignKey is null");
		}

		// The request names the game, every collected quest number, the user id and the channeling
		// code.
		EventViewNetwork.requestEventStatus(activity.getApplicationContext(), eventAchievementUrl,
				Session.getGameCode(), gameQuests, channelingUserId,
				channelingCode, callback);
	}


	/**
	 * Logs a reward button click with abMark, the event's locale, the open event-view transaction,
	 * the event id and every reward code of its quest. It is called only after the server accepts
	 * a reward, and returns without logging when the context, event or quest is missing.
	 */
	private void sendClickRewardButton(Context context, EventViewData eventViewData){

		if( null == context ){
			Log.e("Manager", "context is null");
			return;
		}

		if( null == eventViewData ){
			Log.e("Manager", "eventViewData is null");
			return;
		}


		Quest quest = eventViewData.getQuest();
		if( null == quest ){
			Log.e("Manager", "quest is null");
			return;
		}


		String localeCd = eventViewData.getLocale();
		String eventID = eventViewData.getEventID();
		List<String> rewardCodeList = new ArrayList<String>();

		// A null or empty reward list still logs, with an empty code list.
		List<Quest.QuestReward> questRewardList = quest.getQuestRewardList();
		if( questRewardList != null && questRewardList.size() > 0 ){

			for( Quest.QuestReward reward : questRewardList ){
				rewardCodeList.add(reward.getCode());
			}
		}

		// transactionId is null unless openEventView ran without a matching closeEventView, and is
		// sent as it is.
		ZalvovanLog.eventViewClickRewardButton(
			context,
			abMark,
			localeCd,
			transactionId,
			eventID,
			rewardCodeList);
	}


	/**
	 * This API requests to send a "reward" to the user
	 * when the user has achieved all of the quest's required tasks.
	 *
	 * [Required]
	 * NONE
	 *
	 * [Set]
	 * NONE
	 *
	 * @param activity Current activity.
	 * @param eventViewData Event calendar view data.
	 * @param listener It calls RequestEventRewardListener.onRewarded(Result).
	 */
	public void getEventReward(final Activity activity, final EventViewData eventViewData,
			final RequestEventRewardListener listener) {

		// Validates the event and its quest state, then posts a reward request to the achievement
		// URL. Only quests in ACHIEVED state are sent, and every outcome, including server
		// rejections, reaches onRewarded on the UI thread except a null activity, which is
		// reported synchronously with 86018.
		if( activity == null ){
			String errorMsg = "activity is null";

			Log.e("Manager", errorMsg);

			if( listener != null ){

				Result result = new Result("NETMARBLES_SDK",
						86018,
						errorMsg );
				listener.onRewarded(result);
			}
			return;
		}

		// Checks run in the order activity, event, quest, state, constants, URL, and the first
		// failure decides the code.
		if( eventViewData == null ){
			String errorMsg = "eventViewData is null";

			Log.e("Manager", errorMsg);

			if( listener != null ){

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK",
								86018,
								errorMsg );
						listener.onRewarded(result);
					}
				});
			}
			return;
		}


		// final so the HTTP callback and the request built below can read it.
		final Quest quest = eventViewData.getQuest();
		if( quest == null ){
			String errorMsg = "quest is null";

			Log.e("Manager", errorMsg);

			if( listener != null ){

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK",
								86017,
								errorMsg );
						listener.onRewarded(result);
					}
				});
			}
			return;
		}

		// A quest whose state was never set is refused with 86017 before any network work.
		QUEST_STATE state = quest.getQuestState();
		if( state == null ){

			String errorMsg = "state is null";

			Log.e("Manager", errorMsg);

			if( listener != null ){

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK",
								86017,
								errorMsg );
						listener.onRewarded(result);
					}
				});
			}
			return;
		}

		// NOT_ACHIEVED and REWARDED are both refused with 65538, so only ACHIEVED reaches the
		// server.
		if( state.equals(QUEST_STATE.NOT_ACHIEVED) ){

			String errorMsg = "QUEST_STATE is NOT_ACHIEVED";

			Log.w("Manager", errorMsg);

			if(listener != null){

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK",
								65538,
								errorMsg );
						listener.onRewarded(result);
					}
				});
			}
			return;
		}else if( state.equals(QUEST_STATE.REWARDED) ){

			String errorMsg = "QUEST_STATE is REWARDED";

			Log.w("Manager", errorMsg);

			if(listener != null){

				// post to UiThread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Result result = new Result("NETMARBLES_SDK",
								65538,
								errorMsg );
						listener.onRewarded(result);
					}
				});
			}
			return;
		}


		Map<String, String> constants = Session.getConstants();

		if( constants == null ){

			String errorMsg = "constants is null";

			Log.e("Manager", errorMsg);

			if( listener != null ){

			// post to UiThread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Result result = new Result("NETMARBLES_SDK",
							65538,
							errorMsg );
					listener.onRewarded(result);
				}
			});
			}
			return;
		}


		String eventAchievementUrl = constants.get("event_achievement_url");
		// An empty URL is reported with the same message as missing constants.
		if(TextUtils.isEmpty(eventAchievementUrl)) {

			Log.d("Manager", "event_achievement_url is null or empty");
			Log.e("Manager", "constants is null");

			if( listener != null ){

			// post to UiThread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Result result = new Result("NETMARBLES_SDK",
							65538,
							"constants is null" );
					listener.onRewarded(result);
				}
			});
			}
			return;
		}

		HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback() {

			@Override
			public void onReceive(int error, final String response) {

				//success
				if (error == 0) {

					try {
						// The body must be JSON; a parse error becomes 69634 "fail to
						// JSONException".
						JSONObject jsonObj = new JSONObject(response);

						// A missing "resultCode" reads as -1 and is treated as a rejection.
						int resultCode = jsonObj.optInt("resultCode",-1);

						// The click is logged only after the server accepts the reward, and before
						// the listener is told.
						if (resultCode == 0) {

							// log the reward button click
							sendClickRewardButton(activity.getApplicationContext(), eventViewData);

							if (listener != null) {

							// post to UiThread
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									Result result = new Result("NETMARBLES_SDK",
											0,
											"Success" );
									listener.onRewarded(result);
								}
							});
							}
						} else {

							// The server's code and "resultMessage" are folded into the 65538
							// message, for example "resultCode : 3, resultMessage : ..." for code
							// 3.
							String errorMessage = jsonObj.optString("resultMessage");

							Log.e("Manager", "server errorMessage : " + errorMessage );

							if ( listener != null ){

							// post to UiThread
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									Result result = new Result("NETMARBLES_SDK",
											65538,
											"resultCode : " + resultCode + ", resultMessage : " + errorMessage );
									listener.onRewarded(result);
								}
							});
							}
						}
					} catch (JSONException e2) {
						e2.printStackTrace();

						if ( listener != null ) {

						// post to UiThread
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								Result result = new Result("NETMARBLES_SDK",
										69634,
										"fail to JSONException" );
								listener.onRewarded(result);
							}
						});
						}
					}
				//fail
				} else {

					Log.e("Manager", "errorCode : " + error + ", response : " + response );

					if ( listener != null ){

					// post to UiThread
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							Result result = new Result("NETMARBLES_SDK",
									65538,
									"request eventViewData. but errorCode : " + error + ", response : " + response );
							listener.onRewarded(result);
						}
					});
					}
				}
			}
		};

		// The request names the quest, every reward code, the approved reward number copied in by
		// the status merge, the game, the user key, the channeling code and the event locale.
		long questNumber = quest.getGameQuestNumber();
		List<String> rewardCodeList = new ArrayList<String>();

		List<QuestReward> questRewardList = quest.getQuestRewardList();
		if( questRewardList != null && questRewardList.size() > 0 ){

			for( QuestReward reward : questRewardList ){
				rewardCodeList.add(reward.getCode());
			}
		}

		long approvedRewardNo = quest.getApprovedRewardSeq();
		String gameKey = Session.getGameCode();

		String userKey = getUserKey();

		// Same "003" for kakao and "001" otherwise as in getEventStatus.
		String channelingCode = "001";

		if (curSignKey != null) {

			if (curSignKey.equals("kakao")) {
				channelingCode = "003";
			}
		} else {
			Log.e("Manager", "curSignKey is null");
		}


		String localeCode = eventViewData.getLocale();

		EventViewNetwork.requestEventReward(activity.getApplicationContext(), eventAchievementUrl, questNumber,
				rewardCodeList,	approvedRewardNo, gameKey, userKey,
				channelingCode, localeCode, callback);
	}

	/**
	 * Single-method callback for reward requests; getEventReward calls it once per request, on the
	 * UI thread except for a null activity.
	 */
	public interface RequestEventRewardListener {
		void onRewarded(Result result);
	}


    /**
     * Public entry for rewards: it checks sign-in first, then the availability table under
     * "requestEventReward", and only then hands off to getEventReward.
     */
    public void requestEventReward(final Activity activity, final MobilePlatform.EventViewData eventViewData, 
    		final RequestEventRewardListener listener) {

    	// Before sign-in, the failure is posted to the UI thread with 65540.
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
    	
        // The token refresh is off, so the permission answer is synchronous.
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
    
    /**
     * Returns the open event-view transaction, or null when no view is open.
     */
    public String getTransactionIDForEventView() {
    	return transactionId;
    }
 
    /**
     * Returns the marker from the last parsed event list, or null before one was parsed.
     */
    public String getAbMark() {
    	return abMark;
    }
    
    /**
     * Starts an event-view session by creating a transaction id and logging an impression. It must
     * be paired with closeEventView, because a second open is refused while an id exists; a null
     * activity, no sign-in or an existing id only produce a log line.
     */
    public void openEventView(Activity activity) {

    	if(activity == null) {
            Log.e("Manager", "activity is not null."); 		
    	} else if(!isSigned(activity)) {
            Log.e("Manager", "SignIn is not complete");    		
    	} else if(transactionId != null) {
    		Log.e("Manager", "transactionId is not null. You must be call 'closeEventView' first.");    		
    	} else {
    		// A random UUID without hyphens and upper-cased gives 32 hex characters, for example
    		// "3F2504E04F8911D39A0C0305E82C3301".
    		transactionId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.getDefault());
    		Log.v("Manager", "newTransactionId : " + transactionId);
            // The impression log carries abMark, so it reflects the last parsed event list and is
            // null if none has been fetched yet.
            ZalvovanLog.eventViewImpress(activity.getApplicationContext(), abMark, transactionId);
    	}
    }
    
    /**
     * Resets the event-view session so a new openEventView can start.
     */
    private void setDefaultDetailsInfo() {
		transactionId = null;
    }
    
    /**
     * Ends the event-view session. The id is cleared when the activity is null or the user is
     * signed in; when signed out it is kept, so openEventView keeps refusing until a close happens
     * while signed in.
     */
    public void closeEventView(Activity activity) {

    	// Closing without an open session only logs.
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

    /**
     * Walks the configuration XML once and builds a JSON object with locale, gameCode, zone,
     * market, log, sign and a "service" array of name/version pairs, then stores it in Session. It
     * returns false only for a null parser; parser and JSON errors propagate to the caller.
     */
    private boolean loadXml(Context context, XmlPullParser tParser) throws Exception {
        // Name of the most recent start or end tag; each text event is attributed to it.
        String tCurrentTag = null;
        // True between <service> and </service>, so name and version are read only inside a
        // service block.
        boolean isServiceTag = false;
        String curName = null;
        String curVersion = null;
        // A null parser means no configuration, and the XML initialize turns the false into a
        // ZalvovanException.
        if(tParser != null) {

            int eventType = tParser.getEventType();

            JSONObject jsonConfig = new JSONObject();
            JSONArray jsonServices = new JSONArray();

            // Events are consumed in document order until END_DOCUMENT.
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    tCurrentTag = tParser.getName();
                    // Tag names compare ignoring case, so <Service> also opens a block.
                    if(tCurrentTag.equalsIgnoreCase("service")) {
                        isServiceTag = true;
                    }
                }
                else if(eventType == XmlPullParser.TEXT) {
                    // Inside a service block, name and version are held until the closing tag.
                    if(isServiceTag && tCurrentTag.equalsIgnoreCase("name")) {
                        String name = tParser.getText();
                        curName = name;
                    }
                    else if(isServiceTag && tCurrentTag.equalsIgnoreCase("version")) {
                        String version = tParser.getText();
                        curVersion = version;
                    }
                    else if(tCurrentTag.equalsIgnoreCase("locale")) {
                        // Known top-level tags overwrite earlier values, so a repeated <locale>
                        // keeps the last text seen.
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
                        // Boolean.parseBoolean yields true only for "true" in any case; "yes" or
                        // "1" become false.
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
                    // A closing </service> emits one entry only when both name and version were
                    // seen, for example {"name":"netmarbles","version":"Android_v2.X.X"}, then
                    // clears the buffers for the next block.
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

                // next() moves to the following event; parser errors propagate as exceptions.
                eventType = tParser.next();
            }

            // The services array is added even when empty.
            jsonConfig.put("service", jsonServices);
            // Session stores the configuration before the session starts, so initialize can read
            // the sign type and constants from it.
            Session.setConfiguration(context, jsonConfig);
            return true;
        }

        return false;
    }

    /**
     * Overload without activity, which leaves out the Google Play services entry.
     */
    public Map<String, String> getVersion(Map<String, String> version) {
        return getVersion(version, null);
    }

    /**
     * Fills the given map with version strings of the platform, its modules, the SDKs found by
     * reflection and, with an activity, the Google Play services resource value. A null map is
     * returned unchanged, and later puts replace earlier values for the same key.
     */
    public Map<String, String> getVersion(Map<String, String> version, Activity activity) {
        if(version != null) {
            // The platform's own version is a fixed string, also printed by checkConstants in its
            // configuration hint.
            version.put("platform", "2.2.8_r2");
            Community.getVersion(version);
            Channel.getVersion(version);
            net.zalvovan.m.sign.Sign.getVersion(version);
            version.put("common", Common.getVersion());
            version.put("banner", net.zalvovan.m.banner.Banner.getVersion());
            // Instance modules add versions only after initialize has created them.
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
                        // Each channel is listed under "channel-" plus its key, for example
                        // "channel-kakao".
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
                // Class.forName keeps the Facebook call from running when that SDK is absent; the
                // empty catch just skips the entry.
                Class.forName("com.facebook.Settings");
                version.put("Facebook SDK", Settings.getSdkVersion());
            } catch( ClassNotFoundException e )
            {
            }

            try {
                Class.forName("com.kakao.api.Kakao");
                // The kakao SDK entry is a fixed string; only the class's presence is detected.
                version.put("kakao SDK", "1.3.2");
            } catch( ClassNotFoundException e )
            {
            }

            if(activity != null && checkGoogleSDK()) {
                // getIdentifier returns 0 when the resource is not defined, so the entry is added
                // only for apps that define it.
                int google_play_services_version_id = activity.getResources().getIdentifier("google_play_services_version", "integer", activity.getPackageName());
                if(google_play_services_version_id != 0) {
                    version.put("Google SDK", Integer.toString(activity.getResources().getInteger(google_play_services_version_id)));
                }
            }
        }
        return version;
    }

    /**
     * Decides whether a public API may run, in this order: the platform must be initialized, the
     * API name must be enabled in the availability table, and, when checkValidAuth is true, the
     * token must refresh. Every outcome reaches the listener, and all but the token step answer
     * synchronously.
     */
    public void isAccessPermission(String apiName, boolean checkValidAuth, final IsAccessPermissionListener listener) {

        // Example: before initialize, state is 0, so any API gets 65541 even if the table already
        // exists.
        if((1 > state || channelAvailableAPI == null)) {
            Result result = new Result("NETMARBLES_SDK", 65541,
                    "MobilePlatform initialize is not complete");
            listener.onCompleted(result);
            return;
        }
        
        // API names are the fixed keys passed by each *External method, some with a suffix such as
        // "setUser_1" or "signInChannel_google".
        boolean isSupport = channelAvailableAPI.isAvailable(apiName);
    	if(!isSupport) {
    		Result result = new Result("NETMARBLES_SDK", 81921, 
    				"Not supported API");
    		listener.onCompleted(result);
    		return;
    	}
    	
	    // Without the token step the answer is immediate success.
	    if(!checkValidAuth) {
            Result result = new Result("NETMARBLES_SDK", 0, "Success");
            listener.onCompleted(result);
	    	return;
	    }
	    
	    // checkValidAuth succeeds at once for kakao and otherwise waits on the sign module's token
	    // refresh.
	    checkValidAuth(listener);
    	
    }

    /**
     * Starts the session and, once it reports status 2 or higher, builds the availability table,
     * runs static initialize, logs game start and prepares storage and the log queue before
     * telling the listener. Lower statuses report the session's own code as failure.
     */
    public void initialize(final Activity activity, final InitializeListener listener) {
        Session.initialize(activity, new Session.StatusCallback() {
            @Override
            public void onChanged(int result, int sessionStatus) {
                // A status below 2 means the session did not get far enough, and its result code
                // is passed through.
                if(2 <= sessionStatus) {
                	
                	cipherOption = Session.getCipherOption();
                	
                	// The table is built once; repeated status callbacks keep the first one until
                	// destroy clears it.
                	if(channelAvailableAPI == null) {
                		channelAvailableAPI = new ChannelAvailableAPI();
                		channelAvailableAPI.initialze(Session.getSignType());
                	}
                	
                    // Static initialize returns true at once when state is already non-zero, so a
                    // repeated callback does not rebuild modules.
                    boolean res = Manager.initialize(activity);
                    if (res) {
                        String signType = Session.getSignType();
                        
                        if(!TextUtils.isEmpty(signType)) {
                        	// Game start is logged with "003" for kakao and "001" for every other
                        	// sign type.
                        	if(signType.equals("kakao")) {
                        		ZalvovanLog.gameStart(activity.getApplicationContext(), "003");
                        	} else {
                        		ZalvovanLog.gameStart(activity.getApplicationContext(), "001");
                        	}
                        	// Storage is created here, so a sign-in before this point keeps the
                        	// user key only in memory.
                        	sharedStorage = new SharedPreferencesStorage(activity, null);

                            // The queue file is set up before the log timer is created.
                            QueueFile.getInstance().init(activity.getApplicationContext());
                            LogManager.getInstance().makeLogTimer();
                            
                            // The session's result code is reported as the response, so success
                            // here carries whatever code the session passed.
                            Result sdkResult = new Result("NETMARBLES_SDK", result, "ZalvovanS initialize success");
	                		listener.onInitialized(sdkResult); 
                        }

                    } else {
                        // 65537 covers any static initialize failure; the specific cause, when
                        // recorded, is in the community last error.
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
        // An unknown resource id makes getXml throw before the try block, so that error is not
        // converted to ZalvovanException.
        XmlResourceParser xmlParser = activity.getResources().getXml(xmlResourceId);
        try {
            // loadXml stores the configuration in Session; failure must stop here so the session
            // never starts without it.
            boolean isSetConfig = loadXml(activity.getApplicationContext(), xmlParser);
            if(isSetConfig == false) {
                throw new ZalvovanException("Wrong Configuration XML File");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ZalvovanException("Wrong Configuration XML File");
        }
        // Reached only with a stored configuration.
        initialize(activity, listener);
    }

    /**
     * Logs a foreground event only after onStop saw another app in front, then clears the flag.
     */
    public void onResume(Context context) {
        if(isBackGround == true) {
            ZalvovanLog.foreGround(context);
            isBackGround = false;
        }
    }

    /**
     * Empty; background detection is done in onStop instead.
     */
    public void onPause(Context context) {

    }

    /**
     * Checks whether the top task belongs to another package when the game's activity stops, and
     * if so marks background and logs it. Moving between the game's own activities logs nothing.
     */
    public void onStop(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns the most recent task, whose top activity shows which package
        // is in front.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        String packageName = taskInfo.get(0).topActivity.getPackageName();
        // Comparing package names separates a switch to another app from navigation inside the
        // game.
        if(!packageName.equals(context.getPackageName())) {
            isBackGround = true;
            ZalvovanLog.backGround(context);
        }

    }

    /**
     * Tears down community, sign module, channels, push, popup, customer support, free charge and
     * GMC2 state, resets the session status, and clears the table, community, sign and state.
     * Afterwards every API answers 65541 until initialize runs again; the channel map itself is
     * kept.
     */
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

        // Resets the session status to 0 together with the platform state below.
        Session.setSessionStatus(0);

        channelAvailableAPI = null;
        community = null;
		sign = null;
        // State 0 also lets static initialize rebuild the sign module and community on the next
        // call.
        state = 0;
    }

    /**
     * Routes activity results: the customer support request code goes only there; every other code
     * goes to the sign module, then the current channel, then the community.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    	// results for the customer support screen go only to CustomerSupport
    	if(20140407 == requestCode) {
    		CustomerSupport.onActivityResult(requestCode, resultCode, data);
    	} else {
    		if(sign != null) {
    			sign.onActivityResult(activity, requestCode, resultCode, data);
    		}
            // A "netmarbles" sign key routes to the "facebook" channel, the same mapping execute
            // and the channel getters use.
            if(channels != null && curSignKey != null) {
            	String channelKey = curSignKey;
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

    /**
     * Stores the nickname from the last access reply.
     */
    private void setNickname(String gamerId) {
        nickname = gamerId;
    }

    private String getNickname() {
        return nickname;
    }

    /**
     * The context argument is not used. Signed means a non-empty user token and state 2 or 3; for
     * example a remaining token with state 1 after signOut is not signed.
     */
    public boolean isSigned(Context context) {        
        return ((getUserToken() != null && !( getUserToken().length() == 0 )) && (3 == state || 2 == state ));
    }

    /**
     * Hides the stored key while no user token exists, for example before sign-in.
     */
    public String getUserKey() {
        return (getUserToken() != null && !(getUserToken().length() == 0)) ? userKey : null;
    }

    /**
     * Returns the access token of the current channel: kakao channel data for kakao, the sign
     * module's channel data for facebook and google, and the server "userToken" otherwise. Unlike
     * getUserToken it returns an empty string, not null, when the field is missing.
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
     * Token that decides whether a user counts as signed in: the kakao channel's "accessToken" for
     * kakao, the sign module's server "userToken" for every other key. Empty values become null,
     * so callers need only a null check.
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
     * Returns the pin id only while a user token exists: the kakao user key for kakao, the sign
     * module's pin id otherwise.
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

    /**
     * Reads the country code held by Session.
     */
    public String getCountryCode() {
        return Session.getCountryCode();
    }

    /**
     * Channel data of the sign module, or null before static initialize.
     */
    public JSONObject getChannelData() {
        return sign != null ? sign.getChannelData() : null;
    }

    /**
     * Sends the app launch attribution once, as recorded by a flag in shared storage; synchronized
     * keeps two sign-in callbacks from both passing the flag check.
     */
    public synchronized void sendAppLaunch(final Context context, final String channelUserid) {
    	Log.v("Manager", "sendAppLaunch. start");
    	// Without storage the flag cannot be checked, so nothing is sent.
    	if(sharedStorage == null) 	return;
    	// A flag already set ends the call, so repeated sign-ins do not repeat the beacon.
    	if(sharedStorage.isSendLaunchApp()) {
    		Log.v("Manager", "sendAppLaunch. already sent");
    		return;
    	}
    	// The flag is set before the request, so a failed request is not retried on later
    	// sign-ins.
    	sharedStorage.SetIsLaunchApp(true);

        // The launch is also logged locally before the network request.
        ZalvovanLog.launch(context, channelUserid);
    	
        // The request runs on a worker thread; it gathers device id, game code, advertising id and
        // channel user id.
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
                        // The reply is only logged.
                        Log.d("Manager", "appClick onReceived errorCode : " + result + ", response : " + receivedData);
                    }
                };
                // The attribution URL comes from the "attributionUrl" constant.
                url = Session.getConstants("attributionUrl");

                Network.launch(context, url, data, listener);
            }
        };
        // Falls back to a new thread when Session has no pool.
        ThreadPoolExecutor tp = Session.getThreadPool();
        if (tp != null)
            tp.execute(r);
        else {
            Thread t = new Thread(r);
            t.start();
        }
    }
    
    /**
     * The "device" key is rewritten to "netmarbles" by the overload below.
     */
    public void signIn(Activity activity, SignInListener listener) throws ZalvovanException {
        signIn("device", activity, listener);
    }

    /**
     * Signs in with a sign key: kakao goes through the kakao channel's "sign_in" function and sets
     * state 3 directly; every other key goes through the sign module and sets state 2, leaving
     * access to a later step. Success updates the user key, push registration, the launch beacon
     * and sign-in logs before the listener.
     */
    public void signIn(String signKey, final Activity activity, final SignInListener listener) throws ZalvovanException {
        if(sign == null) {
            throw new ZalvovanIllegalStateException("Invalid State");
        }
        // curSignKey changes before the remaining checks, so a later throw leaves the new key in
        // place.
        curSignKey = signKey;

        if(curSignKey.equals("device")) {
            curSignKey = "netmarbles";
        }

        // State 0 means static initialize never completed.
        if(state == 0) {
            throw new ZalvovanIllegalStateException("Invalid State");
        }

        if(activity == null) {
            throw new ZalvovanNullPointerException("activity is Null");
        }

        if(listener == null) {
            throw new ZalvovanNullPointerException("listener is Null");
        }

        // Compared after the "device" rewrite, so only the literal "kakao" takes this path.
        if(curSignKey.equals("kakao")) {
            ExecuteCallback callback = new ExecuteCallback() {
                @Override
                public void onCompleted(JSONObject data) {
                    try {
                        int response = data.getInt("response");
                        if (response == 0) {
                            // kakao has no separate access step, so it reaches state 3 at once.
                            state = 3;
                            setUserKey(data.getString("user_id"));
                            // kakao updates push with no cookie list, only the user key.
                            Push.update(activity.getApplicationContext(), null, userKey, null, new UpdatePushListener() {
                                @Override
                                public void onUpdated(Result result) {
                                    if (Session.isLogging())
                                        System.out.println("push update : " + result.getMessage());
                                }
                            });

                            // With migration on, the sign module records the device's player
                            // identifiers against the kakao user id.
                            if (Session.isMigration()) {
                                sign.setPlayer(activity.getApplicationContext(), Manager.getGameCode(),
                                        Utils.getPlayerID(activity), Utils.getDeivceKey(activity),
                                        data.optString("user_id"), Utils.getAndroidID(activity)
                                );
                            }

                            // sendAppLaunch sends at most once, so repeated sign-ins do not repeat
                            // it.
                            sendAppLaunch(activity.getApplicationContext(), userKey);

                            Result result = new Result("NETMARBLES_SDK", 0, "Success");
                            // The listener receives the kakao user id as the user key.
                            listener.onSignIn(result, userKey);
                            
                            ZalvovanLog.signIn(activity, "003");

                            ReferralReceiver.sendLoginLog(activity);

                        } else {
                            // A non-zero response becomes a "KAKAO_SDK" result with the channel's
                            // own code and message.
                            String message = data.getString("message");
                            Result result = new Result("KAKAO_SDK", response, message);
                            listener.onSignIn(result, userKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result result = new Result("NETMARBLES_SDK", 69634,
                                e.getMessage());
                        listener.onSignIn(result, null);
                    }
                }
            };
            Channel kakaoChannel = channels.get(curSignKey);
            // Without a kakao channel in the map the call is reported as unsupported with 81921
            // instead of throwing.
            if(kakaoChannel == null) {
                Result result = new Result("NETMARBLES_SDK", 81921,
                        "Not supported method");
                listener.onSignIn(result, null);
            } else {
                // The kakao channel receives no cookies, parameters or channel data for sign-in.
                kakaoChannel.execute(null, activity, "sign_in", null, null, null, callback);
            }
        } else {
            SignInListener sigInListener = new SignInListener() {
                @Override
                public void onSignIn(Result result, String userToken) {
                    if(result.isSuccess()) {
                        // A non-kakao sign-in stops at state 2; access must follow to reach 3.
                        state = 2;
                        setUserKey(userToken);
                        // Push is updated with the domainless cookies and the returned token.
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

                        // The referral login log is sent for every successful non-kakao sign-in.
                        ReferralReceiver.sendLoginLog(activity);
                    }

                    // The listener is called on failure too, with the sign module's result
                    // unchanged.
                    listener.onSignIn(result, userToken);
                }
            };
            Sign sign = this.sign;
            // The sign module receives the caller's original key, for example "device", not the
            // rewritten curSignKey.
            sign.signIn(activity, signKey, sigInListener);
            
        }
    }


    // <-- Basic Functionality ----------------------------------------------------------------------------------------

    // 계정 -> 채널 자동 연동 로그인
    public void persistedSignIn(final Activity activity, final SignInListener listener) throws ZalvovanException {
        // Restores a previous session: kakao through the channel's "persisted_sign_in", other sign
        // types through the sign module. Both paths set state 3 and update the user key and push
        // registration on success; the checks below throw before any callback.
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");
        if(state == 0) throw new ZalvovanIllegalStateException("Invalid State");

        if(activity == null) throw new ZalvovanNullPointerException("activity is Null");
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");

        // A sign key already set by signIn or initialize is kept; otherwise the configured sign
        // type is used.
        if(curSignKey == null) curSignKey = Session.getSignType();

        if(curSignKey.equals("kakao")){
            ExecuteCallback executeCallback = new ExecuteCallback(){
                @Override
                public void onCompleted(JSONObject jsonObject) {
                    Log.v("Manager", "onCompleted" + jsonObject);
                    try{
                        int code = jsonObject.getInt("response");
                        if(code == 0){
                            state = 3;
                            setUserKey(jsonObject.getString("user_id"));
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
                            // Persisted sign-in has its own log, with "003" for kakao.
                            ZalvovanLog.persistedSignIn(activity, "003");
                            Result result = new Result("NETMARBLES_SDK", 0, "Success");
                            listener.onSignIn(result, userKey);
                        }else{
                            // A failed kakao restore clears the stored user key, in preferences as
                            // well.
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
            // This path reads the kakao channel from the map.
            Channel channel = channels.get(curSignKey);
            channel.execute(null, activity, "persisted_sign_in", null, null, null, executeCallback);
        }else{
            SignInListener signInListener = new SignInListener() {
                @Override
                public void onSignIn(Result result, String accessToken) {
                    if(result.isSuccess()){
                        // Non-kakao restores go straight to state 3, while signIn stops at 2.
                        state = 3;
                        setUserKey(accessToken);
                        Push.update(activity.getApplicationContext(), getCookieWithoutDomain(), accessToken, null, new UpdatePushListener() {
                            @Override
                            public void onUpdated(Result result) {
                                if(Session.isLogging()) System.out.println("push update : " + result.getMessage());
                            }
                        });
                        // Sign type "facebook" logs "002", "google" logs nothing, and every other
                        // type "001".
                        if(Session.getSignType().equals("facebook")){
                            ZalvovanLog.persistedSignIn(activity, "002");
                        }else if(Session.getSignType().equals("google")){
                            
                        }else{
                            ZalvovanLog.persistedSignIn(activity, "001");
                        }
                    }
                    // Called for success and failure alike.
                    listener.onSignIn(result, accessToken);
                }
            };
            sign.persistedSignIn(activity, signInListener);
        }
    }

    /**
     * Combines sign-in and access: signs in with the configured sign type, then, except for kakao,
     * runs access and reports the stored user key. When access fails the user is signed out again
     * and the access failure is reported.
     */
    public void login(final Activity activity, final SignInListener listener) throws ZalvovanException{
        // The sign-out result is ignored on the rollback path.
        SignOutListener signOutListener = new SignOutListener() {
            @Override
            public void onSignOut(Result result) {

            }
        };
        AccessListener accessListener = new AccessListener() {
            @Override
            public void onAccess(Result result, String accessToken) {
                if(result.isSuccess()){
                    listener.onSignIn(result, userKey);
                }else{
                    try{
                        // Rolls back the sign-in so a failed access does not leave the user at
                        // state 2.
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
                    // Stored before access so the later success can report it.
                    setUserKey(accessToken);
                    if(Session.getSignType().equals("kakao")){
                        // kakao has no access step, so login sets state 3 itself.
                        state = 3;
                        listener.onSignIn(result, accessToken);
                    }else{
                        try {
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
        // Uses the configured sign type as key, so login follows that type's flow.
        signIn(Session.getSignType(), activity, signInListener);
    }

    /**
     * Signs out through the kakao channel or the sign module, moves state to 1 and updates push
     * registration with no user data. The kakao path does this only on success; the sign-module
     * path does it for any result.
     */
    public void signOut(final Activity activity, final SignOutListener listener) throws ZalvovanException {
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        if(activity == null) throw new ZalvovanNullPointerException("activity is Null");
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");

        // The sign-out is logged before it is attempted.
        ZalvovanLog.signOut(activity);
        if(curSignKey.equals("kakao")){
            ExecuteCallback executeCallback = new ExecuteCallback(){
                @Override
                public void onCompleted(JSONObject jsonObject) {
                    try{
                        int code = jsonObject.getInt("response");
                        if(code == 0){
                            state = 1;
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
                    // Cached community data is cleared before state drops.
                    community.clearCache();

                    state = 1;
                    Push.update(activity.getApplicationContext(), null, null, true, new UpdatePushListener() {
                        @Override
                        public void onUpdated(Result result) {
                            if(Session.isLogging()) System.out.println("push update : " + result.getMessage());
                        }
                    });
                    // A copy of the sign module's result is passed on.
                    Result signOutResult = new Result(result.getDomain(), result.getResponse(), result.getMessage());
                    listener.onSignOut(signOutResult);
                }
            };
            sign.signOut(activity, signOutListener);
        }
    }

    /**
     * Unlinks facebook or google from the signed-in account through the sign module after
     * validation.
     */
    public void disConnectFromChannel(String channel, final DisconnectFromChannelListener listener) throws ZalvovanException {
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");
        if(channel == null) throw new ZalvovanNullPointerException("channel is Null");
        // Only "facebook" and "google" are accepted, case-insensitively. Anything else is rejected
        // with ZalvovanNullPointerException.
        if(!channel.equalsIgnoreCase("facebook")
                && !channel.equalsIgnoreCase("google")) throw new ZalvovanNullPointerException("Invalid Channel");
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");
        // Requires getCn to return non-null before the sign module is asked.
        if(getCn() == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.disconnectFromChannel(channel, listener);
    }

    /**
     * Unregisters a kakao user through the channel function "kakao_unregister"; for every other
     * sign type it only signs out.
     */
    public void unregister(final Activity activity, final UnregisterListener listener) throws ZalvovanException {
        SignOutListener signOutListener = new SignOutListener() {
            @Override
            public void onSignOut(Result result) {
                // The sign-out result is reported as the unregister result, unchanged.
                listener.onUnregister(result);
            }
        };

        ExecuteListener executeListener = new ExecuteListener() {
            @Override
            public void onCompleted(JSONObject jsonObject) {
                if(jsonObject == null){
                    // A null channel reply is reported with code 0x10001, which is 65537.
                    Result result = new Result("NETMARBLES_SDK", 0x10001, "Result from KAKAO is null");
                    listener.onUnregister(result);
                }else{
                    try {
                        int code = jsonObject.getInt("response");
                        if(code == 0){
                            Result result = new Result("NETMARBLES_SDK", 0, "Success");
                            listener.onUnregister(result);
                            // The unregister is logged after the listener returns.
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
            // No parameters or extra info are passed to the channel.
            execute(activity, "kakao_unregister", null, null, executeListener);
        }else{
            signOut(activity, signOutListener);
        }
    }

    /**
     * Creates a new account through the sign module; success sets state 2, stores the session id
     * as the user key and updates push.
     */
    public void signUp(final Activity activity, final SignUpListener listener) throws ZalvovanException{
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");
        // Sign-up without a sign key defaults to "netmarbles".
        if(curSignKey == null || curSignKey.length() == 0) curSignKey = "netmarbles";
        if(activity == null) throw new ZalvovanNullPointerException("activity is Null");
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");

        SignUpListener signUpListener = new SignUpListener() {
            @Override
            public void onSignUp(Result result, String sessionId) {
                if(result.isSuccess()){
                    state = 2;
                    setUserKey(sessionId);
                    Push.update(activity.getApplicationContext(), getCookieWithoutDomain(), sessionId, null, new UpdatePushListener() {
                        @Override
                        public void onUpdated(Result result) {
                            System.out.println("push update : " + result.getMessage());
                        }
                    });
                    // Logged after push update is requested and before the listener.
                    ZalvovanLog.signUp(activity);
                }
                listener.onSignUp(result, sessionId);
            }
        };
        sign.signUp(activity, signUpListener);
    }

    /**
     * Checks the listener first, then the sign module, then lets the sign module run the ID change
     * flow.
     */
    public void modifyId(Activity activity, ModifyIdListener listener) throws ZalvovanException {
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.modifyId(activity, listener);
    }

    /**
     * Same two checks as modifyId; the activity is passed on without a check.
     */
    public void modifyPassword(Activity activity, ModifyPasswordListener listener) throws ZalvovanException {
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.modifyPassword(activity, listener);
    }

    /**
     * Also reached from setUser type 1 with a different listener.
     */
    public void modifyPhoneNumber(Activity activity, ModifyPhoneNumberListener listener) throws ZalvovanException {
        if(listener == null) throw new ZalvovanNullPointerException("listener is Null");
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.modifyPhoneNumber(activity, listener);
    }

    /**
     * Shows the policy view; the activity is checked before the sign module.
     */
    public void showPolicy(Activity activity) throws ZalvovanException {
        if(activity == null) throw new ZalvovanNullPointerException("activity is Null");
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.showPolicy(activity);
    }

    /**
     * Same checks as showPolicy, for the stipulation view.
     */
    public void showStipulation(Activity activity) throws ZalvovanException {
        if(activity == null) throw new ZalvovanNullPointerException("activity is Null");
        if(sign == null) throw new ZalvovanIllegalStateException("Invalid State");

        sign.showStipulation(activity);
    }

    /**
     * Delegates to BannerFactory with no state or sign checks.
     */
    public Banner createBanner(Activity activity, RelativeLayout relativeLayout, CreateBannerListener listener) {
        return BannerFactory.createBanner(activity, relativeLayout, listener);
    }

    /**
     * Builds popup options: marblePopType plus the user key and, for kakao with a channel map, the
     * access token, channel version and the app's kakao client id from manifest meta-data.
     */
    public Popup createPopup(Activity activity, boolean fullscreen, CreatePopupListener listener) {
        String marblePopType = "0";
        // Full screen is "0", windowed "1".
        if(fullscreen == false) marblePopType = "1";
        Map<String, String> params = new HashMap<String, String>();
        params.put("marblePopType", marblePopType);
        if(curSignKey != null && curSignKey.equals("kakao")) {
            if(userKey != null) params.put("userKey", userKey);
            // Without a channel map, the cn replaces any kakao user key already put.
            if(channels == null) {
                if(getCn() != null) params.put("userKey", getCn());
                return PopupFactory.createPopup(activity, params, listener);
            } else {
                Channel channel = channels.get("kakao");
                // optString yields an empty string rather than null when the token is missing, so
                // the put below runs either way.
                String token = channel.getChannelData().optString("accessToken");
                if(token != null) {
                    params.put("accessToken", token);
                }
                params.put("sdkVersion", channel.getChannelVersion());
                ApplicationInfo appInfo = null;
                try {
                    // Manifest meta-data supplies the client id.
                    appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The meta-data key is "kakao.client.id".
                String appID = appInfo.metaData.getString("kakao.client.id");
                params.put("appId", appID);
            }
        } else {
            // Non-kakao popups identify the user by cn, left out when getCn returns null.
            if(getCn() != null) params.put("userKey", getCn());
        }

        return PopupFactory.createPopup(activity, params, listener);
    }

    /**
     * Opens the coupon web view. kakao first refreshes the persisted session, then adds access
     * token, channel version, user key and client id on the UI thread; other sign types need a cn,
     * sent as "userId".
     */
    public void showCoupon(final Activity activity, final Map<String, String> params, final ShowCouponListener listener) {
        if(curSignKey.equals("kakao")) {
            // The refresh outcome is not inspected; the view opens with whatever channel data
            // exists afterwards.
            KakaoAdapter.persistedSignIn(activity.getApplicationContext(), new ExecuteCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject) {
                    Log.e("TEST", "showCoupon persistedSignIn onCompleted " + jsonObject);
                    // The web view is built inside runOnUiThread, so it lands on the main thread
                    // whichever thread delivers the session callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CouponWebViewController couponWebViewController = new CouponWebViewController();
                            Channel channel = channels.get("kakao");
                            JSONObject object = channel.getChannelData();
                            try {
                                String token = object.getString("accessToken");
                                params.put("accessToken", token);
                                // The version key here is "sdkVer", while createPopup uses
                                // "sdkVersion".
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
                            // kakao coupons identify the user by the stored user key rather than
                            // the cn.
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
            // Without a cn the coupon view is not opened and the listener only gets onFailed.
            if(pn == null) {
                Log.w("Manager", "showCoupon API must be sign in. Please call signIn API first.");
                listener.onFailed();
            } else {
                CouponWebViewController couponWebViewController = new CouponWebViewController();
                params.put("userId", pn);
                // The three web view events map one to one onto the coupon listener.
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
     * Opens the achievement web view with the same parameter rules as showCoupon, except that
     * non-kakao calls do not check for a cn first.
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
                                // Opening the view needs no listener call.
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
            // getCn may return null, and that value is stored as "userId" as it is.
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

    /**
     * Opens the consult view with the pin id and, for non-kakao sign types, the sign module's cn
     * as "consultCn"; the JSON part of the reply is dropped.
     */
    public void showConsult(final Activity activity, final CustomerSupportListener customerServiceListener) {
        net.zalvovan.m.customersupport.CustomerSupportListener listener = new net.zalvovan.m.customersupport.CustomerSupportListener() {
            @Override
            public void onCompleted(Result result, JSONObject json) {
                customerServiceListener.onCompleted(result);
            }
        };
        Map<String, Object> params = new HashMap<String, Object>();
        // Both branches add the pin id; only non-kakao adds the cn.
        if(curSignKey.equals("kakao")) {
            params.put("pinId", getPinId());
        } else {
            params.put("pinId", getPinId());
            params.put("consultCn", sign.getCn());
        }
        CustomerSupport.showConsult(activity, params, listener);
    }
    // ---------------------------------------------------------------------------------------------- Basic Functionality -->


	public void showCustomerSupport(final Activity activity, String page, final CustomerSupportListener customerServiceListener) {
		
		// Same consult view with the requested page added as "urlparam"; the JSON part of the
		// reply is dropped here too.
		net.zalvovan.m.customersupport.CustomerSupportListener listener = new net.zalvovan.m.customersupport.CustomerSupportListener() {

			@Override
			public void onCompleted(Result result, JSONObject json) {
				customerServiceListener.onCompleted(result);
			}
		};
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		
		if(curSignKey.equals("kakao")){
			params.put("pinId", getPinId());
		}else{
			params.put("pinId", getPinId());
			params.put("consultCn", sign.getCn());
		}
		
		params.put("urlparam", page);
		
		
		// The same showConsult entry point serves both views, told apart by "urlparam".
		CustomerSupport.showConsult(activity, params, listener);
	}
	
	
	/**
	 * Opens the review view. kakao refreshes the persisted session and adds access token, "sdkver"
	 * and "client_id" on the UI thread; other sign types add the cn as "consultCn" and open at
	 * once.
	 */
	public void showReview(final Activity activity, final CustomerSupportListener customerServiceListener) {
		net.zalvovan.m.customersupport.CustomerSupportListener listener = new net.zalvovan.m.customersupport.CustomerSupportListener() {

			@Override
			public void onCompleted(Result result, JSONObject json) {
				customerServiceListener.onCompleted(result);
			}
		};

		// final so the UI-thread block below can add kakao fields to the same map.
		final Map<String, Object> params = new HashMap<String, Object>();
		
		params.put("pinId", getPinId());
		// CustomerSupportImpl.showReview reads "gameCode" from these params for CheckInfo; nothing put it.
		params.put("gameCode", Session.getGameCode());
		
		if(Session.getSignType().equals("kakao")){
					
					KakaoAdapter.persistedSignIn(activity.getApplicationContext(), new ExecuteCallback() {
						
						@Override
						public void onCompleted(JSONObject obj) {

							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Channel channelData = channels.get("kakao");
									JSONObject resultJson = channelData.getChannelData();
									
									try {
										String accessToken = resultJson.getString("accessToken");
										params.put("accessToken",accessToken);
										// The version key is spelled "sdkver" here, lower case,
										// unlike the coupon view.
										params.put("sdkver", channelData.getChannelVersion());
									} catch (JSONException e) {
										e.printStackTrace();
									}

									ApplicationInfo ai = null;
									try {
										ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									// Read from the manifest meta-data key "kakao.client.id".
									String clientId = ai.metaData.getString("kakao.client.id");
									params.put("client_id",clientId);
									
									CustomerSupport.showReview(activity, params, listener);
									
								}
							});
						}
					});
					
		}else{
			// Non-kakao reviews open without a session refresh.
			params.put("consultCn", sign.getCn());
			CustomerSupport.showReview(activity, params, listener);
		}
	}
	

	/**
	 * Delegates to the FreeChargeImpl singleton, which destroy also tears down.
	 */
	public void showFreeCharge(Activity activity, Popup.ShowViewListener showViewListener) {
		FreeChargeImpl.getInstance().showFreeCharge(activity, showViewListener);
	}
    
    
    /**********************************************************************************************
     * Detect Hack Tool
     **********************************************************************************************
     * @throws ZalvovanException */
    public void detectHackTool(Activity activity, int monitorType, DetectHackToolListener listener) throws ZalvovanException {    	
    	// Answers synchronously that nothing was detected; monitorType and activity are not used.
    	listener.onDetected(new Result("NETMARBLES_SDK", 0, "Do not detect"), null);
	}


	/**********************************************************************************************
     * Send Game Log
     **********************************************************************************************
     * @throws ZalvovanException */
	public void sendGameLog(Context context, Map<String, Object> reqParams) throws ZalvovanException {
    	// A null context ends the call with an info log.
    	if (context == null) {
    		Log.i("Manager", "[sendGameLog] " + "context is null.");
    		return;
    	}
    	
    	// A null or empty parameter map is dropped the same way.
    	if (reqParams == null || reqParams.size() == 0) {
    		Log.i("Manager", "[sendGameLog] " + "parameter is empty.");
    		return;
    	}
    	
    	// Without a sign key nothing is sent and nothing is logged.
    	if(curSignKey != null ){
    		
    		String cn = null;
    		// kakao logs identify the user by user key, others by cn.
    		if(curSignKey.equals("kakao")){
    			cn = this.userKey;
    		}else{
    			cn = getCn();
    		}
    		if (cn == null) {
    			cn = "";
    		}
    		
    		if (Session.isLogging()) {
    			Log.d("cn", ""+cn);
    		}

    		// A caller-supplied "I_GameCode" is kept; otherwise the session game code is added.
    		if (!reqParams.containsKey("I_GameCode")) {
    			String gameCode = getGameCode();
    			reqParams.put("I_GameCode", gameCode);
    		}
    		
    		// An empty cn is still sent, as an empty "I_ChannelUserId".
    		if (cn == null || cn.length() == 0) {
    			reqParams.put("I_ChannelUserId", "");
    		}
    		else {
    			reqParams.put("I_ChannelUserId", cn);
    		}
    		
    		// IP 값은 0으로 채움
    		reqParams.put("I_ConnectIP", "0");
    		
    		// The caller's map is modified in place before sending.
    		NMLog.sendGameLog(context, reqParams, "netmarbles");
    	}
     }
     
    
    /**********************************************************************************************
     * Manager Push
     **********************************************************************************************
     * @throws ZalvovanException */
    public void sendPush(final Context context, Map<String, Object> reqParams, final SendPushListener listener) throws ZalvovanException {    	
    	// Only the listener is validated; reqParams is written to at once.
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
    	
    	// Adds the game code as "serviceCode" to the caller's map.
    	reqParams.put("serviceCode", getGameCode());
    	
    	if(curSignKey.equals("kakao")){
        	
    		reqParams.put("channelCode", "kakao");
    		// kakao pushes address the user by user key with channel code "kakao".
    		reqParams.put("userKey", userKey);
    		
    		Channel channelData = channels.get("kakao");
    		JSONObject resultJson = channelData.getChannelData();
    		
    		try {
    			String accessToken = resultJson.getString("accessToken");
    			reqParams.put("accessToken",accessToken);
    			reqParams.put("sdkVersion", channelData.getChannelVersion());
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		
    		ApplicationInfo ai = null;
    		try {
    			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    		}
    		// The app id comes from manifest meta-data.
    		String clientId = ai.metaData.getString("kakao.client.id");
    		reqParams.put("appId",clientId);
    		
    		  net.zalvovan.m.push.listener.SendPushListener pushListener = new net.zalvovan.m.push.listener.SendPushListener() {
    			  
    			  @Override
          		public void onSend(Result result) {
          			listener.onSend(result);
          		}
    		  };
    		  
    		  // kakao sends no cookies.
    		  Push.sendPush(context, null, reqParams, pushListener);
    	}
    	else{
    		
            reqParams.put("channelCode", "netmarbles");
            // Other sign types send with channel code "netmarbles", the cn as user key and the
            // sign module's cookies.
            reqParams.put("userKey", getCn());
            
    		List<String> cookies = getCookie();		
    		net.zalvovan.m.push.listener.SendPushListener pushListener = new net.zalvovan.m.push.listener.SendPushListener() {
    			
          		@Override
          		public void onSend(Result result) {
          			listener.onSend(result);          			
          		}
          		
          	};
          	
          	Push.sendPush(context, cookies, reqParams, pushListener);
    	}
    	
	}
     
	/**
	 * Reads the push registration and reports whether notifications are enabled.
	 */
	public void getPushNotification(Context context, final GetPushNotificationListener listener) throws ZalvovanException {    	
    	if (null == listener){
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
    	Push.getRegistedData(context, new GetRegistedDataListener() {
			
    		
			@Override
			public void onReceived(Result result, JSONObject resJSON) {
				if (result.isSuccess()) {
					boolean isPushNotification = false;

					// 값이 1이면 수신거부
					int nData = resJSON.optInt("PushAllowFlag", 1);
					// A missing flag defaults to 1 and so reads as disabled; 0 or any other value
					// reports enabled.
					if (1 != nData) {
						isPushNotification = true;
					}
					
					listener.onGetPushNotification(result, isPushNotification);
				}
				else {
					// A failure reports disabled alongside the error.
					listener.onGetPushNotification(result, false);
				}
			}
			
		});
    }
    
    /**
     * Updates push registration with the enable flag, using the user key for kakao and cookies
     * plus cn otherwise.
     */
    public void enablePushNotification(Context context, boolean enable, final EnablePushNotificationListener listener) throws ZalvovanException {    	
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
    	// curSignKey picks the registration identity.
    	if(curSignKey.equals("kakao")){
        	Push.update(context, null, userKey, enable, new UpdatePushListener() {
        		
        		@Override
        		public void onUpdated(Result result) {
        			listener.onEnablePushNotification(result);
        		}
        		
        	});
    	}
    	else{
    		Push.update(context, getCookieWithoutDomain(), getCn(), enable, new UpdatePushListener()  {
    			
    			@Override
    			public void onUpdated(Result result) {
    				listener.onEnablePushNotification(result);
    			}
    			
    		});
    	}
    }
    

    /**********************************************************************************************
     * Community
     **********************************************************************************************
     * @throws ZalvovanException */
    public void access(final Activity activity, final AccessListener listener) throws ZalvovanException {
    	// Requests community access with the sign module's cookies; a 0 reply moves state to 3 and
    	// reports the nickname. A refused request is reported with 65537 and the community's last
    	// error.
    	if (null == community) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
		// Access requires getCn to return non-null.
		String cn = getCn();
    	if (null == cn) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	OnAccessCallback callback = new OnAccessCallback() {
    		
    		@Override
    		public void onReceive(int errorCode, String cn, String nickname) {
    			
    			// The nickname is stored before the error code is checked.
    			Manager.this.setNickname(nickname);
    			
    			if (0 == errorCode) {
    				Result result = new Result("NETMARBLES_SDK", 0, "Success");
    				listener.onAccess(result, nickname);
    				
    				ZalvovanLog.access(activity);
    			}
    			else {
    				// Non-zero replies become 65538 with the raw code in the message, for example
    				// "Service Error : 5377".
    				Result result = new Result("NETMARBLES_SDK", 65538, "Service Error : " + Integer.toString(errorCode)); 
    				listener.onAccess(result, nickname);
    			}
    		}
    		
    	};
    	
    	// The static access wraps this callback and sets state 3 on a 0 reply before calling it.
    	boolean res = access(activity, callback);
    	if (! res) {
    		// A refused request reports the community last error, such as 4609, as text.
    		Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
    		listener.onAccess(result, null);
    	}
    }
    
    /**
     * Asks the community to set a nickname; any non-zero reply is reported as 69635 "User
     * canceled".
     */
    public void setNickname(final Activity activity, final SetNicknameListener listener) throws ZalvovanException {
    	if (null == community) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
    	String cn = getCn();
    	if (null == cn) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	OnSetNicknameCallback callback = new OnSetNicknameCallback() {
    		
    		@Override
    		public void onReceive(int errorCode) {
    			
    			if (0 == errorCode) {
    				Result result = new Result("NETMARBLES_SDK", 0, "Success");
    				listener.onCreate(result);
    			}
    			else {
    				Result result = new Result("NETMARBLES_SDK", 69635, "User canceled");
    				listener.onCreate(result);
    			}
    			
    			if (0 == errorCode) {
    				ZalvovanLog.setNickname(activity);
    			}
    		}
    		
    	};
    	
    	boolean defaultCheck = false;
    	String emailId = sign.getEmailId();
    	String facebookId = sign.getFacebookId();
    	String nickname = getNickname();
    	// defaultCheck is true only with no email id, a non-empty facebook id and no known
    	// nickname; for example email empty, facebook id "123" and nickname null give true.
    	if ((null == emailId || 0 == emailId.length()) && (null != facebookId && 0 != facebookId.length()) && (null == nickname || 0 == nickname.length())) {
    		defaultCheck = true;
    	}
    	
    	// The full cookie list, not the domainless one, goes to the community here.
    	community.setNickname(activity, getCookie(), defaultCheck, callback);
    }
    
    
    /**********************************************************************************************
     * Linked State
     **********************************************************************************************/
    private void getBuddyListForZalvovan(final Activity activity, final BuddyListListener listener) {
		// Builds played and unplayed buddy lists from community data in three chained requests:
		// blocked buddies, buddies who played this game, then all buddies. Blocked cns are left
		// out of both lists, played buddies receive profiles from the full list, and the rest
		// become unplayed.
		final String gameCode = getGameCode();
		
    	// Filled by the block list step and read by the two later steps, which run in sequence.
    	final Set<String> blockList = new HashSet<String>();
		// One model is filled in stages across the callbacks and handed to the listener at the
		// end.
		final BuddyList buddyListModel = new BuddyList();
    	
    	// (4) 전체 버디 조회 콜백
    	final OnGetBuddyListCallback allBuddyListCallback = new OnGetBuddyListCallback() {
    		
			@Override
			public void onReceive(int errorCode, net.zalvovan.m.community.data.buddy.BuddyList buddyList) {
				if (0 != errorCode) {
					
					int resultCode = 65537;
					
					// Timeout code 5377 is reported as 69633; other errors as 65537 with the raw
					// code.
					if (5377 == errorCode) {
    					resultCode = 69633;
    				}
					
					Result result = new Result("NETMARBLES_SDK", resultCode, Integer.toString(errorCode));
					listener.onReceiveBuddyList(result, null);
					return;
				}
				
				List<Buddy> unplayedList = new ArrayList<Buddy>();
    			// Played buddies from the previous step carry only user keys; this step fills
    			// their profiles.
    			List<Buddy> playedList = buddyListModel.getPlayedList();
				
				// (5) 차단 사용자가 아닌 버디 중 게임 버디는 프로필을 채우고, 나머지는 미플레이 목록에 넣음
				for (net.zalvovan.m.community.data.buddy.Buddy b : buddyList.infos) {
					boolean isBuddy = false;
					// Blocked cns are skipped entirely.
					if (! blockList.contains(b.profile.cn)) {
						// Linear scan per buddy, so the work grows with all buddies times played
						// buddies.
						for (Buddy playedBuddy : playedList) {
							if (! b.profile.cn.equals(playedBuddy.getUserKey())) {
								continue;
							}
							isBuddy = true;
							// A fresh profile replaces any earlier one.
							playedBuddy.setProfile(new Profile());
							playedBuddy.getProfile().setAboutMe(b.profile.introduceText);
							playedBuddy.getProfile().setNickname(b.profile.nickname);
							playedBuddy.getProfile().setProfileImageUrl(b.profile.profileImage);
							playedBuddy.getProfile().setProfileThumbnailImageUrl(b.profile.profileThumbnailImage);
							playedBuddy.getProfile().setMessageUserKey(b.profile.cn);
							break;
						}
						// A buddy not in the played list is kept as unplayed with a full profile.
						if (! isBuddy) {
							Buddy unplayedBuddy = new Buddy(b.profile.cn, new Profile());
							unplayedBuddy.getProfile().setAboutMe(b.profile.introduceText);
							unplayedBuddy.getProfile().setNickname(b.profile.nickname);
							unplayedBuddy.getProfile().setProfileImageUrl(b.profile.profileImage);
							unplayedBuddy.getProfile().setProfileThumbnailImageUrl(b.profile.profileThumbnailImage);
							unplayedBuddy.getProfile().setMessageUserKey(b.profile.cn);
							unplayedList.add(unplayedBuddy);
						}
					}
				}
				
				// Played buddies absent from the full list keep a null profile.
				buddyListModel.setUnplayedList(unplayedList);
				
				Result result = new Result("NETMARBLES_SDK", 0, "Success");
				listener.onReceiveBuddyList(result, buddyListModel);
				
			}
    		
    	};
    	
    	// (3) 게임 버디 조회 콜백
    	final OnGetBuddyPlayedGameCallback playedListCallback = new OnGetBuddyPlayedGameCallback() {
    		
			@Override
			public void onReceive(int errorCode, BuddyPlayedGameList buddyPlayedGameList) {
				
				if (0 != errorCode) {
					
					int resultCode = 65537;
					
					if (5377 == errorCode) {
    					resultCode = 69633;
    				}
					
					Result result = new Result("NETMARBLES_SDK", resultCode, Integer.toString(errorCode));
					listener.onReceiveBuddyList(result, null);
					return;
				}
				
				List<Buddy> playedList = new ArrayList<Buddy>();
				// Only user keys are kept here; profiles arrive in the next step.
				for (BuddyPlayedGame b : buddyPlayedGameList.infos) {
					if (! blockList.contains(b.cn)) {
						Buddy playedBuddy = new Buddy();
						playedBuddy.setUserKey(b.cn);
						playedList.add(playedBuddy);
					}
				}
				
				buddyListModel.setPlayedList(playedList);
				
				// (4) 전체 버디 조회
				boolean res = getBuddyList(allBuddyListCallback);
				// A refused request, for example state not 3, ends the chain with the community
				// last error.
				if (! res) {
					int error = net.zalvovan.m.community.Error.getLastError();
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(error));
					listener.onReceiveBuddyList(result, null);
				}
				
			}
    		
    	};

    	// (2) 차단 사용자 리스트 조회 콜백
    	final OnGetBlockBuddyListCallback blockListCallback = new OnGetBlockBuddyListCallback() {
    		
			@Override
			public void onReceive(int errorCode, BlockBuddyList blockBuddyList) {
				if (0 != errorCode) {
					
					int resultCode = 65537;
					
					if (5377 == errorCode) {
    					resultCode = 69633;
    				}
					
					Result result = new Result("NETMARBLES_SDK", resultCode, Integer.toString(errorCode));
					listener.onReceiveBuddyList(result, null);
					return;
				}
				
				// Blocked cns are collected before the played request starts.
				for (BlockBuddy b : blockBuddyList.infos) {
					blockList.add(b.cn);
				}
				
				// (3) 해당 게임의 게임 버디 조회
				boolean res = getBuddyPlayedGames(gameCode, playedListCallback);
				// A refused played-game request ends the chain with the last error.
				if (! res) {
					int error = net.zalvovan.m.community.Error.getLastError();
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(error));
					listener.onReceiveBuddyList(result, null);
				}
				
			}
    		
    	};
    	
    	// (2) 차단 사용자 리스트 조회
    	boolean res = getBlockBuddyList(blockListCallback);
    	// A synchronous refusal reports 65537; error 4609 is spelled "Invalid State", others as
    	// the number.
    	if (! res) {
    		int error = net.zalvovan.m.community.Error.getLastError();
    		
    		String message = null;
    		if (4609 == error) {
    			message = "Invalid State";
    		}
    		else {
    			message = Integer.toString(error);
    		}
    		
    		Result result = new Result("NETMARBLES_SDK", 65537, message);
			listener.onReceiveBuddyList(result, null);
    	}
	}
    
    /**
     * Updates the user through the sign module, fetches the community buddy list, and reports the
     * played buddy count plus whether email, facebook id and mobile number are present.
     */
    public void getUserLinkedState(final Activity activity, final UserLinkedStateListener listener) throws ZalvovanException {
    	if (null == community) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
		String cn = getCn();
    	if (null == cn) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
		
    	final BuddyListListener buddyListListener = new BuddyListListener() {
			
    		@Override
			public void onReceiveBuddyList(Result result, BuddyList buddyList) {
    			if (result.isSuccess()) {
    				// Only played buddies are counted.
    				int buddyNum = buddyList.getPlayedList().size();
    				boolean isEmailId = false;
    				boolean isFacebookId = false;
    				boolean isMobileNumber = false;
    				
    				String emailId = sign.getEmailId();
				    String facebookId = sign.getFacebookId();
				    String mobileNumber = sign.getMobileNumber();
				    
				    // Empty strings count as not linked.
				    if (null != emailId && 0 != emailId.length()) {
				    	isEmailId = true;
				    }
				    
				    if (null != facebookId && 0 != facebookId.length()) {
				    	isFacebookId = true;
				    }
				    
				    if (null != mobileNumber && 0 != mobileNumber.length()) {
				    	isMobileNumber = true;
				    }
				    
    				// The facebook id itself is included, possibly null.
    				UserLinkedState userLinkedState = new UserLinkedState(buddyNum, isEmailId, isFacebookId, facebookId, isMobileNumber);
    				listener.onCompleted(result, userLinkedState);
    				
    				// Logged after the listener returns, with the same flags.
    				ZalvovanLog.getUserLinkedState(activity, buddyNum, isMobileNumber, isEmailId, isFacebookId);
    			}
    			else {
    				listener.onCompleted(result, null);
    			}
			}
			
		};
    	
		sign.updateUser(activity.getApplicationContext(), new SignCallback() {
			
			@Override
			public void onReceive(int errorCode, String cn) {
				if(0 == errorCode) {
					getBuddyListForZalvovan(activity, buddyListListener);
				}
				else {
					// Any non-zero update error becomes 69633 with the raw code.
					Result result = new Result("NETMARBLES_SDK", 69633, Integer.toString(errorCode));
					listener.onCompleted(result, null);
				}
			}
		});
    	
    }
    
    
    /**********************************************************************************************
     * Sign
     **********************************************************************************************
     * @throws ZalvovanException */
    public void setUser(final Activity activity, int setUserType, final SetUserListener listener) throws ZalvovanException {
    	// Adds identity to the account according to setUserType, each path with its own listener
    	// that reports the result and logs a type code on success.
    	if (null == sign) {
    		throw new ZalvovanIllegalStateException("Invalid State");
    	}
    	
    	if (null == listener) {
    		throw new ZalvovanNullPointerException("listener is Null");
    	}
    	
    	// Reached from type 0 when no facebook id is linked; logs 2.
    	SignUpListener signUpListener = new SignUpListener() {

			@Override
			public void onSignUp(Result result, String cn) {
				listener.onCompleted(result); 
				
				if (result.isSuccess()) {
					ZalvovanLog.setUser(activity, 2);
				}
			}
    		
    	};
    	
    	// Reached from type 0 when a facebook id exists; also logs 2.
    	AddInfoListener addInfoListener = new AddInfoListener() {

			@Override
			public void onCompleted(Result result) {
				listener.onCompleted(result); 
				
				if (result.isSuccess()) {
					ZalvovanLog.setUser(activity, 2);
				}
			}
    		
    	};
    	
    	// Type 2 path; logs 3.
    	SetUserFacebookIdListener setUserFacebookIdListener = new SetUserFacebookIdListener() {

			@Override
			public void onCompleted(Result result) {
				listener.onCompleted(result);
				
				if (result.isSuccess()) {
					ZalvovanLog.setUser(activity, 3);
				}
			}

		};
		
		// Type 1 path; logs 1.
		ModifyPhoneNumberListener modifyPhoneNumberListener = new ModifyPhoneNumberListener() {
			
			@Override
			public void onModified(Result result) {
				listener.onCompleted(result);
				
				if (result.isSuccess()) {
					ZalvovanLog.setUser(activity, 1);
				}
			}
		};
		
		String facebookId = sign.getFacebookId();
    	
		switch (setUserType) {
			case 0:
				// Example: type 0 with facebook id "123" calls addInfo, and with an empty id calls
				// signUp.
				if (null != facebookId && 0 != facebookId.length()) {
					sign.addInfo(activity, addInfoListener);
				}
				else {
					sign.signUp(activity, signUpListener);
				}
				
				break;
				
			case 2:
				sign.setUserFacebookId(activity, setUserFacebookIdListener);
				break;
				
			case 1:
				sign.modifyPhoneNumber(activity, modifyPhoneNumberListener);
				break;
				
			default:
				// Any type other than 0, 1 or 2 reports 86017 through the listener.
				Result setUserResult = new Result("NETMARBLES_SDK", 86017, "Wrong value : setUserType");
				listener.onCompleted(setUserResult);
				
				break;
		}
    }


    /**
     * Returns the current user as a User: from the community profile for sign type "netmarbles",
     * otherwise from the channel user. Requires community, listener and state 3.
     */
    public void getUser(final Activity context, final UserListener callback) throws ZalvovanException {
        if (null == community) { throw new ZalvovanIllegalStateException("Invalid State"); }
        if (null == callback) { throw new ZalvovanNullPointerException("listener is Null"); }
        if (3 != state) { throw new ZalvovanIllegalStateException("Invalid State"); }

        // Sign type "netmarbles" reads the community profile, and any other sign type goes through
        // the channel user. getZalvovanUser reverses the test and chooses the channel only for
        // "kakao".
        if (Session.getSignType().equals("netmarbles")) {
            String cn = getCn();
            // Profile replies: 0 builds the user, 5377 reports 69633 "Timeout", others 65537
            // "Unknown".
            OnGetProfileCallback receiver = new OnGetProfileCallback() {
                @Override
                public void onReceive(int err, final net.zalvovan.m.community.data.profile.Profile profile) {
                    if (err == 0) {
                        Result result = new Result("NETMARBLES_SDK", 0, "Success");
                        User user = new User(profile.cn, new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setAboutMe(profile.introduceText);
                        user.getProfile().setNickname(profile.nickname);
                        user.getProfile().setProfileImageUrl(profile.profileImage);
                        user.getProfile().setProfileThumbnailImageUrl(profile.profileThumbnailImage);
                        // The pin id comes from getPinId, not from the profile.
                        user.getProfile().setPinId(getPinId());
                        user.getProfile().setMessageUserKey(profile.cn);

                        callback.onReceiveUser(result, user);

                        ZalvovanLog.getUser(context, "001");

                    } else {
                        if (5377 == err) {
                            Result result = new Result("NETMARBLES_SDK", 69633, "Timeout");
                            callback.onReceiveUser(result, null);
                        } else {
                            Result result = new Result("NETMARBLES_SDK", 65537,
                                    "Unknown");
                            callback.onReceiveUser(result, null);
                        }
                    }
                }
            };

            // A refused request is reported by exception, not through the listener. Last error
            // 4865 becomes a null pointer exception, 4609 an illegal state exception, and anything
            // else a generic ZalvovanException.
            boolean ok = getProfile(cn, receiver);
            if (!ok) {
                int errorCode = net.zalvovan.m.community.Error.getLastError();
                if (4865 == errorCode) {
                    throw new ZalvovanNullPointerException("Null Pointer Exception");
                } else if (4609 == errorCode) {
                    throw new ZalvovanIllegalStateException("Invalid State");
                } else {
                    throw new ZalvovanException("Unknown System Error");
                }
            }
        } else {

            ChannelUserListener listener = new ChannelUserListener() {
                @Override
                public void onReceiveChannelUser(Result result, JSONObject channelUser) {

                    if (result.isSuccess()) {
                        // "user_id" is read as a long and turned into text, so a missing id gives
                        // "0".
                        User user = new User(Long.toString(channelUser.optLong("user_id")), new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setNickname(channelUser.optString("nickname"));
                        user.getProfile().setProfileImageUrl(channelUser.optString("profile_image_url"));
                        // Thumbnail and image share the same URL.
                        user.getProfile().setProfileThumbnailImageUrl(channelUser.optString("profile_image_url"));
                        user.getProfile().setPinId(Long.toString(channelUser.optLong("user_id")));
                        user.getProfile().setHashedUserKey(channelUser.optString("hashed_talk_user_id"));
                        // "message_blocked" is stored as the text "true" or "false".
                        user.getProfile().setMessageBlocked(Boolean.toString(channelUser.optBoolean("message_blocked")));
                        user.getProfile().setMessageUserKey(channelUser.optString("user_id"));
                        callback.onReceiveUser(result, user);
                    } else {
                        callback.onReceiveUser(result, null);
                    }
                }

                @Override
                public void onReceiveChannelUser(Result result, ChannelUser channelUser) {

                    if (result.isSuccess()) {
                        // The typed variant uses the channel user's cn as user key and its channel
                        // key as message key.
                        User user = new User(channelUser.getUserKey(), new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setNickname(channelUser.getProfile().getNickname());
                        user.getProfile().setProfileImageUrl(channelUser.getProfile().getProfileImageUrl());
                        user.getProfile().setProfileThumbnailImageUrl(channelUser.getProfile().getProfileImageUrl());
                        user.getProfile().setPinId(getPinId());
                        user.getProfile().setMessageUserKey(channelUser.getChannelUserKey());
                        callback.onReceiveUser(result, user);
                    } else {
                        callback.onReceiveUser(result, null);
                    }
                }
            };
            // kakao answers through the JSON variant, other channels through the typed one.
            getChannelUser(context, listener);

        }
    }

    /**
     * Same result as getUser with the branch inverted: only sign type "kakao" reads the channel
     * user, every other type the community profile.
     */
    public void getZalvovanUser(final Activity context, final UserListener callback) throws ZalvovanException {
        if (null == community) { throw new ZalvovanIllegalStateException("Invalid State"); }
        if (null == callback) { throw new ZalvovanNullPointerException("listener is Null"); }
        if (3 != state) { throw new ZalvovanIllegalStateException("Invalid State"); }

        if (Session.getSignType().equals("kakao")) {

            ChannelUserListener listener = new ChannelUserListener() {
                @Override
                public void onReceiveChannelUser(Result result, JSONObject channelUser) {

                    if (result.isSuccess()) {
                        User user = new User(Long.toString(channelUser.optLong("user_id")), new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setNickname(channelUser.optString("nickname"));
                        user.getProfile().setProfileImageUrl(channelUser.optString("profile_image_url"));
                        user.getProfile().setProfileThumbnailImageUrl(channelUser.optString("profile_image_url"));
                        user.getProfile().setPinId(Long.toString(channelUser.optLong("user_id")));
                        user.getProfile().setHashedUserKey(channelUser.optString("hashed_talk_user_id"));
                        user.getProfile().setMessageBlocked(Boolean.toString(channelUser.optBoolean("message_blocked")));
                        user.getProfile().setMessageUserKey(channelUser.optString("user_id"));
                        callback.onReceiveUser(result, user);
                    } else {
                        callback.onReceiveUser(result, null);

                    }
                }

                // Left empty; this branch runs only for kakao, and getChannelUser answers kakao
                // through the JSON variant.
                @Override
                public void onReceiveChannelUser(Result result, ChannelUser channelUser) {

                }
            };
            getChannelUser(context, listener);

        } else {

            String cn = getCn();
            OnGetProfileCallback receiver = new OnGetProfileCallback() {
                @Override
                public void onReceive(int err, final net.zalvovan.m.community.data.profile.Profile profile) {
                    if (err == 0) {
                        Result result = new Result("NETMARBLES_SDK", 0, "Success");
                        User user = new User(profile.cn, new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setAboutMe(profile.introduceText);
                        user.getProfile().setNickname(profile.nickname);
                        user.getProfile().setProfileImageUrl(profile.profileImage);
                        user.getProfile().setProfileThumbnailImageUrl(profile.profileThumbnailImage);
                        user.getProfile().setPinId(getPinId());
                        user.getProfile().setMessageUserKey(profile.cn);

                        callback.onReceiveUser(result, user);

                        ZalvovanLog.getUser(context, "001");
                    } else {
                        if (5377 == err) {
                            Result result = new Result("NETMARBLES_SDK", 69633, "Timeout");
                            callback.onReceiveUser(result, null);
                        } else {
                            Result result = new Result("NETMARBLES_SDK", 65537,
                                    "Unknown");
                            callback.onReceiveUser(result, null);
                        }
                    }
                }
            };

            // Refused requests throw as in getUser: 4865 null pointer, 4609 illegal state,
            // otherwise a generic ZalvovanException.
            boolean ok = getProfile(cn, receiver);
            if (!ok) {
                int errorCode = net.zalvovan.m.community.Error.getLastError();
                if (4865 == errorCode) {
                    throw new ZalvovanNullPointerException("Null Pointer Exception");
                } else if (4609 == errorCode) {
                    throw new ZalvovanIllegalStateException("Invalid State");
                } else {
                    throw new ZalvovanException("Unknown System Error");
                }
            }
        }
    }

    /**
     * Looks up profiles by cn or by mobile number and reports them as a UserList; a null or empty
     * parameter list reports 86017 without a request.
     */
    public void getUserList(int type, final List<String> params, final UserListListener callback) throws ZalvovanException {
        if (null == community) { throw new ZalvovanIllegalStateException("Invalid State"); }
        if (null == callback) { throw new ZalvovanNullPointerException("listener is Null"); }
        if (3 != state) { throw new ZalvovanIllegalStateException("Invalid State"); }
        if (null == params || 0 == params.size()) {
            Result ret = new Result("NETMARBLES_SDK", 86017, "Params is null");
            callback.onReceiveUserList(ret, null);
            return;
        }

        boolean ok = false;
        // Callback for cn lookups; logs type 1 on success.
        OnGetProfileListCallback receiverCN = new OnGetProfileListCallback() {
            @Override
            public void onReceive(int err, ProfileList infos) {
                if (err == 0) {
                    Result result = new Result("NETMARBLES_SDK", 0, "Success");
                    UserList userList = new UserList();
                    List<User> list = new ArrayList<User>();
                    for (net.zalvovan.m.community.data.profile.Profile ele : infos.infos) {
                        User user = new User(ele.cn, new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setAboutMe(ele.introduceText);
                        user.getProfile().setNickname(ele.nickname);
                        user.getProfile().setProfileImageUrl(ele.profileImage);
                        user.getProfile().setProfileThumbnailImageUrl(ele.profileThumbnailImage);
                        user.getProfile().setPhoneNumber(ele.mobileNumber);
                        user.getProfile().setMessageUserKey(ele.cn);

                        list.add(user);
                    }

                    userList.setUserList(list);
                    callback.onReceiveUserList(result, userList);

                    ZalvovanLog.getUserList(applicationContext, 1);

                } else {
                    if (5377 == err) {
                        Result result = new Result("NETMARBLES_SDK", 69633, "Timeout");
                        callback.onReceiveUserList(result, null);
                    } else {
                        Result result = new Result("NETMARBLES_SDK", 65537,
                                "Unknown");
                        callback.onReceiveUserList(result, null);
                    }
                }
            }
        };

        // Callback for mobile number lookups, the same except for logging type 2.
        OnGetProfileListCallback receiverPN = new OnGetProfileListCallback() {
            @Override
            public void onReceive(int err, ProfileList infos) {
                if (err == 0) {
                    Result result = new Result("NETMARBLES_SDK", 0, "Success");
                    UserList userList = new UserList();

                    List<User> list = new ArrayList<User>();
                    for (net.zalvovan.m.community.data.profile.Profile ele : infos.infos) {
                        User user = new User(ele.cn, new net.zalvovan.m.platform.api.model.Profile());
                        user.getProfile().setAboutMe(ele.introduceText);
                        user.getProfile().setNickname(ele.nickname);
                        user.getProfile().setProfileImageUrl(ele.profileImage);
                        user.getProfile().setProfileThumbnailImageUrl(ele.profileThumbnailImage);
                        user.getProfile().setPhoneNumber(ele.mobileNumber);
                        user.getProfile().setMessageUserKey(ele.cn);
                        list.add(user);
                    }

                    userList.setUserList(list);
                    callback.onReceiveUserList(result, userList);

                    ZalvovanLog.getUserList(applicationContext, 2);

                } else {
                    if (5377 == err) {
                        Result result = new Result("NETMARBLES_SDK", 69633, "Timeout");
                        callback.onReceiveUserList(result, null);
                    } else {
                        Result result = new Result("NETMARBLES_SDK", 65537,
                                "Unknown");
                        callback.onReceiveUserList(result, null);
                    }
                }
            }
        };

        // Unknown types are treated as cn lookups.
        if (type == 0) {
            ok = getProfileListByCNList(params, receiverCN);
        } else if (type == 1) {
            ok = getProfileListByMobileNumbers(params, receiverPN);
        } else {
            ok = getProfileListByCNList(params, receiverCN);
        }

        // Refusals map the community last error to exceptions: 4865, 4609 or generic.
        if (!ok) {
            int errorCode = net.zalvovan.m.community.Error.getLastError();
            if (4865 == errorCode) {
                throw new ZalvovanNullPointerException("Null Pointer Exception");
            } else if (4609 == errorCode) {
                throw new ZalvovanIllegalStateException("Invalid State");
            } else {
                throw new ZalvovanException("Unknown System Error");
            }
        }
    }

    /**
     * Contact number key. Only number is compared, through PhoneNumberUtils.compare, so formatting
     * differences between two numbers can still compare equal. name and photoId take no part.
     *
     * Two entries are equal when PhoneNumberUtils.compare matches their numbers, so formatting
     * differences can be ignored. An entry with a null number is equal to nothing, not even
     * itself.
     *
     * Non-static inner class, so building one needs an enclosing Manager instance. Equality looks
     * only at number; name and photoId never affect it.
     */
    public class PhoneNumber {
        /**
         * Number as read from contacts with spaces removed; the only field equals compares.
         */
        String number;
        /**
         * Display name, copied into the invite user's nickname.
         */
        String name;
        /**
         * Contact photo id, placed in the invite user's profile image field.
         */
        String photoId;

        @Override
        public boolean equals(Object obj) {
            boolean isEqual = false;
            // Any object that is not a PhoneNumber, null included, is unequal.
            if (null != obj && obj instanceof PhoneNumber) {
                PhoneNumber phoneNumber = (PhoneNumber) obj;
                if (null != number && null != phoneNumber.number) {
                    isEqual = PhoneNumberUtils.compare(number, phoneNumber.number);
                }
            }

            return isEqual;
        }
    }

    /**
     * Treats two numbers as equal when, after getRemoveHypen, the longer contains the shorter.
     * Example: "010-1234-5678" and "+82 10-1234-5678" become "1012345678" and "821012345678", and
     * the longer contains the shorter, so they match.
     */
    private boolean isEqualPhoneNumber(String a, String b) {
        boolean isEqual = false;
        String aStr = getRemoveHypen(a);
        String bStr = getRemoveHypen(b);

        int aInt = aStr.length();
        int bInt = bStr.length();

        // A number that normalizes to an empty string is contained in every string and so matches
        // any number.
        if (aInt > bInt) {
            isEqual = aStr.contains(bStr);
        } else {
            isEqual = bStr.contains(aStr);
        }

        return isEqual;
    }

    // Keeps only digits and dots, then drops one leading zero
    private String getRemoveHypen(String value) {
        // Example: "010-1234 5678" becomes "01012345678", then "1012345678".
        String res = value.replaceAll("[^0-9.]", "");
        // Only one zero is dropped: "0010" becomes "010".
        if (res.startsWith("0")) {
            res = res.substring(1);
        }
        return res;
    }

    /**
     * Lists mobile contacts whose numbers match no registered profile, as invite candidates. It
     * reads contacts, then chains blocked, deleted and current buddy requests before asking for
     * profiles by all contact numbers; contacts without mobile numbers report success with an
     * empty list.
     */
    public void getInviteList(final Activity context, final UserListListener callback) throws ZalvovanException {
        if (null == community) { throw new ZalvovanIllegalStateException("Invalid State"); }
        if (null == callback) { throw new ZalvovanNullPointerException("listener is Null"); }
        // State 3 is required, so access must have completed.
        if (3 != state) { throw new ZalvovanIllegalStateException("Invalid State"); }

            // A list rather than a set, so duplicate contacts stay and are sent twice.
            final List<PhoneNumber> contactNumberSet = new ArrayList<>();

            Uri uriPhone = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID
            };
            // The query returns every phone row; the loop keeps only mobile numbers.
            Cursor cursor = context.getContentResolver().query(uriPhone, projection, null, null, null);

            // Collect the contacts' mobile numbers
            if (cursor.moveToFirst()) {
                do {
                    int phoneNumberTypeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    String phoneNumberType = cursor.getString(phoneNumberTypeIdx);

                    // TYPE is stored as text and parsed as an integer.
                    int mobileNum = Integer.parseInt(phoneNumberType);
                    if (mobileNum == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String convertedNumber = cursor.getString(numberIndex);
                        // Only spaces are removed; hyphens stay until isEqualPhoneNumber
                        // normalizes them.
                        if (convertedNumber.contains(" ")) {
                            convertedNumber = convertedNumber.replaceAll(" ", "");
                        }

                        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        String name = cursor.getString(nameIndex);

                        int photoIdIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID);
                        String photoId = cursor.getString(photoIdIdx);

                        PhoneNumber phoneNumber = new PhoneNumber();
                        phoneNumber.number = convertedNumber;
                        phoneNumber.name = name;
                        phoneNumber.photoId = photoId;
                        contactNumberSet.add(phoneNumber);
                    }
                } while (cursor.moveToNext());
            }
            // Closed before any network request starts.
            cursor.close();

            if (0 == contactNumberSet.size()) {
                 UserList userList = new UserList();

                // An empty contact list skips every server request.
                Result result = new Result("NETMARBLES_SDK", 0, "Success: contact size is 0");
                callback.onReceiveUserList(result, userList);

            } else {
                final Set<String> curBuddyCnSet = new HashSet<>();

                // The user's own cn is added first.
                curBuddyCnSet.add(getCn());

                // Contacts whose number matches no registered profile become the invite list
                OnGetProfileListCallback profileListCallback = new OnGetProfileListCallback() {
                    @Override
                    public void onReceive(int errorCode, ProfileList profileList) {
                        if (errorCode == 0) {
                            Result result = new Result("NETMARBLES_SDK", 0, "Success");
                            List<PhoneNumber> contactSet = new ArrayList<>();

                            for (PhoneNumber phoneNumber : contactNumberSet) {
                                // A contact stays a candidate unless some profile number matches
                                // it.
                                boolean isContain = true;
                                for (net.zalvovan.m.community.data.profile.Profile profile : profileList.infos) {
                                    if (isEqualPhoneNumber(phoneNumber.number, profile.mobileNumber)) {
                                        isContain = false;
                                        break;
                                    }
                                }

                                if (isContain) {
                                    contactSet.add(phoneNumber);
                                }
                            }

                            UserList inviteList = new UserList();
                            List<User> users = new ArrayList<>();
                            for (PhoneNumber phoneNumber : contactSet) {
                                // Invite users have no user key, only a profile.
                                User inviteUser = new User();
                                net.zalvovan.m.platform.api.model.Profile profile = new net.zalvovan.m.platform.api.model.Profile();
                                profile.setNickname(phoneNumber.name);
                                profile.setPhoneNumber(phoneNumber.number);
                                profile.setProfileImageUrl(phoneNumber.photoId);
                                inviteUser.setProfile(profile);
                                users.add(inviteUser);
                            }

                            inviteList.setUserList(users);
                            callback.onReceiveUserList(result, inviteList);

                            // Logs the number of invite candidates.
                            ZalvovanLog.getInviteList(context, users.size());

                        } else {
                            int error = 65537;
                            if (5377 == errorCode) {
                                // Timeout 5377 maps to 69633 as elsewhere.
                                error = 69633;
                            }
                            Result result = new Result("NETMARBLES_SDK", error, Integer.toString(errorCode));
                            callback.onReceiveUserList(result, null);
                        }
                    }
                };

                BuddyListListener buddyListListener = new BuddyListListener() {
                    @Override
                    public void onReceiveBuddyList(Result result, BuddyList buddyList) {
                        if (result.isSuccess()) {
                            // Played buddy keys join the set of known cns.
                            for (Buddy buddy : buddyList.getPlayedList()) {
                                curBuddyCnSet.add(buddy.getUserKey());
                            }

                            // Every contact number is sent, not only unknown ones.
                            List<String> phoneNumberList = new ArrayList<>();
                            for (PhoneNumber phoneNumber : contactNumberSet) {
                                phoneNumberList.add(phoneNumber.number);
                            }

                            getProfileListByMobileNumbers(phoneNumberList, profileListCallback);

                        } else {
                            callback.onReceiveUserList(result, null);
                        }
                    }
                };

                OnGetDeletionBuddyListCallback deletionBuddyListCallback = new OnGetDeletionBuddyListCallback() {
                    @Override
                    public void onReceive(int errorCode, net.zalvovan.m.community.data.buddy.BuddyList deletionBuddyList) {
                        if (errorCode == 0) {
                            for (net.zalvovan.m.community.data.buddy.Buddy deletionBuddy : deletionBuddyList.infos) {
                                // Deleted buddies also join the known set.
                                curBuddyCnSet.add(deletionBuddy.profile.cn);
                            }

                            // The buddy step reuses getBuddyListForZalvovan, which fetches the
                            // block list again.
                            getBuddyListForZalvovan(context, buddyListListener);

                        } else {
                            Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(errorCode));
                            callback.onReceiveUserList(result, null);
                        }
                    }
                };

                // Starts the chain; each step starts the next only on success.
                boolean isOK = getBlockBuddyList(new OnGetBlockBuddyListCallback() {
                    @Override
                    public void onReceive(int errorCode, BlockBuddyList blockBuddyList) {
                        if (errorCode == 0) {
                            for (BlockBuddy blockBuddy : blockBuddyList.infos) {
                                curBuddyCnSet.add(blockBuddy.cn);
                            }

                            boolean isOK = getDeletionBuddyList(deletionBuddyListCallback);

                            if (!isOK) {
                                Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
                                callback.onReceiveUserList(result, null);
                                return;
                            }

                        } else {
                            Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(errorCode));
                            callback.onReceiveUserList(result, null);
                        }
                    }
                });

                // A synchronous refusal of the first step reports 65537 with the last error.
                if (!isOK) {
                    Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
                    callback.onReceiveUserList(result, null);
                }
            }
    }


	/**
	 * Adds contacts who have registered profiles as buddies and keeps a local phone book cache of
	 * buddy numbers. Contact numbers not already cached are looked up, existing buddies only get
	 * their cached number refreshed, and the rest are sent to addBuddy.
	 */
	public void addBuddyFromContact(final Activity activity, final AddBuddyFromContactListener listener) throws ZalvovanException {
		
		// community가 생성되지 않았을 경우. 에러 처리. 
		if (null == community) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		// 리스너가 null일 경우. 에러처리.
		if (null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}			
		
		// 넷마블 SDK 로그인 하지 않았을 경우 에러 처리.
		if (state != 3) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}		
		
		
		// ##########################
		// 단말의 연락처에서 전화번호 리스트 추출.
		// ##########################
		
		// 연락처에서 읽어올 전화번호 리스트
		final Set<PhoneNumber> contactNumberSet = new HashSet<PhoneNumber>();
		
		// 연락처 쿼리.
		Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
			ContactsContract.CommonDataKinds.Phone.NUMBER, 
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
			ContactsContract.CommonDataKinds.Phone.TYPE
		};
		// Queries phone rows with number, name and type.
		Cursor contactCursor = activity.getContentResolver().query(contactUri, projection, null, null, null);
		
		// 연락처에서 전화번호를 추출함.
		if (contactCursor.moveToFirst()) {
			do {
				// 전화번호가 "일반전화"인 경우는 일단 제외
				int typeIndex = contactCursor.getColumnIndex("data2");
				// "data2" is the column name of Phone.TYPE in the contacts provider.
				String typeString = contactCursor.getString(typeIndex);
				// 2 is Phone.TYPE_MOBILE, so only mobile numbers are kept.
				if (Integer.parseInt(typeString) == 2) {
					
					// 전화번호 추출
					int phoneIndex = contactCursor.getColumnIndex("data1");
					// "data1" is the column name of Phone.NUMBER.
					String phoneNumber = contactCursor.getString(phoneIndex);
					if (phoneNumber.contains(" ")) {
						phoneNumber = phoneNumber.replaceAll(" ", "");
					}							
					
					// 연락처 리스트에 전화번호 추가.
					PhoneNumber number = new PhoneNumber();
					number.number = phoneNumber;
					// Only the number is set; name and photo stay null in this flow.
					contactNumberSet.add(number);
				}
			} while(contactCursor.moveToNext());
		}
		contactCursor.close();
		
		// 연락처에 전화번호가 없으면 정상여부만 체크하고 빠져나감. 
		if (contactNumberSet.size() == 0) {
			Result result = new Result("NETMARBLES_SDK", 0, "Success: contact size is 0");
			listener.onReceive(result);
			return;
		}
		
		// ##########################
		// 캐시에 전화번호 로드
		// ##########################
		final CacheStorage cacheStorage = new CacheStorage(activity);
		// The cache is loaded before any callback reads the phone book.
		cacheStorage.loadCache(activity);
		
		// 기존친구 cn 추출용
		final Set<String> curBuddyCnSet = new HashSet<String>();
		
		// 최종적으로 추가할 친구를 관리하는 변수
		final ProfileList addBuddyProfile = new ProfileList();	
		
		// ##########################
		// 자신의 본계정 cn 추가 (본계정은 자신의 번호를 전화번호부에 저장하는 경우를 대비하여 제외해야 할 계정임)
		// ##########################
		curBuddyCnSet.add(getCn());
		
		// #####################################
		// [구조 설명] 
		// 차단친구 -> 삭제친구 -> 현재 친구 순으로 리스트를 구해 기존 친구의 cn을 모은다. 
		// -> 캐시에는 있지만 서버 친구목록에 없는 cn은 캐시에서 삭제한다. 
		// -> 연락처 전화번호와 캐시상 친구 전화번호로 getProfileByMobileNumbers()를 호출해 프로필을 구한다. 
		// -> 기존 친구는 캐시의 전화번호만 갱신하고, 나머지는 addBuddy()로 서버에 친구로 등록한다. 
		// #####################################
		
		// 콜백: 친구 추가 결과 처리
		final OnAddBuddyCallback addBuddyCallback = new OnAddBuddyCallback() {
			@Override
			public void onReceive(int code, long number) {
				if (code == 0) {
					Result result = new Result("NETMARBLES_SDK", 0, "Success");
					listener.onReceive(result);					
					
					ZalvovanLog.addBuddy(activity, 1);
					
					// 클라 캐시에 친구 id, 전화번호 등록
					PhoneBook phoneBook = cacheStorage.getPhoneBook();
					// Every profile sent to addBuddy is recorded with its number, spaces removed.
					for(net.zalvovan.m.community.data.profile.Profile p : addBuddyProfile.infos) {
						phoneBook.addUser(p.cn, p.mobileNumber.replace(" ", ""));
					}		
					// Saved after the cache changes so the next run treats these buddies as known.
					cacheStorage.saveCache(activity);
				}
				else {
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(code));
					listener.onReceive(result);						
				}
			}
		};
		
		// 콜백: 연락처에 저장된 친구 리스트에서 서버에 등록되지 않은 신규 친구만 추출
		final OnGetProfileListCallback profileListCallback = new OnGetProfileListCallback() {
		
			@Override
			public void onReceive(int code, ProfileList profiles) {
				
				// 친구 profile 정상 반환
				if (code == 0) {
					
					for (net.zalvovan.m.community.data.profile.Profile p : profiles.infos) {
						
						// 이미 친구인 cn이면 캐시의 전화번호만 갱신한다.
						if (curBuddyCnSet.contains(p.cn)) {
							
							// 모바일 넘버의 공백 제거
							String profileMobileNumber = p.mobileNumber.replace(" ", "");
							
							// 전화번호부의 전화번호와 값이 다르면 교체
							PhoneBook phoneBook = cacheStorage.getPhoneBook();
							String cachePhone = phoneBook.getPhone(p.cn);
							// A number unchanged by PhoneNumberUtils.compare leaves the cache as
							// it is.
							if (cachePhone != null && PhoneNumberUtils.compare(cachePhone, profileMobileNumber)) continue;
							
							// 기존 전화번호부에서 해당 친구를 찾고 값을 변경.
							phoneBook.addUser(p.cn, profileMobileNumber);
							continue;										
						}
											
						// 해당 cn이 추가할 친구 리스트에 존재하는 경우에는 또 추가하지 않는다. 
						boolean isExist = false;
						// Scanning the pending list adds a cn matched by two contact numbers only
						// once.
						for(int i = 0; i < addBuddyProfile.infos.size(); i++) {
							if (addBuddyProfile.infos.get(i).cn.equals(p.cn)) {
								isExist = true;
							}
						}
						if (isExist) {
							continue;
						}					
						
						// 추가할 친구 리스트에 저장. 
						addBuddyProfile.infos.add(p);
						
					}
					
					// 저장
					cacheStorage.saveCache(activity);
					
					// 추가할 대상이 없는 경우.
					if (addBuddyProfile.infos.size() == 0) {
						// code is 0 here, so the result is a success whose message is "0".
						Result result = new Result("NETMARBLES_SDK", code, Integer.toString(code));
						listener.onReceive(result);
						return;						
					}
					
					// 서버로 친구를 추가하라는 명령을 보냄.
					if (!addBuddy(addBuddyProfile, addBuddyCallback)) {
						// A refused addBuddy reports the community last error.
						Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(result);							
					}
					
				}
				
				// 친구 profile 비정상 반환
				else {	
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(code));
					listener.onReceive(result);					
				}
				
			}		
		};

		
		/// 콜백: 서버에 있는 현재 친구리스트의 cn을 추출
		final OnGetBuddyListCallback buddyListCallback = new OnGetBuddyListCallback() {

			@Override
			public void onReceive(int code, net.zalvovan.m.community.data.buddy.BuddyList buddyList) {
				
				// 친구 리스트 정상 반환
				if (code == 0) {
										
					// 추출된 현재 친구의 cn을 기존친구 cn 관리용 변수에 저장
					for(net.zalvovan.m.community.data.buddy.Buddy buddy : buddyList.infos) {
						curBuddyCnSet.add(buddy.profile.cn);
					}
					
					// 클라의 캐시에 저장된 친구 리스트를 얻어옴
					PhoneBook phoneBook = cacheStorage.getPhoneBook();
					// Cached cns are compared with the server's known cns to drop stale entries.
					Set<String> phoneBookCns = phoneBook.getUserCns();
					
					// 캐시에는 있지만 서버에는 친구목록에 없는 cn 리스트를 구함
					List<String> deletionTempUser = new ArrayList<String>();
					
					// ### 캐시에 있는 친구의 전화번호 리스트를 추출
					Set<PhoneNumber> cachePhoneNumbers = new HashSet<PhoneNumber>();
					Iterator<String> iter = phoneBookCns.iterator();
					while(iter.hasNext()) {
						String cn = iter.next();															
						// Cached cns no longer known to the server are collected for removal.
						if (!curBuddyCnSet.contains(cn)) { 
							deletionTempUser.add(cn); 
							continue; 
						}
						// Numbers of still-known cached buddies are left out of the profile
						// lookup.
						PhoneNumber number = new PhoneNumber();
						number.number = phoneBook.getPhone(cn);
						cachePhoneNumbers.add(number);
					}
					
					// 클라 캐시에는 있지만 서버에는 없는 친구를 삭제
					for (String cn : deletionTempUser) {
						// Removal happens after the loop, so the set being iterated is not changed
						// while it is walked.
						phoneBook.removeUser(cn);						
					}

					// 연락처 전화번호와 캐시상 친구 전화번호로 프로필을 조회함
					// (위에 정의된 profileListCallback이 연락처에 신규등록된 친구를 추출함)
					if (!getProfileByMobileNumbers(contactNumberSet, cachePhoneNumbers, profileListCallback)) {
						Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(result);						
					}		
				}
				
				// 친구 리스트 비정상 반환
				else {
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(code));
					listener.onReceive(result);						
				}
				
			}

		};
		
		// 콜백: 삭제친구 리스트 구함
		final OnGetDeletionBuddyListCallback deletionBuddyListCallback = new OnGetDeletionBuddyListCallback() {

			@Override
			public void onReceive(int code, net.zalvovan.m.community.data.buddy.BuddyList buddyList) {
				
				// 친구 리스트 정상 반환
				if (code == 0) {
					
					// 추출된 친구의 cn을 기존친구 관리용 변수에 저장
					for(net.zalvovan.m.community.data.buddy.Buddy buddy : buddyList.infos) {
						curBuddyCnSet.add(buddy.profile.cn);
					}				
					
					// 현재내 친구리스트를 구하자. 
					if (!getBuddyList(buddyListCallback) ) {
						Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(result);						
					}
				}
				
				// 친구 리스트 비정상 반환
				else {
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(code));
					listener.onReceive(result);						
				}
			}			
		};
		
		
		// 콜백: 차단친구 리스트 구함
		OnGetBlockBuddyListCallback blockBuddyListCallback = new OnGetBlockBuddyListCallback() {
			@Override					
			public void onReceive(int code, BlockBuddyList blockBuddyList) {
				
				// 차단 친구 리스트 정상 반환
				if (code == 0) {
					
					// 추출된 친구의 cn을 기존친구 관리용 변수에 저장
					for(BlockBuddy blockBuddy : blockBuddyList.infos) {
						curBuddyCnSet.add(blockBuddy.cn);
					}					
					
					// 삭제된 친구의 리스트를 구하러 간다. 
					if (!getDeletionBuddyList(deletionBuddyListCallback)) {
						Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(result);						
					}
				}
				
				// 차단 친구 리스트 비정상 반환
				else {
					Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(code));
					listener.onReceive(result);						
				}
			}						
		};
		
		
		// 차단친구 리스트를 구하러 간다. 
		// -> 삭제친구 -> 현재 친구 순으로 리스트를 구함.
		if (!getBlockBuddyList(blockBuddyListCallback)) {
			// Starts the chain of blocked, deleted and current buddies, then profiles.
			Result result = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
			listener.onReceive(result);			
		}			
		
	}

	/**
	 * Returns played and unplayed buddies. Sign type "netmarbles" uses the Zalvovan list; every
	 * other sign type converts the channel's list into the same BuddyList shape.
	 */
	public void getBuddyList(final Activity activity, final BuddyListListener listener) throws ZalvovanException {
				
		// community가 생성되지 않았을 경우. 에러 처리. 
		if (null == community) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		// 리스너가 null일 경우. 에러처리.
		if (null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}			
		
		// 넷마블 SDK 로그인 하지 않았을 경우 에러 처리.
		if (state != 3) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		// 넷마블 친구리스트를 가져옴
		if(Session.getSignType().equals("netmarbles"))
		{
			// Forwards the community result unchanged and logs the counts with "001" on success.
			BuddyListListener buddyListListener = new BuddyListListener() {
				
				@Override
				public void onReceiveBuddyList(Result result, BuddyList buddyList) {
					listener.onReceiveBuddyList(result, buddyList);
					
					if(result.isSuccess())
					{
						ZalvovanLog.getBuddyList(activity, buddyList.getPlayedList().size(), buddyList.getUnplayedList().size(), "001");
					}
				}
			};
			getBuddyListForZalvovan(activity, buddyListListener);
		}
		else
		{
			ChannelBuddyListListener channelBuddyListListener = new ChannelBuddyListListener() {
				
				@Override
				public void onReceiveChannelBuddyList(Result result, JSONObject jsonObject) {
					if(result.isSuccess())
					{
						BuddyList buddyList = new BuddyList();
						
						List<Buddy> unPlayedList = new ArrayList<Buddy>();
						List<Buddy> playedList = new ArrayList<Buddy>();
						
						// JSON replies: "app_friends_info" are played, "friends_info" unplayed;
						// either may be missing.
						JSONArray appfriends_info = jsonObject.optJSONArray("app_friends_info");
						JSONArray friends_info = jsonObject.optJSONArray("friends_info");
						
						if(appfriends_info != null)
						{
							for(int idx = 0, length = appfriends_info.length(); idx < length; idx++)
							{
								JSONObject temp = appfriends_info.optJSONObject(idx);
								
								// Entries that are not objects are skipped.
								if(temp == null) continue;
								
								Buddy playedBuddy = new Buddy(Long.toString(temp.optLong("user_id")), new Profile());
								
								playedBuddy.getProfile().setNickname(temp.optString("nickname"));
								playedBuddy.getProfile().setProfileImageUrl(temp.optString("profile_image_url"));
								playedBuddy.getProfile().setProfileThumbnailImageUrl(temp.optString("profile_image_url"));
								playedBuddy.getProfile().setMessageBlocked(Boolean.toString(temp.optBoolean("message_blocked")));
								playedBuddy.getProfile().setHashedUserKey(temp.optString("hashed_talk_user_id"));
								playedBuddy.getProfile().setMessageUserKey(Long.toString(temp.optLong("user_id")));
																
								playedList.add(playedBuddy);
							}
						}
						
						if(friends_info != null)
						{
							for(int idx = 0, length = friends_info.length(); idx < length; idx++)
							{
								JSONObject temp = friends_info.optJSONObject(idx);
								
								if(temp == null) continue;
								
								Buddy unplayedBuddy = new Buddy(Long.toString(temp.optLong("user_id")), new Profile());
								
								unplayedBuddy.getProfile().setNickname(temp.optString("nickname"));
								unplayedBuddy.getProfile().setProfileImageUrl(temp.optString("profile_image_url"));
								unplayedBuddy.getProfile().setProfileThumbnailImageUrl(temp.optString("profile_image_url"));
								unplayedBuddy.getProfile().setMessageBlocked(Boolean.toString(temp.optBoolean("message_blocked")));
								unplayedBuddy.getProfile().setHashedUserKey(temp.optString("hashed_talk_user_id"));
								// "supported_device" is read only for unplayed buddies.
								unplayedBuddy.getProfile().setSupportedDevice(Boolean.toString(temp.optBoolean("supported_device")));
								unplayedBuddy.getProfile().setMessageUserKey(Long.toString(temp.optLong("user_id")));
								
								unPlayedList.add(unplayedBuddy);
							}
						}
						
						buddyList.setPlayedList(playedList);
						buddyList.setUnplayedList(unPlayedList);
						
						listener.onReceiveBuddyList(result, buddyList);
					}
					else
					{
						listener.onReceiveBuddyList(result, null);
					}
				}
				
				@Override
				public void onReceiveChannelBuddyList(Result result, ChannelBuddyList channelBuddyList) {
					if(result.isSuccess())
					{
						BuddyList buddyList = new BuddyList();
						
						List<Buddy> unPlayedList = new ArrayList<Buddy>();
						List<Buddy> playedList = new ArrayList<Buddy>();
						
						// The typed variant maps played and unplayed ChannelBuddy entries into the
						// same Buddy shape.
						for(ChannelBuddy buddy : channelBuddyList.getPlayedList())
						{
							Buddy item = new Buddy(buddy.getUserKey(), new Profile());
							
							item.getProfile().setNickname(buddy.getProfile().getNickname());
							item.getProfile().setProfileImageUrl(buddy.getProfile().getProfileImageUrl());
							item.getProfile().setProfileThumbnailImageUrl(buddy.getProfile().getProfileImageUrl());
							item.getProfile().setMessageUserKey(buddy.getChannelUserKey());
							
							playedList.add(item);
						}
						
						for(ChannelBuddy buddy : channelBuddyList.getUnplayedList())
						{
							Buddy item = new Buddy(buddy.getUserKey(), new Profile());
							
							item.getProfile().setNickname(buddy.getProfile().getNickname());
							item.getProfile().setProfileImageUrl(buddy.getProfile().getProfileImageUrl());
							item.getProfile().setProfileThumbnailImageUrl(buddy.getProfile().getProfileImageUrl());
							item.getProfile().setMessageUserKey(buddy.getChannelUserKey());
							
							unPlayedList.add(item);
						}
						
						buddyList.setPlayedList(playedList);
						buddyList.setUnplayedList(unPlayedList);
						
						listener.onReceiveBuddyList(result, buddyList);
					}
					else
					{
						listener.onReceiveBuddyList(result, null);
					}
				}
			};
			
			getChannelBuddyList(activity, channelBuddyListListener);
		}
	}
	
	/**
	 * Same result shape as getBuddyList, but the branch is inverted: only sign type "kakao" uses
	 * the channel list, and every other type uses the Zalvovan list.
	 */
	public void getZalvovanBuddyList(final Activity activity, final BuddyListListener listener) throws ZalvovanException {
		
		// community가 생성되지 않았을 경우. 에러 처리. 
		if (null == community) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		// 리스너가 null일 경우. 에러처리.
		if (null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}	
		
		// 넷마블 SDK 로그인 하지 않았을 경우 에러 처리.
		if (state != 3) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		// kakao converts the channel's JSON reply; every other sign type uses the community lists.
		if(Session.getSignType().equals("kakao"))
		{
			// Converts the kakao JSON reply into played and unplayed lists, as getBuddyList does.
			ChannelBuddyListListener channelBuddyListListener = new ChannelBuddyListListener() {
				
				@Override
				public void onReceiveChannelBuddyList(Result result, JSONObject jsonObject) {
					if(result.isSuccess())
					{
						BuddyList buddyList = new BuddyList();
						
						List<Buddy> unPlayedList = new ArrayList<Buddy>();
						List<Buddy> playedList = new ArrayList<Buddy>();
						
						JSONArray appfriends_info = jsonObject.optJSONArray("app_friends_info");
						JSONArray friends_info = jsonObject.optJSONArray("friends_info");
						
						if(appfriends_info != null)
						{
							for(int idx = 0, length = appfriends_info.length(); idx < length; idx++)
							{
								JSONObject temp = appfriends_info.optJSONObject(idx);
								
								if(temp == null) continue;
								
								Buddy playedBuddy = new Buddy(Long.toString(temp.optLong("user_id")), new Profile());
								
								playedBuddy.getProfile().setNickname(temp.optString("nickname"));
								playedBuddy.getProfile().setProfileImageUrl(temp.optString("profile_image_url"));
								playedBuddy.getProfile().setProfileThumbnailImageUrl(temp.optString("profile_image_url"));
								playedBuddy.getProfile().setMessageBlocked(Boolean.toString(temp.optBoolean("message_blocked")));
								playedBuddy.getProfile().setHashedUserKey(temp.optString("hashed_talk_user_id"));
								playedBuddy.getProfile().setMessageUserKey(Long.toString(temp.optLong("user_id")));
																
								playedList.add(playedBuddy);
							}
						}
						
						if(friends_info != null)
						{
							for(int idx = 0, length = friends_info.length(); idx < length; idx++)
							{
								JSONObject temp = friends_info.optJSONObject(idx);
								
								if(temp == null) continue;
								
								Buddy unplayedBuddy = new Buddy(Long.toString(temp.optLong("user_id")), new Profile());
								
								unplayedBuddy.getProfile().setNickname(temp.optString("nickname"));
								unplayedBuddy.getProfile().setProfileImageUrl(temp.optString("profile_image_url"));
								unplayedBuddy.getProfile().setProfileThumbnailImageUrl(temp.optString("profile_image_url"));
								unplayedBuddy.getProfile().setMessageBlocked(Boolean.toString(temp.optBoolean("message_blocked")));
								unplayedBuddy.getProfile().setHashedUserKey(temp.optString("hashed_talk_user_id"));
								unplayedBuddy.getProfile().setSupportedDevice(Boolean.toString(temp.optBoolean("supported_device")));
								unplayedBuddy.getProfile().setMessageUserKey(Long.toString(temp.optLong("user_id")));
								
								unPlayedList.add(unplayedBuddy);
							}
						}
						
						buddyList.setPlayedList(playedList);
						buddyList.setUnplayedList(unPlayedList);
						
						listener.onReceiveBuddyList(result, buddyList);
					}
					else
					{
						listener.onReceiveBuddyList(result, null);
					}
				}
				
				// Left empty; kakao replies reach only the JSON variant.
				@Override
				public void onReceiveChannelBuddyList(Result result, ChannelBuddyList channelBuddyList) {
				}
			};
			
			getChannelBuddyList(activity, channelBuddyListListener);
		}
		else
		{
			BuddyListListener buddyListListener = new BuddyListListener() {
				
				@Override
				public void onReceiveBuddyList(Result result, BuddyList buddyList) {
					listener.onReceiveBuddyList(result, buddyList);
					
					if(result.isSuccess())
					{
						// Logs counts with "001" on success.
						ZalvovanLog.getBuddyList(activity, buddyList.getPlayedList().size(), buddyList.getUnplayedList().size(), "001");
					}
				}
			};
			
			getBuddyListForZalvovan(activity, buddyListListener);
		}
	}

    /*
     * Routes platform calls to the channel registered for the current sign key and reports usage
     * beacons through ZalvovanLog. A "netmarbles" sign key is always served by the "facebook"
     * channel.
     */

	public void sendTalk(final String cn, final String message, final SendMessageListener listener,
	        Object extraInfo) throws ZalvovanException {
		
		// Sends a text to one user by creating a group with that cn and then posting to the group;
		// requires community, listener and state 3.
		if( null == community) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		if( null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}
		if( 3 != state) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		// An empty cn or message is reported through the listener with 86017 rather than thrown.
		if( null == cn || 0 == cn.length()) {
			Result sendTalkResult = new Result("NETMARBLES_SDK", 86017, "cn is null");
			listener.onSend(sendTalkResult);
			return;
		}
		
		if( null == message || 0 == message.length()) {
			Result sendTalkResult = new Result("NETMARBLES_SDK", 86017, "message is null");
			listener.onSend(sendTalkResult);
		} else {
			OnSendGroupTalkCallback sendGroupTalkCallback = new OnSendGroupTalkCallback() {
				
				@Override
				public void onReceive(int resultCode, long clientTalkSeq, long talkSeq) {
					
					if(0 == resultCode) {
						Result sendTalkResult = new Result("NETMARBLES_SDK", 0, "Success");
						listener.onSend(sendTalkResult);
						
						// Zalvovan Push Talk 보내기 Beacon
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(cn);
						// The usage log lists the receiver as a one-element JSON array, for
						// example ["cn1"].
						ZalvovanLog.sendMessage(applicationContext, jsonArray.toString(), null, "001");
					} else {
						Result sendTalkResult = new Result("NETMARBLES_SDK", 65538, "send talk failure. : " + Integer.toString(resultCode));
						listener.onSend(sendTalkResult);
					}
				}
			};
			
			OnAddGroupCallback addGroupCallback = new OnAddGroupCallback() {
				
				@Override
				public void onReceive(int resultCode, long groupSeq, String description) {
					
					if(0 == resultCode) {
						
						// Posts with content type 3 and client talk sequence 0.
						if( true != Manager.sendGroupTalk(Manager.getGameCode(), groupSeq, message, 3, 0L, sendGroupTalkCallback) ) {
							Result sendTalkResult = new Result("NETMARBLES_SDK", 65537, "Send talk fail");
							listener.onSend(sendTalkResult);
						}
						
					} else {
						Result sendTalkResult = new Result("NETMARBLES_SDK", 65537, "Add group fail : " + Integer.toString(resultCode));
						listener.onSend(sendTalkResult);
					}
				}
			};
			
			// Group creation passes no fixed-group flag and no name.
			if( true != addGroup(cn, null, null, addGroupCallback) ) {
				Result sendTalkResult = new Result("NETMARBLES_SDK", 65537, "Add group fail");
				listener.onSend(sendTalkResult);
			}
		}
	}


	/**
	 * Returns the channel's execute URI for non-netmarbles sign types and logs it when non-empty;
	 * netmarbles or a missing channel give null.
	 */
	public String getExecuteUri() {
		String uri = null;
		
		String signType = Session.getSignType();
		if (signType.equals("netmarbles")) {
			return uri;
		}
		
		// Looked up by sign type directly, without the netmarbles-to-facebook mapping used
		// elsewhere.
		Channel channel = channels.get(signType);
		if (channel == null) {
			return uri;
		}
		
		uri = channel.getExecuteUri();
		if (uri != null && uri.length() > 0) {
			ZalvovanLog.getExecuteUri(null, uri);
		}
		
		return uri;
	}
	
	/**
	 * Runs a channel function and forwards its JSON reply, then logs usage for successful
	 * send_message, share_sns, kakao_get_execute_uri and kakao_unregister calls. kakao channels
	 * get no cookies or channel data; others get the sign module's cookies and channel data.
	 */
	public void execute(final Activity activity, String functionCode, final Bundle parameters, Object extraInfo, final ExecuteListener listener)
	        throws ZalvovanException {
		
		// Copied to a final local so the callback can read it.
		final String functionCode_inner = functionCode;
		
		if (listener == null) {
			throw new ZalvovanNullPointerException("listener is Null");
		}
		ExecuteCallback callback = new ExecuteCallback() {
			@Override
			public void onCompleted(JSONObject response) {
				final JSONObject extraData = response;
				// The listener is called before logging, with the reply as it is, possibly null.
				listener.onCompleted(response);
				
				if (extraData != null) {
					
					if (functionCode_inner.equals("send_message")) {
						int result = extraData.optInt("response", -1);
						if (result == 0) {
							if (Session.getSignType().equals("kakao")) {
								// The receiver comes from "to", else "receiverId".
								String to = parameters.getString("to");
								if (to == null) {
									to = parameters.getString("receiverId");
								}
								
								String receiver;
								// kakao logs an empty receiver when none was given.
								if (TextUtils.isEmpty(to)) {
									receiver = "";
								} else {
									JSONArray jsonArray = new JSONArray();
									jsonArray.put(to);
									receiver = jsonArray.toString();
								}

								String executeUrl = parameters.getString("executeurl");
								
								ZalvovanLog.sendMessage(activity, receiver, executeUrl, "003");
							} else {
								String to = parameters.getString("to");
								if (to == null) {
									to = parameters.getString("receiverId");
								}

								String executeUrl = parameters.getString("executeurl");
								
								String receiver;
								if (TextUtils.isEmpty(to)) {
									// Collect the invited ids returned as "to[0]", "to[1]", ...
									JSONArray jsonArray = new JSONArray();
									boolean isLoop = true;
									int index = 0;
									// Example: a reply with "to[0]":"a", "to[1]":"", "to[2]":"c"
									// gives ["a","c"]; the loop stops at the first missing index.
									while(isLoop) {
										String key = "to[" + index++ + "]";
										if(extraData.has(key)) {
											String friendId = extraData.optString(key);
											if(!TextUtils.isEmpty(friendId)) {
												jsonArray.put(friendId);
											}
										} else {
											isLoop = false;
										}
									}
									if (jsonArray.length() > 0) {
										receiver = jsonArray.toString();
									} else {
										// No ids found leaves the receiver as the original empty
										// or null value.
										receiver = to;
									}
								} else {
									JSONArray jsonArray = new JSONArray();
									jsonArray.put(to);
									receiver = jsonArray.toString();
								}
								
								ZalvovanLog.sendMessage(activity, receiver, executeUrl, "002");
							}
						}
					} else if (functionCode_inner.equals("share_sns")) {
						int result = extraData.optInt("response", -1);
						if (result == 0) {
							if (Session.getSignType().equals("kakao")) {
								// share_sns logs "003" for kakao and "002" otherwise.
								ZalvovanLog.postStory(activity, "003");
							} else {
								ZalvovanLog.postStory(activity, "002");
							}
						}
					} else if (functionCode_inner.equals("kakao_get_execute_uri")) {
						int result = extraData.optInt("response", -1);
						if (result == 0) {
							String uri = extraData.optString("uri");
							if (uri != null && uri.length() > 0) {
								ZalvovanLog.getExecuteUri(activity, uri);
							}
						}
					} else if (functionCode_inner.equals("kakao_unregister")) {
						int result = extraData.optInt("response", -1);
						if (result == 0) {
							ZalvovanLog.unregister(activity);
						}
					}
					
				}
			}
		};

		if( curSignKey == null || null == channels || curSignKey.length() == 0 ) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}
		
		
		String signKey = curSignKey;
		if( curSignKey.equals("netmarbles") ) {
			signKey = "facebook";
		}
		
		Channel channel = channels.get(signKey);
		
		if( null != channel) {
			if(signKey.equals("kakao")){
				// kakao receives no cookie list and no channel data.
				channel.execute(null, activity, functionCode, parameters, extraInfo, null, callback);
			}else{
				JSONObject channelData = getChannelData();
				if (Session.isLogging()) {
					System.out.println(channelData);
				}
				// Other channels get domainless cookies and the sign module's channel data.
				channel.execute(getCookieWithoutDomain(), activity, functionCode, parameters, extraInfo, channelData, callback);
			}
		} else {
			// A missing channel yields a null reply, not an exception.
			listener.onCompleted(null);
		}
	}

	/**
	 * Fetches the current user's channel profile: kakao through the "get_user" function, other
	 * channels through their typed call.
	 */
	public void getChannelUser(final Activity activity, final ChannelUserListener listener) throws ZalvovanException {
		if( null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}
		
		GetChannelUserCallback callback = new GetChannelUserCallback() {
			public void onReceive(Result result, net.zalvovan.m.channel.model.ChannelUser user) {
				if (result.isSuccess()) {
					ChannelProfile profile = new ChannelProfile();
					profile.setNickname(user.nickname);
					profile.setPhoneNumber(user.mobileNumber);
					profile.setProfileImageUrl(user.profileImageUrl);
					ChannelUser info = new ChannelUser();
					// The user key is the sign module's cn, not a value from the channel.
					info.setUserKey(Manager.getCn());
					info.setChannelUserKey(user.channelUserKey);
					info.setProfile(profile);
					listener.onReceiveChannelUser(result, info);
					
					ZalvovanLog.getUser(activity, "002");
				} else {
					listener.onReceiveChannelUser(result, (ChannelUser) null);
				}
			}
		};
		
		if( null == curSignKey || null == channels || curSignKey.length() == 0 ) {
			return;
		}
		
		if(curSignKey.equals("kakao")) {
			final String functionCode = "get_user";
			ExecuteCallback executeCallback = new ExecuteCallback() {
				@Override
				public void onCompleted(JSONObject response) {
					
					try {
						int code = response.getInt("response");
						if(code == 0) {
							Result getUserResult = new Result("NETMARBLES_SDK", 0, "Success");
							listener.onReceiveChannelUser(getUserResult, response);
						} else {
							String message = response.getString("message");
							Result getUserResult = new Result("KAKAO_SDK", code, message);
							listener.onReceiveChannelUser(getUserResult, response);
						}
						
						// Logged for any parsed reply, success or not.
						ZalvovanLog.getUser(activity, "003");
					} catch (JSONException e) {
						e.printStackTrace();
						Result getUserResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
						// Parse errors still hand the raw reply to the listener.
						listener.onReceiveChannelUser(getUserResult, response);
					}
				}
			};
			
			Channel channel = channels.get(curSignKey);
			channel.execute(null, activity, functionCode, null, null, null, executeCallback);
		}
		else {
			String signKey = curSignKey;
			if( curSignKey.equals("netmarbles") ) {
				signKey = "facebook";
			}
			
			Channel channel = channels.get(signKey);
			if( channel != null )
			{
				if(signKey.equals("google")) 
				{
					net.zalvovan.m.sign.Sign iSign = sign.getSignObject();
					if( iSign.getGoogleAPIClient() == null )
						channel.setGoogleAPIClient(iSign.getGoogleAPIClient());
				}
				
				// Domainless cookies and channel data are passed.
				channel.getChannelUser(getCookieWithoutDomain(), activity, getChannelData(), callback); 
			} else 
			{
				// 81921 when the map has no channel for the key.
				Result result = new Result("NETMARBLES_SDK", 81921, "not supported method");
				listener.onReceiveChannelUser(result, (ChannelUser) null);
			}
		}
		
	}
	

	/**
	 * Looks up platform users for the given channel user keys and reports their cn and channel
	 * key.
	 */
	public void getChannelUserList(List<String> channelUserKeys, final ChannelUserListListener listener)
	        throws ZalvovanException {
		
		if( null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}
		
		GetChannelUserListCallback callback = new GetChannelUserListCallback() {
			
			public void onReceive(Result result, ChannelUserList requestInfos) {
				if(result.isSuccess()) {
					net.zalvovan.m.platform.api.model.ChannelUserList info = new net.zalvovan.m.platform.api.model.ChannelUserList();
					List<ChannelUser> users = new ArrayList<ChannelUser>();
					for (net.zalvovan.m.channel.model.ChannelUser temp : requestInfos.infos) {
						ChannelUser user = new ChannelUser();
						user.setUserKey(temp.cn);
						user.setChannelUserKey(temp.channelUserKey);
						users.add(user);
					}

					info.setChannelUserList(users);
					
					listener.onReceiveChannelUserList(result, info);
				} else {
					listener.onReceiveChannelUserList(result , null);
				}
			}
		};		
		
		if( null == curSignKey || null == channels || curSignKey.length() == 0 ) {
			return;
		}
		
		String signKey = curSignKey;
		if( curSignKey.equals("netmarbles") ) {
			signKey = "facebook";
		}
		
		Channel channel = channels.get(signKey);
		
		if( null != channel ) {
			// Comma-separated list of the requested channel user keys
			String keyList = null;

			// Example: ["a","b","c"] becomes "a,b,c"; an empty list leaves the value null.
			for (String key : channelUserKeys) {
				if (null == keyList) {
					keyList = new String();
				}
				
				if (0 != keyList.length()) {
					keyList += ",";
				}
				
				keyList += key;
			}
			
			channel.getChannelUsers(getCookieWithoutDomain(), keyList, callback);
		} else {
			Result result = new Result("NETMARBLES_SDK", 81921, "Not supported method");
			listener.onReceiveChannelUserList(result, null);
		}
	}

	
	/**
	 * Fetches channel buddies: kakao through "get_buddy_list" and the JSON variant, other channels
	 * through the typed variant, logging counts either way.
	 */
	public void getChannelBuddyList(final Activity activity, final ChannelBuddyListListener listener) throws ZalvovanException {
		if( null == listener) {
			throw new ZalvovanNullPointerException("listener is Null");
		}
		
		GetChannelBuddyListCallback callback = new GetChannelBuddyListCallback() {
			
			public void onReceive(Result result, net.zalvovan.m.channel.model.ChannelBuddyList channelBuddyList) 
			{	
				if (result.isSuccess()) {
					ChannelBuddyList info = new ChannelBuddyList();
					
					List<ChannelBuddy> playedFriendsInfo = new ArrayList<ChannelBuddy>();
					
					// Played and unplayed entries are copied into the public model with profile
					// fields.
					for (net.zalvovan.m.channel.model.ChannelBuddy temp : channelBuddyList.playedList) {
						ChannelProfile profile = new ChannelProfile() ;
						profile.setNickname(temp.nickname);
						profile.setPhoneNumber(temp.mobileNumber);
						profile.setProfileImageUrl(temp.profileImageUrl);
						
						ChannelBuddy user = new ChannelBuddy();
						user.setUserKey(temp.cn);
						user.setChannelUserKey(temp.channelUserKey);
						user.setProfile(profile);
						
						playedFriendsInfo.add(user);
					}

					info.setPlayedList(playedFriendsInfo);
					
					List<ChannelBuddy> unplayedFriendsInfo = new ArrayList<ChannelBuddy>();
					
					for (net.zalvovan.m.channel.model.ChannelBuddy temp : channelBuddyList.unplayedList) {
						ChannelProfile profile = new ChannelProfile();
						profile.setNickname(temp.nickname);
						profile.setPhoneNumber(temp.mobileNumber);
						profile.setProfileImageUrl(temp.profileImageUrl);
						
						ChannelBuddy user = new ChannelBuddy();
						user.setUserKey(temp.cn);
						user.setChannelUserKey(temp.channelUserKey);
						user.setProfile(profile);
						
						unplayedFriendsInfo.add(user);
					}

					info.setUnplayedList(unplayedFriendsInfo);
					
					listener.onReceiveChannelBuddyList(result, info);
					
					// Logs counts with "002" for typed replies.
					ZalvovanLog.getBuddyList(activity, playedFriendsInfo.size(), unplayedFriendsInfo.size(), "002");
				} else {
					listener.onReceiveChannelBuddyList(result , (ChannelBuddyList) null);
				}
			}
		};		
		
		if( null == curSignKey || null == channels || curSignKey.length() == 0 ) {
			return;
		}
		
		
		if(curSignKey.equals("kakao")) {
			final String functionCode = "get_buddy_list";
			ExecuteCallback executeCallback = new ExecuteCallback() {
				@Override
				public void onCompleted(JSONObject response) {
					
					try {
						int code = response.getInt("response");
						if(code == 0) {
							Result getBuddyListResult = new Result("NETMARBLES_SDK", 0, "Success");
							listener.onReceiveChannelBuddyList(getBuddyListResult, response);
						} else {
							String message = response.getString("message");
							Result getBuddyListResult = new Result("KAKAO_SDK", code, message);
							listener.onReceiveChannelBuddyList(getBuddyListResult, response);
						}
						
						// kakao counts are taken from the JSON arrays, 0 when missing.
						if (code == 0) {
							JSONArray app_friends_info = response.optJSONArray("app_friends_info");
							int play_count = 0;
							if (app_friends_info != null) {
								play_count = app_friends_info.length();
							}

							JSONArray friends_info = response.optJSONArray("friends_info");
							int not_play_count = 0;
							if (friends_info != null) {
								not_play_count = friends_info.length();
							}
							
							// Logged with "003".
							ZalvovanLog.getBuddyList(activity, play_count, not_play_count, "003");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result getBuddyListResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
						listener.onReceiveChannelBuddyList(getBuddyListResult, response);
					}
				}
			};
			
			Channel channel = channels.get(curSignKey);
			channel.execute(null, activity, functionCode, null, null, null, executeCallback);
		}
		else {
			String signKey = curSignKey;
			if( curSignKey.equals("netmarbles") ) {
				signKey = "facebook";
			}
			
			Channel channel = channels.get(signKey);
			if( channel != null )
			{
				if(signKey.equals("google")) 
				{
					net.zalvovan.m.sign.Sign iSign = sign.getSignObject();
					if( iSign.getGoogleAPIClient() == null )
						channel.setGoogleAPIClient(iSign.getGoogleAPIClient());
				}
				channel.getChannelBuddies(getCookieWithoutDomain(), activity, getChannelData(), callback);
			} else
			{
				Result result = new Result("NETMARBLES_SDK", 81921, "Not supported method");
				listener.onReceiveChannelBuddyList(result, (ChannelBuddyList) null);
			}
		}
	}


	/**
	 * Adds channel buddies not yet known to the community. Blocked, deleted and current buddies
	 * are gathered first, then each played and unplayed channel buddy with an unknown non-empty cn
	 * is sent to addBuddy.
	 */
	public void addBuddyFromChannel(final Activity activity, final AddBuddyFromChannelListener listener) throws ZalvovanException {
	
		if( community == null ) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}

		if( listener == null ) {
			throw new ZalvovanNullPointerException("listener is Null");
		}

		if( 3 != state ) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}

		final Set<String> curBuddyCnSet = new HashSet<String>();
		// cns still to add; a cn listed as both played and unplayed is added twice.
		final List<String> addChannelBuddyCnList = new ArrayList<String>();

		// the user itself is never added as a buddy
		curBuddyCnSet.add(this.getCn());

		final OnAddBuddyCallback addBuddyCallback = new OnAddBuddyCallback() {
			@Override
			public void onReceive(int response, long buddySeq) {
				Result buddyResult = null;
				if( response == 0 ) {
					buddyResult = new Result("NETMARBLES_SDK", 0, "Success");
					listener.onReceive(buddyResult);
					// Logs type 2 on success.
					ZalvovanLog.addBuddy(activity, 2);
				} else {
					buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(response));
					listener.onReceive(buddyResult);
				}
			}
		};

		// adds every channel buddy that is not yet known
		final ChannelBuddyListListener channelBuddyListener = new ChannelBuddyListListener() {
			@Override
			public void onReceiveChannelBuddyList(Result  result, ChannelBuddyList channelBuddyList) {
		
				if( result.isSuccess() ) {
					for( ChannelBuddy info : channelBuddyList.getPlayedList()) { 		
						String cn =  info.getUserKey();

						// Channel buddies without a cn are skipped.
						if( cn == null || cn.length() == 0 ) continue;
						if( !curBuddyCnSet.contains(cn) ) {
							addChannelBuddyCnList.add(cn);
						}
					} 


					for( ChannelBuddy info : channelBuddyList.getUnplayedList()) { 		
						String cn =  info.getUserKey();

						if( cn == null || cn.length() == 0 ) continue;
						if( !curBuddyCnSet.contains(cn) ) {
							addChannelBuddyCnList.add(cn);
						}
					} 


					// Nothing new to add reports the channel result, a success.
					if( addChannelBuddyCnList.size() == 0 ) {
						listener.onReceive(result);
						return ;
					}

					// A refused request reports the last error.
					if( !addBuddy(addChannelBuddyCnList, addBuddyCallback) ) {
						Result addChannelBuddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));						
						listener.onReceive(addChannelBuddyResult);
					}
				} else {
					listener.onReceive(result);
				}
			}

			// Left empty; this chain reads only the typed ChannelBuddyList variant.
			@Override
			public void onReceiveChannelBuddyList(Result result,
					JSONObject channelBuddyList) {

			}
		};

		// collects the current buddies, then fetches the channel buddies
		OnGetBuddyListCallback buddyListCallback = new OnGetBuddyListCallback() {
			@Override
			public void onReceive(int response, net.zalvovan.m.community.data.buddy.BuddyList info) {
				if( response == 0 ) {
					for( net.zalvovan.m.community.data.buddy.Buddy buddy : info.infos )
					{
						curBuddyCnSet.add(buddy.profile.cn);
					}

					try {
						// getChannelBuddyList throws only for a null listener; the catch reports
						// 65537.
						getChannelBuddyList(activity, channelBuddyListener); 
					} catch (ZalvovanException e) {
						e.printStackTrace();
						Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(response));
						listener.onReceive(buddyResult);

					}
				} else {
					Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(response));
					listener.onReceive(buddyResult);
				}
			}
		}; 


		// collects the deleted buddies, then fetches the buddy list
		OnGetDeletionBuddyListCallback deletionBuddyListCallback = new OnGetDeletionBuddyListCallback() {

			@Override
			public void onReceive(int response, net.zalvovan.m.community.data.buddy.BuddyList info) {
				if( response == 0 ) {
					for( net.zalvovan.m.community.data.buddy.Buddy buddy : info.infos )
					{
						curBuddyCnSet.add(buddy.profile.cn);
					}

					if( !getBuddyList(buddyListCallback) ) {
						Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(buddyResult);
					}

				} else {
					Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(response));
					listener.onReceive(buddyResult);
				}
			}
		};

		// starts the chain with the blocked buddies
		if( !getBlockBuddyList(new OnGetBlockBuddyListCallback() {

			@Override
			public void onReceive(int response, BlockBuddyList info) {
				if( response == 0 ) {
					for( BlockBuddy buddy : info.infos )
					{
						curBuddyCnSet.add(buddy.cn);
					}
					if( !getDeletionBuddyList(deletionBuddyListCallback)) 
					{
						Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
						listener.onReceive(buddyResult);

					}

				} else {
					Result buddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(response));
					listener.onReceive(buddyResult);
				}
			}
		})) {
			// Synchronous refusal of the first step.
			Result addChannelBuddyResult = new Result("NETMARBLES_SDK", 65537, Integer.toString(net.zalvovan.m.community.Error.getLastError()));
			listener.onReceive(addChannelBuddyResult);
		}
	}


	/**
	 * Validates, then delegates self-authentication to the sign module.
	 */
	public void selfAuth(Activity activity, boolean isPcAccount, SelfAuthListener listener) throws ZalvovanException {
		if (sign == null) {
			throw new ZalvovanIllegalStateException("Invalid State");
		}

		if (activity == null) {
			throw new ZalvovanNullPointerException("activity is Null");
		}

		if (listener == null) {
			throw new ZalvovanNullPointerException("listener is Null");
		}

		sign.mobileSelfAuth(activity, isPcAccount, listener);
	}

	/**
	 * Requests profiles for contact numbers that cacheNumberSet.contains does not report present,
	 * so cached buddies' numbers are not looked up again.
	 */
	private boolean getProfileByMobileNumbers(Set<PhoneNumber> contactNumberSet, Set<PhoneNumber> cacheNumberSet ,OnGetProfileListCallback callback) {
		List<String> mobileNumbers = new ArrayList<String>(); 

		for( PhoneNumber number : contactNumberSet ) {
			if( cacheNumberSet.contains(number) ) continue;
			mobileNumbers.add(number.number); 
		}

		// An empty list still goes to the community.
		return getProfileListByMobileNumbers(mobileNumbers, callback);
	}

	/**
	 * Converts profiles to cns and forwards to the list overload.
	 */
	private boolean addBuddy(ProfileList buddyProfile, OnAddBuddyCallback callback) {
		List<String> cnList = new ArrayList<String>();

		for( net.zalvovan.m.community.data.profile.Profile profile : buddyProfile.infos ) {
			cnList.add(profile.cn);
		}

		return addBuddy(cnList, callback) ; 
	}

	/**
	 * Static view of the singleton's state for callers without an instance.
	 */
	public static int getState() {
		Manager platform = Manager.getInstance();
		return platform.state;
	}

	/**
	 * Session holds the game code; this only forwards it.
	 */
	public static String getGameCode() {
		return Session.getGameCode();
	}

	/**
	 * Null before static initialize creates the sign module.
	 */
	public static JSONObject getServerData() {
		Manager platform = Manager.getInstance();
		return platform.sign != null ? platform.sign.getServerData() : null;
	}

	/**
	 * Full cookie list; most community calls use the domainless variant instead.
	 */
	public static List<String> getCookie() {
		Manager platform = Manager.getInstance();
		return platform.sign != null ? platform.sign.getCookies() : null;
	}

	/**
	 * Domainless cookies passed to nearly every community and channel request.
	 */
	public static List<String> getCookieWithoutDomain() {
		Manager platform = Manager.getInstance();
		return platform.sign != null ? platform.sign.getCookiesWithoutDomain() : null;
	}	

	/**
	 * Null before a sign module exists, otherwise whatever the sign module returns.
	 */
	public static String getCn() {
		Manager platform = Manager.getInstance();
		return platform.sign != null ? platform.sign.getCn() : null;
	}

	/**
	 * Answers whether the current token is valid: kakao succeeds at once, other keys ask the sign
	 * module to refresh. Response 0 or 200 is success, anything else 77825 "Invalid token".
	 */
	public static void checkValidAuth(final IsAccessPermissionListener listener) { 

		try {
			Manager platform = Manager.getInstance();
			// A null curSignKey throws here and is reported as 77825 by the catch.
			if( platform.curSignKey.equals("kakao") ) {
				Result result = new Result("NETMARBLES_SDK", 0, "Success");
				listener.onCompleted(result);
			} else {
				platform.sign.refreshToken(new SignCallback() {
					@Override
					public void onReceive(final int response, String responseData) {
						// Example: 200 or 0 succeeds; 401 gives 77825.
						if( 200 != response && response != 0) {
							Result result = new Result("NETMARBLES_SDK", 77825,  "Invalid token");										
							listener.onCompleted(result);
						} else {
							Result result = new Result("NETMARBLES_SDK", 0, "Success");
							listener.onCompleted(result);
						}
					}
				}); 
			}


		} catch( Exception e ) {
			e.printStackTrace();  
			// Any exception, including a missing sign module, is reported as an invalid token.
			Result result = new Result("NETMARBLES_SDK", 77825,  "Invalid token");										
			listener.onCompleted(result);
		}

	}

	/**
	 * Static entry for game logs that also caches the application context used by other log calls.
	 */
	public static void sendZalvovanLog(Context context, Map<String, Object> params) {

		try {
			Manager platform = Manager.getInstance();	

			if ( context != null ) {
				// A null context keeps the previously cached one.
				applicationContext = context.getApplicationContext();
			}

			if ( applicationContext != null ) {
				// sendGameLog declares ZalvovanException; the catch swallows it with any other
				// error.
				platform.sendGameLog(applicationContext,params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks that every URL required by the sign module is present in the configured constants.
	 */
	private static boolean checkConstants() {

		// Every name in SignImpl.URLS must be a key in the session constants.
		String[] reqConstants = SignImpl.URLS;
		boolean isPass = true; 

		Map<String, String> curConstants = Session.getConstants(); 


		StringBuffer buffer = new StringBuffer();
		buffer.append("Required url not contains"); 

		for( String url : reqConstants ) {
			// Collects every missing name before logging, so one message lists all gaps.
			if( !curConstants.containsKey(url)) {
				buffer.append("\n :" + url); 
				isPass = false; 
			}	
		}

		// Failure logs the missing names, the SDK version and a sample configuration XML.
		if( !isPass ) {
			buffer.append("\n\nThis ZalvovanS SDK Version : "); 
			buffer.append("2.2.8_r2"); 
			buffer.append("\nCheck configuraion [/res/xml/configuration.xml]"); 
			buffer.append("\n\n\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); 
			buffer.append("\n<properties>"); 
			buffer.append("\n   <service>"); 
			buffer.append("\n      <name>netmarbles</name>"); 
			buffer.append("\n      <version>Android_v2.X.X</version>"); 
			buffer.append("\n   </service>"); 
			buffer.append("\n</properties>"); 
			Log.e("ZalvovanS", buffer.toString());
		} 

		return isPass; 
	}

	/**
	 * Creates the sign module, push, community and channel once, then sets state 1 and logs every
	 * module version. It returns true at once when state is already non-zero; false means a null
	 * activity, missing constants or no sign type.
	 */
	public static boolean initialize(Activity activity) {
		Manager platform = Manager.getInstance();
		// Any non-zero state counts as initialized, even 2 or 3.
		if( platform.state != 0 ) {
			return true;
		}

		if( activity == null ) {
			// 4865 is recorded for a null activity.
			net.zalvovan.m.community.Error.setLastError(4865);
			return false;
		}

		boolean isPass = checkConstants();

		if( !isPass ) {
			return false;
		}

		String gameCode = getGameCode();
		// The sign module is built only once; for kakao it stays uninitialized.
		if( platform.sign == null ) {
			platform.sign = new Sign();
			String signType = Session.getSignType();
			if( signType == null ) {
				net.zalvovan.m.community.Error.setLastError(4865);
				return false;
			}

			boolean isKakao = signType.equals("kakao");

			if( isKakao ) {
				// kakao signs in through the channel and skips sign module setup.
				platform.curSignKey = "kakao";					
			}
			else {
				platform.sign.initialize(activity);
				// Non-kakao sign keys come from the sign module's channel name for the game code.
				platform.curSignKey = net.zalvovan.m.sign.Sign.getChannelName(gameCode);
			}

		}


		// Push initialization runs asynchronously, and its result is only printed.
		Push.initailize(activity.getApplicationContext(), new net.zalvovan.m.push.listener.InitializeListener() {

			@Override
			public void onInitialized(Result result) {
				if( Session.isLogging() ) {
					System.out.println("push init : " + result.getResponse() + ", message : " + result.getMessage());					
				}				
			}
		});

		if( platform.community == null ) {
			platform.community = CommunityFactory.createCommunity();
			// Community initialization failures are only printed; state still becomes 1.
			platform.community.initialize(activity, new OnInitializeCallback() {
				@Override
				public void onReceive(final int response) {
					if( response != 0 ) {
						System.out.println("community init failure : " + response);
					}
				}
			});
		}		

		if( platform.channels == null ) {
			platform.channels = new HashMap<String, Channel>();

			String channelType = Session.getSignType();
			if( channelType == null ) {
				net.zalvovan.m.community.Error.setLastError(4865);
				return false;
			} 

			// ChannelFactory may return null for a sign type without a channel, leaving the map
			// empty.
			Channel channel = ChannelFactory.createChannel(channelType);
			if( channel != null ) {
				channel.initialize(activity, new InitializeCallback() {
					@Override
					public void onInitialized(Result result) {
						if( !result.isSuccess() ) {
							System.out.println("channel init failure : " + result.getMessage());
						}
					}
				});
				// Keyed by sign type, for example "kakao".
				platform.channels.put(channelType, channel);
			}
		}

		ReferralReceiver.sendStartLog(activity);

		// State 1 is set while push, community and channel callbacks may still be pending.
		platform.state = 1;
		
        Map<String, String> version = new HashMap<String, String>();
		platform.getVersion(version, activity);
		     
		Set<String> keys  = version.keySet();
		// Each module version is logged at info level.
		for( String key : keys ) {
			android.util.Log.i("Zalvovan","" + key + ": " + version.get(key));
		}		
		
		return true;
	}

	/**
	 * Returns false and records 4609 without a sign module; otherwise asks it for the device count
	 * and returns true.
	 */
	public static boolean getDeviceCount(Context context, DeviceCountListener listener) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.sign == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		platform.sign.getDeviceCount(context, listener);
		return isPass;
	}

	/**
	 * Same guard as getDeviceCount, for disconnecting devices.
	 */
	public static boolean setDisconnectDevice(Context context, SetDisconnectDeviceListener listener) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.sign == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		platform.sign.setDisconnectDevice(context, listener);
		return isPass;
	}

	/**
	 * Sends the community access request with domainless cookies; true means it was sent.
	 */
	public static boolean access(final Activity activity, OnAccessCallback callback) {
		boolean isPass = false;
		final Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}
		// Stored in a static field read by the wrapper below.
		accessCallback = callback; 
		OnAccessCallback accessCB = new OnAccessCallback() {
			@Override
			public void onReceive(int response, String cn, String nickname) {
				if( response == 0 ) {
					// Only a 0 reply raises state to 3.
					platform.state = 3;
				}
				accessCallback.onReceive(response, cn, nickname);
			}
		};
		return platform.community.access(Manager.getCookieWithoutDomain(), accessCB);
	}

	/**
	 * Returns false with 4609 when the community is missing or state is not 3; otherwise returns
	 * the community's own answer.
	 */
	public static boolean getUser(String cn, OnGetUserCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getUser(Manager.getCookieWithoutDomain(), cn, callback) : isPass;
	}

	/**
	 * Same guard as the static getUser, for one profile.
	 */
	public static boolean getProfile(String cn, OnGetProfileCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfile(Manager.getCookieWithoutDomain(), cn, callback) : isPass;
	}

	/**
	 * Starts true and clears it on either failed check; both record 4609.
	 */
	public static boolean getProfileListByFacebookIdList(List<String> friends, OnGetProfileListCallback callback) {
		boolean isPass = true;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}	
		
		return isPass ? Manager.getInstance().community.getProfileListByFacebookIdList(Manager.getCookieWithoutDomain(), friends, callback) : isPass;
	}		

	/**
	 * Same two checks, for profile lookup by user ids.
	 */
	public static boolean getProfileListByUserIds(List<String> uids, OnGetProfileListCallback callback) {
		boolean isPass = true;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfileListByUserIds(Manager.getCookieWithoutDomain(), uids, callback) : isPass;
	}


	/**
	 * Same checks, for nickname lookup.
	 */
	public static boolean getProfileListByNickName(List<String> nickname, OnGetProfileListCallback callback) {
		boolean isPass = true;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfileListByNickName(Manager.getCookieWithoutDomain(), nickname, callback) : isPass;
	}



	/**
	 * Same checks, for cn lookup, used by getUserList for type 0 and unknown types.
	 */
	public static boolean getProfileListByCNList(List<String> cns, OnGetProfileListCallback callback) {
		boolean isPass = true;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfileListByCNList(Manager.getCookieWithoutDomain(), cns, callback) : isPass;
	}

	/**
	 * Same checks; used by getUserList type 1, getInviteList and addBuddyFromContact.
	 */
	public static boolean getProfileListByMobileNumbers(List<String> mobileNumbers, OnGetProfileListCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfileListByMobileNumbers(Manager.getCookieWithoutDomain(), mobileNumbers, callback) : isPass;
	}

	/**
	 * Same checks, for pin id lookup.
	 */
	public static boolean getProfileListByPinIds(List<String> pinIds, OnGetProfileListCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getProfileListByPinIds(Manager.getCookieWithoutDomain(), pinIds, callback) : isPass;		
	}


	/**
	 * Same checks before updating a profile.
	 */
	public static boolean updateProfile(net.zalvovan.m.community.data.profile.Profile info, OnUpdateProfileCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.updateProfile(Manager.getCookieWithoutDomain(), info, callback) : isPass;
	}	

	/**
	 * Community buddy list without a game code, guarded like the other state-3 calls.
	 */
	public static boolean getBuddyList(OnGetBuddyListCallback callback) {
		boolean isPass = false;
		Manager platform = Manager.getInstance();
		if( platform.community == null ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			return isPass;
		} else {
			isPass = true;
		}

		if( 3 != platform.state ) {
			net.zalvovan.m.community.Error.setLastError(4609);
			isPass = false;
		}

		return isPass ? platform.community.getBuddyList(Manager.getCookieWithoutDomain(), callback) : isPass;
	}


    /**
     * Named values for state; most of the class compares raw numbers, while the static community
     * wrappers use these names.
     */
    public class State {
        /**
         * Before initialize or after destroy.
         */
        public static final int None = 0;
        /**
         * After static initialize or signOut.
         */
        public static final int InitComplete = 1;
        /**
         * After a non-kakao signIn or signUp.
         */
        public static final int SignIn = 2;
        /**
         * After access or a kakao or persisted sign-in; required by most buddy calls.
         */
        public static final int AccessComplete = 3;
    }

    /**
     * Get the user's buddy cn list.
     * @param gameCode The game code of the buddy to be found.
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getBuddyList(String gameCode, OnGetBuddyListCallback callback)
    {
        boolean requested = false;

        // do/while(false) lets each failed check break straight to the return with requested still
        // false.
        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Buddy queries need state 3.
            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getBuddyList(Manager.getCookieWithoutDomain(), gameCode, callback);
        } while(false);

        return requested;
    }

    /**
     * Get the user's buddy num.
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getBuddyNum(OnGetBuddyNumCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Buddy count with the same state-3 guard.
            requested = platform.community.getBuddyNum(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * Get the user's block buddy cn list.
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getBlockBuddyList(OnGetBlockBuddyListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Used as the first step of several buddy chains.
            requested = platform.community.getBlockBuddyList(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * add the buddy cn list
     * @param buddyCnList the buddy cn list to be registered
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean addBuddy(List<String> buddyCnList, OnAddBuddyCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Used by addBuddyFromContact and addBuddyFromChannel.
            requested = platform.community.addBuddy(Manager.getCookieWithoutDomain(), buddyCnList, callback);
        } while(false);

        return requested;
    }

    /**
     * remove the buddy cn
     * @param buddyCn The buddy cn to be removed
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean removeBuddy(String buddyCn, OnRemoveBuddyCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Removes one buddy under the same guard.
            requested = platform.community.removeBuddy(Manager.getCookieWithoutDomain(), buddyCn, callback);
        } while(false);

        return requested;
    }

    /**
     * register the block buddy cn list
     * @param blockBuddyCn the block buddy cn list to be registered
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean addBlockBuddy(List<String> blockBuddyCn, OnAddBlockBuddyCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Blocking also requires state 3.
            requested = platform.community.addBlockBuddy(Manager.getCookieWithoutDomain(), blockBuddyCn, callback);
        } while(false);

        return requested;
    }

    /**
     * Remove block buddy cn
     * @param blockBuddyCn the block buddy cn to be removed
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean removeBlockBuddy(String blockBuddyCn, OnRemoveBlockBuddyCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.removeBlockBuddy(Manager.getCookieWithoutDomain(), blockBuddyCn, callback);
        } while(false);

        return requested;
    }

    /**
     * get buddy played game list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getBuddyPlayedGames(OnGetBuddyPlayedGameCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getBuddyPlayedGames(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * get buddy played game list
     * @param gameCode gameCode for searching
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getBuddyPlayedGames(String gameCode, OnGetBuddyPlayedGameCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Used by getBuddyListForZalvovan with the session game code.
            requested = platform.community.getBuddyPlayedGames(Manager.getCookieWithoutDomain(), gameCode, callback);
        } while(false);

        return requested;
    }

    /**
     * get deletion buddy cn list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getDeletionBuddyList(OnGetDeletionBuddyListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Used to mark deleted buddies as known in the invite and add flows.
            requested = platform.community.getDeletionBuddyList(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * get game master list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGameMasterList(OnGetGameMasterListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Game master lists need only a community, not state 3.
            requested = platform.community.getGameMasterList(callback);
        } while(false);

        return requested;
    }

    /**
     * get extended game master list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGameMasterExtendList(OnGetGameMasterListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getGameMasterExtendList(callback);
        } while(false);

        return requested;
    }

    /**
     * get game play history list of a user
     * @param cn the user cn
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGamePlayHistoryList(String cn, OnGetGamePlayHistoryListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Play history requires state 3.
            requested = platform.community.getGamePlayHistoryList(Manager.getCookieWithoutDomain(), cn, callback);
        } while(false);

        return requested;
    }

    /**
     * get game play history list of a user by gameCode
     * @param cn the user cn
     * @param gameCode gameCode for searching
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGamePlayHistoryList(String cn, String gameCode, OnGetGamePlayHistoryListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getGamePlayHistoryList(Manager.getCookieWithoutDomain(), cn, gameCode, callback);
        } while(false);

        return requested;
    }

    /**
     * Get the recent game play history of a user
     * @param cn the user cn
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getRecentGamePlayHistory(String cn, OnGetRecentGamePlayHistoryCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getRecentGamePlayHistory(Manager.getCookieWithoutDomain(), cn, callback);
        } while(false);

        return requested;
    }


    /**
     * gets user's group list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGroupList(OnGetGroupListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Group calls check only the community, not state, so they can be sent before access
            // completes.
            requested = platform.community.getGroupList(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * creates a new chat group with logged user and buddyCn
     * @param buddyCn the buddyCn will to be invited
     * @param fixedGroupFlag the fixed group flag
     * @param groupName the name of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean addGroup(String buddyCn, String fixedGroupFlag, String groupName, OnAddGroupCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // sendTalk reaches here with a null flag and name.
            requested = platform.community.addGroup(Manager.getCookieWithoutDomain(), buddyCn, fixedGroupFlag, groupName, callback);
        } while(false);

        return requested;
    }

    /**
     * removes a group
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean removeGroup(long groupSeq, OnRemoveGroupCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.removeGroup(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * inviteGroup
     * @param groupSeq the identifier of the group
     * @param buddyCnList the buddyCn list that will be invited
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean inviteGroup(long groupSeq, List<String> buddyCnList, OnInviteGroupCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.inviteGroup(Manager.getCookieWithoutDomain(), groupSeq, buddyCnList, callback);
        } while(false);

        return requested;
    }

    /**
     * gets the profiles of the groups' members
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGroupProfiles(long groupSeq, OnGetGroupProfileListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getGroupProfiles(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets talk list of group
     * @param groupSeq the identifier of the group
     * @param limitCount the limit count of talk packet
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGroupTalkList(long groupSeq, int limitCount, OnGetGroupTalkListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getGroupTalkList(Manager.getCookieWithoutDomain(), groupSeq, limitCount, callback);
        } while(false);

        return requested;
    }

    /**
     * gets talk list of group
     * @param groupSeq the identifier of the group
     * @param limitCount the limit count of talk
     * @param conditionTalkSeq the conditionTalkSeq
     * @param loadType the loadType
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGroupTalkList(long groupSeq, int limitCount, long conditionTalkSeq, String loadType, OnGetGroupTalkListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getGroupTalkList(Manager.getCookieWithoutDomain(), groupSeq, limitCount, conditionTalkSeq, loadType, callback);
        } while(false);

        return requested;
    }

    /**
     * gets unread talk num of the group
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getGroupNewTalkNum(long groupSeq, OnGetGroupNewTalkNumCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getGroupNewTalkNum(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets unread talk num of all groups
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getAllGroupNewTalkNum(OnGetAllGroupNewTalkNumCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getAllGroupNewTalkNum(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * sends the talk packet to the group members
     * @param gameCode the game of the talk packet
     * @param groupSeq the identifier of the group
     * @param content the talk packet
     * @param contentType the type of the talk packet
     * @param clientTalkSeq the clientTalkSeq
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean sendGroupTalk(String gameCode, long groupSeq, String content, int contentType, long clientTalkSeq, OnSendGroupTalkCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // sendTalk calls this with content type 3 and client sequence 0.
            requested = platform.community.sendGroupTalk(Manager.getCookieWithoutDomain(), gameCode, groupSeq, content, contentType, clientTalkSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets the fixed group list
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getFixedGroupList(OnGetFixedGroupListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getFixedGroupList(Manager.getCookieWithoutDomain(), callback);
        } while(false);

        return requested;
    }

    /**
     * removes a fixed group
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean removeFixedGroup(long groupSeq, OnRemoveFixedGroupCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.removeFixedGroup(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets talks read counts of the group's members
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getTalkGroupReadSeq(long groupSeq, OnGetTalkGroupReadSeqListCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getTalkGroupReadSeq(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets the last read talk of user and the last received talk of the group
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getMyLastReadTalkSeq(long groupSeq, OnGetMyLastReadTalkSeqCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getMyLastReadTalkSeq(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * gets the last registered talk of the group
     * @param groupSeq the identifier of the group
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getLastTalkSeq(long groupSeq, OnGetLastTalkSeqCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getLastTalkSeq(Manager.getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }

    /**
     * Disable userCN(deactivate)
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean setDisablePushActivate(OnSetPushActivateCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Push activation passes the session game code and needs state 3.
            requested = platform.community.setDisablePushActivate(Manager.getCookieWithoutDomain(), Manager.getGameCode(), callback);
        } while(false);

        return requested;
    }

    /**
     * Enable userCN(activate)
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean setEnablePushActivate(OnSetPushActivateCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.setEnablePushActivate(Manager.getCookieWithoutDomain(), Manager.getGameCode(), callback);
        } while(false);

        return requested;
    }

    /**
     * Get userCN(activate)
     * @param cnList : userCN List
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean getPushActivate(List<String> cnList, OnGetPushActivateCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            if (Manager.State.AccessComplete != platform.state) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.getPushActivate(Manager.getCookieWithoutDomain(), cnList, callback);
        } while(false);

        return requested;
    }

    /**
     * Read notification event
     * @param groupSeq groupSeq
     * @param talkNumber talkNumber
     * @param uuid uuid
     * @param castType castType
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean readNotificationEvent(long groupSeq, long talkNumber, String uuid, String castType, OnNotificationEventCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            // Notification events check only the community.
            requested = platform.community.readNotificationEvent(getCookieWithoutDomain(), groupSeq, talkNumber, uuid, castType, callback);
        } while(false);

        return requested;
    }

    /**
     * Write notification event
     * @param groupSeq groupSeq
     * @param talkSeq talkSeq
     * @param uuid uuid
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean writeNotificationEvent(long groupSeq, long talkSeq, String uuid, OnWriteNotificationEventCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.writeNotificationEvent(getCookieWithoutDomain(), groupSeq, talkSeq, uuid, callback);
        } while(false);

        return requested;
    }

    /**
     * Write notification event
     * @param groupSeq groupSeq
     * @param listenKey listenKey
     * @param cast cast
     * @param content content
     * @param contentType contentType
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean writeNotificationEvent(long groupSeq, String listenKey, String cast, String content, String contentType, OnWriteNotificationEventCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.writeNotificationEvent(getCookieWithoutDomain(), groupSeq, listenKey, cast, content, contentType, callback);
        } while(false);

        return requested;
    }

    /**
     * go in notification event
     * @param groupSeq groupSeq
     * @param inviteCnt inviteCnt
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean goInNotificationEvent(long groupSeq, int inviteCnt, OnNotificationEventCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.goInNotificationEvent(getCookieWithoutDomain(), groupSeq, inviteCnt, callback);
        } while(false);

        return requested;
    }

    /**
     * go out notification event
     * @param groupSeq groupSeq
     * @param callback The response of this request.
     * @return If you made a request, return true. Otherwise, it returns false.
     */
    public static boolean goOutNotificationEvent(long groupSeq, OnNotificationEventCallback callback)
    {
        boolean requested = false;

        do {
            Manager platform = Manager.getInstance();

            if (null == platform.community) {
                net.zalvovan.m.community.Error.setLastError(4609);
                break;
            }

            requested = platform.community.goOutNotificationEvent(getCookieWithoutDomain(), groupSeq, callback);
        } while(false);

        return requested;
    }
}
