/*
 * Sends one tracking log per call to a collection URL that is read from remote settings through
 * GMC2Controller. call first records app version, locale and device name in static fields. It
 * then, if no cipher is cached, fetches the "security" settings to build one. Next, if no URL is
 * cached, it fetches "nlc_url". Only then does sendLog post the params on a new thread. The
 * cipher, URL and tracking id are static, so they are shared by every call in the process, and a
 * cached "about:blank" URL stops all later sending.
 */
package net.zalvovan.m.logtracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.zalvovan.m.crypto.CipherOption;
import net.zalvovan.m.gmc2.GMC2Controller;
import net.zalvovan.m.gmc2.OnGetGMC2Listener;
import net.zalvovan.m.gmc2.SettingConfig;
import net.zalvovan.m.platform.api.Result;

import org.apache.http.client.ClientProtocolException;

public class LogTracking {
    
    private static final String URL_NLC = "nlc_url";
    private static final String URL_BLANK = "about:blank";
    
    /**
     * Made once per class load with the dashes removed, so it is a 32-character hex string, and it
     * is sent as trackingId with every log.
     */
    private static String uuid = UUID.randomUUID().toString().replace("-", "");
    /**
     * Null means not fetched yet, so the next call fetches it again; URL_BLANK means sending is
     * off.
     */
    private static String nlcUrl = null;
    private static String appVer = "";
    private static String location = "";     //Locale
    private static String deviceName = "";
    /**
     * Stays null until the security settings return both iv and key, and while null every call
     * restarts from the security fetch.
     */
    private static CipherOption cipherOption;

    public LogTracking() {

    }
    
    @Deprecated
    public static String getUUID(){
    	return uuid;
    }

    @Deprecated
    public static void call(final Context context, final SettingConfig config, final Map<String, String> params) {
        
        // These are refreshed on each call and read later by the sendLog thread.
        appVer = getAppVer(context);
        location = getLocation(context);
        deviceName = getDeviceName();

        OnGetGMC2Listener onNLCListener = new OnGetGMC2Listener() {
          @Override
          public void onGetGMC2(Result result, Map<String, String> constValueMap) {
            // If the fetch fails or the key is missing, nlcUrl stays null and this log is dropped.
            if ((result.isSuccess()) && (constValueMap.containsKey(LogTracking.URL_NLC))) {
              LogTracking.nlcUrl = (String)constValueMap.get(LogTracking.URL_NLC);
              // The blank value has already been stored, so later calls skip both the fetch and
              // the send.
              if (LogTracking.nlcUrl.equals(LogTracking.URL_BLANK)) {
                return;
              }
              LogTracking.sendLog(params);
            }
          }
        };
        OnGetGMC2Listener onListener = new OnGetGMC2Listener() {
          @Override
          public void onGetGMC2(Result result, Map<String, String> constValueMap) {
            if (result.isSuccess() == true) {
              String algorithm = "AES/CBC/PKCS7Padding";
              String initialValue = (String)constValueMap.get("iv");
              String key = (String)constValueMap.get("key");
              // With either value missing, cipherOption stays null and this log is not sent.
              if ((initialValue == null) || (key == null)) {
                return;
              }
              cipherOption = new CipherOption(algorithm, key, initialValue);
              
              if(nlcUrl == null) {
            	  GMC2Controller.getGMC2(context, config, onNLCListener);                  
              }
              else if(nlcUrl.equals(URL_BLANK)) {              
              }
              else {
            	  sendLog(params);
              }
            }
          }
        };

        if (cipherOption == null) {
            // Same locale and zone as the caller's config, but a fixed settings name and version.
            SettingConfig coinfig = new SettingConfig("security", config.locale, "1.0.0", config.zone);
            GMC2Controller.getGMC2(context, coinfig, onListener);
        }
        else {
        	// Same three-way choice as in onListener: fetch the URL, do nothing when blank, or
        	// send.
        	if(nlcUrl == null) {
        		GMC2Controller.getGMC2(context, config, onNLCListener);                  
            }
            else if(nlcUrl.equals(URL_BLANK)) {              
            }
            else {
            	sendLog(params);
            }
        }
    }

    private static void sendLog(final Map<String, String> params) {
        
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
        
                // Without logType nothing is sent; for example, base URL u with logType "click"
                // posts to u/mobile/click/tr.
                String logType = params.get("logType");
                if (logType != null) {
        	
                    String url = new StringBuilder(String.valueOf(nlcUrl)).append("/mobile/").append(logType).append("/tr").toString();
                    NetworkConnector httpConnector = new NetworkConnector(url, "POST", "utf-8");
                    
                    // These puts write into the caller's map and replace any caller value under
                    // the same keys.
                    params.put("ver", "1.1.0_r1");
                    params.put("trackingId", uuid);
                    params.put("deviceName", deviceName);
                    params.put("os", "1");
                    params.put("osVer", Build.VERSION.RELEASE);
                    params.put("appVer", appVer);
                    params.put("location", location);

                    // Failures are only printed; the response is not read and the log is not
                    // retried.
                    try {                
                        httpConnector.execute(params);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }  
                }
            }
        });
        
        thread.start();
    }

    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The match is case-sensitive: maker "Maker" with model "X1" gives "Maker X1", while model
        // "Maker X1" is returned unchanged.
        if (!model.startsWith(manufacturer)) {
            return new StringBuilder(manufacturer).append(" ").append(model).toString();
        }
        else {
            return model;
        }
    }

    private static String getAppVer(Context context) {
        
        String versionName = "";
        
        try {
            PackageInfo packageInfo;
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the method returns the empty string it started with.
            e.printStackTrace();
        }
        
        return versionName;
    }
    
    private static String getLocation(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        // Locale.toString gives forms such as "en_US".
        return locale.toString();
    }   
}
