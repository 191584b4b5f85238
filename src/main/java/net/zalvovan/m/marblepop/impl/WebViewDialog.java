/*
 * Shows a queue of popup pages, each a JSONObject entry, inside one Dialog, and advances through
 * them one close at a time. The constructor keeps only entries that were not hidden today, that
 * match the requested location and whose cached images exist and fit in memory, then sorts them by
 * descending priority. open() checks that something can be shown and calls show(), which runs
 * onCreate; onCreate preloads a WebView for each uncached HTML entry and renders the last entry of
 * the sorted list first. Each close() walks one step toward index 0 through the shared counter
 * currentrlOrder and currentUrl, until the final close cancels the dialog and reports onClosed.
 * Links inside pages or images are routed by bracketed markers to game launch or install dialogs,
 * the external browser, the in-dialog WebView or the store, and each click is logged.
 */
package net.zalvovan.m.marblepop.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvovan.m.Session;
import net.zalvovan.m.analytics.ReferralReceiver;
import net.zalvovan.m.common.Clipboard;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.marblepop.CallbackMarblePop;
import net.zalvovan.m.marblepop.MarblePop;
import net.zalvovan.m.marblepop.MarblePop.ViewType;
import net.zalvovan.m.marblepop.MarblePop.WebViewType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebViewPopup을 팝업창으로 보여주는 Dialog
 */
public class WebViewDialog extends Dialog {
	private static final String TAG = WebViewDialog.class.getName();
	private Activity activity;
	private Context context;
	private int webViewLocation = 0;
	/**
	 * Number of entries already closed; the entry on screen is always showUrls.get(showUrls.size()
	 * - 1 - currentrlOrder), so display runs from the end of the list back to index 0.
	 */
	private int currentrlOrder = 0;
	/**
	 * Entries that passed the constructor's filters, sorted by descending "priority"; indexes here
	 * match the indexes of views.
	 */
	private ArrayList<JSONObject> showUrls = new ArrayList<JSONObject>();
	/**
	 * Entry currently on screen; close logs, the "do not show today" save and attribution all read
	 * from it, so it must be advanced only after those steps.
	 */
	private JSONObject currentUrl = new JSONObject();
	private WebViewType webViewType;
	private FrameLayout webViewFrameLayout;
	private CheckBox checkBox;
	private TextView doNotShowTodayTextView;
	/**
	 * Bitmaps decoded for the current image entry, kept so that clearImageViewData can recycle
	 * them when the entry is closed.
	 */
	private ArrayList<Bitmap> currentBitmap = new ArrayList<Bitmap>();
	private Button closeWebViewButton;
	private String currentPackageName;
	private int dialogPositiveTextId;
	private int dialogNegativeTextId;
	private String dialogPositiveText;
	private String dialogNegativeText;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	/**
	 * Set just after the download or start dialog is requested and cleared by its buttons, so
	 * repeated clicks on a run link while a dialog is up do not stack a second dialog.
	 */
	private boolean isShowingDownloadDialog = false;
	private boolean isShowingStartDialog = false;
	private int downloadGameMessageTextId;
	private int startGameMessageTextId;
	private String downloadGameMessageText;
	private String startGameMessageText;
	private int errorToastTextId;
	private String errorToastText;
	/**
	 * Margins in pixels, set only for SUB_SCREEN; getImageViewData subtracts twice widthMargin to
	 * size image rows to the visible width.
	 */
	private int widthMargin = 0;
	private int heightMargin = 0;
	private WebViewClient webViewClient;
	private LinearLayout imageViewLayout;
	private CallbackMarblePop currentCallbackMarblePop;
	private String gameUrl;
	private int displayWidth = 0;
	private int displayHeight = 0;
	private LinearLayout loadingLayout;
	private WebView link_webview;
	/**
	 * Set by onReceivedError and read by the next onPageFinished to choose between the error view
	 * and the page; cleared on each link click and in close.
	 */
	private boolean isError = false;
	/**
	 * Parallel to showUrls: holds a preloaded WebView for each uncached non-image entry and null
	 * for every other slot.
	 */
	private View[] views;
	private View mainView;
	private int templateId;
	private View errorView;
	/**
	 * URLs whose load failed; when such an entry comes up again, moveWebViewFirst reloads it.
	 */
	private List<String> errorUrls = new ArrayList<String>();
	/**
	 * Becomes true after the final close has cancelled the dialog and fired onClosed, so later
	 * close() calls return at once.
	 */
	private boolean closeCallbackFlag = false;
	/**
	 * Sample size chosen by the last checkHeapSize call; getImageViewData reads it right after
	 * that call to decode the bitmap.
	 */
	private int bitmapSamplingValue = 1;
	private ScrollView imageViewScrollView;

