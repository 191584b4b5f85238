/*
 * Static helpers used by the library's implementation. One repairs a URL whose scheme lacks its
 * colon, one looks up resource ids by name, one converts dp to pixels, one reads the app's version
 * name and one checks for a file in internal storage. None of them keeps state beyond the
 * precompiled scheme pattern.
 */
package net.zalvovan.m.marblepop.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Utils {
	/**
	 * Matches "http" or "https", so the first match in a URL decides which scheme is repaired.
	 */
	private static Pattern protocolPattern =  Pattern.compile("https{0,1}");
	
	public static String checkValidProtocol(String toLoadUrl) {
		if(!TextUtils.isEmpty(toLoadUrl)) {
        	Matcher matcher = protocolPattern.matcher(toLoadUrl);
        	String protocol = null;
    		// Keeps only the first match; a URL like "https//x/http" yields "https".
    		if (matcher.find()) {
    			protocol = matcher.group();
        	}
    		if(!TextUtils.isEmpty(protocol)) {
    			// String.replace rewrites every occurrence of the scheme text, not only the
    			// leading one.
    			if(protocol.equals("http") && !toLoadUrl.startsWith("http:")) {
    				toLoadUrl = toLoadUrl.replace("http", "http:");
    			} else if(protocol.equals("https") && !toLoadUrl.startsWith("https:")) {
    				toLoadUrl = toLoadUrl.replace("https", "https:");
    			}
    		}
        }
		return toLoadUrl;
	}
	
	/**
	 * Returns 0 when any argument is null; getIdentifier also yields 0 when no resource of that
	 * type and name exists.
	 */
	public static int getResourceId(Context context, String type, String name) {
		if(context != null && type != null && name != null) {
			return context.getResources().getIdentifier(name, type, context.getPackageName());
        }
		return 0;
	}
	
	public static int dpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Scales by densityDpi over the 160 dpi baseline and truncates, so 10 dp at 480 dpi gives
	    // 480/160*10 = 30 px.
	    return (int) (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * dp);
	}
	
	public static String getAppVersion(Context activity) {
		String versionName = null;
		PackageInfo packageInfo = null;
		try {
			// Flag 0 asks for no extra package data; only versionName is read.
			packageInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Reached only after NameNotFoundException, so the caller gets null.
		return versionName;
	}
	
	/**
	 * Looks only in the app's internal files directory; an existing directory with that name
	 * counts as absent.
	 */
	public static boolean isExistFile(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		if(file != null && file.exists() && !file.isDirectory()) {
			return true;
		}
		return false;
	}
}
