/*
 * Holds shared string constants for the popup code. In the code shown, ExitDialog uses the
 * run-link prefix, the default more-games link base and the Google market base; the notice, domain
 * and WebView keys are not used by it.
 */
package net.zalvovan.m.marblepop.impl;

public class MarblePopConstant {
	// 웹뷰타입
	public static final String WEBVIEW_URL = "webview_url";
	
	// 도메인
	public static final String DomainCategoryPopup = "2";
	public static final String DomainSubCategoryExit = "exit";
    public static final String DomainSubCategoryWebView = "webview";
	public static final String DomainSubCategoryNotice = "notice";
	
	// 로그 타입
	public static final String LOGTYPE = "cms";
	
    // WEBVIEW 링크 관련
	public static final String WEBVIEW_LINK_NEED_USERID = "http://[userIdLink]";
    public static final String WEBVIEW_LINK_CURRENT_WINDOW = "http://[selfLink]";
    public static final String WEBVIEW_LINK_NEW_WINDOW = "http://[blankLink]";
    /**
     * ExitDialog treats a game link containing this prefix as a run request, and takes the text
     * after it as the game code.
     */
    public static final String WEBVIEW_LINK_RUN = "http://[run]";
    // WEBVIEW 성공 혹은 실패
    public static final String WEBVIEW_SUCCESS = "WebView has been opened successfully";
    public static final String WEBVIEW_FAIL = "There is no data to show WebView";
	// 게임스토어 이동 링크
	public static final String EXIT_LINK_DEFAULT = "http://m.mobilegames.example/smart?market=";
	
	// 구글 마켓 링크
	public static final String GOOGLE_MARKET_BASE_URL = "market://details?id=";
	// 공지사항
	public static final String URL_KEY = "marblepop_url";   
	/**
	 * These path pieces are plain strings with no base address; a caller has to join them onto a
	 * host URL itself.
	 */
	public static final String NOTICE_URL_FIRST = "/mobileNotice";
	public static final String NOTICE_URL_END = "/list";
	public static final String GET_NOTICE_COUNT = "/getNoticeCount";
    public static final String NOTICE_KEY = "notice_url";
    public static final String GAME_KEY = "game_info_url";
}
