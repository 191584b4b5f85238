/*
 * Static facade for the popup module: every public method fetches the shared MarblePopImpl
 * singleton and forwards its arguments unchanged, so all state lives in that one instance and is
 * shared across calls and activities. A caller first runs one of the create overloads, then shows
 * notices, web views or the exit popup, and finally calls onDestroy from the hosting Activity's
 * own onDestroy. The nested enums are the typed arguments those calls take. ViewType is what
 * CallbackMarblePop receives, so one listener can tell a notice event from a popup event.
 */
package net.zalvovan.m.marblepop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Map;

import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.marblepop.impl.MarblePopImpl;

/**
 * 마블팝 모듈입니다.
 * @see CallbackMarblePop
 */
public class MarblePop
{
    /**
     * Public, so other classes can log under the same tag and their output can be filtered
     * together.
     */
    public static final String TAG = "Zalvovan.Popup";

    /** 빌드된 SDK 버전 */
    public static final String VERSION = "1.6.4_r7";

    /**
     * 스크린 타입을 구분짓기 위한 열거형입니다.
     */

    public enum MarblePopType 
    {
        /**
         * Passed to create and to the deprecated four-argument showExit overload as the screen
         * appearance.
         */
        FULL_SCREEN,
        STATUS_BAR
    }

    /**
     * Every CallbackMarblePop method receives one of these, so a single listener can serve both
     * the notice and the popup flow.
     */
    public enum ViewType
    {
        TYPE_NOTICE,
        TYPE_POPUP
    }

    /**
     * Typed alternative to the plain int location that the other showWebView overload accepts.
     */
    public enum WebViewLocation {
        GAME_MAIN,
        EVENT_MENU,
        ETC_MENU
    }

    /**
     * Taken by both showWebView overloads to choose full-screen or sub-screen presentation.
     */
    public enum WebViewType {
        FULL_SCREEN,
        SUB_SCREEN
    }

    /**
     * Used only as the argument type of setWebViewDefaultImage.
     */
    public enum WebViewDefaultImage {
        BLACK,
        WHITE
    }
    
    /**
     * Exit type 열거형입니다.
     */
    public enum ExitType
	{
		/** 가로 방향 Exit type */
		LANDSCAPE,
		
		/** 세로 방향 Exit type */		
		PORTRAIT
	}

    /**
     * 마블팝 요청시 사용되는 마켓 타입 열거형입니다.
     */
    public enum MarketValuesType
    {
        /** 구글 마켓을 가리킴 */
        MVT_GOOGLE,

        /** SK T store market을 가리킴 */
        MVT_TSTORE,

        /** KT Olleh Market을 가리킴 */
        MVT_OLLEH,
        
        /** 네이버 market을 가리킴 */
        MVT_NSTORE,
        
        /** U+ Store market을 가리킴 */
        MVT_UPLUS
    }

	/**
     * 버전을 얻습니다.
     * @return 버전 정보
     */
	public static String getVersion()
	{
	    // Returns the constant compiled into this class, while getSdkVersion asks the
	    // implementation instance, so the two values are read from different places.
	    return MarblePop.VERSION;
    }

    /**
     * 마블팝을 생성합니다.
     * 
     * @param activity 마블팝을 등록할 액티비티
     * @param gameCode 게임코드
     * @param channelCode 채널코드
     * @param userKey 키
     * @param settingConfig SettingConfig 객체
     * @param popupAppearanceType 스크린 타입 열거형
     * @param listener 마블팝 생성 콜백
     * @param market 마블팝을 요청할 마켓
     */
	public static void create(Activity activity, String gameCode, String channelCode, String userKey, SettingConfig settingConfig
			, MarblePopType popupAppearanceType, MarblePopCreateListener listener, MarketValuesType market)
    {
		// Both create overloads fetch the same singleton, so a second create works on whatever the
		// first one left behind; isCreated lets the caller check first.
		MarblePopImpl impl = MarblePopImpl.getInstance();
		impl.create(activity, gameCode, channelCode, userKey, settingConfig, popupAppearanceType, listener, market);
    }