	/**
	 * 생성자
	 * @param activity 전체화면 WebView를 보여줄 액티비티
	 * @param pTemplateId 다이얼로그 표시에 사용할 ID
	 * @param pWebViewLocation 매빌팝 WebViewLocation
	 * @param pWebviewType 화면 WebView 타입
	 * @param theme 전체화면/팝업에 따른 WebView 형태
	 * @param pUrls 보여줄 WebViewPopup 정보
	 * @param pGameUrl 게임 정보를 파싱할 URL
	 * @param pVarbleCallback WebViewPopup의 open/close에 대한 결과 확인을 전달할 Callback
	 */
	public WebViewDialog(Activity activity, int pTemplateId, int pWebViewLocation, WebViewType pWebviewType, int theme, 
						ArrayList<JSONObject> pUrls, String pGameUrl, CallbackMarblePop pVarbleCallback) {
		// The activity is kept for UI and resource work and its application context for file and
		// transaction storage.
		super(activity, theme);
		this.activity = activity;
		this.context = activity.getApplicationContext();
		webViewType = pWebviewType;
		currentCallbackMarblePop = pVarbleCallback;
		gameUrl = pGameUrl;
		templateId = pTemplateId;
		webViewLocation = pWebViewLocation;
		// Filtering is based only on pUrls, so any earlier content of showUrls is discarded.
		showUrls.clear();
		//하루에 1번인 경우 파일이 존재하는지 먼저 체크하고, 저장되어있는 날짜와 현재 날짜가 같으면 false처리한다.
		for (JSONObject url : pUrls) {
			// An entry survives when its stored "do not show" day stamp differs from today, its
			// webViewLoc equals the requested location and, for image entries ("webViewTypeCd"
			// "0") with cached data, every image named in the data exists on disk.
			String fileUrl = url.optString("fileUrl");
			String savedDate = DataManager.loadTransactions(context, fileUrl);
			SimpleDateFormat fomat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			Date today = new Date();
			String date = fomat.format(today);
			// Both sides use the yyyyMMdd pattern, so a stamp saved by saveTransaction earlier
			// today hides the entry until the day changes.
			if (savedDate.equals(date) == false) {
				int webViewLoc = url.optInt("webViewLoc", 0);
				if(pWebViewLocation == webViewLoc){
					boolean isAdd = true;
					// The cached data is the local file named by the last path segment of the
					// entry's fileUrl.
					String fileData = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(url));
					if(!TextUtils.isEmpty(fileData)){
						String fileType = url.optString("webViewTypeCd");
						if(fileType.equals("0")){
							// Only image entries are checked; a cached non-image entry keeps isAdd
							// true.
							isAdd = checkImageViewData(fileData);
						}
						if(isAdd == false){
							// An image entry whose images are missing has both its cached file and
							// its temp file removed, so a later run fetches them again.
							new File(context.getFilesDir(), getFileNameFromUrl(url)).delete();
							new File(context.getFilesDir(), getTempFileNameFromUrl(url)).delete();
						}
					}
					if(isAdd == true){
						showUrls.add(url);
					}
				}
			}
		}
		//우선순위 순서대로 정렬한다.
		Collections.sort(showUrls, new priorityCompare());
		// With no input the heap check below has nothing to do; showUrls is already empty, and
		// open() then reports failure.
		if(pUrls.size() == 0){
			return;
		}
		//Image Heap 사이즈 체크를 한다.
		List<JSONObject> deleteObjects = new ArrayList<JSONObject>();
		// Runs over pUrls, not showUrls, so image entries already filtered out are checked again;
		// getFistHeapSizeCheckResult returns false for empty file data, so any image entry without
		// cached data is also marked for removal here.
		for(int i=0; i<pUrls.size(); i++){
			String fileType = pUrls.get(i).optString("webViewTypeCd");
			if(fileType.equals("0")){
				String fileData = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(pUrls.get(i)));
				if(getFistHeapSizeCheckResult(fileData) == false){
					deleteObjects.add(pUrls.get(i));
				}
			}
		}
		//체크 결과 실패한 Data는 삭제한다.
		for(int i=0; i<deleteObjects.size(); i++){
			// Removal matches by object equality, and the marked objects are the same instances
			// that were added to showUrls, so exactly those entries drop out.
			showUrls.remove(deleteObjects.get(i));
		}
	}

	/**
	 * Runs when open() calls show() for the first time; it needs showUrls to be non-empty because
	 * it reads the last entry before anything else.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPackageName = activity.getPackageName();
		// The last entry after the descending sort, i.e. the lowest priority value, is displayed
		// first.
		currentUrl = showUrls.get(showUrls.size() - 1);
		if(webViewType.equals(WebViewType.SUB_SCREEN)){
			//딤드셋팅
			final Window window = this.getWindow();
	        final WindowManager.LayoutParams windowParams = window.getAttributes();
	        // Replacing flags with FLAG_DIM_BEHIND alone, at 0.7, darkens the activity behind the
	        // popup-style SUB_SCREEN dialog.
	        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	        windowParams.dimAmount = (float) 0.7;
	        window.setAttributes(windowParams);
		}
		// 레이아웃을 변경하기 위함
		setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "marblepop_webview"));
		
		// Hardware acceleration is requested on the window so WebView content and scaled bitmaps
		// render on the GPU.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		mainView = (View) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_webview_layout"));
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainView.getLayoutParams();
		Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		if(webViewType.equals(WebViewType.SUB_SCREEN)){
			// A 5% inset on every side; on a 1080x1920 display that is 54 px left and right and 96
			// px top and bottom.
			widthMargin = (int) (displayWidth * 0.05); 
			heightMargin = (int) (displayHeight * 0.05);
			layoutParams.setMargins(widthMargin, heightMargin, widthMargin, heightMargin);
		}		
		mainView.setLayoutParams(layoutParams);

		this.imageViewLayout = (LinearLayout) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_webview_imageview_layout"));
		this.imageViewScrollView = (ScrollView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_webview_scrollview"));
		this.loadingLayout = (LinearLayout) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_webview_loading"));
		this.checkBox = (CheckBox) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_webview_checkbox"));
		this.doNotShowTodayTextView = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_webview_textview"));
		int mOritation = activity.getResources().getConfiguration().orientation;
		if(this.webViewType.equals(WebViewType.SUB_SCREEN)){
			// Value 1 is Configuration.ORIENTATION_PORTRAIT, so the label text is shrunk to 15sp
			// only for the popup style in portrait.
			if (1 == mOritation){
				doNotShowTodayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
		}
		this.closeWebViewButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_webview_closebutton"));
		closeWebViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		/**
		 * 매빌팝 공통변수 mpiJsonObj 안에
		 * "todayEnableFlag" : "Y(N)" 값이 설정되면
		 * 해당 변수를 활용한다.
		 */
		String todayEnableFlag = currentUrl.optString("todayEnableFlag", "Y");
		// Entries with "todayEnableFlag" set to "N" hide the checkbox and its label, so they can
		// never be suppressed for the day; the flag defaults to "Y".
		if(todayEnableFlag.equals("N")){
			checkBox.setVisibility(View.INVISIBLE);
			doNotShowTodayTextView.setVisibility(View.INVISIBLE);
		}
		
		//네트워크 에러 화면 표시를 위함
		this.errorView = (View) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_noticeview_error_layout")); 
		//WebView의 클릭 이벤트를 받기 위함
		webViewClient = new WebViewClient() {
			// Handles every navigation from the preloaded WebViews and link_webview: returning
			// true consumes the URL, and only ordinary non-store links are passed to the default
			// handling, which lets the WebView load them.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A new navigation starts with no error, so a failed earlier page does not mark
				// the next one as failed.
				isError = false;
				boolean iscrosspromotion = isCrossPromotionView();
				if(iscrosspromotion) {
					sendAppClick();
				}
				if(url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")){
					// callbackURL : http://receiveRewardOk?action=(reload URL)
					// reload 하고 싶은 URL 얻어오기
					if (currentCallbackMarblePop != null)
						currentCallbackMarblePop.onRewarded(ViewType.TYPE_POPUP);
					
					String keyword = "action=";
					int callbackPos = url.indexOf(keyword);
					if (callbackPos > -1) {
						String reloadUrl = url.substring(callbackPos + keyword.length());
						if (Session.isLogging())
							Log.i("GameStudio.Popup", "reload url : " + reloadUrl);
						view.loadUrl(reloadUrl);
					}
					return true;
				}
				//Run 링크를 클릭한 경우 패키지명이 있는지 체크하고 딥링크를 출력한다.
				else if (url.toLowerCase().contains("http://[run]".toLowerCase())) {
					// Run link: the game code is looked up on the server, and getGameInfo then
					// shows either a start dialog or a download dialog.
					if (Session.isLogging())
						Log.i("GameStudio.Popup", "RUN WINDOW");
					//링크에서 게임코드 따고
					String gameCode = url.substring("http://[run]".length()).replace("/", "");
					getGameInfo(gameCode);
					sendClickLog();

				} else if (url.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
					if (Session.isLogging())
						Log.i("GameStudio.Popup", "NEW WINDOW");
					// The remainder after the marker is opened outside the dialog through an
					// ACTION_VIEW intent; failures such as no handling activity are only printed.
					String blankLink = url.substring("http://[blankLink]".length());
					blankLink = Utils.checkValidProtocol(blankLink);
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(blankLink));
						activity.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
					sendClickLog();
					return true;
				} else if (url.toLowerCase().contains("http://[userIdLink]".toLowerCase())) { 
					//[userIdLink] 링크에 userId를 붙여서 보내주는 기능
					if (Session.isLogging())
						Log.i("GameStudio.Popup", "USERID WINDOW");
					// The remainder after the marker gets the user key appended as a query
					// parameter and is loaded in the same WebView.
					String userIdLink = url.substring("http://[userIdLink]".length());
					userIdLink = Utils.checkValidProtocol(userIdLink);
					// Chooses the separator so an existing query is extended: "page?a=1" becomes
					// "page?a=1&userId=" plus the key, and "page" becomes "page?userId=" plus the
					// key.
					if(userIdLink.contains("?")){
						userIdLink += "&userId=" + MarblePop.getUserKey();
						view.loadUrl(userIdLink);
					}else{
						userIdLink += "?userId=" + MarblePop.getUserKey();
						view.loadUrl(userIdLink);
					}
					sendClickLog();
					return true;
				} else if (url.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
					if (Session.isLogging())
						Log.i("GameStudio.Popup", "CURRENT WINDOW");
					// Same-window link: the remainder after the marker is loaded in the current
					// WebView.
					String selfLink = url.substring("http://[selfLink]".length());
					selfLink = Utils.checkValidProtocol(selfLink);
					view.loadUrl(selfLink);
					sendClickLog();
					return true;
				} 
				// 쿠폰 입력 페이지인 경우 클립보드 내용을 페이지에 전달한다.
				else if (url.contains("couponInput") || url.contains("couponinput")) {
					// Coupon input pages receive the clipboard text by calling the page's
					// inputApply function; JSONObject.quote turns the text into a quoted, escaped
					// JavaScript string literal.
					String clipData = Clipboard.getClipData(activity);
					Log.v("clipData", clipData);
					if (!TextUtils.isEmpty(clipData)) {
						// No return here, so control reaches the final return true and the WebView
						// does not navigate to the coupon URL itself.
						view.loadUrl("javascript:inputApply(" + JSONObject.quote(clipData) + ")");
					} else {
						Log.w(TAG, "clipData is null or empty");
					}
				}
				else {
					// Any other URL is counted as a click only when it differs, ignoring case,
					// from the entry's own fileUrl, so navigation back to the entry's page is not
					// logged.
					String curUrl = currentUrl.optString("fileUrl", "");
					if(curUrl.equalsIgnoreCase(url) == false){
						if (Session.isLogging())
							Log.i("GameStudio.Popup", "DEFAULT WINDOW");
						sendClickLog();
					}
					// 해당 URL이 "market://" 로 시작하는 구글 Play스토어에 속해있는 어플이면 Play스토어 실행.
					if (url.contains("market://details?id=")) {
						// Store detail links are handed to an activity instead of being loaded
						// inside the WebView.
						try {
							// URL을 Intent화해서 인텐트 실행.
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Everything else uses the default handling, which lets the WebView load
						// the URL itself.
						return super.shouldOverrideUrlLoading(view, url);
					}
				}

				// Run links and store links end here, so the WebView stays on the current page.
				return true;
			}

			// Hides the loading indicator and shows the main view so the error view can appear;
			// the flag makes the next onPageFinished show the error instead of the page.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (loadingLayout.getVisibility() == View.VISIBLE)
					loadingLayout.setVisibility(View.GONE);
				if(mainView.getVisibility() == View.INVISIBLE){
					mainView.setVisibility(View.VISIBLE);
				}
				// Read by onPageFinished, which the WebView still calls for the failed load.
				isError = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Chooses between the page and the error view from isError, recording failed URLs so
			// moveWebViewFirst can retry them later.
			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadingLayout.getVisibility() == View.VISIBLE)
					loadingLayout.setVisibility(View.GONE);
				// On error the WebView is hidden and the error view shown in its place, so a
				// broken page is never displayed.
				if (isError) {
					if (errorView.getVisibility() == View.INVISIBLE) {
						errorView.setVisibility(View.VISIBLE);
					}

					if (view.getVisibility() == View.VISIBLE)
						view.setVisibility(View.INVISIBLE);
					// A URL that fails more than once is added more than once; only contains() is
					// ever used on this list.
					errorUrls.add(url);
				} else {
					if(mainView.getVisibility() == View.INVISIBLE){
						mainView.setVisibility(View.VISIBLE);
					}
					if (view.getVisibility() == View.INVISIBLE){
						view.setVisibility(View.VISIBLE);
					}
					if(errorView.getVisibility() == View.VISIBLE){
						errorView.setVisibility(View.INVISIBLE);
					}
				}
				super.onPageFinished(view, url);
			}
		};
		
		link_webview = (WebView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_webview_link_webview"));
		// link_webview is the overlay WebView that image entries open their links in; it shares
		// the client above, so its link handling is identical.
		link_webview.getSettings().setJavaScriptEnabled(true);
		link_webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		link_webview.setWebViewClient(webViewClient);
		
		this.webViewFrameLayout = (FrameLayout) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "marblepop_webview_framelayout"));
		// Cookies are set only below API 11 (Honeycomb), once per entry URL and before any WebView
		// starts loading.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			// 쿠키셋팅
			for (int i = 0; i < showUrls.size(); i++) {
				String url = showUrls.get(i).optString("fileUrl", "");
				if (TextUtils.isEmpty(url) == false)
					this.setCookie(url);
			}
		}

		// WebView : html 이 포함된 경우,
		// Image View : 이미지 + a링크 + 텍스트

		// WebView 추가
		views = new View[showUrls.size()];
		/**
		 * 두개 이상의 데이터가 있는 경우 WebViewPopup를 Preload한다.
		 * imageView 타입의 경우 데이터를 받아와서 한번에 처리한다.
		 */
		for(int i=0; i<showUrls.size(); i++){
			// Entry slots not filled with a WebView stay null in views, which close() and
			// moveWebViewFirst must allow for.
			JSONObject urlJsonObject = showUrls.get(i);
			String fileData = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(urlJsonObject));
			String fileType = urlJsonObject.optString("webViewTypeCd");
			// Only entries that are not image type and have no cached file get a WebView; each one
			// starts loading its fileUrl at once, so later entries are ready when earlier ones
			// close.
			if(TextUtils.isEmpty(fileData) && !fileType.equals("0")){
				views[i] = new WebView(activity);
				FrameLayout.LayoutParams viewsLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				views[i].setLayoutParams(viewsLayoutParams);
				((WebView)views[i]).getSettings().setJavaScriptEnabled(true);
				((WebView)views[i]).setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				((WebView)views[i]).setWebViewClient(webViewClient);
				// Views are stacked in the FrameLayout in list order, so the last entry is on top
				// and hiding it reveals the one before it.
				webViewFrameLayout.addView(views[i]);
				((WebView)views[i]).loadUrl(urlJsonObject.optString("fileUrl"));
				// Hides the image area whenever at least one WebView is preloaded; the check below
				// shows it again if the first entry shown is an image entry.
				if (imageViewScrollView.getVisibility() == View.VISIBLE) {
					imageViewScrollView.setVisibility(View.GONE);
				}
			}
		}

		// 가장처음 표시할 View를 visible 하게한다.
		int index = showUrls.size() - 1;
		// Only the entry shown first is rendered now; later image entries are rendered by
		// moveWebViewFirst as they come up.
		JSONObject urlJsonObject = showUrls.get(index);
		String fileType = urlJsonObject.optString("webViewTypeCd");
		if(fileType.equals("0")){
			String fileData = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(urlJsonObject));
			if (imageViewScrollView.getVisibility() != View.VISIBLE) {
				imageViewScrollView.setVisibility(View.VISIBLE);
			}
			// Can call close() when an image is missing or memory is short, which advances to the
			// next entry while onCreate is still running.
			getImageViewData(fileData, imageViewLayout);
		}
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
		if(mainView.getVisibility() == View.INVISIBLE){
			mainView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns whether open() should show the dialog. A single image entry must have cached data,
	 * every image file present and a passing network heap check; with several entries one
	 * non-image entry or one image entry whose files all exist is enough, with no heap check.
	 */
	private boolean checkShowUrls() {
		boolean isSuccess = false;
		//데이터가 1개만 있는 경우
		if(showUrls.size() == 1){
			//1개 있는 경우 파일이 정상적인지 검사한다.(Null인 경우 닫아버리기 때문)
			JSONObject firstShowUrl = showUrls.get(showUrls.size()-1);
			//이미지 타입이 아니면 true
			if(firstShowUrl.optString("webViewTypeCd", "").equals("0")){
				// checkImageHeapData opens each image URL to read its bounds, so this path does
				// network I/O on the calling thread.
				String fileData = DataManager.getFileData(
								activity.getApplicationContext(),
								getFileNameFromUrl(firstShowUrl));
				if (!TextUtils.isEmpty(fileData)) {
					// Both checks must pass; a lone image entry failing either one makes open()
					// report failure instead of showing an empty dialog.
					if (checkImageViewData(fileData) == true && checkImageHeapData(fileData) == true) {
						isSuccess = true;
					}
				}
			}else{
				isSuccess = true;
			}
		}else{
			//한개라도 보여줄 수 있으면 TRUE
			for(JSONObject showUrl : showUrls){
				//이미지 타입이 아니면 true
				if(showUrl.optString("webViewTypeCd", "").equals("0")){
					// With several entries, an image entry only needs its image files present;
					// memory is checked later when the entry is rendered.
					String fileData = DataManager.getFileData(
							activity.getApplicationContext(),
							getFileNameFromUrl(showUrl));
					if (!TextUtils.isEmpty(fileData)) {
						if (checkImageViewData(fileData) == true) {
							isSuccess = true;
							break;
						}
					}
				}else{
					isSuccess = true;
					break;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * WebViewPopup을 팝업창으로 Open한다.
	 * @return Open 성공/실패 결과를 String으로 전송
	 */
	public String open() {
		// The returned string describes the outcome; callers learn the same result through
		// onOpened or onFailed on the callback.
		String result = "";
		if (showUrls.size() > 0) {
			// Gives up on show() when checkShowUrls finds nothing displayable, so onCreate never
			// runs without something it can render.
			if(checkShowUrls() == false){
				if (Session.isLogging())
					Log.i("GameStudio.Popup", "WebViewPopup failed");
				if (currentCallbackMarblePop != null)
					currentCallbackMarblePop.onFailed(ViewType.TYPE_POPUP);
				result = "There is no data to show WebView";
			}else{
				// show() runs onCreate synchronously on first use, which sets currentUrl to the
				// first entry before the open and attribution logs read it.
				show();
				ZalvovanLog.showPopupView();
				sendAttributionOpenLog();
				if (Session.isLogging())
					Log.i("GameStudio.Popup", "WebViewPopup opened");
				if (currentCallbackMarblePop != null)
					currentCallbackMarblePop.onOpened(ViewType.TYPE_POPUP);
				result = "WebView has been opened successfully";
			}
		} else {
			if (Session.isLogging())
				Log.i("GameStudio.Popup", "WebViewPopup failed");
			if (currentCallbackMarblePop != null)
				currentCallbackMarblePop.onFailed(ViewType.TYPE_POPUP);
			result = "There is no data to show WebView";
		}
		return result;
	}
	
	
	/**
	 * Recycles every bitmap from the current image entry and empties the list; the entry's image
	 * views must not be drawn again afterwards.
	 */
	private void clearImageViewData(){
		for(Bitmap b : currentBitmap){
			b.recycle();
		}
		currentBitmap.clear();
	}

	/**
	 * WebViewPopup의 메모리 정리 및 닫기 예외처리 후, 닫기 콜백 함수를 호출한다.
	 * @return WebViewPopup의 모든 화면을 Close하는 경우 참을 반환한다.
	 */
	public boolean close() {
		// Closes only the entry on screen. While later entries remain it saves the checkbox state,
		// logs the close, advances and returns false; on the last entry it cancels the dialog,
		// fires onClosed and returns true, and repeat calls after that return true with no effect.
		isError = false;
		if(this.link_webview != null){
			if(link_webview.getVisibility() == View.VISIBLE){
				link_webview.loadUrl("about:blank");
			}
		}
		link_webview.setVisibility(View.GONE);
		imageViewScrollView.smoothScrollTo(0, 0);
		clearImageViewData();
		// True while entries remain: with 3 entries, orders 0 and 1 advance and order 2 is the
		// final close.
		if (currentrlOrder < showUrls.size() - 1) {
			// The slot is null for image entries and cached HTML entries; only a preloaded WebView
			// is blanked so it stops loading and running.
			if((WebView)views[showUrls.size()-1-currentrlOrder] != null){
				((WebView) views[showUrls.size() - 1 - currentrlOrder]).loadUrl("about:blank");
			}
			// Must run before reloadWebView, because it saves the fileUrl of currentUrl, which
			// still points at the entry being closed.
			saveTransaction();
			
			// The entry's "seq" is sent as the template id; segment ids default to -1 when
			// "segmentInfo" is absent.
			int templateId = currentUrl.optInt("seq", 0);
			
			int csId = -1;
			long hId = -1;
			long sId = -1;
			JSONObject segmentInfo = currentUrl.optJSONObject("segmentInfo");
			if (segmentInfo != null) {
				csId = segmentInfo.optInt("csId", -1);
				hId = segmentInfo.optLong("hId", -1);
				sId = segmentInfo.optLong("sId", -1);
			}
			ZalvovanLog.closePopupView(activity.getApplicationContext(), webViewLocation, templateId, csId, hId, sId);
			ZalvovanLog.showPopupView();
			// After the close log, a new show log marks the next entry as displayed before it is
			// prepared.
			reloadWebView();
			// false tells the caller that the dialog is still open on another entry.
			return false;
		} else if (closeCallbackFlag) {
			// 두개 이상의 WebViewPopup이 모두 닫혔음에도 추가로 Close하는 것은 막는다.
			return true;
		}else {
			// WebView의 로딩을 중지한다. 또한 백그라운드 동작으로 인하여 과부하가 오는 것을 막기위해서 중지해줘야 한다.
			if((WebView)views[showUrls.size()-1-currentrlOrder] != null){
				((WebView) views[showUrls.size() - 1 - currentrlOrder]).loadUrl("about:blank");
			}
			// 체크박스가 체크되어 있다면 저장한다.
			saveTransaction();
			
			// cancel() dismisses the dialog, and the dismiss override below also removes all
			// children of mainView.
			cancel();
			
			int templateId = currentUrl.optInt("seq", 0);
			int csId = -1;
			long hId = -1;
			long sId = -1;
			JSONObject segmentInfo = currentUrl.optJSONObject("segmentInfo");
			if (segmentInfo != null) {
				csId = segmentInfo.optInt("csId", -1);
				hId = segmentInfo.optLong("hId", -1);
				sId = segmentInfo.optLong("sId", -1);
			}
			ZalvovanLog.closePopupView(activity.getApplicationContext(), webViewLocation, templateId, csId, hId, sId);
			
			if (Session.isLogging())
				Log.i("GameStudio.Popup", "WebViewPopup closed");
			if (currentCallbackMarblePop != null)
				currentCallbackMarblePop.onClosed(ViewType.TYPE_POPUP);
			// Set last so a second close after the dialog is gone returns early and does not fire
			// onClosed again.
			closeCallbackFlag = true;
			return true;
		}
	}
	
	/**
	 * Switches the screen from the entry just closed to the new currentUrl: hides the previous
	 * WebView slot, then shows the image area or relies on the preloaded WebView underneath.
	 */
	private void moveWebViewFirst(){
		String fileData = DataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(currentUrl));
		// This is the previous entry's slot, one above the current one; with 3 entries and
		// currentrlOrder now 1, the current slot is 1 and this is 2.
		int index = showUrls.size()-currentrlOrder;
		// No cached data means a non-image entry was preloaded as a WebView; an image entry
		// without data cannot be shown and is closed at once.
		if(TextUtils.isEmpty(fileData)){
			if (currentUrl.optString("webViewTypeCd").equals("0")) {
				//이미지인데 데이터 없음
				close();
			} else {
				if(imageViewScrollView.getVisibility() != View.GONE){
					imageViewScrollView.setVisibility(View.GONE);
				}
				if(views[index] != null){
					views[index].setVisibility(View.GONE);
				}
				// Hiding the previous slot uncovers this entry's WebView, which was stacked under
				// it in onCreate and has already loaded.
				String currentFileUrl = currentUrl.optString("fileUrl", "");
				if (imageViewScrollView.getVisibility() == View.VISIBLE) {
					imageViewScrollView.setVisibility(View.GONE);
				}
				//에러가 났던 URL이면 다시 로드한다.
				if(errorUrls.contains(currentFileUrl)){
					// Retries a preloaded page that failed earlier so the error view does not come
					// back straight away.
					if(views[showUrls.size()-1-currentrlOrder] instanceof WebView){
						((WebView)views[showUrls.size()-1-currentrlOrder]).loadUrl(currentFileUrl);
					}
				}
			}
		}else{
			// Cached image data is rendered again here; getImageViewData first clears the rows
			// left by the previous entry.
			if(currentUrl.optString("webViewTypeCd").equals("0")){
				if(views[index] != null){
					views[index].setVisibility(View.GONE);
				}
				if(imageViewScrollView.getVisibility() != View.VISIBLE){
					imageViewScrollView.setVisibility(View.VISIBLE);
				}
				getImageViewData(fileData, imageViewLayout);
			}
		}
	}

	/**
	 * WebViewPopup의 화면 하나를 닫은 이후 다음 화면의 정보에 맞게 설정해준다.
	 */
	private void reloadWebView() {
		// Must be incremented before currentUrl is read, because the next entry's index is derived
		// from it.
		currentrlOrder++;
		if (Session.isLogging())
			Log.i("GameStudio.Popup", "WebViewPopup " + currentrlOrder + "'s popUp closed");
		// close() calls this only while currentrlOrder was below size - 1, so the index here is at
		// least 0.
		currentUrl = showUrls.get(showUrls.size() - 1 - currentrlOrder);
		moveWebViewFirst();
		// Resets the checkbox for each new entry so a choice made on one entry is not saved for
		// the next.
		if (showUrls.size() - currentrlOrder - 1 >= 0) {
			checkBox.setChecked(false);
			/**
			 * 매빌팝 공통변수 mpiJsonObj 안에
			 * "todayEnableFlag" : "Y(N)" 값이 설정되면
			 * 해당 변수를 활용한다.
			 */
			if(currentUrl.optString("todayEnableFlag").equals("N")){
				checkBox.setVisibility(View.INVISIBLE);
				doNotShowTodayTextView.setVisibility(View.INVISIBLE);
			} else {
				checkBox.setVisibility(View.VISIBLE);
				doNotShowTodayTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * WebViewPopup이 닫히면서 체크박스가 체크된 경우 저장한다.
	 */
	private void saveTransaction() {
		// Nothing is saved unless the checkbox is ticked at the moment the entry closes.
		if (checkBox.isChecked()) {
			SimpleDateFormat fomat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			Date today = new Date();
			String date = fomat.format(today);
			JSONObject noNoti = new JSONObject();
			try {
				noNoti.put("date", date);
				noNoti.put("noticeUrl", currentUrl.optString("fileUrl", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (Session.isLogging())
				Log.i("GameStudio.Popup", "User clicked checkbox. save info.\n" + noNoti);
			
			// The constructor later compares the stored date for this fileUrl with today's
			// yyyyMMdd stamp to decide whether to skip the entry.
			DataManager.saveTransaction(activity, noNoti);
		}
	}

	/**
	 * 입력된 패키지명을 가진 앱이 설치되어있는지 체크한다.
	 * @param name Scheme 링크를 클릭했을 떄 앱 설치 유무를 체크할 패키지 명
	 * @return 설치가 되어있으면 true, 없으면 false 값을 반환한다.
	 */
	private boolean installedPackage(String name) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// leaves the flag false.
		PackageManager pm = activity.getPackageManager();
		boolean installedFlag = false;
		try {
			pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
			installedFlag = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installedFlag;
	}

	/**
	 * 다운로드를 유도하는 Scheme 링크인 경우, 해당 게임이 설치되어있지 않으면 다운로드를 유도하는 다이얼로그를 표시해준다.
	 * @param gameCode WebViewPopup의 링크로부터 받은 게임코드 파라미터
	 * @param url 다운로드하는 링크
	 * @param packageName 다운로드할 게임의 패키지명
	 */
	private void showDownloadGameDialog(final String gameCode, final String url,
			final String packageName) {
		// Listeners are kept in fields shared with showStartGameDialog, so the latest dialog
		// request replaces the earlier ones.
		positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cleared first so that another run link click can open a new dialog even if the
				// store launch throws.
				isShowingDownloadDialog = false;
				try {

					dialog.dismiss();
					String tId = "0";
					int id1 = currentUrl.optInt("seq");
					tId = Integer.toString(id1);

					// The store URL is wrapped with referral data built from the entry's "seq",
					// this game's code, the target game code and package, so the install can be
					// attributed.
					String referralUrl = ReferralReceiver.makeReferralUrl(
							"marblePop",
							url, 
							"webview",
							tId, MarblePop.getZalvovanGameCode(), gameCode,
							packageName);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(referralUrl));
					activity.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		negativeListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				isShowingDownloadDialog = false;
				close();
			}
		};

		// Message and button texts are looked up by name in the host app's resources; when a name
		// is missing getIdentifier returns 0 and getString throws Resources.NotFoundException.
		downloadGameMessageTextId = activity.getResources().getIdentifier(
				"NMPopupDialogDownloadGameMessage", "string",
				currentPackageName);
		
		downloadGameMessageText = activity.getResources().getString(
				downloadGameMessageTextId);
		dialogPositiveTextId = activity.getResources().getIdentifier(
				"NMPopupDialogDownloadGamePositiveText", "string",
				currentPackageName);
		dialogPositiveText = activity.getResources().getString(
				dialogPositiveTextId);
		dialogNegativeTextId = activity.getResources().getIdentifier(
				"NMPopupDialogDownloadGameNegativeText", "string",
				currentPackageName);
		dialogNegativeText = activity.getResources().getString(
				dialogNegativeTextId);
		
		// getGameInfo calls this from the HTTP callback, so the dialog is shown through
		// runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				DialogUtility.showAlertDialog(activity, templateId,
						downloadGameMessageText, dialogPositiveText,
						dialogNegativeText, positiveListener, negativeListener);
			}
		});
	}

	/**
	 * 해당 게임이 설치되어있는 경우, 게임을 실행할 수 있는 다이얼로그를 표시해준다.
	 * @param packageName 실행할 게임의 패키지명
	 */
	private void showStartGameDialog(final String packageName) {

		// The positive button starts the installed game and finishes the host activity, leaving
		// the current app; the negative button closes the current entry.
		positiveListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				isShowingStartDialog = false;
				PackageManager pm = activity.getPackageManager();
				// getLaunchIntentForPackage returns null when the package has no launcher
				// activity, and then nothing happens.
				Intent intent = pm.getLaunchIntentForPackage(packageName);
				if (intent != null) {
					activity.startActivity(intent);
					activity.finish();
				}
			}
		};

		negativeListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				isShowingStartDialog = false;
				dialog.cancel();
				close();
			}
		};

		startGameMessageTextId = activity.getResources().getIdentifier(
				"NMPopupDialogStartGameMessage", "string", currentPackageName);
		startGameMessageText = activity.getResources()
				.getString(startGameMessageTextId);

		dialogPositiveTextId = activity.getResources().getIdentifier(
				"NMPopupDialogStartGamePositiveText", "string",
				currentPackageName);
		dialogPositiveText = activity.getResources().getString(
				dialogPositiveTextId);
		dialogNegativeTextId = activity.getResources().getIdentifier(
				"NMPopupDialogStartGameNegativeText", "string",
				currentPackageName);
		
		
		dialogNegativeText = activity.getResources().getString(
				dialogNegativeTextId);
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				DialogUtility.showAlertDialog(activity, templateId,
						startGameMessageText, dialogPositiveText,
						dialogNegativeText, positiveListener, negativeListener);
				
			}
		});
	}

	/**
	 * 다운로드를 유도하는 Scheme 링크인 경우, 해당 게임의 정보를 네트워크를 통해 추출한다.
	 * @param gameCode WebViewPopup의 링크로부터 받은 Scheme 파라미터. 해당 게임의 구분값
	 */
	private void getGameInfo(final String gameCode) {
		// Asks the game server for details of the tapped game code; the reply decides between the
		// start dialog, the download dialog and an error toast.
		String url = gameUrl + "/extend?gameCode=" + gameCode;
		HttpConnector httpConnector = new HttpConnector(url, "GET");
		HashMap<String,String> mHashMap = new HashMap<String,String>();
		HttpConnector.HttpCallback httpAsyncTaskListener = new HttpConnector.HttpCallback() {
			@Override
			public void onReceive(int errorCode, String response) {
				// Any non-zero errorCode, a null response or a JSON field missing from the reply
				// ends in the same error toast.
				if (errorCode == 0){
                    if(response != null){
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                            JSONArray gameArr = obj.getJSONArray("games"); //games 추출하여 JSONArray에 담는다.
                            // Only the first game in "games" is used.
                            JSONObject gObj = gameArr.getJSONObject(0); //gameArr의 0번째 객체를 추출한다.(JSONObject form)
                            JSONObject subObj = gObj.getJSONObject("packageName"); //gObj의 packageName을 추출한다.
                            String marketType = MarblePop.getMarketType();
                            // The package name is read from "<marketType>Package"; with market
                            // type "google" the key is "googlePackage".
                            String marketValue = marketType+"Package";
                            String packageName = subObj.getString(marketValue);
                            // An empty market-specific package falls back to the Google Play one.
                            if(packageName.length() == 0 || packageName.equals("")) packageName = subObj.getString("googlePackage");
                            /**
                             * 현재 폰에 패키지명을 가진 어플이 설치되어있는지 유무를 체크한다.
                             */
                            boolean installedFlag = installedPackage(packageName);
                            String storeUrl = null;
                            //store url 추출
                            JSONArray storeObj = gObj.getJSONArray("appStores"); //marketUrl 추출
                            //marketType HTML 템플릿의 경우 tStore로 들어와서 tstore로 변환한다.
        					if(!TextUtils.isEmpty(marketType)){
        						// Market types arrive as "tStore" but are matched against
        						// lowercase store type names, so the value is folded to "tstore"
        						// first.
        						if(marketType.equals("tStore")){
        							marketType = "tstore";
        						}
        					}
                            // Picks the first store whose type contains both the market type and
                            // "Mobile"; when none matches, storeUrl stays null and a store link is
                            // built from the package name below.
                            for(int i = 0; i < storeObj.length(); i++){
                                JSONObject obj2 = storeObj.getJSONObject(i);
                                String type = obj2.getString("appStoreType");
                                String url = obj2.getString("appStoreUrl");
                                if (type.contains(marketType) && type.contains("Mobile")) {
									storeUrl = url;
									break;
								}
                            }
                            // The flags are set after the show call, so a second reply arriving
                            // before the dialog opens is ignored.
                            if(packageName != null && packageName.length() != 0){
                            	// 설치 되었으면
                            	if(installedFlag){
                            		// 바로 실행할껀가?하는 로직으로 넘어간다.
                            		if(!isShowingStartDialog){
                            			showStartGameDialog(packageName);
                            			isShowingStartDialog = true;
                            		}
                            	// 아니면
                            	}else{
									// With no matching store, a Play Store details link for the
									// package is used so the install page can still be found.
									if (TextUtils.isEmpty(storeUrl)) {
										// 플레이스토어에서 패키지명으로 검색될 수 있도록 처리해준다.
										storeUrl = "market://details?id=" + packageName;

										if (!isShowingDownloadDialog) {
											showDownloadGameDialog(gameCode, storeUrl, packageName);
											isShowingDownloadDialog = true;
										}
									} else {
										if (!isShowingDownloadDialog) {
											// storeUrl을 사용하면 MarblePop에서 설정한 마켓으로 연결된다.
											showDownloadGameDialog(gameCode, storeUrl, packageName);
											isShowingDownloadDialog = true;
										}
									}
                            	}
                            }else{
                            	showErrorToast();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            showErrorToast();
                        }
                    }else{
                    	showErrorToast();
                    }
				}else{
					showErrorToast();
				}
			}
		};
        // The request runs through HttpConnector with no extra parameters; the callback above
        // handles the reply.
        httpConnector.execute(activity, mHashMap, httpAsyncTaskListener);
	}
	
	/**
	 * 에러나는 경우 에러 토스트를 띄운다.
	 */
	private void showErrorToast() {
		// The text is looked up by name in the host app's resources and shown on the UI thread,
		// since the HTTP callback may run elsewhere.
		errorToastTextId = activity.getResources().getIdentifier("NMPopupNetworkError",
				"string", currentPackageName);
		errorToastText = activity.getResources().getString(errorToastTextId);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, errorToastText, Toast.LENGTH_SHORT)
				.show();
			}
		});
	}

	/**
	 * 뒤로가기 버튼에 대한 핸들링 함수. 
	 */
	@Override
	public void onBackPressed() {
		// Back only closes the current entry; with more entries queued the dialog stays open and
		// shows the next one.
		close();
	}
	
	/**
	 * Returns the last path segment of fileUrl, the name the cached file is stored under;
	 * "a/b/notice.html" gives "notice.html" and, since split drops trailing empty parts, "a/b/"
	 * gives "b".
	 */
	private String getFileNameFromUrl(JSONObject url){
		String[] fileNameArray = url.optString("fileUrl", "").split("/");
		String fileName = fileNameArray[fileNameArray.length-1];
		return fileName;
	}
	/**
	 * Same as above with "temp" appended, naming the temporary file that is removed with the
	 * cache.
	 */
	private String getTempFileNameFromUrl(JSONObject url){
		String[] fileNameArray = url.optString("fileUrl", "").split("/");
		String fileName = fileNameArray[fileNameArray.length-1];
		String tempFileName = fileName + "temp"; 
		return tempFileName;
	}

	/**
	 * Returns true when every image named in the data exists as a local file, and true when no
	 * image is named; the first missing file returns false.
	 */
	private boolean checkImageViewData(String data){
		List<String> imageResult = new ArrayList<String>();
		List<String> linkResult = new ArrayList<String>();

		// The lookbehind matches only the exact form <img src="...">, so tags with other
		// attributes first or single quotes are not found.
		String imageRegex = "(?<=<img src=\")[^\"]*";
		Pattern imgTagParseRegex = Pattern.compile(imageRegex);
		Matcher imgTagMatcher = imgTagParseRegex.matcher(data);
		while (imgTagMatcher.find()) {
			imageResult.add(imgTagMatcher.group());
		}

		String linkRegex = "(?<=<a href=\")[^\"]*";
		Pattern aTagParseRegex = Pattern.compile(linkRegex);
		Matcher aTagMatcher = aTagParseRegex.matcher(data);
		while (aTagMatcher.find()) {
			linkResult.add(aTagMatcher.group());
		}

		if (imageResult.size() == 0)
			return true;

		for(int i=0; i<imageResult.size(); i++){
			String imageUrl = imageResult.get(i);
			// 해당 링크의 파일명을 얻어냄.
			String[] urlArray = imageUrl.split("/");
			// Files are looked up by the last segment of the image URL, the same naming used when
			// rendering.
			String fileName = urlArray[urlArray.length-1];
			// Utils.isExistFile decides existence from the activity and the bare file name.
			boolean isExistFile = Utils.isExistFile(activity, fileName);
			if(isExistFile == false)
				return false;
		}
		return true;
	}
	
	/**
	 * Estimates memory for the images by reading each image's bounds over the network, at full and
	 * half size. Returns false when even half size does not fit under 90% of max heap, true when
	 * half size fits, and otherwise false only if some image could not be read.
	 */
	private boolean checkImageHeapData(String data){
		List<String> imageResult = new ArrayList<String>();
		List<String> linkResult = new ArrayList<String>();

		String imageRegex = "(?<=<img src=\")[^\"]*";
		Pattern imgTagParseRegex = Pattern.compile(imageRegex);
		Matcher imgTagMatcher = imgTagParseRegex.matcher(data);
		while (imgTagMatcher.find()) {
			imageResult.add(imgTagMatcher.group());
		}

		String linkRegex = "(?<=<a href=\")[^\"]*";
		Pattern aTagParseRegex = Pattern.compile(linkRegex);
		Matcher aTagMatcher = aTagParseRegex.matcher(data);
		while (aTagMatcher.find()) {
			linkResult.add(aTagMatcher.group());
		}
		
		if (imageResult.size() == 0)
			return true;

		// inJustDecodeBounds fills only outWidth and outHeight, so no pixels are allocated while
		// measuring.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		long imageHeapSizeSum = 0;
		long imageHalfHeapSizeSum = 0;
		boolean exceptionFlag = false;
		
		for(int i=0; i<imageResult.size(); i++){
			String imageUrl = imageResult.get(i);
			try {
				// Opens a connection to each image URL, so this blocks for as long as every
				// download takes to produce its header.
				BitmapFactory.decodeStream(new URL(imageUrl).openConnection().getInputStream(), null, options);
				// Four bytes per pixel in whole megabytes, rounded down: a 1080x1920 image is
				// 8294400 bytes, which gives 7; the half-size estimate for it is 540x960x4, which
				// gives 1.
				long imageHeapSize = (options.outWidth * options.outHeight) * 4 / 1048576L;
				long imageHalfHeapSize = ((options.outWidth/2) * (options.outHeight/2)) * 4 / 1048576L;
				imageHeapSizeSum += imageHeapSize;
				imageHalfHeapSizeSum += imageHalfHeapSize;
			} catch (MalformedURLException e) {
				exceptionFlag = true;
			} catch (IOException e) {
				exceptionFlag = true;
			}
		}

		// totalMemory is the heap the runtime holds now, used here as the amount already in use.
		long currentHeapSize = Runtime.getRuntime().totalMemory() / 1048576L;
		// Only 90% of maxMemory is counted as available; a 256 MB limit gives 230.
		long maxHeapSize = (long) (Runtime.getRuntime().maxMemory() / 1048576L * 0.9f);

		// When the full size does not fit, the result rests on the half-size sum alone and read
		// errors are not considered.
		if(currentHeapSize + imageHeapSizeSum >= maxHeapSize){
			if(currentHeapSize + imageHalfHeapSizeSum >= maxHeapSize){
				return false;
			}
			else{
				return true;
			}
		}
		// Under the limit, any unreadable or malformed image URL still fails the check.
		if(exceptionFlag) return false;
		else return true;
	}
	
	/**
	 * Decides whether one image fits in the heap at the given sample size and stores the usable
	 * sample size in bitmapSamplingValue. Only when the caller passes 0 or 1 does a failing image
	 * get a second try at sample size 2; any other sample size that does not fit fails.
	 */
	private boolean checkHeapSize(int width, int height, int pSampleSize){
		// The caller's scale factor is 0 for images smaller than the display, and a sample size of
		// 0 is treated as 1.
		int sampleSize = pSampleSize == 0 ? 1 : pSampleSize;
		long currentHeapSize = Runtime.getRuntime().totalMemory() / 1048576L;
		long maxHeapSize = (long) (Runtime.getRuntime().maxMemory() / 1048576L * 0.9f);
		// Each dimension is divided by the sample size before multiplying; a 2000x3000 image at
		// sample 1 is 24000000 bytes, which gives 22 MB, and at sample 2 gives 5 MB.
		long imageHeapSize = (width / sampleSize * (height/sampleSize)) * 4 / 1048576L;
		// Below API 11 (Honeycomb) the native heap allocation is counted instead of the Java heap.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			currentHeapSize =  Debug.getNativeHeapAllocatedSize()/1048576L;
		}
		if (Session.isLogging()) {
			Log.i("GameStudio.Popup", "HEAP SIZE CHECK > Image Size : " + imageHeapSize + " / Current Heap Size : " + currentHeapSize + " / Max Heap Size : " + maxHeapSize);
		}
		// Example: 200 MB in use, 230 MB max and a 22 MB image gives 222, which fits at sample 1;
		// with 210 in use it fails at 1 and retries at 2, which needs 215 and fits.
		if(currentHeapSize + imageHeapSize >= maxHeapSize){
			if(sampleSize == 1){
				sampleSize = 2;
				imageHeapSize = (width / sampleSize * (height/sampleSize)) * 4 / 1048576L;
				if (currentHeapSize + imageHeapSize >= maxHeapSize) {
					// On failure the stored sample size goes back to 1 so a stale larger value is
					// not used next time.
					bitmapSamplingValue = 1;
					return false;
				}else{
					bitmapSamplingValue = sampleSize;
					return true;
				}
			}else{
				bitmapSamplingValue = 1;
				return false;
			}
		}else{
			bitmapSamplingValue = sampleSize;
			return true;
		}
	}
	
	/**
	 * First-pass memory check used by the constructor. Empty data returns false; with no images
	 * the result of checkImageViewData is returned; otherwise each local image is measured and the
	 * first one that does not fit returns false.
	 */
	private boolean getFistHeapSizeCheckResult(String fileData){
		boolean result = false;
		if (!TextUtils.isEmpty(fileData)) {
			// This value is kept only when the data names no image; with images, the heap checks
			// below replace it.
			result = checkImageViewData(fileData);
			List<String> imageResult = new ArrayList<String>();
			String imageRegex = "(?<=<img src=\")[^\"]*";
			Pattern imgTagParseRegex = Pattern.compile(imageRegex);
			Matcher imgTagMatcher = imgTagParseRegex.matcher(fileData);
			while (imgTagMatcher.find()) {
				imageResult.add(imgTagMatcher.group());
			}
			// Display size is cached in the fields, since onCreate and getImageViewData read it
			// for the scale factor.
			Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// 스크린 사이즈 구하기
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();
			
			for(int i=0; i<imageResult.size(); i++){
				String imageUrl = imageResult.get(i);
				String[] urlArray = imageUrl.split("/");
				String fileName = urlArray[urlArray.length-1];
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			    bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(activity.getFilesDir() + "/" + fileName, bmOptions);
				int photoWidth = bmOptions.outWidth;
				int photoHeight = bmOptions.outHeight;
				// Integer division gives how many whole times the image covers the display:
				// 2160x3840 on a 1080x1920 screen gives min(2, 2) = 2, and anything smaller than
				// the display gives 0.
				int scaledFactor = Math.min(photoWidth/displayWidth, photoHeight/displayHeight);
				// Called for its side effect on bitmapSamplingValue as well as its result.
				boolean heapSizeCheckFlag = checkHeapSize(photoWidth, photoHeight, scaledFactor);
				if (Session.isLogging()) Log.v("GameStudio.Popup", "heapSizeCheckFlag : " + heapSizeCheckFlag);
				// The result tracks the latest image, so the loop ends on the first failure and
				// returns true only if every image fits.
				result = heapSizeCheckFlag;
				if(result == false) break;
			}
		}else{
			// Logged without the Session.isLogging check, unlike the messages around it.
			Log.v("GameStudio.Popup", "fileData is null");
		}
		return result;
	}

	/**
	 * Rebuilds the given layout as one ImageView per image named in the data, the i-th image
	 * taking the i-th link. Missing files, a null bitmap or low memory close the current entry
	 * instead, which moves on to the next entry or ends the dialog.
	 */
	private void getImageViewData(String data, View view) {
		((ViewGroup) view).removeAllViews();
		boolean result = false;
		if (!TextUtils.isEmpty(data)) {
			// Empty data leaves result false and goes to the close branch below.
			result = checkImageViewData(data);
		}

		// Both lists are built from the data in order, so images and links are paired purely by
		// position.
		if (result) {
			List<String> imageResult = new ArrayList<String>();
			List<String> linkResult = new ArrayList<String>();

			String imageRegex = "(?<=<img src=\")[^\"]*";
			Pattern imgTagParseRegex = Pattern.compile(imageRegex);
			Matcher imgTagMatcher = imgTagParseRegex.matcher(data);
			while (imgTagMatcher.find()) {
				imageResult.add(imgTagMatcher.group());
			}
			String linkRegex = "(?<=<a href=\")[^\"]*";
			Pattern aTagParseRegex = Pattern.compile(linkRegex);
			Matcher aTagMatcher = aTagParseRegex.matcher(data);
			while (aTagMatcher.find()) {
				linkResult.add(aTagMatcher.group());
			}
			
			// Data with no images returns here, leaving the layout empty and the entry open.
			if (imageResult.size() == 0)
				return;
			
			for(int i=0; i<imageResult.size(); i++){
				String imageUrl = imageResult.get(i);
				// Extra images beyond the number of links get an empty link and no click listener;
				// with 3 images and 2 links the third image is not clickable.
				final String link = i < linkResult.size() ? linkResult.get(i) : "";
				String[] urlArray = imageUrl.split("/");
				String fileName = urlArray[urlArray.length-1];
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			    bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(activity.getFilesDir() + "/" + fileName, bmOptions);
				int photoWidth = bmOptions.outWidth;
				int photoHeight = bmOptions.outHeight;
				int scaledFactor = Math.min(photoWidth/displayWidth, photoHeight/displayHeight);
				// Sets bitmapSamplingValue, which the decode below uses as inSampleSize.
				boolean heapSizeCheckFlag = checkHeapSize(photoWidth, photoHeight, scaledFactor);
				// Stops at the first image that does not fit; close() moves on, and rows already
				// added stay until the next render clears the layout.
				if(heapSizeCheckFlag == false){
					if(Session.isLogging()) Log.i("GameStudio.Popup", "CLOSE WEBVIEW CAUSE : LOW MEMORY");
					
					close();
					return;
				}
				bmOptions.inJustDecodeBounds = false;
				// Full decode with the sample size chosen by checkHeapSize; a value of 2 halves
				// each side and cuts memory to a quarter.
				bmOptions.inSampleSize = bitmapSamplingValue;
				// inPurgeable lets the system drop pixel data on older platforms; newer versions
				// ignore it.
				bmOptions.inPurgeable = true;
				bmOptions.inDither = false;

				Bitmap bm = BitmapFactory.decodeFile(
						activity.getFilesDir() + "/" + fileName, bmOptions);
				// A file that exists but cannot be decoded is deleted with the entry's cached file
				// so the next fetch replaces both.
				if (bm == null) {
					if (Session.isLogging())
						Log.i("GameStudio.Popup", "CLOSE WEBVIEW CAUSE : BITMAP IS NULL");
					File f = new File(activity.getFilesDir() + "/" + fileName);
					if (f.exists()) {
						boolean isDelete = f.delete();
						if (Session.isLogging()) Log.i("GameStudio.Popup", "file is deleted : " + isDelete);
					}
					// Removed by the entry's own cached file name, the same name the constructor
					// and DataManager use.
					File htmlFile = new File(context.getFilesDir(), getFileNameFromUrl(currentUrl));
					if(htmlFile.exists()){
						boolean isDelete = htmlFile.delete();
						if (Session.isLogging()) Log.i("GameStudio.Popup", "html file is deleted : " + isDelete);
					}
					//보여주려는 이미지 파일이 없어 close 처리
					close();
					return;
				}
				// Tracked so close() can recycle it through clearImageViewData.
				currentBitmap.add(bm);
				// Rows fill the screen width minus both side margins; on a 1080-wide popup that is
				// 1080 - 2*54 = 972.
				int newWidth = activity.getWindowManager().getDefaultDisplay()
						.getWidth()
						- (widthMargin * 2);
				// Height keeps the bitmap's aspect ratio: a 540x960 bitmap at width 972 gets
				// 960*972/540 = 1728.
				int newHeight = (bm.getHeight() * newWidth / bm.getWidth());
				final ImageView imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(newWidth, newHeight);
				imageView.setLayoutParams(layoutParams);
				// 헤더뷰에 붙일 이미지뷰를 생성
				imageView.setImageBitmap(bm);
				// Image clicks use the same markers as page links, but page-style targets open in
				// link_webview over the images instead of replacing them.
				if (!TextUtils.isEmpty(link)) {
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Entries whose priority is exactly 0 also send an attribution app
							// click on every tap, before the link is handled.
							boolean iscrosspromotion = isCrossPromotionView();
							if(iscrosspromotion) {
								sendAppClick();
							}
							if (link.toLowerCase().contains("http://[run]".toLowerCase())) {
								if (Session.isLogging())
									Log.i("GameStudio.Popup", "RUN WINDOW");
								String gameCode = link.substring("http://[run]".length()).replace("/", "");
								getGameInfo(gameCode);
								sendClickLog();
							} else if (link.toLowerCase().contains("http://[blankLink]".toLowerCase())) {
								if (Session.isLogging())
									Log.i("GameStudio.Popup", "NEW WINDOW");

								String blankLink = link
										.substring("http://[blankLink]"
												.length());
								blankLink = Utils.checkValidProtocol(blankLink);
								try {
									Intent i = new Intent(Intent.ACTION_VIEW,
											Uri.parse(blankLink));
									activity.startActivity(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
								sendClickLog();
							} else if (link.toLowerCase().contains("http://[userIdLink]".toLowerCase())) {
								if (Session.isLogging())
									Log.i("GameStudio.Popup", "USERID WINDOW");
								String userIdLink = link.substring("http://[userIdLink]".length());
								userIdLink = Utils.checkValidProtocol(userIdLink);
								// link_webview is hidden by close(), so it is made visible before
								// loading a page over the images.
								link_webview.setVisibility(View.VISIBLE);
								if(userIdLink.contains("?")) {
									userIdLink += "&userId=" + MarblePop.getUserKey();
									link_webview.loadUrl(userIdLink);
								}else{
									userIdLink += "?userId=" + MarblePop.getUserKey();
									link_webview.loadUrl(userIdLink);
								}
								sendClickLog();
							} else if (link.toLowerCase().contains("http://[selfLink]".toLowerCase())) {
								if (Session.isLogging())
									Log.i("GameStudio.Popup", "CURRENT WINDOW");

								String selfLink = link
										.substring("http://[selfLink]"
												.length());
								selfLink = Utils.checkValidProtocol(selfLink);
								// Same-window links from images load in link_webview, since the
								// images themselves cannot navigate.
								link_webview.setVisibility(View.VISIBLE);
								link_webview.loadUrl(selfLink);
								sendClickLog();
							} else if (link.contains("market://details?id=")) {
								if (Session.isLogging())
									Log.i("GameStudio.Popup", "DEFAULT WINDOW");
								try {
									// URL을 Intent화해서 인텐트 실행.
									Intent i = new Intent(Intent.ACTION_VIEW,
											Uri.parse(link));
									activity.startActivity(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
								sendClickLog();
							} else if (TextUtils.isEmpty(link) == false
									&& link.contains("#") == false) {
								// Any other link without '#' loads in link_webview; links
								// containing '#' are ignored and not logged.
								if (Session.isLogging())
									Log.i("GameStudio.Popup", "DEFAULT WINDOW");
								link_webview.setVisibility(View.VISIBLE);
								link_webview.loadUrl(link);
								sendClickLog();
							}
						}
					});
				}
				((ViewGroup) view).addView(imageView);
			}
		} else {
			// Reached when the data is empty or an image file is missing; the entry is closed
			// without showing anything.
			if(Session.isLogging()) Log.i("GameStudio.Popup", "CLOSE WEBVIEW CAUSE : IMAGE NOT FOUND");
			
			close();
		}
	}
	
	/**
	 * marblepop_webview_layout의 하위 View를 모두 삭제하고, 다이얼로그를 닫는다.
	 */
	@Override
	public void dismiss() {
		// Children are removed before dismissing, so the WebViews and image rows are detached from
		// the dialog.
		if (mainView != null) {
			((ViewGroup) mainView).removeAllViews();
		}
		super.dismiss();
	}

	/**
	 * Sends a click log for the entry on screen, using its "seq" as template id and -1 for any
	 * segment id not given.
	 */
	private void sendClickLog() {

		if (currentUrl != null) {

			// Shadows the field of the same name; the field is not touched here.
			int templateId = currentUrl.optInt("seq", 0);
			int csId = -1;
			long hId = -1;
			long sId = -1;
			JSONObject segmentInfo = currentUrl.optJSONObject("segmentInfo");
			if (segmentInfo != null) {
				csId =  segmentInfo.optInt("csId", -1);
				hId = segmentInfo.optLong("hId", -1);
				sId = segmentInfo.optLong("sId", -1);
			}
			
			ZalvovanLog.clickPopupView(activity.getApplicationContext(), webViewLocation, templateId, csId, hId, sId);
		}
	}
	
	/**
	 * Copies the cookie map from DataManager into the system CookieManager for one URL; it is
	 * called only below API 11, where CookieSyncManager must exist before cookies are synced.
	 */
	@SuppressWarnings("deprecation")
	private void setCookie(String url) {
		android.webkit.CookieSyncManager.createInstance(activity.getApplicationContext());
		android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// Each map entry becomes one session-only cookie with path "/".
		Map<String, String> parameters = DataManager.getCookieMap();

		Set<String> keyset = parameters.keySet();

		StringBuffer sb = new StringBuffer();
		for (String key : keyset) {
			String parameterValue = parameters.get(key);

			try {
				// Values are URL-encoded as UTF-8 so spaces and separators such as ';' cannot
				// break the cookie string.
				String value = URLEncoder.encode(parameters.get(key), "UTF-8");

				// Encoding errors or failures from setCookie skip only that key; the other keys
				// are still set.
				String cookie = String.format("%s=%s; path=/; domain=gamestudio.example; sessionOnly=TRUE;", key, value);
				sb.append(cookie);
				cookieManager.setCookie(url, cookie);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}

		}

		// Pushes the new cookies to storage so the WebViews see them before they load.
		android.webkit.CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * Sorts by descending "priority", so 5 comes before 3; equal values compare as 0 and
	 * Collections.sort, being stable, keeps their input order. A missing priority counts as 0
	 * here.
	 */
	private class priorityCompare implements Comparator<JSONObject>{
		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			int result = 0;
			int left = lhs.optInt("priority", 0);
			int right = rhs.optInt("priority", 0);
			if(left > right){
				result = -1;
			}else if(left < right){
				result = 1;
			}
			return result;
		}
	}

	/**
	 * Reports a cross-promotion click for the entry on screen; the request is run on the session
	 * thread pool when one exists, otherwise on a new thread, so the caller is not blocked.
	 */
	private void sendAppClick() {
		
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// The payload collects the entry's ad key and target game code with the device id,
				// advertising id and user key; the entry is read when the task runs, not when the
				// click happens.
				Network.AttributionData data = new Network.AttributionData();
				data.adKey = getAdKey();
			    data.deviceKey = net.zalvovan.m.common.Utils.getAndroidID(context);
			    data.gameCode = getTargetGameCode();
			    data.platformAdId = net.zalvovan.m.common.Utils.getAdvertisingId(context);
			    data.channelUserId = MarblePop.getUserKey();
			    
			    HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback() {
			        @Override
			        public void onReceive(int errorCode, String response) {
			            Log.d(TAG, "appClick onReceived errorCode : " + errorCode + ", response : " + response);        
			        }
			    };
			    
			    // The endpoint comes from the Session constant "attributionUrl"; the response is
			    // only logged.
			    String appClickKey = "attributionUrl";      
			    String attributionUrl = Session.getConstants(appClickKey);
			    Network.appClick(context, attributionUrl, data, callback);
			}
		};
		
		// Falls back to a plain thread when the session has no pool.
		ThreadPoolExecutor threadPool = Session.getThreadPool();
		if (threadPool != null) {
			threadPool.execute(run);
		} else {
			Thread thread = new Thread(run);
			thread.start();
		}

	}
	
	
	/**
	 * An entry counts as cross-promotion only when its priority is exactly 0.
	 */
	private boolean isCrossPromotionView() {
		boolean result = false;
		if(currentUrl != null) {
			// crossPromotionView의 경우 priority 값을 0으로 내려 받는다.
			int iPriority = currentUrl.optInt("priority", -1);
			// A missing priority reads as -1 here, so entries without one are not treated as
			// cross-promotion, even though the sort above counts them as 0.
			if(iPriority == 0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns the entry's "adKey", or 0 when it is absent or no entry is set; 0 is what the
	 * attribution open log treats as "not cross-promotion".
	 */
	private int getAdKey() {
		int adKey = 0;
		Log.v(TAG, "getAdKey.");
		if(currentUrl == null) {
			Log.v(TAG, "getAdKey. currentUrl is null.");
		} else {
			// optInt also accepts a numeric string, so "12" is read as 12.
			adKey = currentUrl.optInt("adKey", 0);
			Log.v(TAG, "adKey : " + adKey);
		}
		return adKey;
	}
	
	/**
	 * Returns the entry's "targetGameCode", or null when the key is absent or no entry is set.
	 */
	private String getTargetGameCode() {
		String targetGameCode = null;
		Log.v(TAG, "getTargetGameCode.");
		if(currentUrl == null) {
			Log.v(TAG, "getTargetGameCode. currentUrl is null.");
		} else {
			// The explicit null fallback means a missing key gives null, which TextUtils.isEmpty
			// also treats as empty.
			targetGameCode = currentUrl.optString("targetGameCode", null);
			Log.v(TAG, "targetGameCode : " + targetGameCode);
		}
		return targetGameCode;
	}
	
	/**
	 * Sends an impression for the first entry shown, only when it has a non-zero adKey and a
	 * non-empty targetGameCode; open() calls it after show() has set currentUrl.
	 */
	private void sendAttributionOpenLog() {
		Log.v(TAG, "sendAttributionOpenLog. currentUrl : " + currentUrl);
		if(activity == null) {
			Log.e(TAG, "sendAttributionOpenLog. but activity is null.");
		} else {
			int adKey = getAdKey();
			// Non-cross-promotion entries have no ad key, so no impression is logged for them.
			if(adKey == 0) {
				Log.v(TAG, "sendAttributionOpenLog. but adKey is 0. means current webView is not CrossPromotionView.");
			} else {
				String targetGameCode = getTargetGameCode();
				if(TextUtils.isEmpty(targetGameCode) == true) {
					Log.v(TAG, "sendAttributionOpenLog. but targetGameCode is empty. means current webView is not CrossPromotionView.");
				} else {
					// The impression carries only the ad key and target game code; the entry's seq
					// and segment ids go through the separate show and close logs.
					ZalvovanLog.impression(activity.getApplicationContext(), adKey, targetGameCode);
					Log.v(TAG, "sendAttributionOpenLog sent.");
				}
			}
		}
	}
}
