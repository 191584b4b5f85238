/*
 * Opens the free-charge dialog for the current user once the session supplies a user key and a
 * free_charge_url constant, and reports each outcome to a Popup.ShowViewListener. showFreeCharge
 * checks its inputs on the calling thread. On the UI thread it then writes the user cookies,
 * builds the dialog and sets its dismiss callback. The one dialog reference is kept so that
 * onDestroy can close it.
 */
package net.zalvovan.m.platform.freecharge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.CookieHelper;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Popup;
import net.zalvovan.m.platform.manager.ZalvovanLog;

public class FreeChargeImpl{
	public static String TAG = "FreeCharge";

	/**
	 * The holder class creates the instance on the first getInstance call, and JVM class
	 * initialization creates it only once, even across threads.
	 */
	private static class FreeChargeImplHolder {
		static final FreeChargeImpl instance = new FreeChargeImpl();
	}
	
	public static FreeChargeImpl getInstance() {
		return FreeChargeImplHolder.instance;
	}
	
	private FreeChargeImpl() {
		
	}
	
	/**
	 * Holds only the most recent dialog; each showFreeCharge replaces it, and onDestroy clears it.
	 */
	private FreeChargeDialog freeChargeDialog;

	
	private void setFreeChargeCookie(Context context, String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		Map<String, String> coolieMap = new HashMap<String, String>();
		coolieMap.put("userId", MobilePlatform.getUserKey());
		coolieMap.put("gameCode", Session.getGameCode());
		coolieMap.put("marketType", Session.getMarket());
		coolieMap.put("countryCode", Session.getCountryCode());
		
		String signType = Session.getSignType();
		// The channeling code is "003" only when the sign type equals the checked value, ignoring
		// case; a null or empty sign type falls back to "001".
		if (TextUtils.isEmpty(signType) == false && signType.equalsIgnoreCase("kakao") == true) {
			coolieMap.put("channelingCode", "003"); // 카카오
		} else {
			coolieMap.put("channelingCode", "001");
		}
		
		// The same map is written for the page URL and for both the bare and the dot-prefixed form
		// of the domain name.
		CookieHelper.setCookies(context, url, coolieMap);
		CookieHelper.setCookies(context, "zalvovan.net", coolieMap);
		CookieHelper.setCookies(context, ".zalvovan.net", coolieMap);
	}
	
	/**
	 * With no listener there is nothing to report. With an activity, onFailed is posted to its UI
	 * thread; without one, onFailed runs on the caller's thread.
	 */
	private void responseFailShowFreeCharge(Activity activity, final Popup.ShowViewListener showViewListener) {
		if (showViewListener == null) {
			Log.d(TAG, "showViewListener is null");
			
		} else if (activity == null) {
			Log.v(TAG, "activity is null");
			showViewListener.onFailed(Popup.ViewType.FREECHARGE);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showViewListener.onFailed(Popup.ViewType.FREECHARGE);
				}
			});
		}
	}
	
	public void showFreeCharge(final Activity activity, final Popup.ShowViewListener showViewListener){
		// This early failure calls onFailed directly on the caller's thread, unlike the later
		// checks, which go through responseFailShowFreeCharge.
		if (activity == null) {
			Log.e(TAG, "Activity is null");
			if (showViewListener != null) {
				showViewListener.onFailed(Popup.ViewType.FREECHARGE);
			}
			return;
		}
    	
    	// userKey
    	String userKey = MobilePlatform.getUserKey();
    	if (TextUtils.isEmpty(userKey) == true) {
	    	Log.d(TAG, "userKey is null or empty");
	    	responseFailShowFreeCharge(activity, showViewListener);
	    	return;
    	}
    	
    	Map<String, String> constants = Session.getConstants();
    	if (constants == null) {
			Log.d(TAG, "constants is null");
			responseFailShowFreeCharge(activity, showViewListener);
			return;
		}
    	
    	// free_charge_url
    	final String url;
    	url = constants.get("free_charge_url");
    	
    	if (TextUtils.isEmpty(url) == true) {
	    	Log.d(TAG, "free_charge_url is null or empty");
	    	responseFailShowFreeCharge(activity, showViewListener);
	    	return;
    	}

    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Cookies are written before the dialog is built, so they are in place when its
				// WebView loads the URL in onCreate.
				setFreeChargeCookie(activity.getApplicationContext(), url);
				
				String gameInfoUrl = Session.getConstants("game_info_url");
				freeChargeDialog = new FreeChargeDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, url, gameInfoUrl, showViewListener);
				// Any dismissal, whether by the close button, a back press with no history or
				// onDestroy, logs the close and sends onClosed.
				freeChargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						ZalvovanLog.closeFreeChargeView(activity.getApplicationContext());
						if (showViewListener != null) {
							showViewListener.onClosed(Popup.ViewType.FREECHARGE);
						}
					}
				});
				// show() is called before the open is logged and onOpened is sent.
				freeChargeDialog.show();
				ZalvovanLog.showFreeChargeView(activity.getApplicationContext());
				if (showViewListener != null) {
					showViewListener.onOpened(Popup.ViewType.FREECHARGE);
				}
			}
		});
    	
	}

	public void onDestroy() {
		if (freeChargeDialog != null) {
			freeChargeDialog.dismiss();
			freeChargeDialog = null;
		}
	}
	
	
}