	/**
	 * Map-based variant: settings travel as string keys instead of typed parameters, and the
	 * listener receives the Result of the creation.
	 */
	public static void create(Activity activity, Map<String, String> options, MarblePopCreateListener listener)
	{
		MarblePopImpl impl = MarblePopImpl.getInstance();
		impl.create(activity, options, listener);
	}

    /**
     * 아무 동작도 하지 않습니다.
     *
     * @param s 타이틀 텍스트 스트링
     */
    public static void setNoticeTitleText(String s) {

    }

    /**
     * 아무 동작도 하지 않습니다.
     *
     * @param resId 배경 drawable id R 값
     */
    public static void setNoticeTitleBackgroundResource(int resId) {

    }
    
    /**
     * 아무 동작도 하지 않습니다.
     *
     * @param color 타이틀색 HTML Color Code
     */
    public static void setNoticeTitleColor(String color) {
    	
    }

    /**
     * 아무 동작도 하지 않습니다.
     *
     * @param resId close 버튼의 이미지 drawable id R 값
     */
    public static void setNoticeCloseButtonResource(int resId) {

    }

    /**
     * 공지를 보여줍니다.
     *
     * @param noticeLocation 공지가 호출되는 곳
     * @param callbackMarblePop 콜백 인터페이스
     */
    public static void showNotice(int noticeLocation, CallbackMarblePop callbackMarblePop) {
        // The int location is forwarded as is; no mapping to WebViewLocation or any other enum
        // happens here.
        MarblePopImpl impl = MarblePopImpl.getInstance();
        impl.showNotice(noticeLocation, callbackMarblePop);
    }

    /**
     * 공지를 보여줍니다.
     *
     * @param callbackMarblePop 콜백 인터페이스
     */
    public static void showNotice(CallbackMarblePop callbackMarblePop) {
        // Overload without a location argument; what to show is left entirely to the
        // implementation.
        MarblePopImpl impl = MarblePopImpl.getInstance();
        impl.showNotice(callbackMarblePop);
    }


    /**
     * @deprecated
     * 게임 종료시 광고를 보여주는 메소드입니다.
     *  
     * @param exitType 화면 방향을 지정해주기 위한 enum 값입니다.
     * @param closeGameListener "game exit" 버튼을 클릭시 수행할 동작을 지정해주기 위한 리스너 객체입니다.
     */
    @Deprecated
    public static void showExit(ExitType exitType, View.OnClickListener closeGameListener)
	{
		// Deprecated variant that passes only an orientation and a listener; no Activity is handed
		// over from here.
		MarblePopImpl impl = MarblePopImpl.getInstance();
		impl.showExit(exitType, closeGameListener);
	}
    
    /**
     * 게임 종료시 광고를 보여주는 메소드입니다.
     *  
	 * @param activity 광고창이 출력될 activity
     * @param closeGameListener "game exit" 버튼을 클릭시 수행할 동작을 지정해주기 위한 리스너 객체입니다.
     */
    public static void showExit(final Activity activity, View.OnClickListener closeGameListener)
	{
		// Current variant: the caller supplies the Activity, and no orientation or screen type is
		// given.
		MarblePopImpl impl = MarblePopImpl.getInstance();
		impl.showExit(activity, closeGameListener);
	}

    /**
     * @deprecated
     * 게임 종료시 광고를 보여주는 메소드입니다.
     *
     * @param activity 광고창이 출력될 activity
     * @param marblePopType 스크린 타입 열거형
     * @param exitType 화면 방향을 지정해주기 위한 enum 값입니다.
     * @param closeGameListener "game exit" 버튼을 클릭시 수행할 동작을 지정해주기 위한 리스너 객체입니다.
     */
    @Deprecated
    public static void showExit(final Activity activity, MarblePopType marblePopType, ExitType exitType, View.OnClickListener closeGameListener)
    {
        // Deprecated variant that passes the screen type and the orientation together with the
        // Activity.
        MarblePopImpl impl = MarblePopImpl.getInstance();
        impl.showExit(activity, marblePopType, exitType, closeGameListener);
    }
    
