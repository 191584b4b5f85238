/*
 * Shows the game's exit popup: a full-screen dialog with a featured-game button, a more-games
 * button, a quit-game button and a close (X) button, laid out for landscape or portrait. The
 * constructor, or setExitViewData, reads the featured game's image URL, link and seq from JSON.
 * onCreate then sizes the views from the display, loads the button image and wires the click
 * handlers. A game link that starts with the run prefix triggers an HTTP lookup of the game's
 * package and store URL. That lookup then opens a second alert that either launches the installed
 * game or sends the user to a store page, and the two showing flags keep each alert from opening
 * twice.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import net.zalvovan.m.Session;
import net.zalvovan.m.analytics.ReferralReceiver;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.marblepop.MarblePop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity passed in is kept and used for resources, starting intents, posting work to the UI
 * thread and, after a game launch, finishing the host.
 */
class ExitDialog extends Dialog {
	
	// Extra 값 
	private View.OnClickListener closeGameListener;
	/**
	 * This is the host activity, not the dialog's own context; every resource lookup and
	 * startActivity call goes through it.
	 */
	private Activity _activity = null;	
	private MarblePop.ExitType exitType;
	
	/**
	 * This is the base address for the game-info request; getGameInfo appends
	 * "/extend?gameCode=<code>" to it.
	 */
	private String gameUrl;
	/**
	 * imgUrl, link and seq keep these defaults ("" and 0) when the exit data is null or has no
	 * "game" object, so onCreate falls back to the default image and the game button does nothing.
	 */
	private String imgUrl = "";
	private String link = "";
	private String moreLink = "";
	private int seq = 0;
	/**
	 * This id is handed to DialogUtility.showAlertDialog for both the install and the start
	 * alerts.
	 */
	private int dialogId;
	
	// 버튼들
	private Button gameButton;
	private Button closeExitDialogButton;
	private Button moreGameButton;
	private Button closeGameButton;
	
	// 리소스를 찾기 위한 현재 패키지 이름
	private String currentPackageName;
	// dialog중복 띄움 방지(게임 실행/설치 다이얼로그 중복 증상 대응)
	private boolean isShowingDownloadDialog = false;
	/**
	 * Each flag is set to true right after its alert is requested and reset only by that alert's
	 * buttons, so repeated game-button taps while an alert is up do not stack a second one.
	 */
	private boolean isShowingStartDialog = false;

	
	// 다이얼로그에 표시할 텍스트들	
	private int downloadGameMessageTextId;
	private String downloadGameMessageText; 
	private int startGameMessageTextId;
	private String startGameMessageText;
	private int dialogPositiveTextId; 	// (게임 설치, 실행) 에서 "확인" 문자열 id값 
	private String dialogPositiveText; 	// (게임 설치, 실행) 에서 "확인" 문자열 
	private int dialogNegativeTextId; 	// (게임 설치, 실행) 에서 "취소" 문자열 id값
	private String dialogNegativeText; 	// (게임 설치, 실행) 에서 "취소" 문자열
	private int errorToastTextId;
	private String errorToastText;
	
	// 버튼클릭에 대한 리스너들
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	
	/**
	 * Expects exitViewData to be JSON with a "game" object holding imgUrl, link and seq. If "game"
	 * is missing or the JSON is malformed, the exception is printed and the defaults stay.
	 */
	public ExitDialog(Activity activity, int dialogId, View.OnClickListener closeGameListner, int theme, String exitViewData, String gameUrl, MarblePop.ExitType exitType, String moreLinkUrl) {
		super(activity, theme);
		
		this._activity = activity;
		this.closeGameListener = closeGameListner;
		this.exitType = exitType;
		this.gameUrl = gameUrl;
		this.dialogId = dialogId;
		this.moreLink = moreLinkUrl;		

		 // dialog의 full-screen
		int activityFlags = activity.getWindow().getAttributes().flags;
		 // Copies every flag of the activity window (for example fullscreen) onto the dialog
		 // window, so the dialog matches the game's window mode.
		 getWindow().setFlags(activityFlags, activityFlags);
		 
		 if(exitViewData != null){		 
			 try {
				 // getJSONObject throws when the "game" key is absent, while optString and optInt
				 // return "" and 0 for missing keys. So only a missing "game" object aborts the
				 // parse.
				 JSONObject dataJson = new JSONObject(exitViewData).getJSONObject("game");
				 this.imgUrl = dataJson.optString("imgUrl");
				 this.link = dataJson.optString("link");
				 this.seq = dataJson.optInt("seq");
				} 
			 catch (JSONException e) {
				 e.printStackTrace();
				}		 
		 }
	}
	
