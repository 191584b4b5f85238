/*
 * Keeps one banner at a time in static fields and drives its creation. A create call stores the
 * activity, location, layout and listener. It then gets the banner-list URL and the game-info URL,
 * from Session constants in the five-argument overload or from GMC2Controller constants in the
 * nine-argument one. With both URLs it builds a BannerImpl and calls loadBanner, and every outcome
 * reaches the stored BannerCreateListener through bannerLoadListener. Setters keep their values
 * for the next build and also forward them to the BannerImpl already built, while showBanner and
 * closeBanner act on that BannerImpl.
 */
package net.zalvovan.m.banner;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.banner.impl.BannerImpl;
import net.zalvovan.m.banner.impl.BannerLoadListener;
import net.zalvovan.m.gmc2.GMC2Controller;
import net.zalvovan.m.gmc2.OnGetGMC2Listener;
import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.platform.api.Result;

public class Banner {
    public static final String VERSION = "1.3.2_r2";

    public static String getVersion() {
        return VERSION;
    }
	
    public enum BannerLocation {
        TOP_LANDSCAPE, TOP_PORTRAIT, BOTTOM_LANDSCAPE, BOTTOM_PORTRAIT
    }
	
    public enum BannerDefaultImage{
        BLACK, WHITE
    }
	
	/**
	 * Only the nine-argument create uses this; its switch turns each constant into the market
	 * string that BannerImpl sends as the "market" request parameter.
	 */
	public enum MarketValuesType {
		MVT_GOOGLE, 
		MVT_TSTORE,
		MVT_OLLEH,
		MVT_NSTORE,
		MVT_UPLUS
	}

    /**
     * Null until a create path reaches its build step; each build replaces it, and showBanner and
     * closeBanner dereference it without a check.
     */
    private static BannerImpl banner;
    private static Context currentContext;
    private static Activity currentActivity;
    private static BannerLocation location;
    private static RelativeLayout layout;
    /**
     * Stays BLACK unless setBannerDefaultImage is called before the build, because the value is
     * copied into BannerImpl's constructor.
     */
    private static BannerDefaultImage currentBannerDefaultImage = BannerDefaultImage.BLACK;
    private static String currentClientId;
	private static SettingConfig settingConfig;
	
	/**
	 * Set by either create path, passed into BannerImpl, and returned by getMarketType.
	 */
	private static String currentMarketValue;
	
    /**
     * These resource ids stay 0 until their setters are called, and the current values are copied
     * into each new BannerImpl.
     */
    private static int bannerBackgroundResource;
    private static int bannerUpButtongroundResource;
    private static int bannerDownButtondResource;
    
    /**
     * The create methods do not clear these URLs first, so a value from an earlier create stays
     * until a later one overwrites it.
     */
    private static String bannerUrl = null;
    private static String gameUrl = null;
    private static String zalvovanGameCode = null;
    private static String currentChannel = null;
	
    /**
     * Replaced by each create that gets past its argument checks, so results from any in-flight
     * load go to whichever listener was stored last.
     */
    private static BannerCreateListener currentbannerCreateListener;

    /**
     * Forwards BannerImpl results unchanged; the image download reports from its own thread, so
     * onCreate can run off the UI thread.
     */
    private static BannerLoadListener bannerLoadListener = new BannerLoadListener() {
        @Override
        public void onLoad(Result result) {
        	currentbannerCreateListener.onCreate(result);
        }
    };
    
