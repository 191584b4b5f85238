/*
 * Runs two customer-support flows for a host activity through one shared instance: a consult web
 * page shown in a dialog, and a review prompt that can lead to a reward. Both public entry points
 * check the activity and parameter map, then wait for Session.initialize to report a status of at
 * least 2 before validating parameters and copying them into fields. The consult path turns those
 * fields into a query string and opens a web-view dialog. The review path asks the server whether
 * to prompt, keeps a per-user open count and review status in DataManager, and shows an ask
 * dialog; when the host forwards onActivityResult with REQUEST_CODE and a cancelled result, a
 * reward request runs and a reward or error dialog follows. Outcomes reach
 * CustomerSupportListener.onCompleted as a Result plus a JSON object holding result and message,
 * and onDestroy dismisses dialogs and drops the activity, cipher option and listener.
 */
package net.zalvovan.m.customersupport.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.Session.StatusCallback;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.SimpleCrypto;
import net.zalvovan.m.customersupport.CustomerSupportListener;
import net.zalvovan.m.platform.api.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All flow state lives in instance fields of one object, so each showConsult or showReview call
 * overwrites values such as pinId, gameCode and isLogging left by an earlier call, and the review
 * fields must stay set from showReview until onActivityResult reads them.
 */
public class CustomerSupportImpl {
    public static final String TAG = "Zalvovan.CustomerSupport";
    /**
     * onActivityResult acts only when its request code equals this value; results with any other
     * request code are ignored.
     */
    public static final int REQUEST_CODE = 20140407;
    
    /**
     * Initialization-on-demand holder: the JVM creates the single instance the first time
     * getInstance touches this nested class, and class initialization makes that creation
     * thread-safe without explicit locking.
     */
    private static class CustomerSupportImplHolder {
        static final CustomerSupportImpl instance = new CustomerSupportImpl();
    }
    
    /**
     * Sent as osType in the consult query string; setCookie declares its own local osType with a
     * different value, so cookies and query string do not carry the same value.
     */
    final private String osType = "DVTY0001";
    
    /**
     * Copied from Session.isLogging only after parameter validation passes, then handed to dialogs
     * and network requests; until then it stays false and every conditional Log.i call stays
     * silent.
     */
    private boolean isLogging = false;
    /**
     * Assigned only by showReview. showRewardReviewDialog and showErrorDialog do nothing while it
     * is null, and their dismiss listeners and onDestroy set it back to null, so each reward round
     * trip needs a fresh showReview call.
     */
    private Activity activity;
    private CustomerSupportListener customerSupportListener;
    
    /**
     * These values are filled by initializeConsult or initializeRewardReview only after their
     * checks pass; getConsultUrl and setCookie append them directly, so a field never set shows up
     * as the text null.
     */
    private String gameCode;
    private String pinId;
    private String consultCn;
    private String consultUserId;
    private String consultUserName;
    private String userEmail;
    private String userSms;
    private String mobileNumber;
    /**
     * Replaced whenever the params map has a partnerCode key; because the instance is shared, a
     * value given once stays in use for later calls whose map lacks the key.
     */
    private String partnerCode = "zalvovan"; // option
    /**
     * Same rule as partnerCode: a urlparam entry in params replaces it and the new value persists
     * across later consult calls.
     */
    private String urlparam = "home";
    private String consultType = "SDTY0003";
    private CustomerSupportDialog customerSupportDialog;
    
    /**
     * Derived from Session.getSignType by convertChannelCode. Channel "1" makes accessToken,
     * client_id and sdkver required, adds encrypted sign data to the reward request, and sends
     * pinId to CheckInfo under key d instead of cn.
     */
    private String channelCode; // 0 : others, 1 : kakao
    /**
     * All three are read from the Session constants group customerSupport inside showReview;
     * reviewInfoUrl serves both the review-info and the reward request, reviewUrl is the base of
     * the reply page, and domain is passed only to the reward request.
     */
    private String reviewInfoUrl;
    private String reviewUrl;
    private String domain;
    /**
     * Taken from Session just before the review-info request and reused for the reward request and
     * for encrypting the access token in getSignExtraData; onDestroy sets it to null.
     */
    private CipherOption cipherOption;
    private AskReviewDialog askReviewDialog;
    
    /**
     * Texts from the review-info response, kept here because the reward dialog that shows them is
     * only built after the market round trip ends in onActivityResult.
     */
    private String rewardTitle;
    private String rewardDesc;
    private String buttonClose;
    private RewardReviewDialog rewardReviewDialog;
    // Set by AskReviewDialog when it opens the review page, so that onDestroy can close it.
    ReviewDialog reviewDialog;
    private ErrorDialog errorDialog;
    
    /**
     * The map given to showReview, held by reference; onActivityResult, showErrorDialog and
     * getSignExtraData read consultCn and the sign keys from it after showReview has returned.
     */
    private Map<String, Object> params;
    
    /**
     * Filled by getMarketUrl from the review-info response; optString makes it an empty string,
     * not null, when the response lacks the entry for the current market.
     */
    private String marketUrl;
    /**
     * Replaced by convertMarketName during review validation, which also maps unknown market names
     * back to this default.
     */
    private String market = "googlePlay"; // "googlePlay" : setting default
    
    private CustomerSupportImpl() {
        
    }
    
    public static CustomerSupportImpl getInstance() {
        return CustomerSupportImplHolder.instance;
    }
    
