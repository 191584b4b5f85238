/*
 * Pushes SDK cookies into the WebView cookie store: each setter creates the sync manager, enables
 * cookies, writes every cookie through the private helper and then syncs; start and stop drive
 * background syncing around that.
 */
package net.zalvovan.m.common;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sets web view cookies for the SDK pages through CookieSyncManager and CookieManager.
 */
public class CookieHelper {
	private static CookieSyncManager syncManager = null;

	public static void start(Context context) {
		syncManager = CookieSyncManager.createInstance(context);
		syncManager.startSync();
	}

	/**
	 * Does nothing if start has not run.
	 */
	public static void stop() {
		if (syncManager != null) {
			syncManager.stopSync();
		}
	}

	/**
	 * A null domain or value sets nothing.
	 */
	public static void setCookie(Context context, String domain, String name, String value) {
		if (domain == null || value == null) {
			return;
		}
		// createInstance must precede CookieSyncManager.getInstance, which the sync call below
		// needs.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// Accepting is switched on so the stored cookies are not refused.
		cookieManager.setAcceptCookie(true);
		setCookie(cookieManager, domain, name, value);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * urlOrDomain is a page URL (the cookie domain is its host) or a bare domain. Entries with a
	 * null value are skipped.
	 */
	public static void setCookies(Context context, String urlOrDomain, Map<String, String> cookies) {
		if (urlOrDomain == null || cookies == null) {
			return;
		}
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			if (entry.getValue() != null) {
				setCookie(cookieManager, urlOrDomain, entry.getKey(), entry.getValue());
			}
		}
		CookieSyncManager.getInstance().sync();
	}

	private static void setCookie(CookieManager cookieManager, String urlOrDomain, String name, String value) {
		// A value with "://" is parsed as a URI and its host used as the cookie domain; otherwise
		// the text itself is the domain, while the original text stays the URL the cookie is
		// stored for.
		String domain = urlOrDomain.contains("://") ? Uri.parse(urlOrDomain).getHost() : urlOrDomain;
		try {
			// The value is URL-encoded as UTF-8, e.g. "a b" becomes "a+b", and the cookie covers
			// every path on that domain.
			String cookieString = String.format("%s=%s; path=/; domain=%s", name, URLEncoder.encode(value, "UTF-8"), domain);
			cookieManager.setCookie(urlOrDomain, cookieString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
