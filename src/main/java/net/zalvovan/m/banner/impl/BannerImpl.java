/*
 * Loads one banner for a game and shows it inside a host RelativeLayout. loadBanner requests a
 * JSON array of entries from bannerUrl, sending the game code, OS type, market and app version.
 * One entry is picked at random, weighted by its "probability" value, and its image is downloaded
 * on a new thread into a Bitmap. Each outcome is reported through the stored BannerLoadListener.
 * Later, showBanner builds a top or bottom layout from that bitmap and the picked link on the UI
 * thread, and removeBanner takes it out again, so calls go loadBanner, then a success result, then
 * showBanner.
 */
package net.zalvovan.m.banner.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import net.zalvovan.m.banner.Banner;
import net.zalvovan.m.banner.layout.BannerLayoutBottom;
import net.zalvovan.m.banner.layout.BannerLayoutTop;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.platform.api.Result;

import org.json.JSONArray;
import org.json.JSONException;

public class BannerImpl {
    /**
     * Written on the download thread and read on the UI thread by showBanner; it stays null until
     * a decode succeeds.
     */
    private Bitmap bitmap;
    /**
     * Each field holds the latest layout added for its half of the screen, so removeBanner can
     * remove that exact view.
     */
    private BannerLayoutTop bannerLayoutTop;
    private BannerLayoutBottom bannerLayoutBottom;
    
    /**
     * Image URL of the entry picked on the last load, or null when none was picked; it is also
     * handed to the layout and to ZalvovanLog.
     */
    private String horizontalPartBannerUrl;
    
    /**
     * Sum of the "probability" values over all entries of the last response, and the bound for the
     * random pick.
     */
    private int probabilityBanner = 0;
    
    private String bannerLinkUrl;
    
    /**
     * Every callback in getResponseBanner and downloadImage reports through this field, so it must
     * be set before the request starts.
     */
    private BannerLoadListener bannerLoadListener;
    
    private int bannerBackgroundResource = 0;
    private int bannerUpButtongroundResource = 0;
    private int bannerDownButtondResource = 0;

    Activity activity;
    Banner.BannerLocation bannerLocation;
    private Banner.BannerDefaultImage bannerDefaultImage;
    RelativeLayout mainRelativeLayout;
    String bannerUrl;
    String gameCode;
    String marketType;

	String gameUrl;
	
    /**
     * Only stores its arguments; no request is made until loadBanner.
     */
    public BannerImpl(Activity activity, Banner.BannerLocation bannerLocation, RelativeLayout mainRelativeLayout, 
    				  String bannerUrl, String gameUrl, String gameCode,
    				  int bannerBackgroundResource, int bannerUpButtongroundResource, int bannerDownButtondResource,
    				  Banner.BannerDefaultImage bannerDefaultImage, String marketType) {

    	this.activity = activity;
    	this.bannerLocation = bannerLocation;
    	this.mainRelativeLayout = mainRelativeLayout;
    	this.bannerUrl = bannerUrl;
    	this.gameUrl = gameUrl;
    	this.gameCode = gameCode;
    	this.bannerBackgroundResource = bannerBackgroundResource;
    	this.bannerUpButtongroundResource = bannerUpButtongroundResource;
    	this.bannerDownButtondResource = bannerDownButtondResource;
    	this.bannerDefaultImage = bannerDefaultImage;
    	this.marketType = marketType;
    }

    /**
     * A second call replaces the listener and sends a fresh request, which clears and redoes the
     * pick.
     */
    public void loadBanner(BannerLoadListener bannerLoadListener) {
    	this.bannerLoadListener = bannerLoadListener;
    	getResponseBanner();
    }
    
    /**
     * Returns the app's versionName, or an empty string if the package manager cannot find the
     * app's own package.
     */
    public String getAppVer() {
    	String appVer = "";
    	try {
    		Context context = activity.getApplicationContext();
    		PackageInfo pInfo = 
    			context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		
    		appVer = pInfo.versionName;
    	} catch(PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
		}
    	
    	return appVer;
    }
    