	/* 다이얼로그를 생성할 때 호출되는 메서드 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {		 
		// currentPackageName is set here, and the string and drawable lookups in the other methods
		// depend on it. Those methods are reached only through listeners that are created in this
		// method.
		super.onCreate(savedInstanceState);
		/* 다이얼로그 xml설정 부분*/
		// 현재 패키지 이름을 가져옴 
		this.currentPackageName = this._activity.getPackageName();
			
		// Display width and height are raw pixels of the default display, and the margins and
		// button heights below are fractions of them.
		WindowManager wm = (WindowManager) this._activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
			
		// layout의 xml에 따라 다이얼로그를 생성한다. 
		// 이때 exitType에 따라 가로모드 세로모드 중 하나를 선택한다. 	
		if(this.exitType.equals(MarblePop.ExitType.LANDSCAPE)){				
			this.setContentView(Utils.getResourceId(this._activity.getApplicationContext(), "layout", "marblepop_exitview_landscape"));
				
			// A 10% side margin, for example 192 px on each side for a 1920 px wide screen.
			int marginVal = (int) (display.getWidth()*0.1);
			// 다이얼 로그의 좌 우 여백 설정부분
			View exitViewMainView = (View)findViewById(Utils.getResourceId(this._activity.getApplicationContext(), "id", "marblepop_exitview_mainview"));
			// The cast requires the landscape layout's main view to sit inside a LinearLayout; the
			// portrait branch casts to FrameLayout instead, and a mismatched layout would throw
			// ClassCastException.
			LinearLayout.LayoutParams exitViewmainViewParams = (LinearLayout.LayoutParams)exitViewMainView.getLayoutParams();
			exitViewmainViewParams.leftMargin = marginVal;
			exitViewmainViewParams.rightMargin = marginVal;
			exitViewMainView.setLayoutParams(exitViewmainViewParams);
				
			// 게임 버튼의 사이즈를 화면 종류에 따라 설정하는 부분 
            this.gameButton = (Button)findViewById(Utils.getResourceId(this._activity.getApplicationContext(), "id", "marblepop_exitview_gamebutton"));
			LinearLayout.LayoutParams gameButtonParams = (LinearLayout.LayoutParams)this.gameButton.getLayoutParams();
			// Chooses the button height by aspect ratio. For 1024x768 the ratio is 1.33, below
			// 1.4, so the height is 307 px (0.4 × 768). For 1280x800 the ratio is 1.6, so the
			// height is 400 px (0.5 × 800).
			if(((float)display.getWidth()/(float)display.getHeight()) < 1.4)
				gameButtonParams.height = (int) (display.getHeight()*0.4);
			else 
				gameButtonParams.height = (int) (display.getHeight()*0.5);
			this.gameButton.setLayoutParams(gameButtonParams);
				
				
		}
		else if(this.exitType.equals(MarblePop.ExitType.PORTRAIT)){
			this.setContentView(Utils.getResourceId(this._activity.getApplicationContext(), "layout", "marblepop_exitview_portrait"));
				
			// A 5% side margin in portrait, for example 54 px on each side for a 1080 px wide
			// screen.
			int marginVal = (int) (display.getWidth()*0.05);
			// 다이얼 로그의 좌 우 여백 설정부분 
			View exitViewMainView = (View)findViewById(Utils.getResourceId(this._activity.getApplicationContext(), "id", "marblepop_exitview_mainview"));
			FrameLayout.LayoutParams exitViewmainViewParams = (FrameLayout.LayoutParams)exitViewMainView.getLayoutParams();
			exitViewmainViewParams.leftMargin = marginVal;
			exitViewmainViewParams.rightMargin = marginVal;
			exitViewMainView.setLayoutParams(exitViewmainViewParams);
		
            this.gameButton = (Button)findViewById(Utils.getResourceId(this._activity.getApplicationContext(), "id", "marblepop_exitview_gamebutton"));
			LinearLayout.LayoutParams gameButtonParams = (LinearLayout.LayoutParams)this.gameButton.getLayoutParams();
			// Here the ratio is height over width. 1080x1920 gives 1.78, so the height is 384 px
			// (0.2 × 1920). 768x1024 gives 1.33, so the height is 256 px (0.25 × 1024).
			if((float)display.getHeight()/(float)display.getWidth() < 1.4)
				gameButtonParams.height = (int) (display.getHeight()*0.25);				
			else 
				gameButtonParams.height = (int) (display.getHeight()*0.2);
			this.gameButton.setLayoutParams(gameButtonParams);
		
		}
 
