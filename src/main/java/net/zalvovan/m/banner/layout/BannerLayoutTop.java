/*
 * Builds a banner strip that sits at the top of an activity. The strip is a background panel
 * holding the clickable banner image, with a small toggle button beneath it that slides the whole
 * strip up out of view or back down. The constructor picks the images, converts dp sizes with the
 * screen density, assembles the views and plays an opening slide-in that collapses itself ten
 * seconds later. The flag isBannerShow and the shared up/down drawables tie together the toggle
 * button, the animation callbacks and the download dialog. A banner click either opens its link
 * directly or, for run links, fetches game data over HTTP, checks whether that game's package is
 * installed and offers to start it or to open a store page.
 */
package net.zalvovan.m.banner.layout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/**
 * 이미지 배너위치를 top으로 설정한 경우, 보여지는 이미지 배너 레이아웃  
 *
 */
public class BannerLayoutTop extends RelativeLayout {
    /**
     * Host activity, used for resources, window metrics, starting intents, the package manager and
     * posting work to the UI thread.
     */
    private Activity activity;
    
    /**
     * Drawables actually applied to the views. Each one comes either from a named default resource
     * or from a bitmap decoded from a caller-given resource id.
     */
    private BitmapDrawable backgroundDrawable;
    private BitmapDrawable buttonUpDrawable;
    private BitmapDrawable buttonDownDrawable;
    
    /**
     * Base URL for the game info request; getGameInfo appends the extend path and the game code to
     * it.
     */
    private String gameUrl;
    
    /**
     * Panel height in dp. It is converted to pixels both for the panel size and for the slide
     * distance, so the strip moves exactly its own panel height.
     */
    private int height = 100;
    /**
     * Left and right margin in dp, raised to 100 for TOP_LANDSCAPE. At 240 dpi the default 30
     * becomes 45 px.
     */
    private int widthMargine = 30;
    /**
     * True while the panel is expanded. It is flipped by the toggle button, by the download
     * dialog's negative button and by the opening auto-collapse.
     */
    private boolean isBannerShow = true;
    /**
     * Screen density from DisplayMetrics. It is zero until the constructor reads the metrics, and
     * every size conversion depends on it.
     */
    private int densityDpi;
    
    /**
     * Panel that holds the banner button and draws the background. It starts GONE and is made
     * visible whenever a show animation begins.
     */
    private RelativeLayout bannerMainRelativeLayout;
    /**
     * Toggle button below the panel. Its background swaps between the down drawable (collapsed)
     * and the up drawable (expanded) when each animation ends.
     */
    private Button bannerClickButton;
    private LinearLayout bannerLinearLayout;
    
    // strings
    private String currentPackageName;
    
    /**
     * Resource ids and texts are looked up by name in the host package each time a dialog or toast
     * is shown, and the posted Runnables read these fields later on the UI thread.
     */
    private int startGameMessageTextId;
    private String startGameMessageText;
    
    private int downloadGameMessageTextId;
    private String donwloadGameMessageText;
    
    private int dialogPositiveTextId;
    private String dialogPositiveText;
    
    private int dialogNegativeTextId;
    private String dialogNegativeText;
    
    private int errorToastTextId;
    private String errorToastText;
    
    private int backgroundDrawableId;
    private int buttonUpDrawableId;
    private int buttonDownDrawableId;
    
    private Bitmap backgroundBitmap;
    private Bitmap buttonUpBitmap;
    private Bitmap buttonDownBitmap;
    
