/*
 * Opens the coupon web page in a full-screen WebViewDialog once the Session status is at least 2,
 * initializing the Session first when it is lower. On the UI thread, the caller's parameter map is
 * filled with market, game, channeling, encrypted access token, reference URL, version and
 * time-zone values. Those values are set as cookies for the coupon URL before the page loads.
 * Dialog-close, reward and failure events go to the optional CouponWebViewListener. One dialog is
 * created and then reused for the life of the controller.
 */
package net.zalvovan.m.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.zalvovan.m.Session;
import net.zalvovan.m.coupon.dialog.WebViewDialog;
import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.crypto.SimpleCrypto;

/**
 * Webview模块控制器
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class CouponWebViewController {
	
	public static final String VERSION = "1.2.3";
	public static final String RELEASE = "r3";
	/**
	 * getVersion returns VERSION and RELEASE joined by "_", while requests send only VERSION as
	 * couponVersion.
	 */
	public static final String COUPON_VERSION = VERSION + "_" + RELEASE;
	
	public static String getVersion() {
		return COUPON_VERSION;
	}

	private String url_;
	private WebViewDialog webViewDialog_;
	private CouponWebViewListener listener_;
	private Activity activity;
	private String title;

	public void setListener(CouponWebViewListener listener) {
		this.listener_ = listener;
	}

	/**
	 * The activity is stored for later UI-thread work. If initialization ends with a status below
	 * 2, the listener gets onWebViewFailed.
	 */
	public void show(final Activity activity, final Map<String, String> parameters) {
		this.activity = activity;
		if(2 <= Session.getSessionStatus())
		{
			show(parameters);
		}
		else
		{
			Session.initialize(activity, new Session.StatusCallback() {
				@Override
				public void onChanged(int result, int status) {
					if(2 <= status)
						CouponWebViewController.this.show(parameters);
					else if (listener_ != null) {
						listener_.onWebViewFailed(CouponWebViewController.this);
					}
				}
			});
		}
	}
	
	/**
	 * parameters is modified in place, so it must be a mutable map. An immutable map makes put
	 * throw, which lands in the catch and reports failure.
	 */
	private void show(final Map<String, String> parameters) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CipherOption cipherOption = Session.getCipherOption();
				
				url_ = Session.getConstants("coupon", "coupon_url");
				try {
					String market = convertMarketType(Session.getMarket());
					String plat = convertChannelingCode(Session.getSignType());

					parameters.put("marketType", market);	// 001 (google), 003 (tstore), 004 (olleh), 005 (nstore), 006 (uplus)
					parameters.put("gameCode", Session.getGameCode());
					parameters.put("channelingCode", plat);
					
					// The title takes effect only on the first show, because the dialog built with
					// it is cached afterwards.
					title = parameters.get("titleBar");
					String accessToken = parameters.get("accessToken");
					
					if (accessToken != null) {
						String encrypted_accessToken = SimpleCrypto.encrypt(accessToken, cipherOption);
						parameters.put("accessToken", encrypted_accessToken);
					}
					parameters.put("reference", url_);
					parameters.put("couponVersion", VERSION);

					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
					Date currentLocalTime = calendar.getTime();
					DateFormat date = new SimpleDateFormat("Z", Locale.getDefault());
					String localTime = date.format(currentLocalTime);
					// The "Z" pattern formats the offset of the default time zone, e.g. "+0900".
					// Characters 0-2 and 3-4 then give "GMT+09:00".
					String timeZone = "GMT" + localTime.substring(0,3) + ":" + localTime.substring(3, 5);
					parameters.put("timeZone", timeZone);

					WebViewDialog webViewDialog = getWebViewDialog(activity);
					webViewDialog.show();
					webViewDialog.setCookie(url_, parameters);
					webViewDialog.loadWebFirst(url_);

					String userId = parameters.get("userId");
					String gameCode = parameters.get("gameCode");
					ZalvovanLog.showCoupon(activity, gameCode, userId);

				} catch (Exception e) {
					if (listener_ != null) {
						listener_.onWebViewFailed(CouponWebViewController.this);
					}
				}
			}
		});
	}
	
	/**
	 * 웹다이얼로그 생성
	 */
	private WebViewDialog getWebViewDialog(Activity activity) {
		// Built once with the first call's activity and title. Later calls reuse it, even when a
		// different activity is passed.
		if (webViewDialog_ == null) {
			webViewDialog_ = new WebViewDialog(activity, title, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
					new WebViewDialog.WebViewDialogListener() {
				@Override
				public void onCloseWebView() {
					if (listener_ != null) {
						listener_.onWebViewClosed(CouponWebViewController.this);
					}
				}
				@Override
				public void onReceiveReward() {
					if (listener_ != null) {
						listener_.onReceiveReward(CouponWebViewController.this);
					}
				}
			});
		}
		return webViewDialog_;
	}
	
	/**
	 * Marketing 플랫큠을 변경
	 */
	private String convertChannelingCode (String plat) {
		// Only "kakao", in any case, maps to "003".
		String convertedPlat = "001";	// default
		if (plat.equalsIgnoreCase("kakao")) {
			convertedPlat = "003";
		}
		return convertedPlat;
	}

	/**
	 * Marketing 플랫큠을 변경
	 */
	private String convertMarketType (String market) {
		// Unrecognized markets get "001", the same code as google.
		String convertedMarket = "001";	// default
		if (market.equalsIgnoreCase("google")) {
			convertedMarket = "001";
		} else if (market.equalsIgnoreCase("nstore")) {
			convertedMarket = "005";
		} else if (market.equalsIgnoreCase("olleh")) {
			convertedMarket = "004";
		} else if (market.equalsIgnoreCase("tstore")) {
			convertedMarket = "003";
		} else if (market.equalsIgnoreCase("uplus")) {
			convertedMarket = "006";
		}
		return convertedMarket;
	}
}