    /**
     * On success it needs only banner_url, since a missing game_info_url becomes an empty string;
     * a failed result is passed straight to the create listener.
     */
    private static OnGetGMC2Listener getGMC2Listener = new OnGetGMC2Listener() {
        @Override
        public void onGetGMC2(Result result, Map<String, String> consts) {
        	if (result.isSuccess()) {
        		if (consts.containsKey("banner_url")) {
                    bannerUrl = consts.get("banner_url");
                } else {
                	// This reports the error without returning, so whether the build below still
                	// runs depends on the null check that follows.
                	Result bannerCreateResult = new Result("NETMARBLES_SDK", 86017, "Banner server url is null");
                	currentbannerCreateListener.onCreate(bannerCreateResult);
                }
                
                if (consts.containsKey("game_info_url")) {
                    gameUrl = consts.get("game_info_url");
                } else {
                    gameUrl = "";
                }
                
                // gameUrl cannot be null after the branches above, so in this path the check stops
                // the build only when bannerUrl is still null.
                if (bannerUrl == null || gameUrl == null) {
                	return;
                }
                // Location, layout and activity come from the create call, and the resources and
                // default image come from the latest setter values.
                banner = new BannerImpl(currentActivity, location, layout, bannerUrl, gameUrl, zalvovanGameCode, 
				 	   					bannerBackgroundResource, bannerUpButtongroundResource, bannerDownButtondResource,
				 	   					currentBannerDefaultImage, currentMarketValue);
	 
        		banner.loadBanner(bannerLoadListener);
        	} else {
        		currentbannerCreateListener.onCreate(result);
        	}
        }
    };

    /**
     * Always returns true; the result arrives later through bannerCreateListener. This overload
     * does not set the channel or settingConfig, so their getters return whatever an earlier
     * nine-argument create stored. The game code and market are taken from Session in create().
     */
    public static boolean create(Activity activity, BannerLocation bannerLocation, RelativeLayout mainRelativeLayout, String clientId, BannerCreateListener bannerCreateListener) {
        boolean ret = true;
        location = bannerLocation;
        layout = mainRelativeLayout;
        currentActivity = activity;
        currentContext = activity.getApplicationContext();
        currentbannerCreateListener = bannerCreateListener;
        
        currentClientId = clientId;
        
        // A session status of 2 or higher counts as ready and builds at once; otherwise the
        // session is initialized first and the build waits for its callback.
        if (2 <= Session.getSessionStatus()) {
            create();
        } else {
            Session.initialize(activity, new Session.StatusCallback() {
                @Override
                public void onChanged(int errorCode, int sessionStatus) {
                    if (2 <= sessionStatus) {
                        Banner.create();
                    } else {
                    	// The session's own errorCode becomes the Result code, so the listener
                    	// sees the session failure rather than a banner error.
                    	Result bannerLoadResult = new Result("NETMARBLES_SDK", errorCode, "session error");
                        currentbannerCreateListener.onCreate(bannerLoadResult);
                    }
                }
            });
        }
        
        return ret;
    }

    /**
     * Returns false after calling the listener at once when gameCode or config is null, and
     * otherwise returns what GMC2Controller.getGMC2 returns. The banner itself is built later in
     * getGMC2Listener once the constants arrive.
     */
    public static boolean create(Activity activity, BannerLocation bannerLocation, RelativeLayout mainRelativeLayout, 
    		String gameCode, String channel, String clientId, SettingConfig config, BannerCreateListener bannerCreateListener, MarketValuesType marketType) {
        boolean ret = true;
        
        // These checks run before the new listener is stored, so the error goes straight to the
        // listener passed to this call.
        if(gameCode == null) {
        	Result result = new Result("NETMARBLES_SDK", 86017, "game code is null");
        	bannerCreateListener.onCreate(result);
            ret=false;
        } else if(config == null) {
        	Result result = new Result("NETMARBLES_SDK", 86017, "config is null");
        	bannerCreateListener.onCreate(result);
        	ret=false;
        } else {
        
	        location = bannerLocation;
	        layout = mainRelativeLayout;
	        currentActivity = activity;
	        currentContext = activity.getApplicationContext();
	        
	        zalvovanGameCode = gameCode;
	        currentChannel = channel;
	        currentClientId = clientId;
	        currentbannerCreateListener = bannerCreateListener;
	        settingConfig = config;
	     
	        // A null marketType makes this switch throw NullPointerException, because Java
	        // switches on an enum dereference it.
	        switch(marketType) {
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
	        }
	
	        // Uses the application context stored above, so the request does not keep a reference
	        // to the activity.
	        ret = GMC2Controller.getGMC2(currentContext, settingConfig, getGMC2Listener);
        }
        return ret;
    }