    private void getResponseBanner() {
        HttpConnector httpConnector = new HttpConnector(bannerUrl, "GET");
        httpConnector.setconnectionTimeout(5000);

        HashMap<String, String> params = new HashMap<String, String>();
        
    	String appVer = getAppVer();
    			
        // gameCode and marketType go into the request as given, including null if the caller
        // passed null.
        params.put("gameCode", gameCode);
        params.put("osType", "android");
        params.put("market", marketType);
        params.put("version", appVer);
        
        httpConnector.execute(activity, params, new HttpConnector.HttpCallback() {
            @Override
            public void onReceive(int error, String responseDataJson) {
               	   // A nonzero connector error becomes the Result code without looking at the
               	   // response body.
               	   if (error != 0) {
               		Result bannerLoadResult = new Result("NETMARBLES_SDK", error, "http error"); 
               		bannerLoadListener.onLoad(bannerLoadResult);
            	   }else {
            		   if (responseDataJson != null) {
            			   JSONArray responseJsonArray = null;
            			
            			   try {
            				   // Text that is not a JSON array throws JSONException, which ends in
            				   // the error Result built in the catch block below.
            				   responseJsonArray = new JSONArray(responseDataJson);
            				   
            				   // The weights are summed afresh on each load, and any pick from an
            				   // earlier load is cleared first.
            				   probabilityBanner = 0;
            				   horizontalPartBannerUrl = null;
            				   bannerLinkUrl = null;
            				   // optInt yields 0 for a missing or non-numeric "probability", so
            				   // such an entry adds nothing and can never be picked.
            				   for(int i=0; i < responseJsonArray.length(); ++i) {
            					   int probability = 0;
            					   probability = responseJsonArray.getJSONObject(i).optInt("probability");
            					   probabilityBanner += probability;
            				   }
            				   
            				   Random random = new Random();
            				   int randomProbability = 0;
            				   // Random.nextInt needs a positive bound; with a total of 0 the roll
            				   // stays 0, and since 0 < 0 never holds, no entry is picked.
            				   if(probabilityBanner != 0) {
            					   randomProbability = random.nextInt(probabilityBanner);
            				   }
            				   
            				   // pick a banner weighted by its probability
            				   int probabilitycount = 0;
            				   // Example: with weights 30 and 70 the total is 100, and a roll of
            				   // 45 fails 45 < 30 on the first entry but passes 45 < 100 on the
            				   // second, which is picked.
            				   for(int i=0; i < responseJsonArray.length(); ++i) {
            					   int probability = 0;
            					   probability = responseJsonArray.getJSONObject(i).optInt("probability");
            					   probabilitycount += probability;
            					   
            					   if(randomProbability < probabilitycount) {
            						   horizontalPartBannerUrl = responseJsonArray.getJSONObject(i).optString("horizontalPartBannerUrl");
            						   bannerLinkUrl = responseJsonArray.getJSONObject(i).optString("linkUrl");
            						   break;
            					   }
            				   }
            				   
            				   // optString returns "" for a missing key rather than null, so this
            				   // is null only when no entry was picked on this load.
            				   if (horizontalPartBannerUrl != null) {
            					   // From here on the result comes from the download thread, not
            					   // from this callback.
            					   downloadImage();
            				   } else {
            					   // banner image is null
            					   Result bannerLoadResult = new Result("NETMARBLES_SDK", 65537, "banner image is null");
 	                               bannerLoadListener.onLoad(bannerLoadResult);
            				   }
            				   
            			   } catch (JSONException e) {
            				   e.printStackTrace();
 	                          Result bannerLoadResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
 	                          bannerLoadListener.onLoad(bannerLoadResult);
            			   }
            		   } else {
            			   // no response received
                               Result bannerLoadResult = new Result("NETMARBLES_SDK", 69633, "Request timeout");
                               bannerLoadListener.onLoad(bannerLoadResult);
            		   }
            	   }    
            }
        });
    }
    
