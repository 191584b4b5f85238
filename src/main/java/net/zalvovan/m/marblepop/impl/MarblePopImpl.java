/*
 * Runs a popup feature as a process-wide singleton: create validates its inputs, waits for Session
 * initialization if needed, reads game code, sign type, market and four service URLs from Session,
 * writes request cookies, then fetches popup info. The response is split into exit-view and
 * web-view JSON; preLoading caches the exit image and each web view's HTML and images, mostly on
 * background threads. Each finished task bumps a counter guarded by LOCK_COUNT, and when it
 * reaches serviceCount the create listener receives a success Result. The show methods later build
 * notice, exit and web-view dialogs from this stored state on the UI thread, so create must finish
 * first; onDestroy dismisses dialogs and clears the fields.
 */
package net.zalvovan.m.marblepop.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvovan.m.Session;
import net.zalvovan.m.Session.StatusCallback;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.common.HttpConnector.HttpCallback;
import net.zalvovan.m.common.ResourceUtility;
import net.zalvovan.m.crypto.SimpleCrypto;
import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.marblepop.CallbackMarblePop;
import net.zalvovan.m.marblepop.MarblePop;
import net.zalvovan.m.marblepop.MarblePop.ExitType;
import net.zalvovan.m.marblepop.MarblePop.MarblePopType;
import net.zalvovan.m.marblepop.MarblePop.MarketValuesType;
import net.zalvovan.m.marblepop.MarblePop.ViewType;
import net.zalvovan.m.marblepop.MarblePop.WebViewLocation;
import net.zalvovan.m.marblepop.MarblePop.WebViewType;
import net.zalvovan.m.marblepop.MarblePopCreateListener;
import net.zalvovan.m.platform.api.Result;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MarblePop 컨트롤을 담당하는 클래스
 */
public class MarblePopImpl {
	/**
	 * 화면 표시 요청 유형.
	 */
	private enum GetResponseType {
		/**
		 * 나가기 팝업 Rest Service 상태타입.
		 */
		LOAD_EXIT, // 0
		
		/**
		 * WebView 팝업 Rest Service 상태타입.
		 */
		LOAD_WEBVIEW, // 1
	};
	
    /**
     * Rest Service 응답처리 callback interface.
     */
    private interface HttpResponseCallback {
        /**
         * Receives the response body when the request succeeded, or null when getNoticeCount saw a
         * non-zero error code.
         */
        void onResponse(String response);
    }	
	
	/**
	 * Class tag.
	 */
	public final String TAG = "GameSdk.Popup";
	
	/**
	 * 지원하는 게임 메인화면의 MenuType.
	 */
	public final int GAME_MAIN = 1;
	/**
	 * 지원하는 게임 메인화면의 MenuType.
	 */
	public final int EVENT_MENU = 2;
	/**
	 * 지원하는 게임 메인화면의 MenuType.
	 */
	public final int ETC_MENU = 3;
	/**
	 * 공지 LOCATION TYPE.
	 */
	public final int INTRO = 1;
	/**
	 * 공지 LOCATION TYPE.
	 */
	public final int INGAME = 2;
	
	/**
	 * 어플리케이션 관련 정보 requestURL. Constants 서비스에서 받아서 사용.
	 */
	private String requestUrl = null;
	/**
	 * 공지사항 관련 정보 notice URL. Constants 서비스에서 받아서 사용.
	 */
	private String noticeUrl = null;
	/**
	 * 웹뷰 URL. Constants 서비스에서 받아서 사용.
	 */
	private String webviewUrl = null;
	/**
	 * 게임 정보 URL. Constants 서비스에서 받아서 사용.
	 */
	private String gameUrl = null;
	/**
	 * 게임 별 고유 Code.
	 */
	private String zalvovanGameCode = null;
	/**
	 * 나가기 팝업의 더보기 버튼 링크 URL.
	 */
	private String moreLinkUrl = null;
	
	
	/**
	 * Source of the application context, UI-thread posting and dialog parent; set by the public
	 * create and the showExit overloads that take an activity, and cleared by onDestroy.
	 */
	private Activity currentActivity;
	private MarblePopCreateListener currentMarblePopCreateListener;
	private CallbackMarblePop currentCallbackMarblePop;
	/**
	 * Dialog theme chosen in create from the marblePopType parameter ("0" full screen, "1" with
	 * status bar, anything else full screen); the four-argument showExit overwrites it, which also
	 * affects later notice and web-view dialogs.
	 */
	private int theme;
	private ExitType currentExitType;
	private OnClickListener currentCloseGameListener;
	private int currentWebViewLocation;
	private WebViewType currentWebViewType;
	/**
	 * Raw popup-info body kept after a successful request; exitViewData and webViewData are
	 * derived from it.
	 */
	private String responseData = null;
    private String currentSignType; // 채널링타입
    private String currentUserKey; // 사용자고유값
    private String currentAppId;
    private String currentSdkVersion;
    private String currentAccessToken;
	
    /**
     * JSON text of the response's exitView object; every ExitDialog receives it and getExitUrls
     * reads the game image URL from it.
     */
    private String exitViewData = null;
    /**
     * JSON array text of webView.webViews; getShowUrls parses it, and the private showWebView does
     * nothing while it is null.
     */
    private String webViewData = null;
    private String currentMarketValue;
    /**
     * Web-view entries not already marked for today, filled by the preload threads and handed
     * whole to WebViewDialog.
     */
    private ArrayList<JSONObject> showUrls = null; //전처리되어야 하는 webViewVO jsonArray
	private NoticeDialog noticeDialog;
	private ExitDialog exitDialog;
	private WebViewDialog webViewDialog;

	private int confirmDialogResource;	
	/**
	 * Set only while an exit dialog is being built and shown; the public showExit overloads do
	 * nothing while it is true.
	 */
	private boolean isShowExitDialog = false;
	/**
	 * True after an exit dialog was shown or closed; the private showExit then builds a fresh
	 * ExitDialog instead of reusing the old one.
	 */
	private boolean isExitGame = false;
	/**
	 * Set by checkCount once every preload task has reported, and cleared by closeExit and
	 * onDestroy.
	 */
	private boolean isCreated = false;	
	/**
	 * Monitor for addCount so that concurrent preload threads each receive a distinct completion
	 * number.
	 */
	private Object LOCK_COUNT = new Object();
	private int constantsServiceCount = 0;
	/**
	 * Number of completions checkCount waits for: the web-view file count plus one for the exit
	 * image, set in getShowUrls and reset to 0 after success.
	 */
	private int serviceCount = 0;
	
	/**
	 * Logging 여부.
	 */
	private boolean isLogging = false;

	/**
	 * Singleton Instance 를 반환합니다.
	 * @return MarblePopImpl Instance
	 */
	public static MarblePopImpl getInstance() {
		// The holder class is initialized on first access, so the instance is built lazily, and
		// JVM class initialization guarantees a single instance even under concurrent calls.
		return MarblePopImplHolder.instance;
	}

	/**
	 * Singleton Instance 생성자.
	 */
	private MarblePopImpl() {
		
	}
	
	/**
	 * Singleton Instance 홀더
	 */
	private static class MarblePopImplHolder {
		static final MarblePopImpl instance = new MarblePopImpl();
	}
	