    /**
     * Unlike the GMC2 path, a missing game-info URL is an error here, and each missing URL ends
     * the build after a single onCreate call.
     */
    private static void create() {
    	
    	String market = Session.getMarket();
    	currentMarketValue = convertMarketName(market);

    	zalvovanGameCode = Session.getGameCode();
        bannerUrl = Session.getConstants("banner", "banner_url");
        if(bannerUrl == null) {
            Result bannerLoadResult = new Result("NETMARBLES_SDK", 86017, "Banner server url is null");
            currentbannerCreateListener.onCreate(bannerLoadResult);
        } else {
            gameUrl = Session.getConstants("banner", "game_info_url");
            if(gameUrl == null) {
    			Result bannerLoadResult = new Result("NETMARBLES_SDK", 86017, "Game info url is null");
    			currentbannerCreateListener.onCreate(bannerLoadResult);
            } else {
    			banner = new BannerImpl(currentActivity, location, layout, bannerUrl, gameUrl, zalvovanGameCode, 
						 	   			bannerBackgroundResource, bannerUpButtongroundResource, bannerDownButtondResource,
										currentBannerDefaultImage, currentMarketValue);

    			banner.loadBanner(bannerLoadListener);
            }
        }
    }
    
    /**
     * Matches case-insensitively and returns the fixed spelling of the matching branch, so an
     * all-caps input gets that mixed-case spelling. Any unmatched name falls back to the first
     * branch's value. A null market throws, because equalsIgnoreCase is called on it.
     */
    private static String convertMarketName(String market){
    	String ret = "";
    	if(market.equalsIgnoreCase("google")) {
    		ret = "google";
    	} else if(market.equalsIgnoreCase("tstore")) {
    		ret = "tStore";
    	} else if(market.equalsIgnoreCase("olleh")) {
    		ret = "olleh";
    	} else if(market.equalsIgnoreCase("nstore")) {
    		ret = "nStore";
    	} else if(market.equalsIgnoreCase("uplus")) {
    		ret = "uPlus";
    	} else {
    		ret = "google";
    	}
    	return ret;
    }
    
    /**
     * Needs a prior create whose build ran; the image is only in place after onCreate has reported
     * success.
     */
    public static void showBanner() {
    	banner.showBanner();
    }

    public static void closeBanner() {
    	banner.removeBanner();
    }

    /**
     * The static field is also updated, so a banner built later uses the new location. Before a
     * banner is built, each setter below only keeps its value for it.
     */
    public static void setBannerLocation(BannerLocation bannerLocation) {
        location = bannerLocation;
        if (banner != null) {
            banner.setBannerLocation(bannerLocation);
        }
    }

    public static void setBannerDefaultImage(BannerDefaultImage bannerDefaultImage) {
        currentBannerDefaultImage = bannerDefaultImage;
        // BannerImpl builds its layout in showBanner, so a forwarded value affects the next show
        // and not a banner already on screen.
        if (banner != null) {
            banner.setBannerDefaultImage(currentBannerDefaultImage);
        }
    }

    public static void setBannerBackgroundResource(int resource) {
    	bannerBackgroundResource = resource;
    	if (banner != null) {
    		banner.setBannerBackgroundResource(bannerBackgroundResource);
    	}
    }

    public static void setBannerUpButtonResource(int resource) {
    	bannerUpButtongroundResource = resource;
    	if (banner != null) {
    		banner.setBannerUpButtonResource(bannerUpButtongroundResource);
    	}
    }
    
    public static void setBannerDownButtonResource(int resource) {
    	bannerDownButtondResource = resource;
    	if (banner != null) {
    		banner.setBannerDownButtonResource(bannerDownButtondResource);
    	}
    }

    /**
     * Only stored for getClientId; the client ID is not passed to BannerImpl.
     */
    public static void setClientId(String clientId) {
    	currentClientId = clientId;
    }   

    public static String getZalvovanGameCode() {
    	return zalvovanGameCode;
    }
    
    public static String getChannel() {
    	return currentChannel;
    }
    
    public static String getClientId() {
    	return currentClientId;
    }
    
    public static String getMarketType() {
    	return currentMarketValue;
    }
    
    /**
     * Null unless the nine-argument create has stored a config.
     */
    public static SettingConfig getSettingConfig() {
    	return settingConfig;
    }
}
