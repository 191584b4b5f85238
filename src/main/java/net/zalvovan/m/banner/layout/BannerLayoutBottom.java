/*
 * Builds a collapsible ad banner that sits at the bottom of its parent: a small toggle button
 * stacked above a clickable banner image, which slides down out of view or back up. The
 * constructor loads the background and toggle-button bitmaps, either from caller resource ids or
 * from per-theme defaults looked up by name. It rotates each bitmap 180 degrees, builds the view
 * tree and plays an intro that shows the banner and hides it ten seconds later. Clicking the
 * banner either opens its link or, for links with the "[run]" prefix, asks a game server for
 * package and store data. The reply then leads to a dialog offering to start the installed game or
 * open a store page. The isBannerShow flag is shared by the toggle button, the intro's hide step
 * and the download dialog's negative button.
 */
package net.zalvovan.m.banner.layout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.zalvovan.m.banner.Banner;
import net.zalvovan.m.banner.impl.ZalvovanLog;
import net.zalvovan.m.common.HttpConnector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerLayoutBottom extends RelativeLayout {
	
	private Activity activity;
	private RelativeLayout bannerMainRelativeLayout;
	private LinearLayout bannerLinearLayout;
	private Button bannerClickButton;
	
	/**
	 * Banner height in dp; getDpInDpi turns it into both the banner's pixel height and the slide
	 * distance.
	 */
	private int height = 100;
	/**
	 * Side margin in dp; the constructor replaces it with 100 for BOTTOM_LANDSCAPE before the
	 * margins are applied.
	 */
	private int widthMargine  = 30;
	
	/**
	 * Set in the constructor before any size is converted; while it is 0, getDpInDpi returns 0 for
	 * every input.
	 */
	private int densityDpi;
	
	/**
	 * After construction each drawable field holds the rotated copy, while the matching Bitmap
	 * field keeps the unrotated source.
	 */
	private BitmapDrawable buttonDownDrawable;
	private int buttonDownDrawableId;
	Bitmap buttonDownBitmap;
	
	private BitmapDrawable buttonUpDrawable;
	private int buttonUpDrawableId;
	Bitmap buttonUpBitmap;
	
	private BitmapDrawable backgroundDrawable;
	private int backgroundDrawableId;
	Bitmap backgroundBitmap;
	
	/**
	 * Starts true because the intro shows the banner first; the intro's hide step sets it false
	 * when it ends.
	 */
	private boolean isBannerShow = true;
	
	/**
	 * Package used to resolve the default drawables and dialog strings by resource name.
	 */
	private String currentPackageName;
	
	/**
	 * Base address for the game lookup; getGameInfo appends "/extend?gameCode=" and the code.
	 */
	private String gameUrl;
	
	/**
	 * dialog string id
	 */
	private int downloadGameMessageTextId;
	/**
	 * Ids and texts are looked up again on every dialog or toast call and overwrite these fields,
	 * so the posted Runnable reads whatever the latest call stored.
	 */
	private int startGameMessageTextId;
	private int dialogPositiveTextId;
	private int dialogNegativeTextId;
	private int errorToastTextId;
	
	/**
	 * dialog string
	 */
	private String donwloadGameMessageText;
	private String startGameMessageText;
	private String dialogPositiveText;
	private String dialogNegativeText;
	private String errorToastText;
	
	/**
	 * Each dialog method replaces both listeners before posting its Runnable, which reads the
	 * fields when it runs.
	 */
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	
	/**
	 * Leaves activity null and adds no children, so the other methods need the full constructor.
	 */
	public BannerLayoutBottom(Context context) {
		super(context);
	}

	/**
	 * A resource id of 0 means "use the default image", chosen by defaultImage: BLACK picks the
	 * black set, any other value the white set; horizontalPartBannerUrl is only passed to the
	 * click log.
	 */
	public BannerLayoutBottom(final Activity activity, Bitmap bannerBitMap, Banner.BannerLocation location,
			final int bannerBackgroundResource, int bannerUpButtongroundResource, int bannerDownButtondResource,
			final String bannerLinkUrl, String gameUrl, Banner.BannerDefaultImage defaultImage, final String horizontalPartBannerUrl) {
		
		super(activity);
		
		this.activity = activity;
		this.gameUrl = gameUrl;
		
		currentPackageName = activity.getPackageName();
		
		// The default is found by name in the app package and cast to BitmapDrawable, so the named
		// resource must be a plain bitmap drawable.
		if(bannerBackgroundResource == 0){
			if(defaultImage.equals(Banner.BannerDefaultImage.BLACK)){
				backgroundDrawableId = activity.getResources().getIdentifier("banner_background_black", "drawable", currentPackageName);
				backgroundDrawable = (BitmapDrawable) activity.getResources().getDrawable(backgroundDrawableId);
				backgroundBitmap = backgroundDrawable.getBitmap();
			}else{
				backgroundDrawableId = activity.getResources().getIdentifier("banner_background_white", "drawable", currentPackageName);
				backgroundDrawable = (BitmapDrawable) activity.getResources().getDrawable(backgroundDrawableId);
				backgroundBitmap = backgroundDrawable.getBitmap();
			}
			
		}else {
			// A caller-supplied id is decoded straight to a Bitmap, skipping the drawable cast.
			backgroundBitmap = BitmapFactory.decodeResource(activity.getResources(), bannerBackgroundResource);
		}
		
		if(bannerUpButtongroundResource == 0){
			if(defaultImage.equals(Banner.BannerDefaultImage.BLACK)){
				buttonUpDrawableId = activity.getResources().getIdentifier("banner_button_up_black", "drawable", currentPackageName);
				buttonUpDrawable = (BitmapDrawable) activity.getResources().getDrawable(buttonUpDrawableId);
				buttonUpBitmap = buttonUpDrawable.getBitmap();
			}else{
				buttonUpDrawableId = activity.getResources().getIdentifier("banner_button_up_white", "drawable", currentPackageName);
				buttonUpDrawable = (BitmapDrawable) activity.getResources().getDrawable(buttonUpDrawableId);
				buttonUpBitmap = buttonUpDrawable.getBitmap();
			}
		}else {
			buttonUpBitmap = BitmapFactory.decodeResource(getResources(),bannerUpButtongroundResource);
		}
		
		if(bannerDownButtondResource == 0){
			if(defaultImage.equals(Banner.BannerDefaultImage.BLACK)){
				buttonDownDrawableId = activity.getResources().getIdentifier("banner_button_down_black", "drawable", currentPackageName);
				buttonDownDrawable = (BitmapDrawable) activity.getResources().getDrawable(buttonDownDrawableId);
				buttonDownBitmap = buttonDownDrawable.getBitmap();
			}else{
				buttonDownDrawableId = activity.getResources().getIdentifier("banner_button_down_white", "drawable", currentPackageName);
				buttonDownDrawable = (BitmapDrawable) activity.getResources().getDrawable(buttonDownDrawableId);
				buttonDownBitmap = buttonDownDrawable.getBitmap();
			}
		}else {
			buttonDownBitmap = BitmapFactory.decodeResource(this.getResources(),bannerDownButtondResource);
		}
		
		// One matrix rotates all three bitmaps by 180 degrees; createBitmap with filtering returns
		// new bitmaps of the same size.
		Matrix matrix = new Matrix(); 
		matrix.postRotate(180f);
		
		Bitmap rotateBackgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight(),matrix, true);
		Bitmap rotateButtonUpBitmap = Bitmap.createBitmap(buttonUpBitmap, 0, 0, buttonUpBitmap.getWidth(), buttonUpBitmap.getHeight(),matrix, true);
		Bitmap rotateButtonDownBitmap = Bitmap.createBitmap(buttonDownBitmap, 0, 0, buttonDownBitmap.getWidth(), buttonDownBitmap.getHeight(),matrix, true);
		
		// The rotated copies replace the drawables, so every view below uses the rotated images.
		backgroundDrawable = new BitmapDrawable(activity.getResources(),rotateBackgroundBitmap);
		buttonUpDrawable = new BitmapDrawable(activity.getResources(),rotateButtonUpBitmap);
		buttonDownDrawable = new BitmapDrawable(activity.getResources(),rotateButtonDownBitmap);
		
		// densityDpi / 160 is the pixel-per-dp factor used by getDpInDpi; for example 320 dpi
		// gives a factor of 2.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		densityDpi = displaymetrics.densityDpi;
		
		/**
		 * 배너 메인 레이아웃
		 */
		RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Full width, height wrapping its content, pinned to the parent's bottom; these rules only
		// act when the parent is a RelativeLayout.
		bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		if(location.equals(Banner.BannerLocation.BOTTOM_LANDSCAPE)){
			widthMargine = 100;
		}
		
		// For example at 240 dpi a 30 dp margin becomes 45 px per side, and the landscape 100 dp
		// becomes 150 px.
		bannerLayoutParams.setMargins(getDpInDpi(widthMargine), 0, getDpInDpi(widthMargine), 0);
		this.setLayoutParams(bannerLayoutParams);
		
		/**
		 * 배너 펼치기 버튼
		 */
		bannerClickButton = new Button(activity);
		// hashCode gives the view an id without an id resource; such ids are not guaranteed
		// unique.
		bannerClickButton.setId(bannerClickButton.hashCode());
		bannerClickButton.setBackgroundDrawable(buttonDownDrawable);
		// Hiding slides this whole layout down by the banner height, and showing slides it back
		// up; the flag flips at once, not when the animation ends.
		bannerClickButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isBannerShow){
					hideBanner(BannerLayoutBottom.this, getDpInDpi(height));
					isBannerShow = false;
				}else{
					showBanner(BannerLayoutBottom.this, getDpInDpi(height));
					isBannerShow = true;
				}
			}
		});
		
		// Toggle is 70 by 25 dp, for example 105 by 37 px at 240 dpi after truncation.
		RelativeLayout.LayoutParams bannerClickButtonParams = new RelativeLayout.LayoutParams(getDpInDpi(70), getDpInDpi(25));
		bannerClickButton.setLayoutParams(bannerClickButtonParams);
		
		/**
		 * 배너 레이아웃
		 */
		bannerMainRelativeLayout = new RelativeLayout(activity);
		bannerMainRelativeLayout.setId(bannerMainRelativeLayout.hashCode());
		// Starts hidden; showBannerFirst makes it visible when the intro starts.
		bannerMainRelativeLayout.setVisibility(RelativeLayout.GONE);
		// 4 dp padding on left, top and right, and none at the bottom.
		bannerMainRelativeLayout.setPadding(getDpInDpi(4), getDpInDpi(4), getDpInDpi(4), 0);
		bannerMainRelativeLayout.setBackgroundDrawable(backgroundDrawable);
		
		// 100 dp tall, for example 300 px at 480 dpi.
		RelativeLayout.LayoutParams bannerMainRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, getDpInDpi(height));
		bannerMainRelativeLayout.setLayoutParams(bannerMainRelativeLayoutParams);
		
		/**
		 * 배너 버튼
		 */
		Button bannerButton = new Button(activity);
		bannerButton.setId(bannerButton.hashCode());
		// The ad bitmap is the button background, so it stretches to the full width and banner
		// height.
		bannerButton.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),bannerBitMap));
		RelativeLayout.LayoutParams bannerButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, getDpInDpi(height));
		bannerButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bannerButton.setLayoutParams(bannerButtonLayoutParams);
		
		bannerButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					
					// The click is logged before the link is handled.
					ZalvovanLog.clickBanner(activity, horizontalPartBannerUrl);
					
					if(bannerLinkUrl.contains("http://[run]")){
						String gameCode = bannerLinkUrl.substring("http://[run]".length());
						getGameInfo(gameCode);
					}else{
						// Any other link opens with ACTION_VIEW; exceptions, such as no activity
						// handling the URI, are caught and only printed.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerLinkUrl));
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		bannerMainRelativeLayout.addView(bannerButton);
		
		bannerLinearLayout = new LinearLayout(activity);
		// A vertical, centered LinearLayout stacks the toggle above the banner container.
		bannerLinearLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams bannerLinearLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		bannerLinearLayout.setLayoutParams(bannerLinearLayoutParams);
		bannerLinearLayout.setOrientation(LinearLayout.VERTICAL);
		
		bannerLinearLayout.addView(bannerClickButton);
		bannerLinearLayout.addView(bannerMainRelativeLayout);
		
		addView(bannerLinearLayout);
		
		// Starts the intro once all children are attached.
		showBannerFirst(this, getDpInDpi(height));
	}
	
	/**
	 * Scales dp by densityDpi / 160 and truncates, for example 100 dp at 240 dpi gives 150 px.
	 */
	private int getDpInDpi(float dp){
		return (int) ((densityDpi / 160f) * dp);
	}
	
	/**
	 * Slides the given layout from its place down by Y px over 400 ms; at the end the banner
	 * container becomes GONE, so the bottom-aligned wrap-content layout leaves only the toggle,
	 * now showing the down image.
	 */
	private void hideBanner(final RelativeLayout relativeLayout, int Y) {
		
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, Y);

		translateAnimation.setDuration(400);
		translateAnimation.setFillEnabled(true);
		translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				bannerMainRelativeLayout.setVisibility(View.GONE);
				setBannerClickButtonDrawable(buttonDownDrawable);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});

		relativeLayout.startAnimation(translateAnimation);
	}

	/**
	 * The container is made VISIBLE right after the animation starts, which starts Y px below, so
	 * the banner rises into place; the toggle switches to the up image when the animation ends.
	 */
	private void showBanner(final RelativeLayout relativeLayout, int Y) {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, Y, 0);

		translateAnimation.setDuration(400);
		translateAnimation.setFillEnabled(true);
		translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				setBannerClickButtonDrawable(buttonUpDrawable);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});

		relativeLayout.startAnimation(translateAnimation);
		
		bannerMainRelativeLayout.setVisibility(View.VISIBLE);
	}

	// init show banner
	private void showBannerFirst(final RelativeLayout relativeLayout, final int Y) {
		
		final TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, 0, Y);

		hideAnimation.setDuration(400);
		hideAnimation.setFillEnabled(true);
		hideAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				bannerMainRelativeLayout.setVisibility(View.GONE);
				setBannerClickButtonDrawable(buttonDownDrawable);
				isBannerShow = false;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		
		TranslateAnimation showAniamtion = new TranslateAnimation(0, 0, Y, 0);
		
		showAniamtion.setDuration(400);
		showAniamtion.setFillEnabled(true);
		showAniamtion.setAnimationListener(new TranslateAnimation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				setBannerClickButtonDrawable(buttonUpDrawable);
				
				// The Timer fires on its own thread, so the hide animation is posted back to the
				// UI thread.
				TimerTask task = new TimerTask() {
					
					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								relativeLayout.startAnimation(hideAnimation);
							}
						});
					}
				};
				
				Timer timer = new Timer();
				timer.schedule(task, 10000);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		
		relativeLayout.startAnimation(showAniamtion);
		bannerMainRelativeLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Posts the background change to the UI thread, so callers on any thread can use it.
	 */
	private void setBannerClickButtonDrawable(final BitmapDrawable lineDrawable){
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				bannerClickButton.setBackgroundDrawable(lineDrawable);
			}
		});
	}
	
	/**
	 * Sends a GET with an empty parameter map to the base address plus "/extend?gameCode=" and the
	 * code; the callback treats code 0 with a non-null body as success and shows the error toast
	 * otherwise.
	 */
	private void getGameInfo(String gameCode){
		
		String requestUrl = gameUrl + "/extend?gameCode=" + gameCode;
		HashMap<String, String> params = new HashMap<String, String>();
		HttpConnector httpConnector = new HttpConnector(requestUrl, "GET");
		httpConnector.execute(activity, params, new HttpConnector.HttpCallback() {
			
			@Override
			public void onReceive(int code, String result) {
				
				if(code == 0){
					if(result != null){
						try {
							// Reads the first entry of "games"; the package key is the market type
							// plus "Package", so a market type "x" reads "xPackage", and an empty
							// value falls back to "googlePackage".
							JSONObject resultJsonObject = new JSONObject(result);
							
							JSONArray gameJsonArray = resultJsonObject.getJSONArray("games");
							JSONObject gameJsonObject = gameJsonArray.getJSONObject(0);
							JSONObject packageNameObject = gameJsonObject.getJSONObject("packageName");
							
							String marketType = Banner.getMarketType();
							String packageName = packageNameObject.getString(marketType + "Package");
							
							if(packageName.length() == 0 || packageName.equals("")){
								packageName = packageNameObject.getString("googlePackage");
							}
							
							// Checks the device before choosing which dialog to show.
							boolean isInstalledPackage = installedPackage(packageName);
							
							String marketUrl = null;
							
							JSONArray appStoreArray = gameJsonObject.getJSONArray("appStores");
							
							// Keeps the URL of the last store whose type contains the market type;
							// if none matches, marketUrl stays null.
							for(int i=0; i<appStoreArray.length(); i++){
								JSONObject appStoreJsonObject = appStoreArray.getJSONObject(i);
								String appStoreType = appStoreJsonObject.getString("appStoreType");
								String appStoreUrl = appStoreJsonObject.getString("appStoreUrl");
								
								if(appStoreType.contains(marketType)){
									marketUrl = appStoreUrl;
								}
							}
							
							if(packageName == null || packageName.length() == 0){
								showErrorToast();
							}else{
								if(isInstalledPackage){
									showStartGameDialog(packageName);
								}else{
									if(marketUrl == null || marketUrl.length() == 0 || marketUrl.equals("")){
										marketUrl = "market://details?id=" + packageName;
										showDownloadGameDialog(marketUrl);
									}else{
										showDownloadGameDialog(marketUrl);
									}
								}
							}
							
						} catch (JSONException e) {
							// A missing key or empty "games" array lands here and is only printed,
							// with no toast.
							e.printStackTrace();
						}
						
					}else{
						showErrorToast();
					}
				}else{
					showErrorToast();
				}
			}
		});
	}
	
	/**
	 * 설치 된 패키지 확인
	 */
	private boolean installedPackage(String packageName){
		
		// getPackageInfo throws NameNotFoundException for an absent package, leaving the result
		// false.
		boolean isInstalled = false;
		PackageManager packageManager = activity.getPackageManager();
		
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return isInstalled;
	}
	
	/**
	 * The positive button opens the URL with ACTION_VIEW; the negative button toggles the banner
	 * the same way as the toggle button.
	 */
	private void showDownloadGameDialog(final String url){
		
		positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		negativeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(isBannerShow){
					hideBanner(BannerLayoutBottom.this, getDpInDpi(height));
					isBannerShow = false;
				}else{
					showBanner(BannerLayoutBottom.this, getDpInDpi(height));
					isBannerShow = true;
				}
			}
		};
		
		downloadGameMessageTextId = activity.getResources().getIdentifier("NMBannerDialogDownloadGameMessage", "string", currentPackageName);
		// getString throws Resources.NotFoundException if the named string is absent and
		// getIdentifier returned 0.
		donwloadGameMessageText = activity.getResources().getString(downloadGameMessageTextId);
		
		dialogPositiveTextId = activity.getResources().getIdentifier("NMBannerDialogDownloadGamePositiveText", "string", currentPackageName);
		dialogPositiveText = activity.getResources().getString(dialogPositiveTextId);
			
		dialogNegativeTextId = activity.getResources().getIdentifier("NMBannerDialogDownloadGameNegativeText", "string", currentPackageName);
		dialogNegativeText = activity.getResources().getString(dialogNegativeTextId);
		
		// Shown through DialogUtility on the UI thread, whichever thread called this method.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				DialogUtility.showAlertDialog(activity, donwloadGameMessageText, dialogPositiveText, dialogNegativeText, positiveListener, negativeListener);
			}
		});
	}
	
	/**
	 * The positive button launches the package's launch intent and finishes the current activity;
	 * if there is no launch intent, nothing happens. The negative button just cancels the dialog.
	 */
	private void showStartGameDialog(final String packageName){
		
		positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PackageManager manager = activity.getPackageManager();
				Intent startGameIntent = manager.getLaunchIntentForPackage(packageName);
				
				if (startGameIntent != null) {
					activity.startActivity(startGameIntent);
					activity.finish();
				}

			}
		};

		negativeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		
		startGameMessageTextId = activity.getResources().getIdentifier("NMBannerDialogStartGameMessage", "string", currentPackageName);
		startGameMessageText = activity.getResources().getString(startGameMessageTextId);
		
		dialogPositiveTextId = activity.getResources().getIdentifier("NMBannerDialogStartGamePositiveText", "string", currentPackageName);
		dialogPositiveText = activity.getResources().getString(dialogPositiveTextId);
		
		dialogNegativeTextId = activity.getResources().getIdentifier("NMBannerDialogStartGameNegativeText", "string", currentPackageName);
		dialogNegativeText = activity.getResources().getString(dialogNegativeTextId);
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				DialogUtility.showAlertDialog(activity, startGameMessageText, dialogPositiveText, dialogNegativeText, positiveListener, negativeListener);
			}
		});
	}
	
	/**
	 * Looks up the network-error string by name and shows it as a short toast on the UI thread.
	 */
	private void showErrorToast(){
		errorToastTextId = activity.getResources().getIdentifier("NMBannerNetworkError", "string", currentPackageName);
		errorToastText = activity.getResources().getString(errorToastTextId);
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, errorToastText, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