    /**
     * Opens the picked URL, decodes it into the bitmap field and reports on the new thread. An
     * empty image URL, which optString gives for a missing key, makes new URL throw, and that
     * lands in the catch with the exception message.
     */
    private void downloadImage(){

    	Thread httpThread = new Thread(new Runnable(){
	     	public void run() {
	     		try {
	     			URL url = new URL(horizontalPartBannerUrl);
	     			InputStream in = url.openStream();
	     			
	     			// BitmapFactory.decodeStream returns null when the bytes cannot be decoded as
	     			// an image, which is the failure branch below.
	     			bitmap = BitmapFactory.decodeStream(in);
	     			if(bitmap != null) {
                        Result bannerLoadResult = new Result("NETMARBLES_SDK", 0, "success");
	     				bannerLoadListener.onLoad(bannerLoadResult);
	     			} else {
	     				// bitmap image download failed
	     				Result bannerLoadResult = new Result("NETMARBLES_SDK", 69633, "bitmap image download failed");
	     				bannerLoadListener.onLoad(bannerLoadResult);
	     			}
	     		} catch (Exception e) {
	     			e.printStackTrace();
	     			Result bannerLoadResult = new Result("NETMARBLES_SDK", 69634, e.getMessage());
	     			bannerLoadListener.onLoad(bannerLoadResult);
	     		}
	     	}
     	});
	     	 
	    httpThread.start();
    }
    
    /**
     * These setters only change fields read by the next showBanner, except that the location also
     * decides which layout removeBanner removes.
     */
    public void setBannerLocation(Banner.BannerLocation bannerLocation) {
        this.bannerLocation = bannerLocation;
    }
    
    public void setBannerDefaultImage(Banner.BannerDefaultImage bannerDefaultImage) {
        this.bannerDefaultImage = bannerDefaultImage;
    }
    
    public void setBannerBackgroundResource(int resource) {
        this.bannerBackgroundResource = resource;
    }
    
    public void setBannerUpButtonResource(int resource) {
    	this.bannerUpButtongroundResource = resource;
    }

    public void setBannerDownButtonResource(int resource) {
    	this.bannerDownButtondResource = resource;
    }
    
    /**
     * The work is posted to the UI thread, so this can be called from the thread that delivers
     * onLoad. Each call builds and adds a new layout, but the field keeps only the newest one, so
     * removeBanner can take out only that one.
     */
    public void showBanner() {
    	activity.runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
    			switch(bannerLocation) {
    			case TOP_LANDSCAPE:
    			case TOP_PORTRAIT:
    				bannerLayoutTop = new BannerLayoutTop(activity, bitmap, bannerLocation, 
    				 									  bannerBackgroundResource, bannerUpButtongroundResource, bannerDownButtondResource,
    				 	   								  bannerLinkUrl, gameUrl, bannerDefaultImage, horizontalPartBannerUrl);
    				mainRelativeLayout.addView(bannerLayoutTop);
                    // Passes the image URL of the shown banner to ZalvovanLog after the view is
                    // added.
                    ZalvovanLog.showBanner(activity, horizontalPartBannerUrl);
    				break;
    			case BOTTOM_LANDSCAPE:
    			case BOTTOM_PORTRAIT:
    			    bannerLayoutBottom = new BannerLayoutBottom(activity, bitmap, bannerLocation,
    			    											bannerBackgroundResource, bannerUpButtongroundResource, bannerDownButtondResource,
    			    											bannerLinkUrl, gameUrl, bannerDefaultImage, horizontalPartBannerUrl);
    			    mainRelativeLayout.addView(bannerLayoutBottom);
                    ZalvovanLog.showBanner(activity, horizontalPartBannerUrl);
    			    break;
    			default:
    				break;
    			}
    		}
    	});
    }
    
    /**
     * The layout to remove is chosen from bannerLocation as it is at the time of this call, not
     * the location used when the banner was shown.
     */
    public void removeBanner() {
    	activity.runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
    			switch(bannerLocation) {
    			case TOP_LANDSCAPE:
    			case TOP_PORTRAIT:
    				mainRelativeLayout.removeView(bannerLayoutTop);
    				break;
    			case BOTTOM_LANDSCAPE:
    			case BOTTOM_PORTRAIT:
    				mainRelativeLayout.removeView(bannerLayoutBottom);
    				break;
    			default:
    				break;
    			}
    		}
    	});
    	
    }
}
