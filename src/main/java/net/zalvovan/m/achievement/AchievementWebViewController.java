/*
 * Reports an achievement to a server and opens the achievement page in a web dialog. Both public
 * entry points first require a session status of at least 2; if the status is lower, they
 * initialize the session and continue from its callback. The report path validates input and
 * authentication, skips codes already recorded in DataManager, sends the request through Network,
 * and calls the AchivementListener at most once per path. The show path fills the caller's
 * parameter map, encrypts the access token, sets cookies on a lazily created WebViewDialog and
 * forwards dialog events to the AchievementWebViewListener. The activity field must be set before
 * the private show runs, because that method posts to the activity's UI thread.
 */
package net.zalvovan.m.achievement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.zalvovan.m.Session;
import net.zalvovan.m.achievement.dialog.WebViewDialog;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.common.ResourceUtility;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.SimpleCrypto;
import net.zalvovan.m.platform.api.Result;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class AchievementWebViewController {
    public static final String TAG = "ZalvovanS.Achievement";
    public static final String VERSION = "1.3.1";
    public static final String RELEASE = "r3";

    /**
     * Joins VERSION and RELEASE with an underscore, giving "1.3.1_r3" from the values above.
     */
    public static final String ACHIEVEMENT_VERSION = VERSION + "_" + RELEASE;

    /**
     * Re-read from session constants on every show run; it is both loaded in the dialog and sent
     * as the reference parameter.
     */
    private String achievementUrl_;
    private String gameInfoUrl_;
    private AchievementWebViewListener listener_;
    /**
     * Set by the public show before anything is posted to the UI thread; the private show and
     * getWebViewDialog both read it.
     */
    private Activity activity;
    private WebViewDialog webViewDialog_;
    private String marketName;
    private String marketType;
    /**
     * Read from the titleBar parameter on each show, but only the value present when the dialog is
     * first created reaches the dialog.
     */
    private String title;
    /**
     * Layout resource id looked up by name on each show and passed to the dialog constructor.
     */
    private int dialogId;

    public void setListener(AchievementWebViewListener listener_) {
        this.listener_ = listener_;
    }

    /**
     * Builds the {"result": ..., "message": ...} payload handed to every onCompleted call; a
     * JSONException from put is only printed, so the object may come back partly filled.
     */
    private JSONObject getJSONObject(boolean result, String message) {
        JSONObject resultObject = new JSONObject();

        try {
            resultObject.put("result", result);
            resultObject.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultObject;
    }

    /**
     * Checks all three token keys instead of stopping at the first missing one, so the single log
     * entry lists every missing key; only key presence is tested, so a key mapped to null still
     * passes.
     */
    private boolean checkKakaoParameter(Map<String, String> parameters) {
        boolean checkPass = true;
        StringBuffer errString = new StringBuffer();
        if (!parameters.containsKey("accessToken")) {
            checkPass = false;
            errString.append("\naccessToken not setting\n");
            errString.append("Please Check accessToken\n");
            errString.append("params.put(\"accessToken\", yourAccessToken)\n");
        }

        if (!parameters.containsKey("clientId")) {
            checkPass = false;
            errString.append("\nclientId not setting\n");
            errString.append("Please Check clientId\n");
            errString.append("params.put(\"clientId\", yourClientId)\n");
        }

        if (!parameters.containsKey("sdkVer")) {
            checkPass = false;
            errString.append("\nssdkVernot setting\n");
            errString.append("Please Check sdkVer\n");
            errString.append("params.put(\"sdkVer\", yousdkVer)\n");
        }

        if (!checkPass)
            Log.e(TAG, errString.toString());

        return checkPass;
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure: null context, null or empty
     * map, missing achievementCode, missing userId, empty task_statement_url constant, then the
     * sign-type check. Each failure is reported to a non-null listener with its own result code,
     * and the method returns false.
     */
    private boolean checkRequiredParameter(Context context, Map<String, String> parameters, AchivementListener achivementListener) {
        boolean checkPass = true;

        // check param
        if (context == null) {
            checkPass = false;
            String errorMsg = "Context is null";
            Log.e(TAG, errorMsg);
            if (achivementListener != null) {
                Result result = new Result("NETMARBLES_SDK", 86018, errorMsg);
                achivementListener.onCompleted(result, getJSONObject(false, errorMsg));
            }
            return false;
        }
        else if (parameters == null || parameters.size() == 0) {
            checkPass = false;
            String errorMsg = "Parameters is null or size 0";
            Log.e(TAG, errorMsg);
            if (achivementListener != null) {
                Result result = new Result("NETMARBLES_SDK", 86018, errorMsg);
                achivementListener.onCompleted(result, getJSONObject(false, errorMsg));
            }
            return false;
        }
        else if (!parameters.containsKey("achievementCode")) {
            if (achivementListener != null) {
                String errorMsg = "Invalid parameter";
                Result result = new Result("NETMARBLES_SDK", 86017, errorMsg);
                achivementListener.onCompleted(result, getJSONObject(false, errorMsg));
            }

            StringBuffer errString = new StringBuffer();
            errString.append("\nachievementCode not setting\n");
            errString.append("Please Check achievementCode\n");
            errString.append("params.put(\"achievementCode\", yourAchievementCode)\n");

            Log.e(TAG, errString.toString());
            return false;
        }
        else if (!parameters.containsKey("userId")) {
            if (achivementListener != null) {
                String errorMsg = "Invalid parameter";
                Result result = new Result("NETMARBLES_SDK", 86017, errorMsg);
                achivementListener.onCompleted(result, getJSONObject(false, errorMsg));
            }

            StringBuffer errString = new StringBuffer();
            errString.append("\nuserId not setting\n");
            errString.append("Please Check userId\n");
            errString.append("params.put(\"userId\", yourUserId)\n");

            Log.e(TAG, errString.toString());
            return false;
        }

        // check task_statement_url
        String achievementUrl = Session.getConstants("achievement", "task_statement_url");
        if (TextUtils.isEmpty(achievementUrl)) {
            String errorMsg = "GMC2 not contains task_statement_url";
            Log.e(TAG, errorMsg);
            if (achivementListener != null) {
                Result result = new Result("NETMARBLES_SDK", 65537, "Achievement URL is null");
                achivementListener.onCompleted(result, getJSONObject(false, errorMsg));
            }
            return false;
        }

        // One sign type must carry the token keys in the map; every other sign type must instead
        // have a stored cookie for the task statement URL that contains PublicToken.
        if (Session.getSignType().equals("kakao")) {
            checkPass = checkKakaoParameter(parameters);
            if (!checkPass) {
                if (achivementListener != null) {
                    String errorMsg = "Invalid parameter";
                    Result result = new Result("NETMARBLES_SDK", 86017, errorMsg);
                    achivementListener.onCompleted(result, getJSONObject(false, errorMsg));
                }
                return false;
            }
        }
        else {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = cookieManager.getCookie(achievementUrl);

            // A null cookie means nothing is stored for that URL; it fails the same way as a
            // cookie without the token.
            if (cookie == null || cookie.contains("PublicToken") == false) {
                String errorMsg = "Not Authenticated. Please Check your sign. Cookie not contains PublicToken";
                Log.e(TAG, errorMsg);

                if (achivementListener != null) {
                    Result result = new Result("NETMARBLES_SDK", 65540, errorMsg);
                    achivementListener.onCompleted(result, getJSONObject(false, errorMsg));
                }

                return false;
            }
        }

        return checkPass;
    }

    /**
     * Validates, checks the local record, then sends the request. The listener hears back either
     * synchronously from the checks or later from the HTTP callback. The stored flag is keyed by
     * zone, user id and achievement code, so a repeat report of the same code for the same user
     * ends early without a network call.
     */
    private void taskStatement(final Context context, final Map<String, String> parameters, final AchivementListener achivementListener) {
        boolean checkPass = checkRequiredParameter(context, parameters, achivementListener);

        if (checkPass) {
            // accessToken, clientId and sdkVer may be null here for sign types whose check does
            // not require them; they are passed on as they are.
            final String userId = parameters.get("userId");
            final String achievementCode = parameters.get("achievementCode");
            final String accessToken = parameters.get("accessToken");
            final String clientId = parameters.get("clientId");
            final String sdkVer = parameters.get("sdkVer");

            // The zone comes from the session, so the same user and code in another zone are
            // tracked separately.
            final boolean taskStatementState = DataManager.loadTaskStatement(context, Session.getZone(), userId, achievementCode);
            // Already reported: the listener gets a result of false and nothing is sent.
            if (taskStatementState) {
                String resultString = "Already user task statement";

                if (achivementListener != null) {
                    Result result = new Result("NETMARBLES_SDK", 65538, resultString);
                    achivementListener.onCompleted(result, getJSONObject(false, resultString));
                }

                if (Session.isLogging()) Log.i(TAG, resultString);

                return;
            }

            HttpConnector.HttpCallback httpCallback = new HttpConnector.HttpCallback() {
                @Override
                public void onReceive(int code, String response) {
                    if (Session.isLogging()) {
                        StringBuffer logBuffer = new StringBuffer();
                        logBuffer.append("Response : ");
                        logBuffer.append(response);
                        Log.i(TAG, logBuffer.toString());
                    }

                    // Non-zero transport codes are reported to the listener as a failure, with the
                    // transport code as the result code.
                    if (code == 0) {
                        try {
                            JSONObject completeJson = new JSONObject(response);

                            // A missing resultCode defaults to -1, so a body without it takes the
                            // server-error branch rather than success.
                            int resultCode = completeJson.optInt("resultCode", -1);
                            String resultMessage = completeJson.optString("resultMessage");

                            // Only a zero resultCode marks the statement as done. The listener
                            // runs before the flag is saved, so a report started from inside the
                            // listener does not yet see the flag.
                            if (resultCode == 0) {
                                if (achivementListener != null) {
                                    Result result = new Result("NETMARBLES_SDK", 0, "Success");
                                    achivementListener.onCompleted(result, getJSONObject(true, resultMessage));
                                }

                                // save task statement
                                DataManager.saveTaskStatement(context, Session.getZone(), userId, achievementCode);

                                if (Session.isLogging()) Log.i(TAG, "Save task Statement " + achievementCode);
                            }
                            else {
                                if (achivementListener != null) {
                                    // The server code and message go into the Result text while
                                    // the Result code stays fixed; the JSON payload carries only
                                    // the server message.
                                    Result result = new Result("NETMARBLES_SDK", 65538, "Achievement Server Error : " + resultCode + ", message : " + resultMessage);
                                    achivementListener.onCompleted(result, getJSONObject(false, resultMessage));
                                }
                            }
                        }
                        catch (JSONException e) {
                            // Reached when the response body cannot be parsed as a JSON object,
                            // for example an empty body.
                            e.printStackTrace();
                            if (achivementListener != null) {
                                Result result = new Result("NETMARBLES_SDK", 69634, "Fail to JSONException");
                                achivementListener.onCompleted(result, getJSONObject(false, e.getMessage()));
                            }
                        }
                    }
                    else {
                        if (achivementListener != null) {
                            String errorMsg = "Network error : " + code;
                            Result result = new Result("NETMARBLES_SDK", code, errorMsg);
                            achivementListener.onCompleted(result, getJSONObject(false, errorMsg));
                        }
                    }
                }
            };

            // The request carries the numeric market code, not the display name used by the
            // dialog.
            String market = convertMarketType(Session.getMarket());
            Network.requestTaskStatement(context, achievementCode, 0, userId, accessToken, clientId, sdkVer, market, httpCallback);
        }
    }

    /**
     * Public entry for reporting. When the session status is below 2, it initializes the session
     * and runs the same report from the callback. If the status is still below 2 after
     * initialization, the listener gets a failure whose result code is the initialization status.
     */
    public void reportAchievement(final Context context, final Map<String, String> parameters,
                                  final AchivementListener achivementListener) {
        if (2 <= Session.getSessionStatus()) {
            taskStatement(context, parameters, achivementListener);
        }
        else {
            Session.initialize(context, new Session.StatusCallback() {
                @Override
                public void onChanged(int status, int sessionStatus) {
                    if (2 <= sessionStatus) {
                        taskStatement(context, parameters, achivementListener);
                    }
                    else {
                        if (achivementListener != null) {
                            String message = "reportAchievement init fail";
                            Result result = new Result("NETMARBLES_SDK", status, message);
                            achivementListener.onCompleted(result, getJSONObject(false, message));
                        }
                    }
                }
            });
        }
    }


    /**
     * Stores the activity first, because the private show posts its work to that activity's UI
     * thread; if initialization fails, only onWebViewFailed is sent.
     */
    public void show(Activity context, final Map<String, String> parameter) {
        activity = context;

        if (2 <= Session.getSessionStatus()) {
            show(parameter);
        }
        else {
            Session.initialize(context, new Session.StatusCallback() {
                @Override
                public void onChanged(int status, int sessionStatus) {
                    if (2 <= sessionStatus) {
                        show(parameter);
                    }
                    else {
                        if (listener_ != null) listener_.onWebViewFailed(AchievementWebViewController.this);
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread and changes the caller's map in place. It adds marketType, gameCode,
     * channelingCode, reference, achievementVersion and timeZone, and replaces accessToken with
     * its encrypted form, so the map must be mutable.
     */
    private void show(final Map<String, String> parameters) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String market = Session.getMarket();
                marketName = convertMarketName(market);
                marketType = convertMarketType(market);
                String signType = Session.getSignType();
                String channelingCode = convertChannelingCode(signType);

                parameters.put("marketType", marketType);
                parameters.put("gameCode", Session.getGameCode());
                parameters.put("channelingCode", channelingCode);
                dialogId = ResourceUtility.getLayoutId(activity, "nm_confirm_dialog_no_titlebar");
                CipherOption cipherOption = Session.getCipherOption();
                achievementUrl_ = Session.getConstants("achievement", "achievement_url");
                gameInfoUrl_ = Session.getConstants("achievement", "game_info_url");
                final boolean IS_LOGGING = Session.isLogging();

                // An exception from encryption, dialog creation, cookie setup or page loading is
                // reported as onWebViewFailed; the opened callback and the view log are sent only
                // after the page load has been started.
                try {
                    title = parameters.get("titleBar");

                    // 토큰 값 암호화
                    String accessToken = (String) parameters.get("accessToken");
                    if (accessToken != null) {
                        String encryptedAccessToken = SimpleCrypto.encrypt(accessToken, cipherOption);
                        parameters.put("accessToken", encryptedAccessToken);
                        if (IS_LOGGING) Log.v("accessToken", "accessToken encrypted");
                    }

                    parameters.put("reference", achievementUrl_);
                    parameters.put("achievementVersion", VERSION);

                    // The Calendar's zone does not affect the output, because SimpleDateFormat
                    // formats the instant in the default zone. Example: "Z" yields "+0900" for a
                    // device nine hours ahead, which becomes "GMT" + "+09" + ":" + "00" =
                    // "GMT+09:00"; "-0530" becomes "GMT-05:30".
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
                    Date currentLocalTime = calendar.getTime();
                    String date = new SimpleDateFormat("Z", Locale.getDefault()).format(currentLocalTime);
                    String timeZone = "GMT" + date.substring(0, 3) + ":" + date.substring(3, 5);
                    parameters.put("timeZone", timeZone);

                    String userId = (String) parameters.get("userId");
                    String gameCode = parameters.get("gameCode");
                    // gameCode is read back from the map after it was put there from the session
                    // above.
                    WebViewDialog dialog = getWebViewDialog(activity, gameCode, userId, gameInfoUrl_, marketName, dialogId);

                    // 현재 주소에 쿠키셋팅
                    dialog.setCookie(achievementUrl_, parameters);
                    dialog.show();
                    dialog.loadWebFirst(achievementUrl_);

                    if (listener_ != null) listener_.onWebViewOpend(AchievementWebViewController.this);

                    // Sends a view log for each successful open, using the user id taken from the
                    // caller's map.
                    ZalvovanLog.showAchievement(activity, gameCode, userId);
                }
                catch (Exception e) {
                    if (listener_ != null) listener_.onWebViewFailed(AchievementWebViewController.this);
                }
            }
        });
    }

    /**
     * Creates the dialog on the first call only. Later calls ignore their arguments and return the
     * cached instance, so a new title, user id, game info URL, market name or layout between shows
     * does not reach the dialog. The dialog's listener reads listener_ when each event fires, so
     * setListener still takes effect after creation.
     */
    private WebViewDialog getWebViewDialog(Activity activity, String gameCode, String userId, String gameInfoUrl, String marketName, int dialogId) {
        if (webViewDialog_ == null) {
            webViewDialog_ = new WebViewDialog(activity, title, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, gameCode, userId, gameInfoUrl, marketName, dialogId, new WebViewDialog.WebViewDialogListener() {
                @Override
                public void onCloseWebView() {
                    if (listener_ != null) listener_.onWebViewClosed(AchievementWebViewController.this);
                }

                @Override
                public void onReceiveReward() {
                    if (listener_ != null) listener_.onReceiveReward(AchievementWebViewController.this);
                }
            });
        }

        return webViewDialog_;
    }

    /**
     * Matching ignores case; the one matching sign type gets "003", and every other value,
     * including unknown ones, gets "001".
     */
    private String convertChannelingCode(String signType) {
        String channelingCode = "001";

        if (signType.equalsIgnoreCase("kakao"))  channelingCode = "003";

        return channelingCode;
    }

    /**
     * Case-insensitive lookup; a market string not in the list keeps the default "001", the same
     * code as the first listed market.
     */
    private String convertMarketType(String market) {
        String marketType = "001";

        if (market.equalsIgnoreCase("google"))
            marketType = "001";
        else if (market.equalsIgnoreCase("nstore"))
            marketType = "005";
        else if (market.equalsIgnoreCase("olleh"))
            marketType = "004";
        else if (market.equalsIgnoreCase("tstore"))
            marketType = "003";
        else if (market.equalsIgnoreCase("uplus"))
            marketType = "006";

        return marketType;
    }

    /**
     * Maps the market to the display spelling passed to the dialog. Matching ignores case, and any
     * unlisted market gets the same name as the first branch.
     */
    private String convertMarketName(String market) {
        String marketName = "google";

        if (market.equalsIgnoreCase("google"))  marketName = "google";
        else if (market.equalsIgnoreCase("tstore")) marketName = "tStore";
        else if (market.equalsIgnoreCase("olleh"))  marketName = "olleh";
        else if (market.equalsIgnoreCase("nstore")) marketName = "nStore";
        else if (market.equalsIgnoreCase("uplus"))  marketName = "uPlus";

        return marketName;
    }
}