    /**
     * Listeners for the next dialog. Each show...Dialog call overwrites both before posting, so
     * the posted Runnable uses whichever pair was set last.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    
    /**
     * A resource argument of 0 selects the built-in black or white image according to
     * bannerDefaultImage; any other value is decoded as a bitmap from that resource id.
     * bannerLinkUrl and horizontalPartBannerUrl are final because the click listener captures
     * them.
     */
    public BannerLayoutTop(Activity activity, Bitmap bannerBitMap,
                            Banner.BannerLocation bannerLocation,
                            int bannerBackgroundResource, 
                            int bannerUpButtongroundResource, 
                            int bannerDownButtondResource,
                            final String bannerLinkUrl,
                            String bannerGameUrl,
                            Banner.BannerDefaultImage bannerDefaultImage,
                            final String horizontalPartBannerUrl) {
        super(activity);
        this.activity = activity;
        
        this.gameUrl = bannerGameUrl;
        
        this.currentPackageName = activity.getPackageName();
        
        // 기본 제공 배경 리소스를 사용할 경우
        if (bannerBackgroundResource == 0) {
            // 기본 배경이 블랙인 경우
            if (bannerDefaultImage.equals(Banner.BannerDefaultImage.BLACK)) {
                // getIdentifier looks the drawable up by name in the host app's package, so the
                // default images must be bundled there. A missing name yields id 0, and
                // getDrawable then throws Resources.NotFoundException.
                backgroundDrawableId = activity.getResources().getIdentifier("banner_background_black", "drawable", currentPackageName);
                backgroundDrawable = (BitmapDrawable) activity.getResources().getDrawable(backgroundDrawableId);
            }
            // 기본 배경이 화이트인 경우
            else {
                backgroundDrawableId = activity.getResources().getIdentifier("banner_background_white", "drawable", currentPackageName);
                backgroundDrawable = (BitmapDrawable) activity.getResources().getDrawable(backgroundDrawableId);
            }
        }
        // 게임에서 리소스 아이디를 지정했을 경우
        else {
            // A non-zero id is decoded into a new Bitmap and wrapped, so any bitmap resource works
            // here, not only ones that already load as a BitmapDrawable.
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), bannerBackgroundResource);
            backgroundDrawable = new BitmapDrawable(activity.getResources(), backgroundBitmap);
        }
        
        // 기본 제공 배너 버튼 위 아이콘 리소스를 사용할 경우
        if (bannerUpButtongroundResource == 0) {
            // 기본 배경이 블랙인 경우
            if (bannerDefaultImage.equals(Banner.BannerDefaultImage.BLACK)) {
                buttonUpDrawableId = activity.getResources().getIdentifier("banner_button_up_black", "drawable", currentPackageName);
                buttonUpDrawable = (BitmapDrawable) activity.getResources().getDrawable(buttonUpDrawableId);
            }
            // 기본 배경이 화이트인 경우
            else {
                buttonUpDrawableId = activity.getResources().getIdentifier("banner_button_up_white", "drawable", currentPackageName);
                buttonUpDrawable = (BitmapDrawable) activity.getResources().getDrawable(buttonUpDrawableId);
            }
        }
        // 게임에서 리소스 아이디를 지정했을 경우
        else {
            buttonUpBitmap = BitmapFactory.decodeResource(getResources(), bannerUpButtongroundResource);
            buttonUpDrawable = new BitmapDrawable(activity.getResources(), buttonUpBitmap);
        }
        
        // 기본 제공 배너 버튼 아래 아이콘 리소스를 사용할 경우
        if (bannerDownButtondResource == 0) {
            // 기본 배경이 블랙인 경우
            if (bannerDefaultImage.equals(Banner.BannerDefaultImage.BLACK)) {
                buttonDownDrawableId = activity.getResources().getIdentifier("banner_button_down_black", "drawable", currentPackageName);
                buttonDownDrawable = (BitmapDrawable) activity.getResources().getDrawable(buttonDownDrawableId);
            }
            // 기본 배경이 화이트인 경우
            else {
                buttonDownDrawableId = activity.getResources().getIdentifier("banner_button_down_white", "drawable", currentPackageName);
                buttonDownDrawable = (BitmapDrawable) activity.getResources().getDrawable(buttonDownDrawableId);
            }
            
        } 
        // 게임에서 리소스 아이디를 지정했을 경우
        else {
            buttonDownBitmap = BitmapFactory.decodeResource(getResources(), bannerDownButtondResource);
            buttonDownDrawable = new BitmapDrawable(activity.getResources(), buttonDownBitmap);
        }
        
        // 단말의 해상도를 얻기 위한 객체
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics must be read before the first getDpInDpi call below. With densityDpi still 0,
        // every margin, height and button size would come out as 0 px.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // Density의 DPI 값
        this.densityDpi = metrics.densityDpi;
        
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        if (bannerLocation.equals(Banner.BannerLocation.TOP_LANDSCAPE)) {
            //가로형 게임일 경우 마진을 넓혀서 이미지 여백을 보정
            widthMargine = 100; 
        }
        
        // Example: TOP_LANDSCAPE at 320 dpi gives 320 / 160 * 100 = 200 px on each side; otherwise
        // 30 dp gives 60 px.
        bannerLayoutParams.setMargins(getDpInDpi(widthMargine), 0, getDpInDpi(widthMargine), 0);
        setLayoutParams(bannerLayoutParams);
        
        // 베너 확장/축소 버튼 생성
        bannerClickButton = new Button(activity);
        // Each view gets its own hash code as its id, so none is left at NO_ID.
        bannerClickButton.setId(bannerClickButton.hashCode());
        // Starts with the collapsed icon; the opening show animation switches it to the up icon
        // when it finishes.
        bannerClickButton.setBackgroundDrawable(buttonDownDrawable);
        
        // 확장/축소 버튼 클릭 리스너
        bannerClickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 베너를 축소함
                if (isBannerShow) {
                    hideBanner(BannerLayoutTop.this, getDpInDpi(height));
                    isBannerShow = false;
                }
                // 베너를 확장함
                else {
                    showBanner(BannerLayoutTop.this, getDpInDpi(height));
                    isBannerShow = true;
                }
            }
        });
        
        // The toggle button is 70 x 25 dp, e.g. 105 x 37 px at 240 dpi after 37.5 is truncated to
        // an int.
        RelativeLayout.LayoutParams bannerClickButtonParams = new RelativeLayout.LayoutParams(getDpInDpi(70), getDpInDpi(25));
        bannerClickButton.setLayoutParams(bannerClickButtonParams);
        
        // 베너 배경 Relative 레이아웃 생성
        bannerMainRelativeLayout = new RelativeLayout(activity);
        bannerMainRelativeLayout.setId(bannerMainRelativeLayout.hashCode());
        // The panel starts hidden; showBannerFirst at the end of the constructor makes it visible
        // as the slide-in begins.
        bannerMainRelativeLayout.setVisibility(View.GONE);
        // The 4 dp padding on the left, right and bottom lets the background show as a frame
        // around the banner image.
        bannerMainRelativeLayout.setPadding(getDpInDpi(4), 0, getDpInDpi(4), getDpInDpi(4));
        
        bannerMainRelativeLayout.setBackgroundDrawable(backgroundDrawable);
        RelativeLayout.LayoutParams bannerMainRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, getDpInDpi(height));
        bannerMainRelativeLayout.setLayoutParams(bannerMainRelativeLayoutParams);
        
        // 베너 생성
        Button bannerButton = new Button(activity);
        bannerButton.setId(bannerButton.hashCode());
        // The banner bitmap is used as the button background, so the image stretches to the
        // panel's full width and height.
        bannerButton.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bannerBitMap));
        
        RelativeLayout.LayoutParams bannerButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, getDpInDpi(height));
        bannerButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bannerButton.setLayoutParams(bannerButtonLayoutParams);
        
        bannerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //배너 클릭 로그 전송
                    ZalvovanLog.clickBanner(activity, horizontalPartBannerUrl);
                    
                    // 게임 실행 링크인 경우 게임 코드로 게임 정보를 조회
                    if(bannerLinkUrl.contains("http://[run]")){
                        final String gameCode = bannerLinkUrl.substring("http://[run]".length());
                        getGameInfo(gameCode);
                    }
                    // 그 외의 링크는 그대로 연다
                    else {
                        // Any other link goes to ACTION_VIEW. If no activity can handle it, the
                        // exception is caught below and only printed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerLinkUrl));
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        bannerMainRelativeLayout.addView(bannerButton);
        
        // 배너 확장/축소 버튼과 배너 백그라운드 이미지 묶음 레이아웃 생성
        bannerLinearLayout = new LinearLayout(activity);
        // The vertical LinearLayout stacks the panel above the toggle button and centres them, so
        // the button sits horizontally centred under the banner.
        bannerLinearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams bannerLinearLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        bannerLinearLayout.setLayoutParams(bannerLinearLayoutParams);
        bannerLinearLayout.setOrientation(LinearLayout.VERTICAL);
        
        bannerLinearLayout.addView(bannerMainRelativeLayout);
        bannerLinearLayout.addView(bannerClickButton);
        
        addView(bannerLinearLayout);
        
        // 배너를 펼쳐 보여준 뒤 10초 후 자동으로 축소함
        showBannerFirst(this, getDpInDpi(height));
    }
    
    /**
     * Builds only the empty RelativeLayout: it has no child views, activity stays null and
     * densityDpi stays 0, so none of the banner behaviour is set up through this constructor.
     */
    public BannerLayoutTop(Context context) {
        super(context);
    }
    
    /**
     * Converts dp to pixels as densityDpi / 160 * dp, truncated toward zero. At 480 dpi, 100 dp
     * gives 300 px; at 213 dpi, 25 dp gives 33.28, which becomes 33 px. The float cast keeps the
     * ratio from being cut by integer division first.
     */
    private int getDpInDpi(float dp) {
        return (int)((float)densityDpi / 160 * dp);
    }
    
    /**
     * Slides the given layout up by height px over 400 ms. Only when the animation ends is the
     * panel set GONE and the icon switched to down, so the panel stays visible while it moves.
     * Callers flip isBannerShow themselves.
     */
    private void hideBanner(RelativeLayout relativeLayout, int height) {
        Animation animation = new TranslateAnimation(0, 0, 0, -height);
        animation.setDuration(400);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                bannerMainRelativeLayout.setVisibility(View.GONE);
                setBannerClickButtonDrawable(buttonDownDrawable);
            }
        });
        relativeLayout.startAnimation(animation);
    }
    
    /**
     * The reverse of hideBanner: the layout starts height px above its place and slides to rest.
     * The panel is made VISIBLE right after the animation starts, not when it ends, so it can be
     * seen during the slide. The up icon is set on end.
     */
    private void showBanner(RelativeLayout relativeLayout, int height) {
        Animation animation = new TranslateAnimation(0, 0, -height, 0);
        animation.setDuration(400);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                setBannerClickButtonDrawable(buttonUpDrawable);
            }
        });
        relativeLayout.startAnimation(animation);
        bannerMainRelativeLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Chains two animations. The show animation slides the strip in, and when it ends a Timer
     * schedules the hide animation 10000 ms later. Unlike hideBanner, the hide callback here also
     * sets isBannerShow to false, because no click handler is there to do it.
     */
    private void showBannerFirst( final RelativeLayout relativeLayout, final int height) {
        final Animation hideAnimation = new TranslateAnimation(0, 0, 0, -height);
        hideAnimation.setDuration(400);
        hideAnimation.setFillEnabled(true);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                bannerMainRelativeLayout.setVisibility(View.GONE);
                setBannerClickButtonDrawable(buttonDownDrawable);
                isBannerShow = false;
            }
        });
        
        Animation showAnimation = new TranslateAnimation(0, 0, -height, 0);
        showAnimation.setDuration(400);
        showAnimation.setFillEnabled(true);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                setBannerClickButtonDrawable(buttonUpDrawable);
                // The TimerTask runs on the Timer's own background thread, so starting the
                // animation is posted back to the UI thread.
                TimerTask timerTask = new TimerTask() {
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
                // Fires once, 10 s after the slide-in finishes rather than 10 s after
                // construction.
                timer.schedule(timerTask, 10000);
            }
        });
        relativeLayout.startAnimation(showAnimation);
        bannerMainRelativeLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Posts the background change to the UI thread. When the caller is already on the UI thread,
     * as in the animation callbacks, runOnUiThread runs it at once.
     */
    private void setBannerClickButtonDrawable(final BitmapDrawable bitmapDrawable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerClickButton.setBackgroundDrawable(bitmapDrawable);
            }
        });
    }
    
    /**
     * Sends a GET to gameUrl + /extend?gameCode=code with no extra parameters and handles the
     * answer in the callback. A non-zero tag or null content shows the network error toast;
     * otherwise the JSON decides which dialog to show.
     */
    private void getGameInfo(final String gameCode) {
        // 게임 코드로 스토어 URL을 얻어 옴
        String requestUrl = gameUrl+"/extend?gameCode="+gameCode;
        HashMap<String, String> params = new HashMap<String, String>();
        
        HttpConnector httpConnector = new HttpConnector(requestUrl, "GET");
        httpConnector.execute(activity, params, new HttpConnector.HttpCallback(){
            @Override
            public void onReceive(final int tag, final String content){
                // 응답 실패
                if(tag != 0){
                    showErrorToast();
                }
                // 응답 내용이 있을 경우
                else if(content != null){
                    try {
                        // Expected shape: a games array whose first element has a packageName
                        // object and an appStores array. A missing key or an empty games array
                        // throws JSONException, which is only printed, so the user sees nothing.
                        JSONObject jsonObject = new JSONObject(content);
                        
                        JSONArray jsonArray = jsonObject.getJSONArray("games");
                        JSONObject game = jsonArray.getJSONObject(0);
                        
                        // Package 목록 추출
                        JSONObject packages = game.getJSONObject("packageName");
                        
                        // Package 정보들을 추출
                        String currentMarket = Banner.getMarketType();
                        // The key is the market type followed by Package; for a market type m the
                        // key is mPackage. An empty value falls back to googlePackage.
                        String market = currentMarket+"Package";
                        String defaultPackage = packages.getString(market);
                        
                        if(defaultPackage.length() == 0 || defaultPackage.equals("")){
                            defaultPackage = packages.getString("googlePackage");
                        }
                        
                        // 해당 패키지가 설치되어 있는지 확인
                        boolean installed = installedPackage(defaultPackage);
                        
                        // AppStore 목록 추출
                        JSONArray appstores = game.getJSONArray("appStores");
                        
                        // AppStore 들의 URL를 추출
                        String defaultStore = null;
                        
                        // Scans every store and keeps the last one whose appStoreType contains the
                        // market type, so with two matches the later URL wins. No match leaves
                        // defaultStore null.
                        for(int i=0 ; i<appstores.length() ; i++){
                            JSONObject appstore = appstores.getJSONObject(i);
                            String type = appstore.getString("appStoreType");
                            String url = appstore.getString("appStoreUrl");
                            
                            if(type.contains(currentMarket)){
                                defaultStore = url;
                            }
                        }
                        
                        // Reached only if the googlePackage fallback is empty too; the install
                        // check above has already run with the empty name.
                        if(defaultPackage == null || defaultPackage.length() == 0){
                            showErrorToast();
                            
                            return ;
                        }
                        
                        // 해당 패키지가 설치되어 있을 경우
                        if(installed){
                            showStartGameDialog(defaultPackage);
                        }
                        // 해당 패키지가 설치되어 있지 않을 경우
                        else{
                            // 해당 패키지의 앱 스토어 URL이 없을 경우
                            if(defaultStore == null || defaultStore.length() == 0 || defaultStore.equals("")) {
                                String defaultStoreUrl = "market://details?id="+defaultPackage;
                                showDownloadGameDialog(defaultStoreUrl);
                            }
                            else {
                                showDownloadGameDialog(defaultStore);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 응답은 왔지만 내용이 없을 경우
                else {
                    showErrorToast();
                }
            }
        });
    }
    
    /**
     * 해당 패키지가 디바이스에 설치되어 있는가?
     * 
     * @param packageName 패키지명
     * @return 해당 패키지가 설치되어 있으면 true, 그렇지 않으면 false 반환
     */
    private boolean installedPackage(String packageName){
        boolean result = false;
        
        PackageManager packageManager = activity.getPackageManager();
        
        try{
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which gives the false case; the stack trace is printed each time.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        
        return result;
    }
    

    
    /**
     * 게임을 다운로드 받기 위한 다이얼로그를 호출한다.
     * 
     * @param url 다운로드 받을 게임의 스토어 URL
     */
    private void showDownloadGameDialog(final String url){
        // The positive button opens the store URL with ACTION_VIEW. Failures such as no handling
        // activity are printed and otherwise ignored.
        positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    activity.startActivity(intent);
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        
        // The negative button does more than close the dialog: it toggles the banner exactly like
        // the toggle button does, collapsing it if it is expanded.
        negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 베너를 축소함
                if (isBannerShow) {
                    hideBanner(BannerLayoutTop.this, getDpInDpi(height));
                    isBannerShow = false;
                }
                // 베너를 확장함
                else {
                    showBanner(BannerLayoutTop.this, getDpInDpi(height));
                    isBannerShow = true;
                }
            }
        };
        
        // Texts are looked up by name in the host package. A missing name gives id 0, and
        // getString then throws Resources.NotFoundException.
        downloadGameMessageTextId = activity.getResources().getIdentifier("NMBannerDialogDownloadGameMessage", "string", currentPackageName);
        donwloadGameMessageText = activity.getResources().getString(downloadGameMessageTextId);
        
        dialogPositiveTextId = activity.getResources().getIdentifier("NMBannerDialogDownloadGamePositiveText", "string", currentPackageName);
        dialogPositiveText = activity.getResources().getString(dialogPositiveTextId);
        
        dialogNegativeTextId = activity.getResources().getIdentifier("NMBannerDialogDownloadGameNegativeText", "string", currentPackageName);
        dialogNegativeText = activity.getResources().getString(dialogNegativeTextId);
        
        // Posted so the dialog is built on the UI thread whichever thread delivers the HTTP
        // callback. It reads the fields set just above.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                DialogUtility.showAlertDialog(activity, donwloadGameMessageText, 
                                                                dialogPositiveText, dialogNegativeText, 
                                                                positiveListener, negativeListener);
            }
        });
    }
    
    /**
     * 선택한 게임 시작 여부 다이얼로그를 생성한다.
     * 
     * @param packageName 패키지명
     */
    private void showStartGameDialog(final String packageName){
        // Launches the installed game's launch intent and finishes this activity. A package
        // without a launcher activity gives null, and the click then does nothing.
        positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageManager packageManager = activity.getPackageManager();
                
                Intent summonGame = packageManager.getLaunchIntentForPackage(packageName);
                if ( summonGame != null ) {
                    activity.startActivity(summonGame);
                    activity.finish();
                }
            }
        };
        
        negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                // Cancel only dismisses the dialog; the banner state is left as it is.
                dialog.cancel();
            }
        };
        
        startGameMessageTextId = activity.getResources().getIdentifier("NMBannerDialogStartGameMessage", "string", currentPackageName);
        startGameMessageText = activity.getResources().getString(startGameMessageTextId);
        
        dialogPositiveTextId = activity.getResources().getIdentifier("NMBannerDialogStartGamePositiveText", "string", currentPackageName);
        dialogPositiveText = activity.getResources().getString(dialogPositiveTextId);
        
        dialogNegativeTextId = activity.getResources().getIdentifier("NMBannerDialogStartGameNegativeText", "string", currentPackageName);
        dialogNegativeText = activity.getResources().getString(dialogNegativeTextId);
        
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                DialogUtility.showAlertDialog(activity, startGameMessageText, 
                                                                dialogPositiveText, dialogNegativeText, 
                                                                positiveListener, negativeListener);
            }
        });
    }
    
    /**
     * 에러 토스트를 띄운다.
     */
    private void showErrorToast(){
        // Looked up on every call. The toast is posted to the UI thread because the caller may be
        // the HTTP callback.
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
