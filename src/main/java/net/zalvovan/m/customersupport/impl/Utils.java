/*
 * Static helpers for package, telephony and resource queries. Each one returns null, 0 or false
 * when a required argument is null, and does not throw. Both dialogs depend on getResourceId to
 * find layouts and views by name, so a renamed resource resolves to 0 instead of failing at build
 * time.
 */
package net.zalvovan.m.customersupport.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.List;

class Utils {

	/**
	  * get app version
	  * @param Context
	  */
	public static String getAppVersion(Context context) {
		
		String appVersion;
		
		if(context==null)
			return null;
		
		appVersion = null;
		
		try {
			PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
			// versionName from the manifest; if the package lookup fails, the method returns null.
			appVersion = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return appVersion;
	}
	
	/**
	  * get mobile number
	  * @param Context
	  */
	public static String getMobileNumber(Context context) {
		
		String mobile;
		TelephonyManager telManager;
		
		if(context==null)
			return null;
			
		mobile = null;
		telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony service may report no number, in which case this returns null or an empty
		// string.
		mobile = telManager.getLine1Number();
		
		return mobile;
	}
	
	/**
	 * get resource id
	 * @param Context
	 * @param defType (drawable, layout, id)
	 * @param resourceName (resource field name)
	 */
	public static int getResourceId(Context context, String defType, String resourceName) {
		if(context == null || defType == null || resourceName==null) {
			return 0;
		}
		else {
			// getIdentifier returns 0 when no resource of that name and type exists in this
			// package, for example a layout named "x" that was never defined.
			return context.getResources().getIdentifier(resourceName, defType, context.getPackageName());
		}
	}

	/**
	 * get permission
	 * 
	 * @param Context
	 * @param Permission Field Name (ex. android.permission.INTERNET)
	 */
	public static boolean checkPermission(Context context, String permission) {
		
		boolean isCheckPermission;
		
		if(context==null || permission==null)
			return false;
		
		isCheckPermission = false;
		
		// Checks the calling process or, failing that, this app itself; anything other than
		// PERMISSION_GRANTED yields false.
		int check = context.getApplicationContext().checkCallingOrSelfPermission(permission);
		if (check == PackageManager.PERMISSION_GRANTED) {
			isCheckPermission = true;
		}
		
		return isCheckPermission;
	}
	
    public static int getTheme(Context context) {
        int theme = 0;

        if(context == null) {
            return 0;
        } else {
            try {
                PackageInfo packgeInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                ApplicationInfo appInfo = packgeInfo.applicationInfo;
                // The application's theme resource id from the manifest; 0 when none is set or the
                // lookup fails.
                theme = appInfo.theme;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return theme;
    }
	
    public static boolean isAvailableIntent(Context context, String uri) {
  	  
    	  boolean bAvail = false;
    	  
    	  if(context==null || uri==null)
    		  return false;
    	  
    	  Uri u = Uri.parse(uri);
    	  Intent intent = new Intent(Intent.ACTION_VIEW, u);
    	  
    	  // MATCH_DEFAULT_ONLY keeps only activities in CATEGORY_DEFAULT, the ones an implicit
    	  // ACTION_VIEW startActivity could launch.
    	  List<ResolveInfo> list =
    			  context.getApplicationContext().getPackageManager().queryIntentActivities(
    					  intent,
    					  PackageManager.MATCH_DEFAULT_ONLY
    					  );
    	  // One matching activity is enough for true; an empty or null list gives false.
    	  if (list!=null && list.size()>0) {
    		  bAvail = true;
    	  }
    	  
    	  return bAvail;
    	 }
}