    /**
     * 광고창을 닫습니다.
     */
    public static void closeExit()
	{
		// Counterpart of the showExit overloads, forwarded to the same singleton that received
		// them.
		MarblePopImpl impl = MarblePopImpl.getInstance();
		impl.closeExit();
	}
	
    /**
     * 게임 메인 화면 및 게임내 메뉴 상단에 웹페이지를 보여줍니다.
     *
     * @param webViewLocation Webview가 호출되는 곳
     * @param webViewType Webview가 뜨는 Type
     * @param callbackMarblePop 콜백 인터페이스
     */
    public static void showWebView(int webViewLocation, WebViewType webViewType, CallbackMarblePop callbackMarblePop) {
        // Int location overload. Callback events come back through CallbackMarblePop, each tagged
        // with a ViewType.
        MarblePopImpl impl = MarblePopImpl.getInstance();
        impl.showWebView(webViewLocation, webViewType, callbackMarblePop);
    }

    /**
     * 게임 메인 화면 및 게임내 메뉴 상단에 웹페이지를 보여줍니다.
     *
     * @param webViewLocation Webview가 호출되는 곳
     * @param webViewType Webview가 뜨는 Type
     * @param callbackMarblePop 콜백 인터페이스
     */
    public static void showWebView(WebViewLocation webViewLocation, WebViewType webViewType, CallbackMarblePop callbackMarblePop) {
        // Enum location overload; otherwise forwarded exactly like the int version.
        MarblePopImpl impl = MarblePopImpl.getInstance();
        impl.showWebView(webViewLocation, webViewType, callbackMarblePop);
    }

    /**
     * 아무 동작도 하지 않습니다.
     *
     * @param enumValue 기본 이미지 타입
     */
    public static void setWebViewDefaultImage(WebViewDefaultImage enumValue) {

    }

    /**
     * 아무 동작도 하지 않습니다.
     *
     * @param s 텍스트 스트링
     */
    public static void setWebViewText(String s) {

    }

    /**
     * 아무 동작도 하지 않습니다.
     *
     * @param resId 체크박스의 이미지 drawable id R 값
     */
    public static void setWebViewCheckBoxResource(int resId) {

    }

    /**
     * 아무 동작도 하지 않습니다.
     *
     * @param resId close 버튼의 이미지 drawable id R 값
     */
    public static void setWebViewCloseButtonResource(int resId) {

    }

    /**
     * 아무 동작도 하지 않습니다.
     *
     * @param resId 하단 배경 drawable id R 값
     */
    public static void setWebViewBottomBackgroundResource(int resId) {

    }

    /**
     * 게임 메인 화면 및 게임내 메뉴 상단 Webview의 다이얼로그 얼럿 디자인을 변경합니다.
     *
     * @param resId 변경될 다이얼로그 리소스 id R 값
     */
    public static void setConfirmDialogResource(int resId) {
        // Only forwards the id. If the layout reaches DialogUtility.showAlertDialog, it must
        // contain views named dialog_message_text, dialog_right_button and dialog_left_button,
        // because that method looks them up by name and uses them directly.
        MarblePopImpl impl = MarblePopImpl.getInstance();
        impl.setConfirmDialogResource(resId);
    }

    /**
     * net game code를 얻습니다.
     * @return net game code
     */
    public static String getZalvovanGameCode()
    {
        // These read-only getters all ask the singleton at call time, so they reflect any later
        // change made through setUserKey or setMarketType.
        MarblePopImpl impl = MarblePopImpl.getInstance();
        return impl.getZalvovanGameCode();
    }

    /**
     * channel code를 얻습니다.
     * @return channel code
     */
    public static String getChannel()
    {
        MarblePopImpl impl = MarblePopImpl.getInstance();
        return impl.getChannel();
    }

