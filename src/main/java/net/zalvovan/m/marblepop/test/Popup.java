/*
 * Static facade that forwards each call to MarblePop, so the sample activity depends only on this
 * class. Creation, web view, notice, exit and teardown calls pass their arguments through
 * unchanged. The exit call also sets the exit popup's more-games link first.
 */
package net.zalvovan.m.marblepop.test;

import android.app.Activity;
import android.view.View;

import java.util.Map;

import net.zalvovan.m.marblepop.CallbackMarblePop;
import net.zalvovan.m.marblepop.MarblePop;
import net.zalvovan.m.marblepop.MarblePopCreateListener;

public class Popup {
	
	public static void create(Activity activity, Map<String, String> pushInfoMap, MarblePopCreateListener listener) {
		MarblePop.create(activity, pushInfoMap, listener);
	}
	
	public static void showWebView(int webViewContentType, MarblePop.WebViewType webViewType, CallbackMarblePop callback) {
		MarblePop.showWebView(webViewContentType, webViewType, callback);
	}
	
	public static void showNotice(int noticeId, CallbackMarblePop callback) {
		MarblePop.showNotice(noticeId, callback);
	}
	
	public static void showExit(Activity activity, View.OnClickListener exitCallback) {
		// Set before showExit so the exit popup opens with this link.
		MarblePop.setExitPopupMoreGameButtonLinkUrl("http://m.games.example");
		MarblePop.showExit(activity, exitCallback);
	}
	
	public static void onDestroy() {
		MarblePop.onDestroy();
	}
}
