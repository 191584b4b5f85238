/*
 * Keeps per-notice dates, cached page text and a cookie map for the notice flow. saveTransaction
 * stores a notice URL mapped to its date string in the MarblePop preferences, after first deleting
 * every entry whose date differs from today's yyyyMMdd value; loadTransactions reads that date
 * back. insertHtmlToDB and getFileData write and read a file, named by the URL, in the app's files
 * directory. The preference handle and the cookie map are static, so all callers share them.
 */
package net.zalvovan.m.marblepop.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class DataManager
{
    public static final String SETTING_FILENAME = "MarblePop";
    public static final String KEY_DONOTSHOWTODAY = "DoNotShowToday";
    /**
     * Opened lazily by createPreference on first use and reused for every later call.
     */
    private static SharedPreferences preference;

    private static Map<String, String> cookieMap = new HashMap<String, String>();
    
    private static void createPreference(Context context)
    {
        if(preference == null)
        {
            preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }
    
    public static void saveTransaction(Context context, JSONObject jsonObject)
    {
        if(context == null)
        {
            return;
        }
        
        // An empty object is ignored, which leaves stored entries untouched and skips the pruning.
        if(jsonObject.length() <= 0)
        {
            return;
        }
        
        createPreference(context);
        // Pruning runs before the new entry is written, so the entry saved by this call is never
        // removed by it.
        removeNotUse();
        
        String date = jsonObject.optString("date");
        String url = jsonObject.optString("noticeUrl");
        
        SharedPreferences.Editor edit = preference.edit();
        // The URL is the key and the date the value; a missing field gives an empty string through
        // optString.
        edit.putString(url, date);
        edit.commit();
    }
    
    public static String loadTransactions(Context context, String url)
    {
        if(TextUtils.isEmpty(url))
        {
            return "";
        }
        
        createPreference(context);
        // Returns an empty string both for an empty url and for a URL that was never saved.
        return preference.getString(url, "");
    }
    
    private static void removeNotUse()
    {
        Map<String, ?> map = preference.getAll();
        Iterator<String> iterator = map.keySet().iterator();
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date systemDate = new Date();
        String systemTime = sdf.format(systemDate);
        
        // 오늘 날짜로 저장되지 않은 값은 모두 삭제합니다.
        while(iterator.hasNext())
        {
            String key = iterator.next();
            String saveDate = preference.getString(key, "");
            
            // Keeps only entries whose value equals today's date in yyyyMMdd form under the
            // default locale, so anything saved on an earlier day is removed at the next save.
            if(!saveDate.equals(systemTime))
            {
                System.out.println("Delete not use data");
                SharedPreferences.Editor edit = preference.edit();
                edit.remove(key);
                edit.commit();
            }
        }
    }

    public static void insertHtmlToDB(Context context, String url, String response)
    {
        File file = null;
        
        try
        {
            file = new File(context.getFilesDir(), url);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(response.getBytes());
            fos.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public static String getFileData(Context context, String url)
    {
        File file = null;
        
        // The url is used directly as the file name, matching insertHtmlToDB, so a URL written
        // there is read back here.
        file = new File(context.getFilesDir(), url );
        String data = null;
        
        if(file != null && file.exists())
        {
            try
            {
                FileInputStream fis = new FileInputStream(file);
                // Reads the whole file into one buffer sized from its length and decodes it with
                // the platform default charset, the same one getBytes used when writing.
                int readcount = (int)file.length();
                byte[] buffer = new byte[readcount];
                fis.read(buffer);
                fis.close();
                
                data = new String(buffer);
            }
            catch(Exception e)
            {
                 e.printStackTrace();
            }
        }
        
        // Stays null when the file does not exist or reading it fails.
        return data;
    }
    
	public static void setCookieMap(Map<String, String> map) {
		// Keeps the given map reference itself, so later changes the caller makes to that map are
		// visible through getCookieMap.
		cookieMap = map;
	}
	
	public static Map<String, String> getCookieMap() {
		return cookieMap;
	}
}