	/**
     * MarblePop을 생성합니다.
     * 
     * @param activity	MarblePop을 실행하는 Activity Instance
     * @param gameCode	게임코드 (사용되지 않음)
     * @param channelCode	채널코드 (사용되지 않음)
     * @param userKey	사용자 고유값
     * @param setting	gmc2 Setting값 (사용되지 않음)
     * @param marblePopType 마블팝업 화면구성 유형
     * @param marblePopCreateListener 생성 결과 리스너
     * @param marketType    Market Type (사용되지 않음)
     */
	public void create(Activity activity, String gameCode, String channelCode, String userKey, SettingConfig setting, MarblePopType marblePopType, MarblePopCreateListener marblePopCreateListener, MarketValuesType marketType) {
    	// Only userKey and marblePopType are put in the map, so a sign type that needs appId,
    	// sdkVersion and accessToken gets the missing-value failure from the private create when
    	// reached through this overload.
    	Map<String, String> params = new HashMap<String, String>();
    	
    	params.put("userKey", userKey);
    	
    	// FULL_SCREEN maps to "0" and every other type to "1", the two values the private create
    	// turns into a theme.
    	if (marblePopType == MarblePopType.FULL_SCREEN) {
    		params.put("marblePopType", "0");
    	} else {
    		params.put("marblePopType", "1");
    	}
    	
    	this.create(activity, params, marblePopCreateListener);
    }
	
	/**
	 * MarblePop을 생성합니다. Session이 준비되지 않았으면 먼저 초기화합니다.
	 *
	 * @param activity                  MarblePop을 실행하는 Activity Instance
	 * @param params                    Map<String, String> 형태로 파라미터를 전달함.
	 * @param marblePopCreateListener   생성 결과 리스너
	 */
	public void create(final Activity activity, final Map<String, String> params, final MarblePopCreateListener marblePopCreateListener) {
		// A null activity or params is reported at once through the listener, which therefore must
		// be non-null on these paths; Session is not touched.
		if (null == activity) {
			Result result = new Result("NETMARBLES_SDK", 86017, "Activity is null");
			Log.e(TAG,  "Create MoblePop failed. - " + result);
			marblePopCreateListener.onCreate(result);
		} else if (null == params) {
			Result result = new Result("NETMARBLES_SDK", 86017, "Params is null");
			Log.e(TAG,  "Create MoblePop failed. - " + result);
			marblePopCreateListener.onCreate(result);
		} else {
			this.currentActivity = activity;
			currentMarblePopCreateListener = marblePopCreateListener;
			// A Session status of 2 or more is treated as ready; below that Session is initialized
			// and the work resumes in the callback.
			if(2 <= Session.getSessionStatus()){
				this.create(params);
			} else {
				StatusCallback statusCallback = new StatusCallback() {
					@Override
					public void onChanged(int code, int status) {
						// Only code 0 followed by a ready status continues; any other code, or a
						// status still below 2, yields the same failure Result, and only when a
						// listener was given.
						if(code == 0){
							if(2 <= Session.getSessionStatus()){
								create(params);
							} else if(null != marblePopCreateListener) {
								Result result = new Result("NETMARBLES_SDK",
										65538,
										"Fail to get GMC2");
								Log.e(TAG,  "Create MoblePop failed. - " + result);
								marblePopCreateListener.onCreate(result);
							}
						} else if(null != marblePopCreateListener) {
							Result result = new Result("NETMARBLES_SDK",
									65538,
									"Fail to get GMC2");
							Log.e(TAG,  "Create MoblePop failed. - " + result);
							marblePopCreateListener.onCreate(result);
						}
					}
				};
				// The private create runs from this callback, so it may run after this method has
				// already returned.
				Session.initialize(activity.getApplicationContext(), statusCallback);
			}
		}
	}
	