    /**
     * 유저 고유키를 설정한다.
     *
     * @param userKey 유저 고유 키값
     */
    public static void setUserKey(String userKey)
    {
        // Changes the key held by the shared instance; getUserKey reads it back from that same
        // instance.
        MarblePopImpl impl = MarblePopImpl.getInstance();
        impl.setUserKey(userKey);
    }

    /**
     * 유저 고유키를 얻는다.
     * @return 유저 고유 키값
     */
    public static String getUserKey()
    {
        MarblePopImpl impl = MarblePopImpl.getInstance();
        return impl.getUserKey();
    }

    /**
     * market type을 얻습니다.
     * @return market type
     */
    public static String getMarketType()
    {
        MarblePopImpl impl = MarblePopImpl.getInstance();
        return impl.getMarketType();
    }

    /**
     * app id를 얻습니다.
     * @return app id
     */
    public static String getAppId()
    {
        MarblePopImpl impl = MarblePopImpl.getInstance();
        return impl.getAppId();
    }

    /**
     * access token을 얻습니다.
     * @return access token
     */
    public static String getAccessToken()
    {
        MarblePopImpl impl = MarblePopImpl.getInstance();
        return impl.getAccessToken();
    }


    /**
     * 빌드된 SDK 버젼을 얻습니다.
     *
     * @return 빌드 버젼
     */
    public static String getSdkVersion()
    {
        MarblePopImpl impl = MarblePopImpl.getInstance();
        return impl.getSdkVersion();
    }

    /**
     * 마블팝이 이미 호출(create)되었는지 반환합니다.
     * @return 창이 이미 호출 되었으면 true
     */
    public static boolean isCreated()
    {
        // Lets the caller check whether create has already run before calling it again.
        MarblePopImpl impl = MarblePopImpl.getInstance();
        return impl.isCreated();
    }

    /**
     * setMarketType(String) 메소드를 대신하는 enum값을 인자로 취하는 메소드입니다.
     * 
     * @param marketEnumValue 마켓 종류에 해당되는 enum 값
     */
    public static void setMarketType(MarketValuesType marketEnumValue)
    {
        // Enum overload; the String overload below accepts the market as free text instead.
        MarblePopImpl impl = MarblePopImpl.getInstance();
        impl.setMarketType(marketEnumValue);
    }

    /**
     * marketType을 설정합니다.
     *
     * @param marketType 마켓 종류에 해당되는 string
     */
    @SuppressLint("DefaultLocale")
	public static void setMarketType(String marketType)
    {
        // The DefaultLocale lint suppression concerns locale-sensitive case conversion; this body
        // only forwards the string.
        MarblePopImpl impl = MarblePopImpl.getInstance();
        impl.setMarketType(marketType);
    }
    
    /**
     * 커스텀 쿠키를 설정한다.
     * @param context context
     * @param extraustomCookieInfo 커스텀 쿠키 정보 map객체
     */
    public static void setCustomCookie(Context context, Map<String, String> extraustomCookieInfo)
	{
		// The Context and the map are forwarded together; this method does not copy the map.
		MarblePopImpl impl = MarblePopImpl.getInstance();
		impl.setCustomCookie(context, extraustomCookieInfo);
	}

    /**
     * Activity의 onDestroy()에서 reset하여 메모리 해제.
     */
    public static void onDestroy()
	{
		MarblePopImpl impl = MarblePopImpl.getInstance();
		// Must be called from each hosting Activity's onDestroy, because the singleton fetched
		// here outlives that Activity.
		impl.onDestroy();
	}

    /**
     * Exit Popup에서 "More Game" 버튼 링크 변경
     * @param url "More Game" 버튼 링크 URL
     */
    public static void setExitPopupMoreGameButtonLinkUrl(final String url) {
        MarblePopImpl impl = MarblePopImpl.getInstance();
        // Only forwards the URL; it applies to the exit popup opened through the showExit
        // overloads.
        impl.setExitPopupMoreGameButtonLinkUrl(url);
    }
}