		/* 하위 버튼들의 findViewById 부분*/
		// 다이얼로그의 X표 버튼 
		closeExitDialogButton = (Button)findViewById(Utils.getResourceId(this._activity.getApplicationContext(), "id", "marblepop_exitview_closebutton"));
		moreGameButton = (Button)findViewById(Utils.getResourceId(this._activity.getApplicationContext(), "id", "marblepop_exitview_moregamebutton"));		
		closeGameButton = (Button)findViewById(Utils.getResourceId(this._activity.getApplicationContext(), "id", "marblepop_exitview_exitbutton"));		
			
			
		// 일본어 로케일의 세로 모드에서 하단 버튼의 텍스트 사이즈를 조정 
		if(Locale.getDefault().toString().contains("JP") && this.exitType.equals(MarblePop.ExitType.PORTRAIT)){
			this.moreGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			this.closeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
			
		// 영어 로케일의 세로 모드에서 하단 버튼의 텍스트 사이즈를 조정 
		if(Locale.getDefault().toString().contains("en") && this.exitType.equals(MarblePop.ExitType.PORTRAIT)){
			this.moreGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			this.closeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}
			
		moreGameButton.setShadowLayer((float) 0.01, 4, 4, android.graphics.Color.WHITE);
		closeGameButton.setShadowLayer((float) 0.01, 4, 4, android.graphics.Color.parseColor("#333333"));
		// 중앙에 오는 텍스트 뷰
        TextView centerTextView = (TextView)findViewById(Utils.getResourceId(this._activity.getApplicationContext(), "id", "marblepop_exitview_centertextview"));
		centerTextView.setShadowLayer((float) 0.01, 4, 4, android.graphics.Color.WHITE);

			
		// 다이얼 로그의 X표에 리스너
		closeExitDialogButton.setOnClickListener(new View.OnClickListener() {
				
			@Override
		    public void onClick(View v) {
                // Only logs the click when the library reports it is created. cancel() then also
                // runs any cancel listener and dismisses, which goes through the logging dismiss
                // override.
                if(MarblePopImpl.getInstance().isCreated()){
                	ZalvovanLog.clickExitView(_activity, -3);
                }
				cancel();				
			}
		});
			
		// 하단의 게임 종료 버튼에  달아주는 리스너 (생성자에서 받음) 
		closeGameButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Session.isLogging())
					Log.i("Zalvovan.Popup", "User clicked : close game");
				// The dialog does not close or finish anything itself here; quitting is left to
				// the listener given to the constructor.
				closeGameListener.onClick(v);
			}
		});
		
		// 게임 버튼에 달아주는 리스너
		gameButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Session.isLogging())
					Log.i("Zalvovan.Popup", "User clicked : game button");
				// With an empty link the tap is only logged. The link and seq are read when the
				// tap happens, so values set later through setExitViewData are used.
				if(!TextUtils.isEmpty(link)){
	                if(MarblePop.isCreated()){
					 	ZalvovanLog.clickExitView(_activity, seq);
	                }
					if(link.contains(MarblePopConstant.WEBVIEW_LINK_RUN)){	
						String gameCode = link.substring(MarblePopConstant.WEBVIEW_LINK_RUN.length());
						getGameInfo(gameCode);
					}
					else {
						try{
							String finalURL = link;
							Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(finalURL));	// 인텐트를 설정해서 	
							_activity.startActivity(intent);	
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				}		
			}
		});		 
			
		// 이미지를 변경해주는 부분 
		if(this.imgUrl.length() > 0){			
			GetBitmapListener getBitmapListener = new GetBitmapListener() {
					
			// The network callback may arrive off the UI thread. The success path posts to the UI
			// thread, and so does the failure path that sets the default background.
			@Override
			public void onGetBitmap(final int errorCode, final Bitmap bitmap) {
					// Only errorCode 0 counts as success, and then the returned bitmap becomes the
					// button background. Any other code shows the default drawable instead.
					if(errorCode == 0){		
						_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BitmapDrawable backBitmap = new BitmapDrawable(_activity.getResources(), bitmap);		
								gameButton.setBackgroundDrawable(backBitmap);
							}
						});
					}
					else{
						// 버튼의 배경을 지정하는 부분
						_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The drawable is looked up by name in the host package, so the
								// resource must exist in the app that embeds this library.
								int drawable = _activity.getResources().getIdentifier("marblepop_exit_default_game", "drawable", currentPackageName);
								Drawable backgroundDrawable = _activity.getResources().getDrawable(drawable);
								gameButton.setBackgroundDrawable(backgroundDrawable);
							}
						});
					}
				}
			};	
			Network.getBitmap(this._activity.getApplicationContext(), this.imgUrl, getBitmapListener);	
		}
		else{
			// 버튼의 배경을 지정하는 부분
			int drawable = this._activity.getResources().getIdentifier("marblepop_exit_default_game", "drawable", currentPackageName);
	        Drawable backgroundDrawable = this._activity.getResources().getDrawable(drawable);
			gameButton.setBackgroundDrawable(backgroundDrawable);
		}
			
		// 게임 더보기 버튼 
		moreGameButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				if(Session.isLogging())
					Log.i("Zalvovan.Popup", "User clicked : more game button");
				String url;
				// An explicit more-games link from the constructor takes priority, and only a null
				// or empty one falls back to the built URL.
				if(moreLink == null || moreLink.length()==0){
					url = getMoreGameUrl();
				}else
					url = moreLink; 
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));	// 인텐트를 설정해서 	
				_activity.startActivity(intent);
				if(MarblePop.isCreated())
					ZalvovanLog.clickExitView(_activity, -1);
			}
		});		 
		
        // Records one impression each time the dialog is created, tagged with the current seq.
        if(MarblePop.isCreated()){
            ZalvovanLog.showExitView(_activity, this.seq);
        }
	}	/* onCreate() 끝 */
	
	@Override
	public void setOnCancelListener(OnCancelListener listener){
		super.setOnCancelListener(listener);
		
		// optString never returns null, so this only matters if link was set to null some other
		// way. It keeps the isEmpty and contains checks in the game-button handler on a non-null
		// string.
		if(this.link == null)
			this.link = "";
	}
	
	/**
	 * Parses the same "game" JSON as the constructor. link and seq are read at click time, so they
	 * take effect at any point, while imgUrl is used only in onCreate, so a change after creation
	 * does not update the image.
	 */
	public void setExitViewData(String exitViewData){
		
		if(exitViewData != null){
			try {
				JSONObject dataJson = new JSONObject(exitViewData).getJSONObject("game");
			
				this.imgUrl = dataJson.optString("imgUrl");
				this.link = dataJson.optString("link");
				this.seq = dataJson.optInt("seq");				
			}			
			catch (JSONException e) {
				e.printStackTrace();
			}				
		}
		
	}
	
	public MarblePop.ExitType getExitType(){
		return this.exitType;
	}
	
	/*
	 * 더보러가기를 눌렀을 때 호출되는 부분
	 * 기본 링크에 market, platform 파라미터를 붙인다.
	 */
	private static String getMoreGameUrl() {
		// Empty values fall back to defaults. For example, no market and no channel yield the
		// default link base followed by "google&platform=netmarbles", since the base already ends
		// in "market=".
		String market = MarblePopImpl.getInstance().getMarketType();
		
		if(TextUtils.isEmpty(market)){			
			market = "google";
		}
		
		String platform = MarblePopImpl.getInstance().getChannel();
		if(TextUtils.isEmpty(platform)){
			platform = "netmarbles";
		}
				
		StringBuffer stringBuffer = new StringBuffer();
				
		stringBuffer.append(MarblePopConstant.EXIT_LINK_DEFAULT);
		stringBuffer.append(market);
		stringBuffer.append("&platform=");
		stringBuffer.append(platform);
		
		return stringBuffer.toString();		
	}

	
	// 패키지가 설치되어 있는지
	private boolean installedPackage(String PackageStr) {		
		// Reports a package as installed unless getPackageInfo throws NameNotFoundException.
		PackageManager manager = this._activity.getPackageManager();
		boolean isInstalledPackage = true;

		try {
			manager.getPackageInfo(PackageStr,PackageManager.GET_ACTIVITIES);
		}catch (PackageManager.NameNotFoundException e) {
			isInstalledPackage = false;
		}

		return isInstalledPackage;
	}

	private void showDownloadGameDialog(final String gameCode, final String url, final String packageName){
		// The OK button builds a referral URL from the target URL, seq, this game's code, the
		// target game code and package, then closes the alert and opens that URL. An exception is
		// only printed, and it leaves the alert open and the flag set.
		this.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// 레퍼럴을 붙이는 부분
					String referral = ReferralReceiver.makeReferralUrl("marblePop", url,
							"exit", Integer.toString(seq), MarblePopImpl.getInstance().getZalvovanGameCode(), gameCode, packageName);

					dialog.dismiss();
					isShowingDownloadDialog = false;
					// 인텐트를 설정해서 마켓으로 이동
					Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(referral));
					_activity.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
							
			}
		};
		this.negativeListener = new DialogInterface.OnClickListener() {		
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isShowingDownloadDialog = false;
				dialog.cancel();
			}
		};
			
		// The message and button labels are resolved by resource name in the host package;
		// getString throws if a name is not found.
		this.downloadGameMessageTextId = this._activity.getResources().getIdentifier("NMPopupDialogDownloadGameMessage", "string", this.currentPackageName);
		this.downloadGameMessageText = this._activity.getResources().getString(this.downloadGameMessageTextId);
		this.dialogPositiveTextId = this._activity.getResources().getIdentifier("NMPopupDialogDownloadGamePositiveText", "string", this.currentPackageName);
		this.dialogPositiveText = this._activity.getResources().getString(this.dialogPositiveTextId);
		this.dialogNegativeTextId = this._activity.getResources().getIdentifier("NMPopupDialogDownloadGameNegativeText", "string", this.currentPackageName);
		this.dialogNegativeText = this._activity.getResources().getString(this.dialogNegativeTextId);	
			
		// Posted to the UI thread because this is called from the HTTP callback. The runnable
		// reads the shared listener and text fields when it runs, not copies taken at call time.
		this._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showAlertDialog(_activity, dialogId,
						downloadGameMessageText, dialogPositiveText, dialogNegativeText,
						positiveListener, negativeListener);
			}
		});
			
	}
	
	private void showStartGameDialog(final String packageName){
		// OK launches the target's launch intent and then finishes the host activity. If the
		// package has no launch intent, the alert just closes and the game keeps running.
		this.positiveListener = new DialogInterface.OnClickListener() {			
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
								
				dialog.dismiss();
				isShowingStartDialog = false;
				PackageManager manager = _activity.getPackageManager();
				Intent intent = manager.getLaunchIntentForPackage(packageName);
				if(intent != null) {
					_activity.startActivity(intent);
					_activity.finish();
				}
							
			}
		};
		this.negativeListener = new DialogInterface.OnClickListener() {		
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isShowingStartDialog = false;	
				dialog.cancel();
			}
		};
			
		this.startGameMessageTextId = this._activity.getResources().getIdentifier("NMPopupDialogStartGameMessage", "string", this.currentPackageName);
		this.startGameMessageText = this._activity.getResources().getString(this.startGameMessageTextId);
		this.dialogPositiveTextId = this._activity.getResources().getIdentifier("NMPopupDialogStartGamePositiveText", "string", this.currentPackageName);
		this.dialogPositiveText = this._activity.getResources().getString(this.dialogPositiveTextId);
		this.dialogNegativeTextId = this._activity.getResources().getIdentifier("NMPopupDialogStartGameNegativeText", "string", this.currentPackageName);
		this.dialogNegativeText = this._activity.getResources().getString(this.dialogNegativeTextId);			
					
		this._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showAlertDialog(_activity, dialogId,
						startGameMessageText, dialogPositiveText, dialogNegativeText,
						positiveListener, negativeListener);
			}
		});
				
	}
	
	// 게임의 ID값으로 게임 정보를 받아오는 부분 
	private void getGameInfo(final String gameCode){
		// Example request: base plus "/extend?gameCode=1234". The params map stays empty, so
		// everything is in the query string.
		String referralGameUrl = this.gameUrl+"/extend"+"?gameCode="+gameCode;
		HttpConnector httpConnector = new HttpConnector(referralGameUrl, "GET");
		HashMap<String, String> params = new HashMap<String, String>();				
				
		 // HTTP 요청에 대한 처리 
		HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback() {
			@Override
			public void onReceive(final int errorCode, final String contents) {
				if(errorCode == 0) {
					if (contents != null) {
						try {		
							JSONObject jsonObject = new JSONObject(contents);
							
							JSONArray gamesArray = jsonObject.getJSONArray("games");
							// Uses only the first entry of "games"; an empty array makes
							// getJSONObject throw, which ends in the error toast.
							JSONObject gameObject = gamesArray.getJSONObject(0);
									
							// 반환된 json array에서 패키지 이름을 찾는다.
							JSONObject packageNameObject = gameObject.getJSONObject("packageName");
							String marketType = MarblePopImpl.getInstance().getMarketType();
							String marketPackageString = marketType + "Package";
							// The key is "<market>Package", for example "googlePackage". A missing
							// key throws JSONException, which lands in the catch and shows the
							// error toast.
							String packageNameString = packageNameObject.getString(marketPackageString); // 설치될 패키지 명
										
							// 현재 마켓의 패키지명이 비어 있으면 구글 패키지명을 사용 				
							if(packageNameString.length()==0 || packageNameString.equals("")){
								packageNameString = packageNameObject.getString("googlePackage");
							}	
									
							// 현재 셋팅된 마켓의 패키지가 설치되어있는지 확인한다. 
							boolean isInstalledPackage = installedPackage(packageNameString);

							// 설치될 url 정보 
							JSONArray appStoresArray = gameObject.getJSONArray("appStores");
							String installUrl = null;
							// Takes the first store entry whose type contains both the market name
							// and "Mobile". When none matches, installUrl stays null and the
							// Google market URL built from the package name is used.
							for(int i = 0; i < appStoresArray.length(); i++){
								JSONObject appStore = appStoresArray.getJSONObject(i);
								String appStoreType = appStore.getString("appStoreType");
								String appStoreUrl = appStore.getString("appStoreUrl");
								// 타입정보에 mobile이 들어있으며 마켓 타입인지 체크한다. 
								if(appStoreType.contains(marketType) && appStoreType.contains("Mobile")){
									installUrl = appStoreUrl;
									break;
								}
							}
									
							// Priority order: an empty package name gives an error, an installed
							// package gives the start alert, and otherwise the install alert opens
							// with the matched store URL or the market fallback.
							if(packageNameString == null || packageNameString.length() == 0){
								showErrorToast();
							}
							// 설치된 패키지가 있으면 게임을 실행할 다이얼로그를 생성.
							else if(isInstalledPackage){
								if(!isShowingStartDialog){
									showStartGameDialog(packageNameString);
									isShowingStartDialog = true;
								}
							}
							// 설치된 패키지가 없으면 게임설치 메시지를 표시한다.
							else if(installUrl == null || installUrl.length() == 0 || installUrl.equals("")){
								String url = MarblePopConstant.GOOGLE_MARKET_BASE_URL + packageNameString;
								if(!isShowingDownloadDialog){
									showDownloadGameDialog(gameCode, url, packageNameString);
									isShowingDownloadDialog = true;
								}
							}else{
								if(!isShowingDownloadDialog){
									showDownloadGameDialog(gameCode, installUrl, packageNameString);
									isShowingDownloadDialog = true;
								}
							}
						}
						catch (JSONException e) {
							showErrorToast();
							e.printStackTrace();
						}
					}
					else{
						showErrorToast();
					}												
				}				
				else{
					showErrorToast();
				}
			}
		};
	
		 // HTTP 연결 시도 
		httpConnector.execute(this._activity.getApplicationContext(), params, callback);
	}
	
	private void showErrorToast(){
	    	// Resolves the network-error text and shows it as a short toast on the UI thread,
	    	// since callers include the HTTP callback.
	    	this.errorToastTextId = this._activity.getResources().getIdentifier("NMPopupNetworkError", "string", this.currentPackageName);
	        this.errorToastText = this._activity.getResources().getString(this.errorToastTextId);
			
	        this._activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(_activity, errorToastText, Toast.LENGTH_SHORT).show();
				}
			});
	    }

	@Override
	public void show() {
		// Logs only when session logging is on. cancel() also passes through the dismiss override,
		// so closing by X logs "closed" too.
		if(Session.isLogging()) Log.i("Zalvovan.Popup", "exitPop opened");
		super.show();
	}

	@Override
	public void dismiss() {
		if(Session.isLogging()) Log.i("Zalvovan.Popup", "exitPop closed");
		super.dismiss();
	}
}