	/**
	 * Relies on currentActivity and currentMarblePopCreateListener having been set by the public
	 * create; every outcome, success included, is reported through that listener.
	 */
	private void create(Map<String, String> params) {
		// Cached once here; all later logging checks in the class read this field.
		isLogging = Session.isLogging();
		
		zalvovanGameCode = Session.getGameCode();
		currentSignType = Session.getSignType();
		currentMarketValue = Session.getMarket();
		currentUserKey = params.get("userKey");
	    
		if(isLogging){
    		StringBuffer stringBuffer = new StringBuffer();
    		stringBuffer.append("create called\n");
    		stringBuffer.append("configuraion Info");
    		stringBuffer.append("\ngameCode ");
    		stringBuffer.append(zalvovanGameCode);
    		stringBuffer.append("\nsignType ");
    		stringBuffer.append(currentSignType);
    		stringBuffer.append("\nmarket ");
    		stringBuffer.append(currentMarketValue);
    		stringBuffer.append("\nuserKey ");
    		stringBuffer.append(currentUserKey);
    		Log.i(TAG, stringBuffer.toString());
    	}
		
		// With no game code, nothing else is stored and no request is made.
		if (TextUtils.isEmpty(zalvovanGameCode)) {
			Result result = new Result("NETMARBLES_SDK", 86017, "GameCode is null");
			Log.e(TAG,  "Create MoblePop failed. - " + result);
			currentMarblePopCreateListener.onCreate(result);
		} else {
			// Example: params holding marblePopType "1" give Theme_Translucent_NoTitleBar; "0" or
			// any other string gives the fullscreen variant.
			String marblePopType = params.get("marblePopType");
			if (marblePopType.equals("0")) {
				theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
			} else if (marblePopType.equals("1")) {
				theme = android.R.style.Theme_Translucent_NoTitleBar;
			} else {
				theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
			}
			
			/* CheckInfo */
    		if (currentSignType != null && currentSignType.length() > 0) {
		        Map<String, String> checkInfoParams = new HashMap<String, String>();
		        if(currentSignType.equals("kakao")){
		            checkInfoParams.put("d", currentUserKey);
		        } else if(currentSignType.equals("netmarbles")){
		            checkInfoParams.put("cn", currentUserKey);
		        }
		        checkInfoParams.put("gameCode", zalvovanGameCode);
		
		        CheckInfo.sendInfo(currentActivity.getApplicationContext(), checkInfoParams);
    		}
    		/* CheckInfo */

			if ("kakao".equals(currentSignType)) {
				String appId = params.get("appId");
				String sdkVersion = params.get("sdkVersion");
				String accessToken = params.get("accessToken");
				// 카카오 채널의 경우 appId, sdkVersion, accessToken은 null일시 에러처리한다.
				if(null == appId || null == sdkVersion || null == accessToken){
					Result result = new Result("NETMARBLES_SDK", 86017, "AppId or SDKVersion or AccessToken null");
					Log.e(TAG,  "Create MoblePop failed. - " + result);
					currentMarblePopCreateListener.onCreate(result);
					return;
				}
				currentAppId = params.get("appId");
				currentSdkVersion = params.get("sdkVersion");
				currentAccessToken = params.get("accessToken");
			}
			// Layout looked up by name in the app's resources; setConfirmDialogResource can
			// replace it afterwards, but a later create overwrites it again.
			confirmDialogResource = ResourceUtility.getLayoutId(currentActivity, "nm_confirm_dialog_no_titlebar");
			// The four URLs come from the marblePop constants group and are checked in order, so
			// only the first empty one is reported; the popup-info request runs only when all four
			// are non-empty.
			requestUrl = Session.getConstants("marblePop", "marblepop_url");
			noticeUrl = Session.getConstants("marblePop", "notice_url");
			webviewUrl = Session.getConstants("marblePop", "webview_url");
			gameUrl = Session.getConstants("marblePop", "game_info_url");
			if (TextUtils.isEmpty(requestUrl)) {
				String message = "GMC2 not contains requestUrl";
				Log.e(TAG, message);
				Result result = new Result("NETMARBLES_SDK", 65537, "Request URL is null");
				Log.e(TAG,  "Create MoblePop failed. - " + result);
				currentMarblePopCreateListener.onCreate(result);
			} else if(TextUtils.isEmpty(noticeUrl)) {
				Result result = new Result("NETMARBLES_SDK", 65537, "Notice URL is null");
				Log.e(TAG,  "Create MoblePop failed. - " + result);
				currentMarblePopCreateListener.onCreate(result);
			} else if(TextUtils.isEmpty(webviewUrl)) {
				Result result = new Result("NETMARBLES_SDK", 65537, "Webview URL is null");
				Log.e(TAG,  "Create MoblePop failed. - " + result);
				currentMarblePopCreateListener.onCreate(result);
			} else if(TextUtils.isEmpty(gameUrl)) {
				Result result = new Result("NETMARBLES_SDK", 65537, "Game URL is null");
				Log.e(TAG,  "Create MoblePop failed. - " + result);
				currentMarblePopCreateListener.onCreate(result);
			} else{
		
				// Cookie contents depend on the sign type: the token-requiring type adds the
				// encrypted token, ids and channeling code "003", the other named type adds game
				// code and "001", and any other type sends only time zone and market.
				Map<String, String> parameters = new HashMap<String, String>();
				if ("kakao".equals(currentSignType)) {
					
					try {
						// The access token is encrypted with Session's cipher option before
						// becoming a cookie; if anything in this block throws, the stack trace is
						// printed, no cookies are written for this branch, and the popup-info
						// request is still made.
						String encryptAuthToken = SimpleCrypto.encrypt(currentAccessToken, Session.getCipherOption());
						parameters.put("gameCode", zalvovanGameCode);
						parameters.put("accessToken", encryptAuthToken);
						parameters.put("userId", currentUserKey);
						parameters.put("clientId", currentAppId);
						parameters.put("sdkVer", currentSdkVersion);
						parameters.put("channelingCode", "003"); // 채널링 코드 - 카카오 채널링 코드는 003
						parameters.put("timeZone", getTimeZone()); // 타임존
						parameters.put("marketType", currentMarketValue); // 마켓구분
						setCookie(parameters);
		
					} catch (Exception e) {
						e.printStackTrace();
					}	
				} else if (currentSignType != null && currentSignType.contains("netmarbles")) {
					// 마블SDK에서 처리하는 채널타입
					parameters.put("gameCode", MarblePop.getZalvovanGameCode());
					// Game code in this branch comes from MarblePop's static getter rather than
					// from the zalvovanGameCode field read from Session.
					parameters.put("channelingCode", "001"); // 채널링 코드 - 마블 채널링 코드는 001
					parameters.put("timeZone", getTimeZone()); // 타임존
					parameters.put("marketType", currentMarketValue); // 마켓구분
					setCookie(parameters);
				} else {	
					// 마블게임팝업 내부 Cookie처리.
					parameters.put("timeZone", getTimeZone()); // 타임존
					parameters.put("marketType", currentMarketValue); // 마켓구분
					setCookie(parameters);
				}
				
				// 팝업 정보 요청
				requestMarblePopInfo();
			}
		}
	}
	
	
	/**
	 * 요청 헤더에 입력되어야 하는 내용을 쿠키로 생성한다.
	 * 앱 전체 유효한 쿠키로 생성.
	 * @param parameters 쿠키로 설정할 값
	 */
	private void setCookie(Map<String, String> parameters) {
		// CookieSyncManager must exist before sync is called at the end; cookies are accepted
		// app-wide and each map entry becomes its own session cookie with path / on the fixed SDK
		// domain.
		CookieSyncManager.createInstance(currentActivity.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		Set<String> keyset = parameters.keySet();
		String key;
		StringBuffer stringBuffer = new StringBuffer();
		
		Iterator<String> iterator = keyset.iterator();
		while (iterator.hasNext()) {
			key = iterator.next();
			String cookieValueTemp = parameters.get(key);
			
			try {
				// Values are URL-encoded as UTF-8, so "GMT+09:00" is stored as "GMT%2B09%3A00"; a
				// null value makes encode throw, the generic catch prints it and that key is
				// skipped while the loop continues.
				String cookieValue = URLEncoder.encode(parameters.get(key),"UTF-8");
				String cookieString = String.format("%s=%s; path=/; domain=gamesdk.example; sessionOnly=TRUE;", key, cookieValue);
				// 인증 토큰 값은 로그에 남기지 않는다.
				stringBuffer.append("accessToken".equals(key) ? key + "=(hidden); " : cookieString);
				cookieManager.setCookie(".gamesdk.example", cookieString);	
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (isLogging) {
			StringBuffer logString = new StringBuffer();
			logString.append("set cookie\n");
			logString.append("url ");
			logString.append(".gamesdk.example" + "\n");
			logString.append("value" + "\n");
			logString.append(stringBuffer.toString());
			Log.i(TAG, logString.toString());			
		}

    	// Flushes the cookies written above before the same parameter map is handed to
    	// DataManager.
    	CookieSyncManager.getInstance().sync();
    	// 쿠키맵 저장
    	DataManager.setCookieMap(parameters);
	}
	/**
     * 공지를 띄웁니다. INTRO 위치에서는 공지 개수를 먼저 확인하고, 공지가 있을 때만 띄웁니다.
	 * @param noticeType 공지 위치 (INTRO, INGAME)
	 * @param callbackMarblePop 결과 콜백
     */
	public void showNotice(final int noticeType, final CallbackMarblePop callbackMarblePop) {
		// An empty or missing notice URL, for example before create has succeeded or after
		// onDestroy, fails at once with TYPE_NOTICE.
		if(null != noticeUrl && 0 != noticeUrl.length()) {
			
			// The INTRO location first asks the server for the notice count and shows the dialog
			// only when there is at least one notice.
			if(INTRO == noticeType) {
				getNoticeCount(new HttpResponseCallback() {

					@Override
					public void onResponse(String response) {
						if(null == response) {
							callbackMarblePop.onFailed(ViewType.TYPE_NOTICE);
						}
						else {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// A missing totalCount reads as 0, which closes the notice flow
								// without showing anything.
								int total = jsonObject.optInt("totalCount");
								
								// A missing rtnCode defaults to -99 and counts as failure; only 0
								// and -1 are accepted, e.g. rtnCode -1 with totalCount 3 still
								// shows the dialog.
								int rtnCode = jsonObject.optInt("rtnCode", -99);
								if (rtnCode != 0 && -1 != rtnCode) {
									callbackMarblePop.onFailed(ViewType.TYPE_NOTICE);
								} else {
									if (total == 0) {
										callbackMarblePop.onClosed(ViewType.TYPE_NOTICE);
									} else {
										if(null != currentActivity) {
											// The dialog is built through runOnUiThread because
											// NoticeDialog is created and shown from the response
											// callback.
											currentActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													showNotice(callbackMarblePop);
												}
											});
											
										} else {
											if(isLogging){
												Log.i(TAG, "Current Activity is NULL, so can't show Popup Dialog up for user");
											}
											callbackMarblePop.onFailed(ViewType.TYPE_NOTICE);
										}
									}
								}
							} catch(JSONException e) {
								e.printStackTrace();
								callbackMarblePop.onFailed(ViewType.TYPE_NOTICE);
							}
						}
					}
					
				});
			}
			else {
				
				// Other locations skip the count check and show the notice list directly when an
				// activity is available.
				if(null == currentActivity) {
					
					if(isLogging){
						Log.i(TAG, "Current Activity is NULL, so can't show Popup Dialog up for user");
					}
					
					callbackMarblePop.onFailed(ViewType.TYPE_NOTICE);
				}
				else {
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showNotice(callbackMarblePop);
						}
					});
				}
			}
		} else {
			callbackMarblePop.onFailed(MarblePop.ViewType.TYPE_NOTICE);
		}

	}
	
	/**
	 * 공지사항.
	 * @param callbackMarblePop 결과 콜백
	 */
	public void showNotice(final CallbackMarblePop callbackMarblePop) {
		// Must run on the UI thread with currentActivity set, since a NoticeDialog is constructed
		// and shown right here.
		if (null == noticeUrl || 0 == noticeUrl.length()) {
			callbackMarblePop.onFailed(MarblePop.ViewType.TYPE_NOTICE);
		} else {
			if (null == gameUrl || 0 == gameUrl.length()) {
				// An empty or null game URL is normalized to "" before the dialog receives it.
				gameUrl = "";
			}

			currentCallbackMarblePop = callbackMarblePop;

			// Example: noticeUrl "N" and game code "G1" give the list address "N/G1/list".
			final String currentNoticeUrl = noticeUrl + "/" + zalvovanGameCode + "/list";
			
			noticeDialog = new NoticeDialog(currentActivity, confirmDialogResource, theme, currentNoticeUrl, gameUrl, currentCallbackMarblePop);
			noticeDialog.show();
		}
	}

	/**
	 * 마블팝업 전용 나가기 버튼.
	 *
	 * @param exitType     사용되지 않음. 화면 방향은 현재 Activity에서 구함.
	 * @param closeGameListener 나가기 버튼에 사용될 onClick 리스너
	 */
	@Deprecated
	public void showExit(ExitType exitType, OnClickListener closeGameListener) {
		// Orientation comes from the current activity: portrait selects PORTRAIT, and any other
		// value, including undefined, selects LANDSCAPE.
		if (isShowExitDialog == false && currentActivity != null) {
			// This local theme shadows the field, so the exit dialog always uses
			// Theme_Translucent_NoTitleBar regardless of create's choice.
			int theme = android.R.style.Theme_Translucent_NoTitleBar;
        
			if (TextUtils.isEmpty(gameUrl)) {
				gameUrl = "";
			}

			// The flag is held only across construction and show; Dialog.show does not block, so
			// it is false again when the method returns.
			isShowExitDialog = true;

			int ori = currentActivity.getResources().getConfiguration().orientation;

			if (ori == Configuration.ORIENTATION_PORTRAIT) {
				currentExitType = ExitType.PORTRAIT;
			} else {
				currentExitType = ExitType.LANDSCAPE;
			}
			currentCloseGameListener = closeGameListener;
			// get exitPopUp image
			exitDialog = new ExitDialog(currentActivity, confirmDialogResource, currentCloseGameListener, theme,
					 exitViewData, gameUrl, currentExitType, moreLinkUrl);
					
			exitDialog.show();
			isShowExitDialog = false;
			// Marks that a dialog was shown, so the private showExit will build a fresh instance
			// next time.
			isExitGame = true;
		}
	}
	
	/**
	 * 마블팝업 전용 나가기 버튼.
	 *
	 * @param activity     나가기 팝업을 띄울 Activity
	 * @param closeGameListener 나가기 버튼에 사용될 onClick 리스너
	 */
	public void showExit(Activity activity, OnClickListener closeGameListener) {
		if (isShowExitDialog == false) {
			// Replaces the stored activity, which later notice and web-view dialogs also use.
			currentActivity = activity;
			int theme = android.R.style.Theme_Translucent_NoTitleBar;
        
			if (TextUtils.isEmpty(gameUrl)) {
				gameUrl = "";
			}

			isShowExitDialog = true;

			int ori = activity.getResources().getConfiguration().orientation;

			if (ori == Configuration.ORIENTATION_PORTRAIT) {
				currentExitType = ExitType.PORTRAIT;
			} else {
				currentExitType = ExitType.LANDSCAPE;
			}
			currentCloseGameListener = closeGameListener;
			// get exitPopUp image
			exitDialog = new ExitDialog(currentActivity, confirmDialogResource, currentCloseGameListener, theme,
					 exitViewData, gameUrl, currentExitType, moreLinkUrl);
					
			exitDialog.show();
			isShowExitDialog = false;
			isExitGame = true;
		}
	}
	
	/**
	 * 마블팝업 전용 나가기 버튼.
	 *
	 * @param activity     나가기 팝업을 띄울 Activity
	 * @param marblePopType 마블팝업 화면구성 유형
	 * @param exitType     버튼의 안드로이드 디바이스의 가로/세로 정보
	 * @param closeGameListener 나가기 버튼에 사용될 onClick 리스너
	 */
	public void showExit(Activity activity, MarblePopType marblePopType, ExitType exitType, OnClickListener closeGameListener) {
		// Unlike the other overloads, the caller supplies the exit orientation and the chosen
		// theme is written to the shared field.
		if (isShowExitDialog == false) {
			currentActivity = activity;
            
			if (marblePopType == MarblePopType.FULL_SCREEN) {
				theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
			} else {
				theme = android.R.style.Theme_Translucent_NoTitleBar;
			}
			if (null == gameUrl || 0 == gameUrl.length()) {
				gameUrl = "";
			}

			isShowExitDialog = true;
			currentExitType = exitType;
			currentCloseGameListener = closeGameListener;
			// get exitPopUp image
			exitDialog = new ExitDialog(currentActivity, confirmDialogResource, currentCloseGameListener, theme,
					 exitViewData, gameUrl, currentExitType, moreLinkUrl);
					
			exitDialog.show();
			isShowExitDialog = false;
			isExitGame = true;
		}
	}
	


	/**
     * 게임종료 팝업을 닫는다.
     */
	public void closeExit() {
		// Cancelling the dialog also resets isCreated, so isCreated() reports false until another
		// create finishes preloading.
		if (null != exitDialog) {
			exitDialog.cancel();
		}
		isExitGame = true;
		isCreated = false;
	}

	/**
	 * WebView 팝업을 보여준다.
	 *
	 * @param webViewLocationType   WebView 팝업 게임 화면위치
	 * @param webViewType           WebView 팝업 화면구성 방향
	 * @param callbackMarblePop     결과 콜백
	 */
	public void showWebView(int webViewLocationType, final WebViewType webViewType, final CallbackMarblePop callbackMarblePop) {
		// The raw int is stored unchecked; the GAME_MAIN, EVENT_MENU and ETC_MENU constants are
		// the values the enum overload produces.
		currentWebViewLocation = webViewLocationType;
		currentWebViewType = webViewType;
		currentCallbackMarblePop = callbackMarblePop;
		// Dispatch goes through a worker thread that posts the private showWebView to the UI
		// thread, so the callback fires asynchronously.
		getResponse(GetResponseType.LOAD_WEBVIEW);
	}
	
	/**
	 * WebView 팝업을 보여준다.
	 *
	 * @param location              WebView 팝업 게임 화면위치
	 * @param type                  WebView 팝업 화면구성 방향
	 * @param callbackMarblePop     결과 콜백
	 */
	public void showWebView(final WebViewLocation location, final WebViewType type, final CallbackMarblePop callbackMarblePop) {
		// Enum locations map onto the same int constants, falling back to GAME_MAIN for any other
		// value.
		switch(location) {
			case GAME_MAIN:
				currentWebViewLocation = GAME_MAIN;
				break;
			case EVENT_MENU:
				currentWebViewLocation = EVENT_MENU;
				break;
			case ETC_MENU:
				currentWebViewLocation = ETC_MENU;
				break;
			default:
				currentWebViewLocation = GAME_MAIN;
				break;
		
		}
		currentWebViewType = type;
		currentCallbackMarblePop = callbackMarblePop;
		getResponse(GetResponseType.LOAD_WEBVIEW);
	}
	
	/**
	 * Overrides the layout resolved in create; a later create replaces it again.
	 */
	public void setConfirmDialogResource(int layoutId) {
		confirmDialogResource = layoutId;
	}
	/**
	 * 게임 코드 입니다.
	 * @return	게임코드
	 */
	public String getZalvovanGameCode() {
		return zalvovanGameCode;
	}
	
	/**
	 * 채널타입 입니다. - URL 요청시 파라미터에 사용됩니다.
	 * @return	채널타입명
	 */
	public String getChannel() {
		return currentSignType;
	}
	
	/**
	 * 사용자 고유값을 설정합니다.
	 * @param userKey	사용자 고유값
	 */
	public void setUserKey(String userKey) {
		currentUserKey = userKey;
	}
	
	/**
	 * 사용자 고유값(userKey)을 반환합니다.
	 *
	 * @return	사용자 고유값
	 */
	public String getUserKey() {
		return currentUserKey;
	}
	
	/**
	 * 마켓타입 입니다. - URL 요청시 파라미터에 사용됩니다.
	 * @return	마켓타입명
	 */
	public String getMarketType() {
		return currentMarketValue;
	}
	
	/**
	 * 채널링 타입이 카카오일 경우에만 사용되는 App Id 입니다. - URL 요청시 파라미터에 사용됩니다.
	 * @return	App Id
	 */
	public String getAppId() {
		return currentAppId;
	}
	
	/**
	 * 채널링 타입이 카카오일 경우에만 사용되는 access token 입니다. - URL 요청시 파라미터에 사용됩니다.
	 * @return	access token
	 */
	public String getAccessToken() {
		return currentAccessToken;
	}
	
	/**
	 * 채널링 타입이 카카오일 경우에만 사용되는 SDK 버전 입니다. - URL 요청시 파라미터에 사용됩니다.
	 * @return	sdk version
	 */
	public String getSdkVersion() {
		return currentSdkVersion;
	}
	
	/**
	 * 현재 마블팝업이 생성되어 있는지 확인할 수 있습니다.
	 * @return	create completed = true
	 */
	public boolean isCreated() {
		return isCreated;
	}
	
	/**
	 * 마켓타입을 지정합니다.
	 * @param marketType 마켓타입
	 */
	public void setMarketType(MarketValuesType marketType) {
		// Converts the enum to the market strings sent in cookies and requests; an unmatched value
		// leaves the current market unchanged.
		switch (marketType) {
		case MVT_GOOGLE:
			currentMarketValue = "google";
			break;

		case MVT_TSTORE:
			currentMarketValue = "tStore";
			break;

		case MVT_OLLEH:
			currentMarketValue = "olleh";
			break;

		case MVT_NSTORE:
			currentMarketValue = "nStore";
			break;

		case MVT_UPLUS:
			currentMarketValue = "uPlus";
			break;

		default:
			break;
		}
	}

	/**
	 * 마켓타입을 지정합니다.
	 * @param marketType 마켓타입명
	 */
	@SuppressLint("DefaultLocale")
	public void setMarketType(String marketType) {
		// Lowercasing with the default locale makes matching case-insensitive, e.g. "TSTORE"
		// becomes "tstore" and is stored as "tStore"; unknown names leave the current value
		// unchanged.
		String lowerMarketType = marketType.toLowerCase(Locale.getDefault());

		if (lowerMarketType.equals("google")) {
			currentMarketValue = "google";
		} else if (lowerMarketType.equals("tstore")) {
			currentMarketValue = "tStore";
		} else if (lowerMarketType.equals("olleh")) {
			currentMarketValue = "olleh";
		} else if (lowerMarketType.equals("nstore")) {
			currentMarketValue = "nStore";
		} else if (lowerMarketType.equals("uplus")) {
			currentMarketValue = "uPlus";
		}
	}

	/**
	 * Custom Cookie(header) 값을 지정합니다.
	 * @param context Context
	 * @param map 헤더값
	 */
	public void setCustomCookie(Context context, Map<String, String> map) {
		// Writes cookies in the same format and domain as setCookie, but logs nothing and does not
		// pass the map to DataManager.
		CookieManager cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(context);
		cookieManager.setAcceptCookie(true);
		
		Set<String> keys = map.keySet();
		String key;
		
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			key = iterator.next();
			String cookieValueTemp = map.get(key);
			
			try {
				// A null map value makes encode throw; that key is skipped and the loop continues.
				String cookieValue = URLEncoder.encode(map.get(key),"UTF-8");
				String cookieString = String.format("%s=%s; path=/; domain=gamesdk.example; sessionOnly=TRUE;", key, cookieValue);
				cookieManager.setCookie(".gamesdk.example", cookieString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		CookieSyncManager.getInstance().sync(); 
	}

	/**
	 * 열린 다이얼로그를 닫고 상태를 초기화합니다.
	 */
	public void onDestroy() {

		// Dialogs are dismissed before their references are cleared below, so open windows are
		// closed rather than merely dropped.
		if (null != noticeDialog) {
			noticeDialog.dismiss();
		}
		
		if (null != exitDialog) {
			exitDialog.dismiss();
		}
		
		if (null != webViewDialog) {
			webViewDialog.dismiss();
		}
		
		// moreLinkUrl, isShowExitDialog and LOCK_COUNT are not reset here, so they carry over to
		// the next create.
		currentActivity = null;
		currentMarblePopCreateListener = null;
		currentCallbackMarblePop = null;
		theme = 0;
		
		currentExitType = null;
		currentCloseGameListener = null;
		currentWebViewLocation = 0;
		currentWebViewType = null;
		currentMarketValue = null;
		
		requestUrl = null;
		noticeUrl = null;
		webviewUrl = null;
		gameUrl = null;
		zalvovanGameCode = null;
		responseData = null;
		
		exitViewData = null;
		webViewData = null;
		showUrls = null;
		
		noticeDialog = null;
		exitDialog = null;
		webViewDialog = null;
		
		confirmDialogResource = 0;
		
		isExitGame = false;
		isCreated = false;

		currentSignType = null; // 채널링타입
		currentUserKey = null; // 사용자고유값
		currentAppId = null;
		currentSdkVersion = null;
		currentAccessToken = null;
		
		constantsServiceCount = 0;
		serviceCount = 0;
		
		isLogging = false;
	}

    /**
     * 나가기 팝업의 더보기 버튼 링크 URL을 설정합니다.
     * @param link 링크 URL
     */
    public void setExitPopupMoreGameButtonLinkUrl(String link) {
    	moreLinkUrl = link;
    }
		
	/**
	 * Returns the incremented value inside the lock, so concurrent callers each get a distinct
	 * number for checkCount to compare.
	 */
	private int addCount() {
		synchronized (LOCK_COUNT) {
			constantsServiceCount++;
			return constantsServiceCount;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getTimeZone() {
		// The calendar is set to GMT, but SimpleDateFormat formats "Z" in the device's default
		// zone, so the result is the device offset.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());

		String timeZone = new SimpleDateFormat("Z").format(calendar.getTime());
		// Reshapes the four-digit offset: "+0900" becomes "GMT+09:00" and "-0530" becomes
		// "GMT-05:30".
		String timeZoneString =  "GMT" + timeZone.substring(0, 3) + ":" + timeZone.substring(3, 5);
		
		return timeZoneString;
	}
	

	/*
	 * responseData(데이터서비스)로 부터 내려온 exitPopup와 webViewPopup의 이미지파일 전처리  
	 * */
	private void preLoading() {
		// The counter restarts at zero for each popup-info response; the exit image is handled in
		// the calling thread before getShowUrls starts one thread per web-view file.
		constantsServiceCount = 0;
		getExitUrls();
		getShowUrls();
	}
	
	/**
     * Marble Rest Service를 호출하여 marblePop에 사용될 팝업 정보를 받아온다.
     */
	private void requestMarblePopInfo() {
		// Success requires errorCode 0 and a body holding webView.webViews and exitView; a missing
		// key raises JSONException and reports code -1, and a non-zero errorCode is passed through
		// as the Result code.
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onReceive(int errorCode, String response) {
				if (errorCode == 0) {
					if (isLogging) {
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append("responseData :\n");
						stringBuffer.append(response);

						Log.i(TAG, stringBuffer.toString());
					}

            		/*
            		 * responseData(데이터서비스)로 부터 내려온 exitPopup와 webViewPopup 데이터 파싱
            		 * */
					responseData = response;
					if (responseData != null) {
						JSONObject responseDataJSONObject;

						try {
							responseDataJSONObject = new JSONObject(responseData);

							JSONObject webView = responseDataJSONObject.getJSONObject("webView");
							JSONArray webViews = webView.getJSONArray("webViews");
							JSONObject exitView = responseDataJSONObject.getJSONObject("exitView");
							// Both parts are stored as JSON text and parsed again by getExitUrls
							// and getShowUrls.
							exitViewData = exitView.toString();
							webViewData = webViews.toString();

            			/*
            			 * PreLoading : 게임종료 팝업의 이미지와 WebView팝업 HTML 및 포함된 이미지파일의 전처리 호출
            			 * */
							preLoading();
						} catch (JSONException e) {
							e.printStackTrace();
							isShowExitDialog = false;
							if (currentMarblePopCreateListener != null) {
								Result result = new Result("NETMARBLES_SDK", -1, "fail to JSONException");
								currentMarblePopCreateListener.onCreate(result);
							}
						}
					} else {
						if (currentMarblePopCreateListener != null) {
							Result result = new Result("NETMARBLES_SDK", -1, "responseData is null");
							currentMarblePopCreateListener.onCreate(result);
						}
					}
				} else {
					if (currentMarblePopCreateListener != null) {
						Result result = new Result("NETMARBLES_SDK", errorCode, "try to request popup. but error " + response);
						currentMarblePopCreateListener.onCreate(result);
					}
				}
			}

		};

		// Uses the application context; the result arrives only through httpCallback, which drives
		// the rest of create.
		Network.requestMarblePopInfo(currentActivity.getApplicationContext(), requestUrl, httpCallback);
		
	}
	
	/**
	 * The new thread only posts work to the UI thread; for LOAD_WEBVIEW a missing activity reports
	 * TYPE_POPUP failure to the stored callback instead.
	 */
	private void getResponse(final GetResponseType getResponseType) {
		Thread thr = new Thread(new Runnable() {

			@Override
			public void run() {
				
				if (getResponseType.equals(GetResponseType.LOAD_EXIT)) {
					currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showExit();
						}
					});
				} else if (getResponseType.equals(GetResponseType.LOAD_WEBVIEW)) {
					
					if (null != currentActivity) {
						currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showWebView();
							}
						});
					} else {
						if (null != currentCallbackMarblePop) {
							if(isLogging){
								Log.i(TAG, "Current Activity is NULL, so can't show Popup Dialog up for user");
							}
							currentCallbackMarblePop.onFailed(ViewType.TYPE_POPUP);
						}
					}
				}

			}
		});
		thr.start();
	}
	
	/**
	 * When a show is pending, the existing dialog is reused unless one was already shown
	 * (isExitGame), none exists, or its exit type differs from the current one; without a pending
	 * show a dialog is built but not shown.
	 */
	private void showExit() {
		
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShowExitDialog) {
					if (null == gameUrl || 0 == gameUrl.length()) {
						gameUrl = "";
					}
					
					if (isExitGame) {
						isExitGame = false;
						exitDialog = new ExitDialog(currentActivity, confirmDialogResource, currentCloseGameListener, theme,
								 exitViewData, gameUrl, currentExitType, moreLinkUrl);
					}
					
					if (exitDialog == null) {
						exitDialog = new ExitDialog(currentActivity, confirmDialogResource, currentCloseGameListener, theme,
								 exitViewData, gameUrl, currentExitType, moreLinkUrl);
					} else {
						ExitType currentDialogExitType = exitDialog.getExitType();
						if (currentDialogExitType != currentExitType) {
							exitDialog = null;
							exitDialog = new ExitDialog(currentActivity, confirmDialogResource, currentCloseGameListener, theme,
									 exitViewData, gameUrl, currentExitType, moreLinkUrl);
						}
					}
					
					exitDialog.show();
					
					isShowExitDialog = false;
				} else {
					exitDialog = new ExitDialog(currentActivity, confirmDialogResource, currentCloseGameListener, theme,
							 exitViewData, gameUrl, currentExitType, moreLinkUrl);
				}
			}
		});

	}
	
	/**
	 * Copies the URL stream into the temp file in 2048-byte chunks, then renames it to the final
	 * name; true is returned once the copy finishes, and false only for a malformed URL or an I/O
	 * error.
	 */
	private boolean saveBitmapToFile(String imageNodeIMGsrc, File filesDirectoryImageFile, File tempFile) {
		try {
			URL url = new URL(imageNodeIMGsrc);
			InputStream inputStream = url.openStream();
			
			OutputStream outputStream = new FileOutputStream(tempFile);
			byte[] buffer = new byte[2048]; 
			int length = 0;
			
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			inputStream.close();
			outputStream.close();
			
			/*
			 * temp 파일로 이미지 저장 성공시,
			 * 캐쉬할 실제 파일로 파일 이름 변경.
			 * 파일이름변경이 성공하면 temp임시파일 삭제.
			 * */
			if (tempFile != null && tempFile.canRead()) {
				// The final file appears only after a complete download, so a partial download
				// never sits under the cached name.
				boolean renameFile = tempFile.renameTo(filesDirectoryImageFile);
				if (renameFile) {
					tempFile.delete();
				}
			} 
			return true;
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return false;
	}
	/**
	 * 팝업의 HTML 컨텐츠가 포함하는 이미지 파일을 내부 파일 폴더에 캐쉬 합니다.
	 * @param imageUrl 이미지의 소스
	 * @return 이미 캐쉬되어 있거나 저장에 성공하면 true
	 */
	private boolean saveBitmapFromUrl(String imageUrl) {
		// Starts as true so that an already cached image counts as success without any network
		// access.
		boolean saveFileResult = true;

		StringBuffer logString = new StringBuffer();
		logString.append("preLoading webViewPopUp imageUrl\n");
		logString.append(imageUrl + "\n");
		
		/*
		 * webView팝업 HTML에서 파싱한 이미지파일 url을 이용하여
		 * 파일 폴더 내에 이미지가 캐쉬되어 있지 않는 경우 저장
		 * */
		String[] imageFileNameArray = imageUrl.split("/");
		// The cache name is the last path segment: "a/b/pic.png" is stored as "pic.png" with temp
		// file "pic.pngtemp", so images sharing a name across paths share one cache file.
		String imgFileName = imageFileNameArray[imageFileNameArray.length - 1];
		String tempFileName = imgFileName + "temp";

		// 이미지가 저장될 파일 경로(실제 파일)
		File filesDirectoryImageFile = new File(currentActivity.getApplicationContext().getFilesDir(), imgFileName);
		// 이미지가 저장될 파일 경로(temp 임시파일)
		File tempFile = new File(currentActivity.getApplicationContext().getFilesDir(), tempFileName);
		
		if (filesDirectoryImageFile != null && filesDirectoryImageFile.exists()) {
			logString.append("preLoading webViewPopUp image is already cached\n");
			logString.append("preLoading webViewPopUp End");
			if (isLogging) {
				Log.i(TAG, logString.toString());
			}
		} else {
			saveFileResult = saveBitmapToFile(imageUrl, filesDirectoryImageFile, tempFile);
			if (saveFileResult) {
				logString.append("preLoading webViewPopUp image cache completed\n");
				if (isLogging) {
					Log.i(TAG, logString.toString());
				}
			} else {
				/* 파일 캐쉬에 실패하면 만들어진, 실패한 이미지파일을 삭제. */
				if (filesDirectoryImageFile != null && filesDirectoryImageFile.exists()) {
					filesDirectoryImageFile.delete();
				}
			}
		}
		
		return saveFileResult;
	}
	
	/**
	 * 팝업의 HTML 전문을 받아와서, 컨텐츠가 포함하는 이미지 파일들을 내부 파일 폴더에 캐쉬하고
	 * 이미지 경로를 로컬 파일로 바꾼 HTML을 저장합니다.
	 * 
	 * @param webViewFileUrl WebView 팝업 HTML 파일 URL
	 */
	private void getHTMLData(String webViewFileUrl) {
		// The last path segment of the HTML URL is the key under which the rewritten HTML is
		// stored.
		String[] webViewFileNameArray = webViewFileUrl.split("/");
		String webViewFileName = webViewFileNameArray[webViewFileNameArray.length - 1];
		        		
		HttpConnector httpConnector = new HttpConnector(webViewFileUrl, "GET");
		Map<String, String> params = new HashMap<String, String>();

		try {
			HttpResponse response = httpConnector.execute(params);
			/*
			 * webViewPopUp HTML에 NETWORK REQUEST를 보내 받아온 스트림을 문자열로 변경
			 * */
    		String webViewFileData = EntityUtils.toString(response.getEntity(),"utf-8");
    		
    		ArrayList<String> webViewImageArrayList = new ArrayList<String>();
    		// The lookbehind matches each src value that directly follows `<img src="`; other
    		// attribute orders or single quotes are not matched.
    		Pattern p = Pattern.compile("(?<=<img src=\")[^\"]*");
    		Matcher m = p.matcher(webViewFileData);
    		while (m.find()) {
    			String regexMatching = m.group();
    			webViewImageArrayList.add(regexMatching);
    		}

    		String[] webViewImageArray = new String[webViewImageArrayList.size()];

    		// Splitting on the same pattern leaves the text between sources: `<p><img
    		// src="x/a.png">` gives the match "x/a.png" and the pieces `<p><img src="` and `">`.
    		String[] splitedByImageNode = webViewFileData.split("(?<=<img src=\")[^\"]*");
    		StringBuffer webViewFileDataStringBuffer = new StringBuffer();
    		StringBuffer imageFileNameStringBuffer = new StringBuffer();
    		
    		boolean checkSave = true;

    		// Every image is attempted even after a failure; checkSave records whether all of them
    		// ended up cached.
    		for (int i = 0; i < webViewImageArrayList.size(); i++) {
    			String imageNodeIMGsrc = webViewImageArrayList.get(i);
    			// 이미지 저장여부 : caching 여부에 따라 다르다.
    			boolean saveResult = saveBitmapFromUrl(imageNodeIMGsrc); 
    			if (!saveResult) {
    				checkSave = false;
    				// 로그 찍기.
    				if (isLogging) {
    					StringBuffer imgLog = new StringBuffer();
    					imgLog.append("WebViewFileName : ");
    					imgLog.append(webViewFileName);
    					imgLog.append(" / ");
    					imgLog.append((i + 1) + "'s Image Download FAIL.");
    					Log.i(TAG, imgLog.toString());
    				}
    			} else {
    				// 로그 찍기.
    				if (isLogging) {
    					StringBuffer imgLog = new StringBuffer();
    					imgLog.append("WebViewFileName : ");
    					imgLog.append(webViewFileName);
    					imgLog.append(" / ");
    					imgLog.append((i + 1) + "'s Image Download SUCCESS.");
    					Log.i(TAG, imgLog.toString());
    				}
    			}
    			String[] webViewImageFileNameArray = imageNodeIMGsrc.split("/");
    			String imgFileName = webViewImageFileNameArray[webViewImageFileNameArray.length - 1];
    			webViewImageArray[i] = imgFileName;
    		}
    		/*
    		 * 원본 webViewPopUp HTML에서 이미지파일 url 부분을 캐쉬된 이미지파일의 위치(file/fileName)로 변환하여 저장.
    		 * */
    		for (int j = 0; j < splitedByImageNode.length; j++) {
    			webViewFileDataStringBuffer.append(splitedByImageNode[j]);
    			if (j + 1 <= webViewImageArray.length) {
    				if (currentActivity == null) {
    					// If onDestroy cleared the activity mid-rewrite, the method stops without
    					// storing anything.
    					return;
    				}
    				webViewFileDataStringBuffer.append("file://" + currentActivity.getFilesDir() + "/");
    				webViewFileDataStringBuffer.append(webViewImageArray[j]);
    				imageFileNameStringBuffer.append(webViewImageArray[j] + "/");
    			}
    		}
    		
    		// The HTML is stored only when every image is cached; otherwise nothing is stored and
    		// the next preload fetches it again.
    		if (checkSave) {
    			if (isLogging) {
	    			StringBuffer mainLog = new StringBuffer();
					mainLog.append("WebViewFileName : ");
					mainLog.append(webViewFileName);
					mainLog.append(" / ");
					mainLog.append("Image Download COMPLETE.");
					Log.i(TAG, mainLog.toString());
    			}
    			
    			DataManager.insertHtmlToDB(currentActivity.getApplicationContext(), webViewFileName, webViewFileDataStringBuffer.toString());
        		
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called once per finished preload task; the count that equals serviceCount triggers success,
	 * e.g. two web views give serviceCount 3 and the third completion reports it.
	 */
	private void checkCount(int count) {
		
		if (serviceCount == count) {
			isCreated = true;

			if(isLogging){
    			StringBuffer logString = new StringBuffer();
    			logString.append("preLoading webViewPopUp End\n");
    			logString.append("create completed");
    			Log.i(TAG, logString.toString());
			}
		
			Result result = new Result("NETMARBLES_SDK", 0, "success");
			currentMarblePopCreateListener.onCreate(result);
			
			// Resetting to 0 stops later counts, which are always 1 or more, from reporting
			// success a second time.
			serviceCount = 0;
		}
	}
	
	private void getShowUrls() {
		if (currentActivity == null) {
			Log.e(TAG, "currentActivity is null");
			return;
		}
		
		// The list object is reused but emptied, so entries from an earlier response do not
		// linger.
		showUrls = (showUrls == null) ? new ArrayList<JSONObject>() : showUrls;
		showUrls.clear();
		
		/*
		 * webViewPopUp 데이터 배열에서 각 WebView 정보를 추출.
		 * */
		ArrayList<JSONObject> fileUrls = new ArrayList<JSONObject>();
		
		try {
			// If the array fails to parse, fileUrls stays empty and only the exit image counts
			// toward serviceCount.
			JSONArray webViews = new JSONArray(webViewData);
			
			for (int i = 0; i < webViews.length(); i++) {
				JSONObject webViewJSONObject = webViews.getJSONObject(i);
				fileUrls.add(webViewJSONObject);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// 전처리 완료까지 필요한 횟수: WebView 파일 수 + 나가기 팝업 이미지 1.
		serviceCount = fileUrls.size() + 1;
		
		if(isLogging){
    		Log.i(TAG, "preLoading webViewPopUp Start");
		}
		
		// With no web-view files, checkCount is given serviceCount itself, which is 1 here, so
		// success is reported at once.
		if (fileUrls.size() == 0) {
			checkCount(serviceCount);
		} else {
			for (int i = 0; i < fileUrls.size(); i++) {
				/*
				 * 해당 URL의 저장된 날짜를 확인하여 오늘 이미 처리된 팝업이 아니면 표시 대상에 추가.
				 * */
				final String fileUrl = fileUrls.get(i).optString("fileUrl");

				// The stored marker for this file URL is read on the calling thread before its
				// worker starts and compared with today's date below.
				final String date = DataManager.loadTransactions(currentActivity.getApplicationContext(), fileUrl);
				final String fileType = fileUrls.get(i).optString("webViewTypeCd");

				final JSONObject jsonObject = fileUrls.get(i);
				Thread thr = new Thread(new Runnable() {
					@Override
					public void run() {
						StringBuffer firstLogString = new StringBuffer();
						firstLogString.append("preLoading webViewPopUp fileUrl\n");
						firstLogString.append(fileUrl + "\n");
						/*
						 * HTML 형태의 팝업은 이미지 파일을 다운로드하고 HTML을 캐시.
						 * */
						if (fileType.equals("0")) {
							String[] webViewFileNameArray = fileUrl.split("/");
							String webViewFileName = webViewFileNameArray[webViewFileNameArray.length - 1];
							
							String webviewFileData = DataManager.getFileData(currentActivity.getApplicationContext(), webViewFileName);
							// 캐시된 HTML이 없으면 받아온다.
							if (webviewFileData == null) {
								Log.i(TAG, firstLogString.toString());
								getHTMLData(fileUrl);
							} else {
								if(isLogging){
									firstLogString.append("preLoading webViewPopUp fileUrl is already cached");
									Log.i(TAG, firstLogString.toString());
								}
							}
						}

						SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
						Date systemDate = new Date();
						String systemTime = dataFormat.format(systemDate);
						// The entry is queued for display unless its stored marker equals today's
						// eight-digit year-month-day string in the device's time zone.
						if (!date.equals(systemTime)) {
							if (showUrls == null || jsonObject == null) {
								return;
							}
							showUrls.add(jsonObject);
						}
						
						// Every worker counts exactly once after its work, whether or not the
						// downloads succeeded.
						int count = addCount();
						checkCount(count);
					}
				});
				thr.start();
			}
		}
	}

	/**
	 * 나가기 버튼 이미지의 전처리용 image Caching
	 */
	private void getExitUrls() {
		StringBuffer exitPopUpImageLogString = new StringBuffer();
		exitPopUpImageLogString.append("\npreLoading exitPopUp Start\n");
		
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(exitViewData);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The exit image URL is read from the game object inside exitView.
		String imageUrl = jsonObject.optJSONObject("game").optString("imgUrl");
		exitPopUpImageLogString.append("preLoading exitPopUp imageUrl\n");
		exitPopUpImageLogString.append(imageUrl + "\n");

		// An empty image URL still counts as one finished task, so create can complete without an
		// exit image.
		if (TextUtils.isEmpty(imageUrl)) {
			exitPopUpImageLogString.append("preLoading exitPopUp imageUrl is Empty\n");
			exitPopUpImageLogString.append("preLoading exitPopUp End");
			if (isLogging) {
				Log.i(TAG, exitPopUpImageLogString.toString());
			}
			int count = addCount();
			checkCount(count);
 		} else {
 			/*
 			 * exitPopUp 이미지 캐싱.
 			 * */
			int index = imageUrl.lastIndexOf('/');
			// The file name is the text after the last slash; "x/y/exit.png" gives "exit.png", and
			// a URL without a slash is used whole.
			String substring = imageUrl.substring(index + 1);
			String tempFileName = substring + "temp";
			
			// 이미지가 저장될 파일 경로(실제 파일)
			File filesDirectoryImageFile = new File(currentActivity.getApplicationContext().getFilesDir(), substring);
			// 이미지가 저장될 파일 경로(temp 임시파일)
			File tempFile = new File(currentActivity.getApplicationContext().getFilesDir(), tempFileName);

			/*
			 * exitPopUp이미지가 cached상태이면 다운로드하지 않음.
			 * */
			if (filesDirectoryImageFile != null && filesDirectoryImageFile.exists()) {
				exitPopUpImageLogString.append("preLoading exitPopUp image is already cached\n");
				exitPopUpImageLogString.append("preLoading exitPopUp End");
				if (isLogging) {
					Log.i(TAG, exitPopUpImageLogString.toString());
				}
				int count = addCount();
				checkCount(count);
			} else {
    			// exitPopUp이미지 파일 캐쉬(저장)
				boolean saveFileResult = saveBitmapToFile(imageUrl, filesDirectoryImageFile, tempFile);
    			if (saveFileResult) {
    				exitPopUpImageLogString.append("preLoading exitPopUp image cache completed\n");
    				exitPopUpImageLogString.append("preLoading exitPopUp End\n");
    				if (isLogging) {
    					Log.i(TAG, exitPopUpImageLogString.toString());
    				}
    				int count = addCount();
    				checkCount(count);
    			} else {
    				/* 파일 캐쉬에 실패하면 만들어진, 실패한 이미지파일을 삭제. */
    				if (filesDirectoryImageFile != null && filesDirectoryImageFile.exists()) {
    					// 실패한 파일은 삭제.
    					filesDirectoryImageFile.delete();
    				}
    				int count = addCount();
    				checkCount(count);
    			} // -- if/else (saveFileResult)
			}
 		}
	}
	
	/**
	 * Does nothing, not even a callback, until a popup-info response has set webViewData; an empty
	 * showUrls list reports TYPE_POPUP failure.
	 */
	private void showWebView() {

		if (webViewData != null) {
			if (TextUtils.isEmpty(gameUrl)) {
				gameUrl = "";
			}

			if (showUrls != null && showUrls.size() > 0) {
				// The dialog receives the shared showUrls list itself, with the location,
				// orientation and theme stored by the public showWebView.
				webViewDialog = new WebViewDialog(currentActivity, confirmDialogResource, currentWebViewLocation, currentWebViewType, theme, showUrls, gameUrl, currentCallbackMarblePop);
				webViewDialog.open();
			} else {
				if (Session.isLogging()) {
					Log.i(TAG, "WebViewPopup failed");
				}
				currentCallbackMarblePop.onFailed(ViewType.TYPE_POPUP);
			}
		}
	}
	
	private void getNoticeCount(final HttpResponseCallback callback) {
		
		// Example: webviewUrl "W" and game code "G1" give "W/mobileNotice/G1/getNoticeCount".
		StringBuffer url = new StringBuffer();
		url.append(webviewUrl);
		url.append("/mobileNotice");
		url.append("/");
		url.append(zalvovanGameCode);
		url.append("/getNoticeCount");
		
		Map<String, String> parameters = new HashMap<String, String>();
		 
		parameters.put("marketType", currentMarketValue);
		
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onReceive(int errorCode, String response) {
				// Any non-zero error code is collapsed to a null response, which showNotice treats
				// as a TYPE_NOTICE failure.
				if(errorCode == 0) {
					callback.onResponse(response);
				}
				else {
					callback.onResponse(null);
				}
			}
		};
		
		// execute.
		HttpConnector httpConnector = new HttpConnector(url.toString(), "POST", "UTF-8");
		// POST with only marketType as a UTF-8 parameter, run through HttpConnector with the
		// current activity.
		httpConnector.executeUIThread(currentActivity, parameters, httpCallback);
	}

}