    /**
     * Builds the JSON object passed beside every Result, for example getJSONObject(false, "Invalid
     * parameter") gives {"result":false,"message":"Invalid parameter"}; on a JSONException the
     * partly filled object is still returned.
     */
    private JSONObject getJSONObject(boolean result, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
            jsonObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    /**
     * Appends the consult query to url using fields set by initializeConsult, so it must run after
     * that method succeeds. pinId is sent four times, as consultUserPinId, pinId, nickName and
     * userId, and the optional keys are added only when non-empty.
     */
    private String getConsultUrl(Context context, String url) {
        // lcCountry comes from Session while lcLocale is only the language part of the default
        // Locale, for example "en" rather than a language-country pair.
        String lcCountry = Session.getCountryCode();
        Locale locale = Locale.getDefault();
        String lcLocale = locale.getLanguage();
        
        String osVersion= Build.VERSION.RELEASE;
        String gameVersion = Utils.getAppVersion(context);
        String device = Build.MODEL;
        
        StringBuffer stringBuffer = new StringBuffer();
        
        stringBuffer.append(url);
        
        // The first parameter opens with "?", so url is expected to carry no query string of its
        // own; the result looks like base?urlparam=home&gameCode=G1 and so on.
        stringBuffer.append("?urlparam=");
        stringBuffer.append(urlparam);
        
        stringBuffer.append("&gameCode=");
        stringBuffer.append(gameCode);
        
        stringBuffer.append("&consultType=");
        stringBuffer.append(consultType);

        stringBuffer.append("&consultUserPinId=");
        stringBuffer.append(pinId);
        
        stringBuffer.append("&pinId=");
        stringBuffer.append(pinId);
        
        stringBuffer.append("&nickName=");
        stringBuffer.append(pinId);

        stringBuffer.append("&userId=");
        stringBuffer.append(pinId);
        
        stringBuffer.append("&partnerCode=");
        stringBuffer.append(partnerCode);
        
        stringBuffer.append("&osType=");
        stringBuffer.append(osType);
        
        stringBuffer.append("&osVersion=");
        stringBuffer.append(osVersion);
        
        stringBuffer.append("&gameVersion=");
        stringBuffer.append(gameVersion);
        
        stringBuffer.append("&lcCountry=");
        stringBuffer.append(lcCountry);
        
        stringBuffer.append("&lcLocale=");
        stringBuffer.append(lcLocale);
        
        stringBuffer.append("&device=");
        try {
            // URLEncoder turns spaces into plus signs, so a model named "AB 12" is sent as
            // "AB+12". UTF-8 is a charset every Java platform must support, so the raw fallback in
            // the catch is not expected to run.
            String encodedString = URLEncoder.encode(device, "UTF-8");
            stringBuffer.append(encodedString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            stringBuffer.append(device);
        }

        // The flag is fixed at 1 here and in setCookie; it does not depend on any parameter.
        stringBuffer.append("&nickNameOpenFlag=1");
        
        // TextUtils.isEmpty treats null and "" alike, so a missing or empty optional value leaves
        // its key out of the query entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(consultCn)) {
            stringBuffer.append("&consultCn=");
            stringBuffer.append(consultCn);
        }
        
        if (!TextUtils.isEmpty(consultUserId)) {
            stringBuffer.append("&consultUserId=");
            stringBuffer.append(consultUserId);
        }
        
        if (!TextUtils.isEmpty(consultUserName)) {
            // The user name, the SMS value and the mobile number are URL-encoded the same way as
            // the device model, with the same raw fallback.
            stringBuffer.append("&consultUserName=");
            
            try {
                String encodedString = URLEncoder.encode(consultUserName, "UTF-8");
                stringBuffer.append(encodedString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                stringBuffer.append(consultUserName);
            }
        }
        
        if (!TextUtils.isEmpty(userEmail)) {
            stringBuffer.append("&userEmail=");
            stringBuffer.append(userEmail);
        }
        
        if (!TextUtils.isEmpty(userSms)) {
            stringBuffer.append("&userSms=");
            
            try {
                String encodedString = URLEncoder.encode(userSms, "UTF-8");
                stringBuffer.append(encodedString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                stringBuffer.append(userSms);
            }
        }
        
        // mobileNumber is only filled when READ_PHONE_STATE was granted during initializeConsult;
        // otherwise it keeps any earlier value or stays null and the key is skipped.
        if (!TextUtils.isEmpty(mobileNumber)) {
            stringBuffer.append("&mobileNumber=");

            try {
                String encodedString = URLEncoder.encode(mobileNumber, "UTF-8");
                stringBuffer.append(encodedString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                stringBuffer.append(mobileNumber);
            }
        }
        
        return stringBuffer.toString();
    }
    
    /**
     * Builds the URL and the dialog inside runOnUiThread because dialogs must be created and shown
     * on the UI thread. The listener hears success as soon as show() returns, not when the user
     * closes the page.
     */
    private void showWebViewDialog(final Activity activity, final String url, final String consultHomeUrl, final CustomerSupportListener customerSupportListener) {
        activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // Drops the reference to any earlier consult dialog before the new one is made;
                // the earlier dialog is not dismissed here, and onDestroy will only dismiss the
                // newest one.
                customerSupportDialog = null;
                /** WebViewDialog **/
                String completeUrl = getConsultUrl(activity.getApplicationContext(), url);
                
                // A theme of 0 from Utils.getTheme falls back to the platform's translucent,
                // title-less fullscreen theme.
                int theme = Utils.getTheme(activity.getApplicationContext());
                
                if (theme == 0) {
                    theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
                }
                
                customerSupportDialog = new CustomerSupportDialog(activity, theme, completeUrl);
                customerSupportDialog.setIsLogging(isLogging);
                // The home URL is passed separately from the full consult URL, so the dialog
                // receives both the page to open and a second address.
                customerSupportDialog.setConsultHomeUrl(consultHomeUrl);
                customerSupportDialog.show();
                
                if (customerSupportListener != null) {
                    String message = "Consult shown";
                    // Success is reported with code 0, the same code the reward dialog uses when a
                    // reward completes.
                    Result result = new Result("NETMARBLES_SDK", 0, "success");
                    customerSupportListener.onCompleted(result, getJSONObject(true, message));
                }
            }
        });
    }
    
    /**
     * Validates consult input and copies it into fields. A missing INTERNET permission or pinId
     * key adds to one message that is logged at info level, returns false, and leaves every field
     * untouched. A missing READ_PHONE_STATE only logs a warning and skips the phone number. For
     * example, params holding only pinId "p1" with INTERNET granted returns true and sets pinId to
     * "p1".
     */
    private boolean initializeConsult(Context context, Map<String, Object> params) {
        boolean isCheckPass = true;
        boolean isPermissionGrantedInternet = Utils.checkPermission(context, "android.permission.INTERNET");
        StringBuffer stringBuffer = new StringBuffer();
        
        if (!isPermissionGrantedInternet) {
            stringBuffer.append("Permission Denied\n");
            stringBuffer.append("Please Check AndroidManifest\n");
            stringBuffer.append("<uses-permission android:name=\"android.permission.INTERNET\"/>\n");
            isCheckPass = false;
        }
        
        boolean isPermissionGrantedReadPhoneState = Utils.checkPermission(context, "android.permission.READ_PHONE_STATE");
        if (!isPermissionGrantedReadPhoneState) {
            StringBuffer waringLog = new StringBuffer();
            waringLog.append("Permission Denied\n");
            waringLog.append("Please Check AndroidManifest\n");
            waringLog.append("<uses-permission android:name=\"android.permission.READ_PHONE_STATE\"/>\n");
            Log.w(TAG, waringLog.toString());
        }
        
        // containsKey only tests the key, so an entry mapped to null passes this check and pinId
        // later becomes null.
        if (!params.containsKey("pinId")) {
            stringBuffer.append("\npinId not setting\n");
            stringBuffer.append("Please Check pinId\n");
            stringBuffer.append("params.put(\"pinId\", yourPinId)\n");
            isCheckPass = false;
        }
        
        if (!isCheckPass) {
            Log.i("Zalvovan_CustomerSupport", stringBuffer.toString());
        } else {
            // gameCode always comes from Session here, never from the params map.
            gameCode = Session.getGameCode();
            
            if (params.containsKey("pinId")) {
                pinId = (String)params.get("pinId");
            }
            
            if (isPermissionGrantedReadPhoneState) {
                mobileNumber = Utils.getMobileNumber(context);
                // 145 is the value of PhoneNumberUtils.TOA_International, so the number is
                // returned in international form with a leading plus sign.
                mobileNumber = PhoneNumberUtils.stringFromStringAndTOA(mobileNumber, 145);
            }
            
            isLogging = Session.isLogging();
            
            // Each optional key overwrites its field only when present; an absent key keeps the
            // value left by an earlier call on this shared instance.
            if (params.containsKey("consultCn")) {
                consultCn = (String)params.get("consultCn");
            }
            
            if (params.containsKey("consultUserId")) {
                consultUserId = (String)params.get("consultUserId");
            }
            
            if (params.containsKey("consultUserName")) {
                consultUserName = (String)params.get("consultUserName");
            }
            
            if (params.containsKey("userEmail")) {
                userEmail = (String)params.get("userEmail");
            }
            
            if (params.containsKey("userSms")) {
                userSms = (String)params.get("userSms");
            }
            
            if (params.containsKey("partnerCode")) {
                partnerCode = (String)params.get("partnerCode");
            }
            
            if (params.containsKey("urlparam")) {
                urlparam = (String)params.get("urlparam");
            }
        }
        
        return isCheckPass;
    }
    
    /**
     * Public consult entry point. Each early return needs a non-null listener to report to; with a
     * null listener these checks do not stop the call, which goes on to Session.initialize.
     */
    public void showConsult(final Activity activity, final Map<String, Object> params, final CustomerSupportListener customerSupportListener) {
        if (activity == null && customerSupportListener != null) {
            Result result = new Result("NETMARBLES_SDK", 86017, "Activity is null");
            Log.e(TAG, "Show consult failed - " + result);
            customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
            return;
        }
        
        if ((params == null || params.size() == 0) && customerSupportListener != null) {
            Result result = new Result("NETMARBLES_SDK", 86017, "Parameters is null");
            Log.e(TAG, "Show consult failed - " + result);
            customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
            return;
        }
        
        // Everything else runs in this callback; a status below 2 is reported with the error code
        // Session supplied and the message "Show consult init fail".
        Session.initialize(activity, new StatusCallback() {

            @Override
            public void onChanged(int errorCode, int status) {
                if (2 <= status) {
                    // Validation waits for Session to be ready because it reads the game code and
                    // logging flag from Session.
                    boolean isCheckPass = initializeConsult(activity.getApplicationContext(), params);
                    String userKey;
                    if (!isCheckPass) {
                        if (customerSupportListener != null) {
                            Result result = new Result("NETMARBLES_SDK", 86017, "Invalid parameter");
                            Log.e(TAG, "Show consult failed - " + result);
                            customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
                        }
                    } else {
                        // Both URLs come from the customerSupport constants group in Session, and
                        // the dialog opens only when both are non-null.
                        String consultUrl = Session.getConstants("customerSupport", "consult_url");
                        String consultHomeUrl = Session.getConstants("customerSupport", "consult_home_url");
                        
                        if (consultUrl != null && consultHomeUrl != null) {
                            // showWebViewDialog only posts work to the UI thread, so the log and
                            // CheckInfo calls below can run before the dialog appears.
                            showWebViewDialog(activity, consultUrl, consultHomeUrl, customerSupportListener);
                            
                            // consultCn is preferred over pinId as the key sent to ZalvovanLog
                            // when the caller supplied it.
                            if (params.containsKey("consultCn")) {
                                userKey = (String) params.get("consultCn");
                            } else {
                                userKey = (String) params.get("pinId");
                            }
                            
                            /** Zalvovan Log **/
                            ZalvovanLog.showConsultView(activity.getApplicationContext(), userKey);
                            
                            Map<String, String> checkInfoParams = new HashMap<String, String>();
                            
                            // CheckInfo always gets pinId under key d here, with the game code
                            // from Session, unlike the review path which picks d or cn by channel.
                            checkInfoParams.put("d", (String) params.get("pinId"));
                            checkInfoParams.put("gameCode", Session.getGameCode());
                            
                            CheckInfo.sendInfo(activity.getApplicationContext(), checkInfoParams);
                        } else {
                            // The message names each missing constant, joined by a newline when
                            // both are missing, so two nulls give "GMC2 not contains consult_url",
                            // a newline, then "GMC2 not contains consult_home_url".
                            StringBuffer stringBuffer = new StringBuffer();
                            
                            if (consultUrl == null) {
                                stringBuffer.append("GMC2 not contains consult_url");
                            }
                            
                            if (consultHomeUrl == null) {
                                if (stringBuffer.length() > 0) {
                                    stringBuffer.append("\n");
                                }
                                stringBuffer.append("GMC2 not contains consult_home_url");
                            }
                            
                            if (customerSupportListener != null) {
                                Result result = new Result("NETMARBLES_SDK", 65538, stringBuffer.toString());
                                customerSupportListener.onCompleted(result, getJSONObject(false, stringBuffer.toString()));
                            }
                        }
                    }
                } else if (customerSupportListener != null) {
                    Result result = new Result("NETMARBLES_SDK", errorCode, "Show consult init fail");
                    customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
                }
            }
        });
    }
    
    /**
     * Return true if parameters is available
     */
    private boolean initializeRewardReview(Context context, Map<String, Object> params) {
        // Runs the same INTERNET and pinId checks as initializeConsult, plus three sign keys when
        // the channel code is "1". On success it sets gameCode, pinId, isLogging and market, and
        // returns false with the fields unchanged otherwise.
        boolean isCheckPass = true;
        boolean isPermissionGrantedInternet = Utils.checkPermission(context, "android.permission.INTERNET");
        StringBuffer stringBuffer = new StringBuffer();

        if (!isPermissionGrantedInternet) {
            stringBuffer.append("Permission Denied\n");
            stringBuffer.append("Please Check AndroidManifest\n");
            stringBuffer.append("<uses-permission android:name=\"android.permission.INTERNET\"/>\n");
            isCheckPass = false;
        }

        if (!params.containsKey("pinId")) {
            stringBuffer.append("\npinId not setting\n");
            stringBuffer.append("Please Check pinId\n");
            stringBuffer.append("params.put(\"pinId\", yourPinId)\n");
            isCheckPass = false;
        }

        // channelCode is assigned before the result is known, so it changes even when validation
        // later fails.
        channelCode = convertChannelCode(Session.getSignType());
        // Kakao
        if (channelCode != null && channelCode.equals("1")) {
            if (!params.containsKey("accessToken")) {
                stringBuffer.append("\naccessToken not setting\n");
                stringBuffer.append("Please Check accessToken\n");
                stringBuffer.append("params.put(\"accessToken\", yourAccessToken)\n");
                isCheckPass = false;
            }

            if (!params.containsKey("client_id")) {
                stringBuffer.append("\nclient_id not setting\n");
                stringBuffer.append("Please Check client_id\n");
                stringBuffer.append("params.put(\"client_id\", yourClient_id)\n");
                isCheckPass = false;
            }

            if (!params.containsKey("sdkver")) {
                stringBuffer.append("\nsdkver not setting\n");
                stringBuffer.append("Please Check sdkver\n");
                stringBuffer.append("params.put(\"sdkver\", youSdkver)\n");
                isCheckPass = false;
            }
        }

        if (!isCheckPass) {
            Log.i("Zalvovan_CustomerSupport", stringBuffer.toString());
        } else {
            gameCode = Session.getGameCode();
            // No containsKey test is needed here because reaching this branch means the pinId
            // check above passed.
            pinId = (String) params.get("pinId");

            isLogging = Session.isLogging();
            // market is re-derived from Session on each successful validation, so getMarketUrl
            // always sees the current store.
            market = convertMarketName(Session.getMarket());
        }

        return isCheckPass;
    }
    
    /**
     * Comparison ignores case, so any capitalization of the one matched sign type gives "1"; every
     * other value gives "0".
     */
    private String convertChannelCode(String signType) {
        String channelCode = "0"; // "0" : other
        
        if (signType.equalsIgnoreCase("kakao")) {
            channelCode = "1"; // "1" : kakao
        }
        
        return channelCode;
    }
    
    /**
     * Maps Session's market name, ignoring case, to the key getMarketUrl switches on; an unknown
     * name falls back to the default market.
     */
    private String convertMarketName(String market) {
        String marketName = "googlePlay"; // "googlePlay" : default
        
        if (market.equalsIgnoreCase("google")) {
            marketName = "googlePlay";
        } else if (market.equalsIgnoreCase("tstore")) {
            marketName = "tStore";
        } else if (market.equalsIgnoreCase("olleh")) {
            marketName = "olleh";
        } else if (market.equalsIgnoreCase("nstore")) {
            marketName = "nStore";
        }
        
        return marketName;
    }
    
    /**
     * Stores rather than returns: it picks the entry for the current market from the response's
     * marketUrl object into the marketUrl field. For the default market a bare package id such as
     * "com.a.b" gets the market-details prefix, and an empty id yields the prefix alone, which
     * showReview then rejects.
     */
    private void getMarketUrl(JSONObject jsonObject) {
        if (market.equals("googlePlay")) {
            marketUrl = jsonObject.optString("googlePackage");
            
            if (!marketUrl.contains("market://details?id=")) {
                marketUrl = "market://details?id=" + marketUrl;
            }
        } else if (market.equals("olleh")) {
            marketUrl = jsonObject.optString("ollehPackage");
        } else if (market.equals("tStore")) {
            marketUrl = jsonObject.optString("tStorePackage");
        } else if (market.equals("nStore")) {
            marketUrl = jsonObject.optString("nStorePackage");
        } else {
            if (isLogging) {
                Log.i("Zalvovan_CustomerSupport", "Market not supported : " + market);
            }
        }
    }
    
    /**
     * Public review entry point. After the same activity and params checks as showConsult, it
     * keeps activity, params and listener in fields, defines the handler for the review-info
     * response, and starts Session.initialize; validation, local status checks and the network
     * request all run in the status callback.
     */
    public void showReview(final Activity activity, final Map<String, Object> params, final CustomerSupportListener customerSupportListener) {
        if (activity == null && customerSupportListener != null) {
            Result result = new Result("NETMARBLES_SDK", 86017, "Activity is null");
            Log.e(TAG, "Show review failed - " + result);
            customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
            return;
        }

        if ((params == null || params.size() == 0) && customerSupportListener != null) {
            Result result = new Result("NETMARBLES_SDK", 86017, "Parameter is null");
            customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
            return;
        }

        // These fields outlive this call: onActivityResult, the reward and error dialogs, and
        // getSignExtraData read them after the market round trip.
        this.activity = activity;
        this.params = params;
        this.customerSupportListener = customerSupportListener;

        // Handles the review-info response. The checks run in order: transport result, server
        // errorCode, market URL, the open flag, the rewarded flag, then the local open count.
        final NetworkListener networkListener = new NetworkListener() {

            @Override
            public void onCompleted(Result result, JSONObject jsonObject) {
                int askReviewOpenCount;
                String message;

                if (result.isSuccess()) {
                    // A missing errorCode defaults to -1, so a response without that field is
                    // treated as a server error.
                    int errorCode = jsonObject.optInt("errorCode", -1);
                    String errorMessage = jsonObject.optString("errorMessage", "");

                    if (errorCode == 0) {
                        final String title = jsonObject.optString("title", "");
                        final String description = jsonObject.optString("description", "");
                        final String buttonMarket = jsonObject.optString("buttonMarket", "");
                        final String buttonOpinion = jsonObject.optString("buttonOpinion", "");
                        final String buttonLater1 = jsonObject.optString("buttonLater1", "");
                        final String buttonLater2 = jsonObject.optString("buttonLater2", "");
                        final int accessCount = jsonObject.optInt("accessCount", 0);
                        final boolean open = jsonObject.optBoolean("open", false);
                        final boolean rewarded = jsonObject.optBoolean("rewarded", false);

                        rewardTitle = jsonObject.optString("rewardTitle", "");
                        rewardDesc = jsonObject.optString("rewardDesc", "");
                        buttonClose = jsonObject.optString("buttonClose", "");

                        /** market url **/ 
                        JSONObject marketJsonObject = jsonObject.optJSONObject("marketUrl");
                        // A missing marketUrl object is replaced by an empty one so getMarketUrl
                        // can still run and simply produces an empty or prefix-only URL.
                        if (marketJsonObject == null) {
                            marketJsonObject = new JSONObject();
                        }
                        getMarketUrl(marketJsonObject);

                        // Only the default market gets this empty-id check; other markets go
                        // straight to the Utils.isAvailableIntent test below.
                        if (market.equals("googlePlay") && TextUtils.isEmpty(marketUrl.replace("market://details?id=", ""))) {
                            if (customerSupportListener != null) {
                                message = "Market url not supported : " + marketUrl + "\nPlease check your game config";
                                Result resultForShowReview = new Result("NETMARBLES_SDK", 65538, message);
                                customerSupportListener.onCompleted(resultForShowReview, getJSONObject(false, resultForShowReview.getMessage()));
                            }
                        } else if (!Utils.isAvailableIntent(activity.getApplicationContext(), marketUrl)) {
                            if (customerSupportListener != null) {
                                message = "Market url not supported : " + marketUrl + "\nPlease check your game config";
                                Result resultForShowReview = new Result("NETMARBLES_SDK", 86017, message);
                                customerSupportListener.onCompleted(resultForShowReview, getJSONObject(false, resultForShowReview.getMessage()));
                            }
                        } else {
                            if (!open) {
                                if (customerSupportListener != null) {
                                    message = "Not Opend : Please check your game config";
                                    Result resultForShowReview = new Result("NETMARBLES_SDK", 65538, message);
                                    customerSupportListener.onCompleted(resultForShowReview, getJSONObject(false, resultForShowReview.getMessage()));
                                }
                            } else if (rewarded) {
                                // Saving status 3 lets the next showReview stop at the local
                                // status check with "User already rewarded", before any network
                                // request.
                                DataManager.saveReviewStatus(activity.getApplicationContext(), Session.getZone(), pinId, 3);

                                if (customerSupportListener != null) {
                                    Result resultForShowReview = new Result("NETMARBLES_SDK", 65538, "User already rewarded");
                                    customerSupportListener.onCompleted(resultForShowReview, getJSONObject(false, resultForShowReview.getMessage()));
                                }
                            } else {
                                // The count is stored per zone and pinId, so each user in each
                                // zone keeps its own count.
                                askReviewOpenCount = DataManager.loadReviewCount(activity.getApplicationContext(), Session.getZone(), pinId);

                                // The prompt shows when the count is 0 or a multiple of
                                // accessCount, and an accessCount of 0 means only the first time.
                                // With accessCount 3: count 0 shows and saves 1, counts 1 and 2
                                // are skipped and save 2 and 3, count 3 shows again.
                                if (askReviewOpenCount == 0 || (accessCount != 0 && askReviewOpenCount % (accessCount) == 0)) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            /** askButton setting **/
                                            askReviewDialog = new AskReviewDialog(activity);
                                            askReviewDialog.setIsLogging(isLogging);
                                            askReviewDialog.setTitle(title);
                                            askReviewDialog.setDescription(description);
                                            askReviewDialog.setButtonMarket(buttonMarket);
                                            askReviewDialog.setButtonOpinion(buttonOpinion);
                                            askReviewDialog.setButtonLater1(buttonLater1);
                                            askReviewDialog.setButtonLater2(buttonLater2);
                                            askReviewDialog.setMarketUrl(marketUrl);

                                            // The log key prefers consultCn; the ask dialog only
                                            // gets a consult value when the caller supplied one.
                                            String userKey;
                                            if (params.containsKey("consultCn")) {
                                                userKey = (String) params.get("consultCn");
                                                askReviewDialog.setConsultCn(userKey);
                                            } else {
                                                userKey = pinId;
                                            }
                                            
                                            askReviewDialog.setPinId(pinId);

                                            // The reply page URL is reviewUrl, then /reply/, the
                                            // game code and /99; for base B and game G1 that is
                                            // B/reply/G1/99.
                                            StringBuffer stringBuffer = new StringBuffer();
                                            stringBuffer.append(reviewUrl);
                                            stringBuffer.append("/reply/");
                                            stringBuffer.append(gameCode);
                                            stringBuffer.append("/99");
                                            askReviewDialog.setReviewUrl(stringBuffer.toString());

                                            OnDismissListener onDismissListener = new OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    // Later and close each report their own message. If
                                                    // neither was pressed and the market button was not
                                                    // pressed either, the dismissal is reported as back.
                                                    // A market click or a sent opinion reports nothing
                                                    // here, because the reward flow resumes in
                                                    // onActivityResult.
                                                    if (askReviewDialog.getIsUserClickLater()) {
                                                        if (customerSupportListener != null) {
                                                            Result resultForShowReview = new Result("NETMARBLES_SDK", 65538, "User clicked later button");
                                                            customerSupportListener.onCompleted(resultForShowReview, getJSONObject(false, resultForShowReview.getMessage()));
                                                        }
                                                    } else if (askReviewDialog.getIsUserClickClose()) {
                                                        if (customerSupportListener != null) {
                                                            Result resultForShowReview = new Result("NETMARBLES_SDK", 65538, "User clicked close button");
                                                            customerSupportListener.onCompleted(resultForShowReview, getJSONObject(false, resultForShowReview.getMessage()));
                                                        }
                                                    } else {
                                                        if (!askReviewDialog.getIsUserClicMarket()) {
                                                            if (customerSupportListener != null) {
                                                                Result resultForShowReview = new Result("NETMARBLES_SDK", 65538, "User clicked back button");
                                                                customerSupportListener.onCompleted(resultForShowReview, getJSONObject(false, resultForShowReview.getMessage()));
                                                            }
                                                        }
                                                    }
                                                }
                                            };
                                            
                                            askReviewDialog.setOnDismissListener(onDismissListener);
                                            askReviewDialog.show();
                                            
                                            ZalvovanLog.showReviewView(activity.getApplicationContext(), userKey);

                                            // The count is saved only after the dialog is shown,
                                            // inside the UI-thread task, so it still grows by one
                                            // exactly as in the skipped branch below.
                                            DataManager.saveReviewCount(activity.getApplicationContext(), Session.getZone(), pinId, askReviewOpenCount + 1);
                                        }
                                    });
                                } else {
                                    // A skipped prompt still increments the stored count, which is
                                    // what moves the counter toward the next multiple of
                                    // accessCount.
                                    DataManager.saveReviewCount(activity.getApplicationContext(), Session.getZone(), pinId, askReviewOpenCount + 1);

                                    if (customerSupportListener != null) {
                                        message = "Server Access Count : " + accessCount + " review open Count : " + askReviewOpenCount;
                                        Result resultForShowReview = new Result("NETMARBLES_SDK", 65538, message);
                                        customerSupportListener.onCompleted(resultForShowReview, getJSONObject(false, resultForShowReview.getMessage()));
                                    }
                                }
                            }
                        }
                    } else {
                        if (customerSupportListener != null) {
                            // Any non-zero server errorCode, including the -1 default, is reported
                            // together with the server's own message.
                            Result resultForShowReview = new Result("NETMARBLES_SDK", 65538, "CustomerSupport error code : " + errorCode + ", server error message : " + errorMessage);
                            customerSupportListener.onCompleted(resultForShowReview, getJSONObject(false, resultForShowReview.getMessage()));
                        }
                    }
                } else {
                    if (customerSupportListener != null) {
                        // A failed transport result is passed to the listener unchanged.
                        customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
                    }
                }
            }
        };

        StatusCallback statusCallback = new StatusCallback() {

            @Override
            public void onChanged(int errorCode, int status) {
                if (2 <= status) {
                    boolean isCheckPass = initializeRewardReview(activity.getApplicationContext(), params);
                    String message;

                    if (!isCheckPass) {
                        if (customerSupportListener != null) {
                            Result result = new Result("NETMARBLES_SDK", 86017, "Invalid parameter");
                            customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
                        }
                    } else {
                        // Local status 2 and 3 end the flow here, before any constants are read or
                        // any request is sent.
                        int reviewStatus = DataManager.loadReviewStatus(activity.getApplicationContext(), Session.getZone(), pinId);

                        if (reviewStatus == 2) {
                            if (customerSupportListener != null) {
                                Result result = new Result("NETMARBLES_SDK", 65538, "Do not show review");
                                customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
                            }
                        } else if (reviewStatus == 3) {
                            if (customerSupportListener != null) {
                                Result result = new Result("NETMARBLES_SDK", 65538, "User already rewarded");
                                customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
                            }
                        } else {
                            /** Check reviewUrl & reviewInfoUrl **/
                            reviewInfoUrl = Session.getConstants("customerSupport", "review_info_url");
                            reviewUrl = Session.getConstants("customerSupport", "review_url");
                            domain = Session.getConstants("customerSupport", "domain");

                            // Both reviewInfoUrl and reviewUrl must be set; domain may still be
                            // null and is only used later by the reward request.
                            if (reviewInfoUrl != null && reviewUrl != null) {
                                Map<String, String> checkInfoParams = new HashMap<String, String>();
                                
                                /** Kakao = "d" : others = "cn" **/
                                if (channelCode.equals("1")) {
                                    // Channel "1" sends pinId under key d, all others under key
                                    // cn.
                                    checkInfoParams.put("d", (String) params.get("pinId"));
                                } else {
                                    checkInfoParams.put("cn", (String) params.get("pinId"));
                                }
                                
                                // Unlike the consult path, the game code for CheckInfo is taken
                                // from the caller's params, so it is null when the caller did not
                                // supply one.
                                checkInfoParams.put("gameCode", (String) params.get("gameCode"));
                                CheckInfo.sendInfo(activity.getApplicationContext(), checkInfoParams);

                                // The cipher option captured here is reused later for the reward
                                // request and for encrypting the access token.
                                cipherOption = Session.getCipherOption();
                                // This request passes a fixed domain string, not the domain field
                                // read above; the field is used only by the reward request.
                                Network.requestGoodReview(reviewInfoUrl, pinId, gameCode, channelCode, cipherOption, ".zalvovan.net", isLogging, networkListener);
                            } else {
                                if (customerSupportListener != null) {
                                    message = "GMC2 not contains review_info_url or review_url";
                                    Result resultForShowReview = new Result("NETMARBLES_SDK", 65538, message);
                                    customerSupportListener.onCompleted(resultForShowReview, getJSONObject(false, resultForShowReview.getMessage()));
                                }
                            }
                        }
                    }
                } else if (customerSupportListener != null) {
                    Result result = new Result("NETMARBLES_SDK", errorCode, "Show review init fail");
                    customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
                }
            }
        };

        // Initialization is started last, after both callbacks exist, because the status callback
        // refers to the response handler.
        Session.initialize(activity, statusCallback);
    }
    
    /**
     * Writes user-info cookies for url into the WebView CookieManager, one setCookie call per
     * name=value pair since each call stores a single cookie. It reads pinId and gameCode from
     * fields, so it relies on an earlier successful validation. SuppressWarnings covers the
     * deprecated CookieSyncManager.
     */
    @SuppressWarnings("deprecation")
    public void setCookie(Activity activity, String url) {
        /** User-Info **/
        String device = Build.MODEL;
        // This local shadows the osType field, so the cookie carries a different osType value than
        // the consult query string.
        String osType = "ANDROID";
        String gameVersion = Utils.getAppVersion(activity.getApplicationContext());
        
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("pinId=");
        stringBuffer.append(pinId);

        stringBuffer.append(";device=");
        stringBuffer.append(device);

        stringBuffer.append(";osType=");
        stringBuffer.append(osType);

        stringBuffer.append(";gameVersion=");
        stringBuffer.append(gameVersion);

        stringBuffer.append(";nickName=");
        stringBuffer.append(pinId);

        stringBuffer.append(";nickNameOpenFlag=");
        stringBuffer.append("1");
      
        stringBuffer.append(";gameCode=");
        stringBuffer.append(gameCode);

        stringBuffer.append(";userId=");
        stringBuffer.append(pinId);

        String cookie = stringBuffer.toString();
        // Splitting on semicolons gives eight pairs, for example "pinId=p1" and "osType=ANDROID".
        String[] cookieArray = cookie.split(";");
        
        // createInstance must come before the CookieSyncManager.getInstance call at the end, which
        // throws IllegalStateException when no instance has been created.
        CookieSyncManager.createInstance(activity.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        
        // getCookie returns every cookie stored for url as one semicolon-separated string, or null
        // when none is stored.
        String resultCookie = cookieManager.getCookie(url);
        
        if (resultCookie != null) {
            /** Expire the first stored cookie before the new values are set **/
            String[] cookieNameValueArray = resultCookie.split(";");
            
            for (String cookieNameValueString : cookieNameValueArray) {
                String[] cookieNameAndVauleArray = cookieNameValueString.split("=");
                
                if (cookieNameAndVauleArray.length > 0) {
                    // An empty value with an expiry date in the past marks that cookie expired,
                    // and removeExpiredCookie then drops it; the loop breaks after the first name
                    // it finds.
                    String modifyCookie = cookieNameAndVauleArray[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;";
                    cookieManager.setCookie(url, modifyCookie);
                    cookieManager.removeExpiredCookie();
                    break;
                }
            }
        }
        
        // The new pairs are written after the expiry step, so a cookie of the same name set here
        // is not removed by it.
        for (String cookieNameAndValue : cookieArray) {
            cookieManager.setCookie(url, cookieNameAndValue);
        }
        
        // Pushes the in-memory cookies to persistent storage through the deprecated sync manager.
        CookieSyncManager.getInstance().sync();
    }
    
    /**
     * Shows the reward dialog when a showReview call has left an activity set. The dialog cannot
     * be cancelled, so it ends only through its own button; dismissal then stores status 3,
     * reports success with code 0 and message "Rewarded", and clears activity.
     */
    private void showRewardReviewDialog() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /** Result listener process after Review Dialog Dismiss  **/
                    OnDismissListener onDismissListener = new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (activity != null) {
                                if (isLogging) {
                                    Log.i("Zalvovan_CustomerSupport","User clicked : rewardReView Button");
                                }
                                
                                // Status 3 makes later showReview calls end early with "User
                                // already rewarded".
                                DataManager.saveReviewStatus(activity.getApplicationContext(), Session.getZone(), pinId, 3);
                                
                                if (customerSupportListener != null) {
                                    String message = "Rewarded";
                                    Result result = new Result("NETMARBLES_SDK", 0, message);
                                    customerSupportListener.onCompleted(result, getJSONObject(true, message));
                                }
                                
                                // Clearing activity makes later reward or error dialogs no-ops
                                // until the next showReview call.
                                activity = null;
                            }
                        }
                    };
                    
                    rewardReviewDialog = new RewardReviewDialog(activity);
                    rewardReviewDialog.setRewardTitle(rewardTitle);
                    rewardReviewDialog.setRewardDesc(rewardDesc);
                    rewardReviewDialog.setButtonClose(buttonClose);
                    rewardReviewDialog.setCancelable(false);
                    rewardReviewDialog.setOnDismissListener(onDismissListener);
                    rewardReviewDialog.show();
                }
            });
        }
    }
    
    /**
     * Shows a non-cancellable error dialog and logs the reward failure; its dismissal only logs
     * and clears activity, because the callers in onActivityResult already report the error to the
     * listener.
     */
    private void showErrorDialog() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /** Result listener process after Review Dialog Dismiss  **/
                    OnDismissListener onDismissListener = new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (isLogging) {
                                Log.i("Zalvovan_CustomerSupport","User clicked : error reward confirm Button");
                            }

                            activity = null;
                        }
                    };

                    errorDialog = new ErrorDialog(activity);
                    errorDialog.setCancelable(false);
                    errorDialog.setOnDismissListener(onDismissListener);
                    errorDialog.show();
                    
                    String key;
                    
                    // As elsewhere, the log key is consultCn when the caller supplied it and pinId
                    // otherwise.
                    if (params.containsKey("consultCn")) {
                        key = (String) params.get("consultCn");
                    } else {
                        key = pinId;
                    }
                    
                    ZalvovanLog.rewardFail(activity.getApplicationContext(), key);
                }
            });
        }
    }
    
    /**
     * Builds the sign extra data as JSON with the access token encrypted by cipherOption, plus
     * client_id and sdkver as given. It returns null when params is null or empty, and also when
     * encryption or JSON building throws, in which case the reward request is sent without extra
     * data.
     */
    private String getSignExtraData() {
        String extraData = null;
        
        if (params != null && params.size() != 0) {
            String accessToken = (String)params.get("accessToken");
            String client_id = (String)params.get("client_id");
            String sdkver = (String)params.get("sdkver");

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("accessToken", SimpleCrypto.encrypt(accessToken, cipherOption));
                jsonObject.put("client_id", client_id);
                jsonObject.put("sdkver", sdkver);

                extraData = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return extraData;
    }
    
    /**
     * The host activity must forward its results here. Only REQUEST_CODE with RESULT_CANCELED
     * starts the reward request; it reuses reviewInfoUrl, pinId, gameCode, channelCode,
     * cipherOption and domain stored by showReview.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String extraData = null;
        
        if (requestCode == CustomerSupportImpl.REQUEST_CODE) {
            /** Returning from the market page ends with RESULT_CANCELED **/
            if (resultCode == Activity.RESULT_CANCELED) {
                if (isLogging) {
                    Log.i("Zalvovan_CustomerSupport", "Comeback : review popUp");
                }

                // Dismissing the ask dialog fires the dismiss listener set in showReview, which
                // reports later, close or back unless the market button was pressed.
                if (askReviewDialog != null && askReviewDialog.isShowing()) {
                    askReviewDialog.dismiss();
                }
                
                // Kakao
                if (channelCode != null && channelCode.equals("1")) {
                    // Extra sign data is sent only for channel "1"; for other channels extraData
                    // stays null.
                    extraData = getSignExtraData();
                }

                NetworkListener networkListener = new NetworkListener() {
                    @Override
                    public void onCompleted(Result result, JSONObject jsonObject) {
                        if (result.isSuccess()) {
                            int errorCode = jsonObject.optInt("errorCode", -1);
                            String errorMessage = jsonObject.optString("errorMessage", "");
                            String rewardCode = jsonObject.optString("rewardCode", "");

                            // rewardCode is decrypted only when non-empty; if decryption throws,
                            // the encrypted text is kept and logged as is.
                            if (!TextUtils.isEmpty(rewardCode)) {
                                try {
                                    rewardCode = SimpleCrypto.decrypt(rewardCode, Session.getCipherOption());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // On success the listener is not called here; it hears "Rewarded" only
                            // once the user dismisses the reward dialog.
                            if (errorCode == 0) {
                                String userKey;
                                
                                showRewardReviewDialog();

                                if (params.containsKey("consultCn")) {
                                    userKey = (String) params.get("consultCn");
                                } else {
                                    userKey = pinId;
                                }

                                // The field is read once into a local because the reward dialog's
                                // dismiss listener sets activity to null.
                                Activity currentActivity = activity;
                                if (currentActivity != null) {
                                    ZalvovanLog.rewardSuccess(currentActivity.getApplicationContext(), userKey, rewardCode);
                                }
                            } else {
                                // On failure both the error dialog and the listener are triggered,
                                // and the listener gets the server's error code and message.
                                showErrorDialog();

                                if (customerSupportListener != null) {
                                    Result resultForOnActivityResult = new Result("NETMARBLES_SDK", 65538, "CustomerSupport error code : " + errorCode + ", error message : " + errorMessage);
                                    customerSupportListener.onCompleted(resultForOnActivityResult, getJSONObject(false, resultForOnActivityResult.getMessage()));
                                }
                            }
                        } else {
                            showErrorDialog();

                            if (customerSupportListener != null) {
                                customerSupportListener.onCompleted(result, getJSONObject(false, result.getMessage()));
                            }
                        }
                    }
                };

                // After onDestroy the cipherOption passed here is null, and the callbacks above
                // find no listener and no activity to use.
                Network.requestRewardGoodReview(reviewInfoUrl, pinId, gameCode, channelCode, cipherOption, domain, extraData, isLogging, networkListener);
            }
        }
    }
    
    /**
     * Dismisses whichever dialogs are still referenced but keeps the references. Clearing activity
     * and the listener means later network callbacks report nothing and the reward and error
     * dialogs are skipped.
     */
    public void onDestroy() {
        if (customerSupportDialog != null) {
            customerSupportDialog.dismiss();
        }
        
        if (askReviewDialog != null) {
            askReviewDialog.dismiss();
        }
        
        if (rewardReviewDialog != null) {
            rewardReviewDialog.dismiss();
        }
        
        if (reviewDialog != null) {
            reviewDialog.dismiss();
        }
        
        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        activity = null;
        cipherOption = null;
        customerSupportListener = null;
    }
}
