/*
 * Static helpers for package metadata, resources, permissions and timestamp parsing, each reading
 * from the Context it is given. One shared SimpleDateFormat turns date strings with a numeric zone
 * offset into epoch milliseconds.
 */
package net.zalvovan.m.push.gcm.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Util 함수에 대한 클래스
 *
 * */
public class Utils
{
    /**
     * Pattern letter Z expects a numeric offset such as +0900 after the seconds; the default
     * locale is fixed once, when the class loads.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    /**
     * App Version 정보 불러오는 함수
     * */
    public static String getAppVersion(Context context)
    {
        String versionName = null;
        if (context != null)
        {
            try
            {
                // Looks up this app's own package through the application context; a missing
                // package is only printed and null is returned, as it is for a null context.
                PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                versionName = packageInfo.versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    /**
     * 현재 시간을 획득하는 함수
     * */
    public static synchronized long getCurrentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * 날짜 정보 획득하는 함수
     * 날짜 정보를 읽을 수 없는 경우는 0으로 처리
     * */
    public static long getTime(String strDate)
    {
        Date date = null;
        try
        {
            // Only ParseException is caught, so other failures from parse are not turned into 0.
            date = (Date)simpleDateFormat.parse(strDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // A failed parse and the epoch itself both give 0, so callers cannot tell them apart.
        return date == null ? 0 : date.getTime();
    }
    /**
     * 애플리케이션 이름 획득 함수
     * */
    public static String getApplicationName(Context context)
    {
        // labelRes is the string resource ID of the manifest label, so this needs the label to be
        // a string resource rather than a literal.
        int stringId = context.getApplicationContext().getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    /**
     * 리소스에 대한 정보 획득 함수
     * 리소스를 읽을 수 없다면 0으로 처리
     * */
    public static int getResourceId(Context context, String type, String name)
    {
        // Searches this app's package, e.g. type "drawable" and name "icon" look up
        // R.drawable.icon; any null argument short-circuits to 0 without a lookup.
        return (context != null && type != null && name != null) ?
                context.getResources().getIdentifier(name, type, context.getPackageName()) : 0;
    }

    public static boolean checkPermission(Context context, String permission)
    {
        boolean result = false;
        // A null context or permission gives false without a check; otherwise true only when this
        // app or its caller holds the permission.
        if (context != null && permission != null)
        {
            int permissionResult = context.getApplicationContext()
                    .checkCallingOrSelfPermission(permission);
            result = (permissionResult == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    public static String getMetaDataString(Context context, String key)
    {
        String result = null;
        try
        {
            ApplicationInfo appInfo = context.getApplicationContext()
                    .getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // metaData holds the manifest meta-data entries, and a key that is absent reads as
            // null.
            result = appInfo.metaData.getString(key);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean getMetaDataBoolean(Context context, String key)
    {
        boolean result = false;
        try
        {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // An absent key reads as false, the same as an explicit false.
            result = appInfo.metaData.getBoolean(key);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
