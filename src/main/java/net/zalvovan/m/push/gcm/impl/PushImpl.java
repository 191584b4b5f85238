/*
 * Keeps the app's push-messaging state in one process-wide instance, and joins the GCM client
 * library to a push server reached through Network. initialize checks manifest permissions, waits
 * for Session to reach status 2 or higher, then reads the sender id and push_url and starts GCM
 * registration; the registration id only enters this class through setRegistrationId.
 * updatePushInfo, deletePushInfo, getPushInfo and sendPush all stop with code 65541 until pushUrl
 * is set. Each reports through a listener whose Result carries a numeric code. Values last
 * accepted by the server are cached in SharedPreferencesStorage so unchanged registrations can
 * skip the network, and the server's device record is cached in pushInfo until an update or delete
 * clears it.
 */
package net.zalvovan.m.push.gcm.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.m.Session;
import net.zalvovan.m.common.DeviceManager;
import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.crypto.SimpleCrypto;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.push.listener.GetRegistedDataListener;
import net.zalvovan.m.push.listener.InitializeListener;
import net.zalvovan.m.push.listener.SendPushListener;
import net.zalvovan.m.push.listener.UpdatePushListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields below are instance state shared by every caller of getInstance, including the HTTP
 * callbacks created in the methods.
 */
public class PushImpl
{
    /**
     * Log tag for every message this class writes; it is public, so it is visible outside the
     * class.
     */
    static public final String TAG = "ZalvovanS.Push";
    
    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private PushImpl() {
    }
    
    /**
     * Holder idiom: the JVM initializes this nested class on its first use, so the instance is
     * built lazily and exactly once under the class-initialization rules.
     */
    static private class PushImplHolder {
        static final PushImpl instance = new PushImpl();
    }
    
    // 싱글톤 가져오는 함수
    static public PushImpl getInstance() {
        return PushImplHolder.instance;
    }
    
    /**
     * Filled by setSenderId, checkSenderId, or by init from the manifest meta-data key
     * net.zalvovan.m.push.id; init reads the manifest only when this is empty.
     */
    private String senderId;
    /**
     * Written only by init, from Session constants; isExistPushUrl tests it to decide whether the
     * class counts as initialized.
     */
    private String pushUrl;
    
    /**
     * Changed only by setRegistrationId; updatePushInfo refuses to run while it is empty.
     */
    private String registrationId;
    
    /**
     * Stored by init and cleared by setDefaultInitializeListener.
     */
    private InitializeListener initializeListener;
    
    /**
     * When true, updatePushInfo posts to the server even if every cached value matches.
     */
    private boolean isForceUpdate = false;
    
    /**
     * The "device" object from the last successful getPushInfo; initPushInfo nulls it after a
     * successful update or delete, so the next getPushInfo fetches again.
     */
    private JSONObject pushInfo;
    
    /**
     * Both flags start true and change only in checkPushConfiguration.
     */
    private boolean isUsePopup = true;
    private boolean isUseNotification = true;
    
    /**
     * Hours kept in the range 0 to 24 by setIgnoreTime; this class only stores and returns them.
     */
    private int ignoreStartHour = 0;
    private int ignoreEndHour = 0;
    
    /**
     * After this, getInitializeListener returns null until the next init.
     */
    public void setDefaultInitializeListener()
    {
        this.initializeListener = null;
    }
    
    public InitializeListener getInitializeListener()
    {
        return this.initializeListener;
    }
    
    /**
     * Runs only after initialize has checked context, listener, permissions and session, so
     * listener is non-null here. Failures are reported through onInitialized and end the method;
     * when GCM registration starts without an exception, no result is delivered here, and the
     * listener stays in initializeListener for later use.
     */
    private void init(Context context, final InitializeListener listener)
    {
        this.initializeListener = listener;
        
        // Meta-data comes from the application package's own ApplicationInfo; a
        // NameNotFoundException is printed and leaves applicationInfo null, which the next check
        // turns into a 65538 result.
        ApplicationInfo applicationInfo = null;
        try
        {
            applicationInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(
                            context.getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        
        if (applicationInfo == null)
        {
            Result result = new Result("NETMARBLES_SDK", 65538,
                    "applicationInfo is null");
            listener.onInitialized(result);
            return;
        }

        // A sender id that is already set, for example through setSenderId, takes precedence over
        // the manifest value.
        if (TextUtils.isEmpty(this.senderId))
        {
            this.senderId = applicationInfo.metaData
                    .getString("net.zalvovan.m.push.id");

            if (TextUtils.isEmpty(this.senderId))
            {
                // The logged message shows the exact meta-data element the manifest is expected to
                // contain.
                StringBuffer l_buffer = new StringBuffer();
                l_buffer.append("senderId is null\n");
                l_buffer.append("please check your AndroidManifest.xml\n");
                l_buffer.append("<meta-data\n");
                l_buffer.append("android:name=\"");
                l_buffer.append("net.zalvovan.m.push.id");
                l_buffer.append("\"\n");
                l_buffer.append("android:value=\"@string/senderId\"/>\n");
                
                Log.e(TAG, l_buffer.toString());
                Result result = new Result("NETMARBLES_SDK", 65538,
                        "Initialize failure - senderId is null");
                
                listener.onInitialized(result);
                return;
            }
        }
        
        // pushUrl is read again on every init, and it is stored before GCM registration is
        // attempted. So a registration exception below still leaves the class counted as
        // initialized by isExistPushUrl.
        this.pushUrl = Session.getConstants("marblepush",
                "push_url");
        
        if (TextUtils.isEmpty(this.pushUrl))
        {
            Result result = new Result("NETMARBLES_SDK", 65537,
                    "push_url is null");
            listener.onInitialized(result);
            return;
        }
        
        // checkDevice and checkManifest throw when the device or manifest cannot support GCM;
        // register is only reached if both pass. Each exception becomes a 65538 result carrying
        // its message.
        try
        {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            GCMRegistrar.register(context, this.senderId);
        }
        catch (UnsupportedOperationException e)
        {
            e.printStackTrace();
            Result result = new Result("NETMARBLES_SDK", 65538,
                    e.getMessage());
            listener.onInitialized(result);
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            Result result = new Result("NETMARBLES_SDK", 65538,
                    e.getMessage());
            listener.onInitialized(result);
        }
    }
    
    /**
     * Tests each permission through Utils.checkPermission and collects every missing required one
     * into a single error log, returning false if any is missing. WRITE_EXTERNAL_STORAGE and
     * SYSTEM_ALERT_WINDOW are optional: they only produce a warning and never change the result.
     * Example: if INTERNET and WAKE_LOCK are both absent, the buffer gets its two header lines
     * plus two uses-permission lines, one Log.e prints them all, and the method returns false.
     */
    private boolean checkPermission(Context context)
    {
        boolean l_isPass = true;
        StringBuffer l_buffer = new StringBuffer();
        l_buffer.append("You are not setting uses-permission\n");
        l_buffer.append("please check your AndroidManifest.xml\n");

        // check required permission
        boolean l_isAllowChangeWifiState = Utils.checkPermission(context, "android.permission.CHANGE_WIFI_STATE");
        if (!l_isAllowChangeWifiState)
        {
            l_buffer.append("<uses-permission android:name=\"");
            l_buffer.append("android.permission.CHANGE_WIFI_STATE");
            l_buffer.append("\" />\n");
            l_isPass = false;
        }

        boolean l_isAllowAccessNetworkState = Utils.checkPermission(context,
                "android.permission.ACCESS_NETWORK_STATE");
        if (!l_isAllowAccessNetworkState)
        {
            l_buffer.append("<uses-permission android:name=\"");
            l_buffer.append("android.permission.ACCESS_NETWORK_STATE");
            l_buffer.append("\" />\n");
            l_isPass = false;
        }

        boolean l_isAllowAccessWifiState = Utils.checkPermission(context,
                "android.permission.ACCESS_WIFI_STATE");
        if (!l_isAllowAccessWifiState)
        {
            l_buffer.append("<uses-permission android:name=\"");
            l_buffer.append("android.permission.ACCESS_WIFI_STATE");
            l_buffer.append("\" />\n");
            l_isPass = false;
        }

        boolean l_isAllowInternet = Utils.checkPermission(context,
                "android.permission.INTERNET");
        if (!l_isAllowInternet)
        {
            l_buffer.append("<uses-permission android:name=\"");
            l_buffer.append("android.permission.INTERNET");
            l_buffer.append("\" />\n");
            l_isPass = false;
        }

        boolean l_isAllowWakeLock = Utils.checkPermission(context,
                "android.permission.WAKE_LOCK");
        if (!l_isAllowWakeLock)
        {
            l_buffer.append("<uses-permission android:name=\"");
            l_buffer.append("android.permission.WAKE_LOCK");
            l_buffer.append("\" />\n");
            l_isPass = false;
        }

        // check optional permission
        boolean l_isAllowWriteExternalStorage = Utils.checkPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        if (!l_isAllowWriteExternalStorage)
        {
            Log.w(TAG, "<uses-permission android:name=\""
                            + "android.permission.WRITE_EXTERNAL_STORAGE" + "\" /> denied");
        }

        boolean l_isAllowSystemAlertWindow = Utils.checkPermission(context,
                "android.permission.SYSTEM_ALERT_WINDOW");
        if (!l_isAllowSystemAlertWindow)
        {
            Log.w(TAG, "<uses-permission android:name=\""
                            + "android.permission.SYSTEM_ALERT_WINDOW" + "\" /> denied");
        }

        boolean l_isAllowC2dmReceive = Utils.checkPermission(context,
                "com.google.android.c2dm.permission.RECEIVE");
        if (!l_isAllowC2dmReceive)
        {
            l_buffer.append("<uses-permission android:name=\"");
            l_buffer.append("com.google.android.c2dm.permission.RECEIVE");
            l_buffer.append("\" />\n");
            l_isPass = false;
        }

        // This permission name depends on the package: for package com.example.app the check is
        // com.example.app.permission.C2D_MESSAGE.
        String l_packageName = context.getPackageName();
        boolean l_isAllowPackageReceive = Utils.checkPermission(context,
                l_packageName + ".permission.C2D_MESSAGE");
        if (!l_isAllowPackageReceive)
        {
            l_buffer.append("<uses-permission android:name=\"");
            l_buffer.append(l_packageName);
            l_buffer.append(".permission.C2D_MESSAGE\" />\n");
            l_isPass = false;
        }
        
        // Logging happens once, at the end, so all missing entries appear together in one message.
        if (!l_isPass)
        {
            Log.e(TAG, l_buffer.toString());
            return false;
        }
        
        return true;
    }
    
    /**
     * Checks run in a fixed order: context, listener, permissions, then session state. A null
     * context is still reported when a listener exists, but a null listener only logs, since there
     * is nothing to report to.
     */
    public void initialize(final Context context,
            final InitializeListener initializeListener)
    {
        if (context == null)
        {
            String l_error = "Context is null";
            Log.e(TAG, l_error);
            
            if (initializeListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 86018, l_error);
                initializeListener.onInitialized(result);
            }
            return;
        }
        
        if (initializeListener == null)
        {
            String l_error = "initializeListener is null";
            Log.e(TAG, l_error);
            return;
        }
        
        boolean l_isPass = checkPermission(context);
        if (!l_isPass)
        {
            String l_error = "Permission is required";
            Log.e(TAG, l_error);
            
            if (initializeListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 77826, l_error);
                initializeListener.onInitialized(result);
            }
            
            return;
        }
        
        // A session status of 2 or higher lets init run at once. Otherwise Session.initialize runs
        // first, and its callback either runs init or reports 65538.
        if (2 <= Session.getSessionStatus())
        {
            init(context, initializeListener);
        }
        else
        {
            Session.initialize(context, new Session.StatusCallback()
            {
                @Override
                public void onChanged(int error, int sessionStatus)
                {
                    // The callback's error argument is not consulted; only sessionStatus decides
                    // whether init runs.
                    if (2 <= sessionStatus)
                    {
                        init(context, initializeListener);
                    }
                    else
                    {
                        Result result = new Result("NETMARBLES_SDK",
                                65538, "Fail to get GMC2");
                        initializeListener.onInitialized(result);
                    }
                }
            });
        }
        
    }
    
    /**
     * Calls GCMRegistrar.onDestroy only when the device is registered; any exception is printed
     * and not passed on to the caller.
     */
    public void destroy(Context context)
    {
        try
        {
            if (GCMRegistrar.isRegistered(context))
            {
                GCMRegistrar.onDestroy(context);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Compares seven stored values (push version, user key, registration id, allow flag, locale,
     * country code, app version) with the current ones. When all match and isForceUpdate is false,
     * it reports success without any network call. Otherwise it encrypts a device key and posts
     * the registration; only a server errorCode of 0 saves the new values, so a failed post leaves
     * the old cache and the next call tries again.
     */
    public void updatePushInfo(final Context context, final List<String> cookie, final String userKey,
            final boolean pushAllowFlag, final UpdatePushListener updatePushListener)
    {
        // The pushUrl check comes first, so "Not initialized" is reported even when context is
        // also null.
        boolean isExistPushUrl = isExistPushUrl();
        if (!isExistPushUrl)
        {
            String l_error = "Not initialized";
            Log.e(TAG, l_error);
            
            if (updatePushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 65541, l_error);
                updatePushListener.onUpdated(result);
            }
            
            return;
        }
        
        if (context == null)
        {
            String l_error = "Context is null";
            Log.e(TAG, l_error);
            
            if (updatePushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 86018, l_error);
                updatePushListener.onUpdated(result);
            }
            
            return;
        }
        
        // An empty registration id ends the call here, so this.registrationId is non-empty in the
        // comparisons below.
        if (TextUtils.isEmpty(this.registrationId))
        {
            String l_error = "registrationId is null";
            Log.e(TAG, l_error);
            
            if (updatePushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 86018, l_error);
                updatePushListener.onUpdated(result);
            }
            
            return;
        }
        
        final SharedPreferencesStorage sharedPreferencesStorage = 
                new SharedPreferencesStorage(context.getApplicationContext());
        
        // check version
        String savedVersion = sharedPreferencesStorage.loadPushVersion();
        boolean isEqualVersion = false;
        if (savedVersion != null && savedVersion.equals("2.2.2"))
        {
            isEqualVersion = true;
        }
        
        // check Use Key
        String savedUserKey = sharedPreferencesStorage.loadUserKey();
        boolean isEqualUserKey = false;
        if (savedUserKey != null && userKey != null)
        {
            if (savedUserKey.equals(userKey))
            {
                isEqualUserKey = true;
            }
        }
        else if (savedUserKey == null && userKey == null)
        {
            isEqualUserKey = true;
        }
        
        // registration ID 비교
        String savedRegistrationId = sharedPreferencesStorage.loadRegistrationId();
        boolean isEqualRegistrationId = false;
        if (savedRegistrationId != null && this.registrationId != null)
        {
            if (savedRegistrationId.equals(this.registrationId))
            {
                isEqualRegistrationId = true;
            }
        }
        else if (this.registrationId == null)
        {
            isEqualRegistrationId = true;
        }
        
        // push allow flag (0=true, 1=false) - 0으로 초기화!
        int savedPushAllowFlag = sharedPreferencesStorage.loadPushAllowFlag();
        boolean isEqualPushAllowFlag = false;
        int paf = 0;
        if (!pushAllowFlag)
        {
            paf = 1;
        }
        
        if (savedPushAllowFlag == paf)
        {
            isEqualPushAllowFlag = true;
        }
        
        // check language & country
        boolean isEqualLocale = false;
        boolean isEqualGeoLocation = false;
        
        // The locale string comes from Locale.getDefault().toString(), for example "en_US". A
        // missing saved value counts as changed.
        String savedLocale = sharedPreferencesStorage.loadLocale();
        final String locale = Locale.getDefault().toString();
        if (savedLocale != null && locale != null)
        {
            if (savedLocale.equals(locale))
            {
                isEqualLocale = true;
            }
        }
        
        // The country code comes from Session. A null on either side leaves isEqualGeoLocation
        // false and forces a post.
        String savedGeoLocation = sharedPreferencesStorage.loadGeoLocation();
        final String geoLocation = Session.getCountryCode();
        if (savedGeoLocation != null && geoLocation != null)
        {
            if (savedGeoLocation.equals(geoLocation))
            {
                isEqualGeoLocation = true;
            }
        }

        // check app version
        boolean isEqualAppVersion = false;
        String savedAppVersion = sharedPreferencesStorage.loadAppversion();
        final String appVersion = Utils.getAppVersion(context);
        
        if (savedAppVersion != null && appVersion != null)
        {
            if (savedAppVersion.equals(appVersion))
            {
                isEqualAppVersion = true;
            }
        }
        
        // All eight conditions must hold to skip the post. Example: if only the user key differs
        // from the stored one, isEqualUserKey is false and the request is sent.
        if (!this.isForceUpdate && isEqualPushAllowFlag && isEqualRegistrationId
                && isEqualUserKey && isEqualVersion && isEqualLocale
                && isEqualGeoLocation && isEqualAppVersion)
        {
            // The comparison details are logged only when Session logging is on.
            if (Session.isLogging())
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append("savedRegistrationId : ");
                buffer.append(savedRegistrationId);
                buffer.append("\nsavedVersion : ");
                buffer.append(savedVersion);
                buffer.append("\nsavedUserKey : ");
                buffer.append(savedUserKey);
                buffer.append("\nsavedPushAllowFlag : ");
                buffer.append(savedPushAllowFlag);
                buffer.append("\nsavedLocale : ");
                buffer.append(savedLocale);
                buffer.append("\ngeoLocation : ");
                buffer.append(geoLocation);
                buffer.append("\nappVersion: ");
                buffer.append(appVersion);
                buffer.append("\nall data is equals. not updated");
                
                Log.i(TAG, buffer.toString());
            }
            
            // A skipped post is still reported as code 0, "success".
            if (updatePushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 0,
                        "success");
                updatePushListener.onUpdated(result);
            }
            return;
        }
        
        String macAddress;
        String deviceKey;
        
        // The device key is built from the MAC address; a null key ends the call with 65538 before
        // anything is encrypted.
        macAddress = DeviceManager.getMacAddress(context);
        deviceKey = DeviceManager.generateDeviceKey(context, macAddress);
        if (deviceKey == null)
        {
            String l_error = "fail to generate a devicekey";
            Log.e(TAG, l_error);
            if (updatePushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 65538, l_error);
                updatePushListener.onUpdated(result);
            }
            return;
        }
        else
        {
            String encryptedDeviceKey = null;
            
            try
            {
                // Encrypted with Session's cipher option; any exception here ends the call with a
                // 65538 result.
                encryptedDeviceKey = SimpleCrypto.encrypt(deviceKey,
                        Session.getCipherOption());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (updatePushListener != null)
                {
                    Result result = new Result("NETMARBLES_SDK", 65538, "fail to encrypt a devicekey");
                    updatePushListener.onUpdated(result);
                }
                return;
            }
            
            // A final copy of userKey, so the callback can store the key that was actually sent.
            final String savingUserKey = userKey;
            // Handles the server reply. A non-zero transport error is passed on as the result
            // code. Otherwise the body is parsed as JSON, and a missing errorCode reads as -1,
            // which counts as failure.
            HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback()
            {
                @Override
                public void onReceive(int error, String body)
                {
                    if (Session.isLogging())
                    {
                        if (error == 0)
                        {
                            Log.i(TAG, "push update response : " + body);
                        }
                        else
                        {
                            Log.e(TAG, "push update error: " + error);
                        }
                    }
                    
                    if (error == 0)
                    {
                        try
                        {
                            JSONObject content = new JSONObject(body);
                            int errorCode = content.optInt("errorCode", -1);
                            if (errorCode == 0)
                            {
                                // Clears the cached device record so the next getPushInfo fetches
                                // it again. Locale, country and app version are the values
                                // captured before the request, but registrationId is read from the
                                // field when the reply arrives.
                                initPushInfo();
                                sharedPreferencesStorage.saveRegistrationId(registrationId);
                                sharedPreferencesStorage.saveUserKey(savingUserKey);
                                sharedPreferencesStorage.savePushVersion("2.2.2");
                                sharedPreferencesStorage.saveLocale(locale);
                                sharedPreferencesStorage.saveGeoLocation(geoLocation);
                                sharedPreferencesStorage.saveAppversion(appVersion);
                                
                                // Stored with the same mapping used for the comparison above:
                                // false as 1, true as 0.
                                if (!pushAllowFlag)
                                {
                                    sharedPreferencesStorage
                                            .savePushAllowFlag(1);
                                }
                                else
                                {
                                    sharedPreferencesStorage
                                            .savePushAllowFlag(0);
                                }
                                
                                if (updatePushListener != null)
                                {
                                    Result result = new Result("NETMARBLES_SDK",
                                            0, "success");
                                    updatePushListener.onUpdated(result);
                                }
                                
                                // This log call is made only after the listener has been told of
                                // success.
                                ZalvovanLog.updatePush(
                                        context.getApplicationContext(),
                                        Session.getGameCode(),
                                        savingUserKey);
                                return;
                            }
                            else
                            {
                                if (updatePushListener != null)
                                {
                                    // On a server-side failure, the server's own errorCode becomes
                                    // the result code.
                                    Result result = new Result("NETMARBLES_SDK", errorCode, "push update error");
                                    updatePushListener.onUpdated(result);
                                }
                            }
                            
                            return;
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (updatePushListener != null)
                            {
                                Result result = new Result("NETMARBLES_SDK",
                                        -1, "fail to JSONException");
                                updatePushListener.onUpdated(result);
                            }
                            
                            return;
                        }
                    }
                    else
                    {
                        if (updatePushListener != null)
                        {
                            Result result = new Result("NETMARBLES_SDK", error, "push update error");
                            updatePushListener.onUpdated(result);
                        }
                        
                        return;
                    }
                }
            };
    
            // The request carries the registration id, encrypted device key, allow flag, user key,
            // cookies and app version; the result arrives only through the callback.
            Network.postDevicesV2(context, pushUrl, registrationId,
                    encryptedDeviceKey, pushAllowFlag, userKey, cookie,
                    appVersion, callback);
        }
        
    }
    
    /**
     * Uses the same pushUrl, context and device-key steps as updatePushInfo but does not require a
     * registration id. The server identifies the device by the encrypted key alone.
     */
    public void deletePushInfo(final Context context, final UpdatePushListener updatePushListener)
    {
        boolean isExistPushUrl = isExistPushUrl();
        if (!isExistPushUrl)
        {
            String l_error = "Not initialized";
            Log.e(TAG, l_error);
            
            if (updatePushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 65541, l_error);
                updatePushListener.onUpdated(result);
            }
            
            return;
        }
        
        if (context == null)
        {
            String l_error = "Context is null";
            Log.e(TAG, l_error);

            if (updatePushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 86018, l_error);
                updatePushListener.onUpdated(result);
            }
            
            return;
        }
        
        final SharedPreferencesStorage sharedPreferencesStorage = new SharedPreferencesStorage(
                context.getApplicationContext());
        String macAddress;
        String deviceKey;
        
        macAddress = DeviceManager.getMacAddress(context);
        deviceKey = DeviceManager.generateDeviceKey(context, macAddress);
        if (deviceKey == null)
        {
            String l_error = "fail to generate a devicekey";
            Log.e(TAG, l_error);
            if (updatePushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 65538, l_error);
                updatePushListener.onUpdated(result);
            }
            
            return;
        }
        else
        {
            String encryptedDeviceKey = null;
            
            try
            {
                encryptedDeviceKey = SimpleCrypto.encrypt(deviceKey,
                        Session.getCipherOption());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (updatePushListener != null)
                {
                    Result result = new Result("NETMARBLES_SDK", 65538, "fail to encrypt a devicekey");
                    updatePushListener.onUpdated(result);
                }
                return;
            }
            
            HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback()
            {
                @Override
                public void onReceive(int error, String body)
                {
                    if (Session.isLogging())
                    {
                        if (error == 0)
                        {
                            Log.i(TAG, "push unregister response : " + body);
                        }
                        else
                        {
                            Log.e(TAG, "push unregister error: " + error);
                        }
                    }
                    
                    if (error == 0)
                    {
                        try
                        {
                            JSONObject content = new JSONObject(body);
                            int errorCode = content.optInt("errorCode", -1);
                            if (errorCode == 0)
                            {
                                initPushInfo();
                                // Clears the registration id, user key and push version, marks the
                                // next registration as the first, and stores allow flag 2. Locale,
                                // country and app version are kept, but the null version alone
                                // makes the next updatePushInfo post.
                                sharedPreferencesStorage
                                        .saveRegistrationId(null);
                                sharedPreferencesStorage
                                        .saveIsFirstPushRegistration(true);
                                sharedPreferencesStorage.saveUserKey(null);
                                sharedPreferencesStorage
                                        .savePushVersion(null);
                                sharedPreferencesStorage
                                        .savePushAllowFlag(2);
                                
                                if (updatePushListener != null)
                                {
                                    Result result = new Result(
                                            "NETMARBLES_SDK", 0,
                                            "success");
                                    updatePushListener.onUpdated(result);
                                }

                                return;
                            }
                            else
                            {
                                if (updatePushListener != null)
                                {
                                    Result result = new Result("NETMARBLES_SDK",
                                            errorCode, "push remove error");
                                    updatePushListener.onUpdated(result);
                                }
                                
                                return;
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            if (updatePushListener != null)
                            {
                                Result result = new Result("NETMARBLES_SDK",
                                        -1, "fail to JSONException");
                                updatePushListener.onUpdated(result);
                            }
                            
                            return;
                        }
                    }
                    else
                    {
                        if (updatePushListener != null)
                        {
                            // The failure text here reads "push update error" even though the
                            // request was a delete.
                            Result result = new Result("NETMARBLES_SDK", error,
                                    "push update error");
                            updatePushListener.onUpdated(result);
                        }
                        
                        return;
                    }
                }
            };
    
            // Only the encrypted device key identifies the record to remove.
            Network.deleteDevicesV2(context, pushUrl, encryptedDeviceKey,
                    callback);
        }
    }
    
    /**
     * Returns the cached device record when one exists; otherwise it fetches it from the server
     * and caches the response's "device" object.
     */
    public void getPushInfo(final Context context, final GetRegistedDataListener getRegistedDataListener)
    {
        boolean isExistPushUrl = isExistPushUrl();
        if (!isExistPushUrl)
        {
            String l_error = "Not initialized";
            Log.e(TAG, l_error);
            
            if (getRegistedDataListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 65541, l_error);
                getRegistedDataListener.onReceived(result, null);
            }
            
            return;
        }
        
        if (context == null)
        {
            String l_error = "Context is null";
            Log.e(TAG, l_error);

            if (getRegistedDataListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 86018, l_error);
                getRegistedDataListener.onReceived(result, null);
            }
            
            return;
        }
        
        // An empty JSONObject prints as "{}", which is not empty, so in practice any non-null
        // cached object is returned without a request.
        if (pushInfo != null && !TextUtils.isEmpty(pushInfo.toString()))
        {
            if (Session.isLogging())
            {
                Log.i(TAG, "pushInfo : " + pushInfo);
            }
            
            if (getRegistedDataListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 0, "success");
                getRegistedDataListener.onReceived(result, pushInfo);
            }
            return;
        }

        String macAddress = DeviceManager.getMacAddress(context);
        String deviceKey = DeviceManager.generateDeviceKey(context, macAddress);
        // From here on, including in the callback, the listener is called without a null check, so
        // callers that get this far must pass a non-null listener.
        if (deviceKey == null)
        {
            String l_error = "Fail to generate a devicekey";
            Log.e(TAG, l_error);
            Result result = new Result("NETMARBLES_SDK", 65538, l_error);
            getRegistedDataListener.onReceived(result, null);
            return;
        }

        String encryptedDeviceKey = null;
        
        try
        {
            encryptedDeviceKey = SimpleCrypto.encrypt(deviceKey,
                    Session.getCipherOption());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String l_error = "Fail to encrypt a devicekey";
            Log.e(TAG, l_error);
            Result result = new Result("NETMARBLES_SDK", 65538, l_error);
            getRegistedDataListener.onReceived(result, null);
            return;
        }
        
        HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback()
        {
            @Override
            public void onReceive(int error, String body)
            {
                if (Session.isLogging())
                {
                    if (error == 0)
                    {
                        Log.i(TAG, "get push data response : " + body);
                    }
                    else
                    {
                        Log.e(TAG, "get push data error: " + error);
                    }
                }
                
                if (error == 0)
                {
                    try
                    {
                        JSONObject content = new JSONObject(body);
                        int errorCode = content.optInt("errorCode", -1);
                        if (errorCode == 0)
                        {                           
                            // optJSONObject gives null when "device" is missing or is not an
                            // object. In that case the cache stays empty and the listener still
                            // receives success, with null data.
                            pushInfo = content.optJSONObject("device");
                            
                            if (Session.isLogging())
                            {
                                Log.i(TAG, "pushInfo : " + String.valueOf(pushInfo));
                            }
                            
                            Result result = new Result("NETMARBLES_SDK", 0, "success");
                            getRegistedDataListener.onReceived(result, pushInfo);
                            return;
                        }
                        else
                        {
                            Result result = new Result("NETMARBLES_SDK", errorCode, "get push data error");
                            getRegistedDataListener.onReceived(result, null);
                            
                            return;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        
                        Result result = new Result("NETMARBLES_SDK", -1, "fail to JSONException");
                        getRegistedDataListener.onReceived(result, null);
                        
                        return;
                    }
                }
                else
                {
                    Result result = new Result("NETMARBLES_SDK", error, "get push data error");
                    getRegistedDataListener.onReceived(result, null);
                    
                    return;
                }
            }
        };
        Network.getDevicesV2(context, pushUrl, encryptedDeviceKey, callback);
    }
    
    /**
     * params must contain a non-empty String under "to". The values under "to" and "userKey" are
     * cast to String, so other types there throw ClassCastException.
     */
    public void sendPush(final Context context, final List<String>cookie, final Map<String, Object> params,
            final SendPushListener sendPushListener)
    {
        boolean isExistPushUrl = isExistPushUrl();
        if (!isExistPushUrl)
        {
            String l_error = "Not initialized";
            Log.e(TAG, l_error);
            
            if (sendPushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 65541, l_error);
                sendPushListener.onSend(result);
            }
            
            return;
        }
        
        if (context == null)
        {
            String l_error = "Context is null";
            Log.e(TAG, l_error);

            if (sendPushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 86018, l_error);
                sendPushListener.onSend(result);
            }
            
            return;
        }
        
        if (params == null)
        {
            String l_error = "Parameters is null";
            Log.e(TAG, l_error);

            if (sendPushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 86018, l_error);
                sendPushListener.onSend(result);
            }
            
            return;
        }
        
        // A missing key and an empty value both end the call here, with code 86017.
        if (!params.containsKey("to")
                || TextUtils.isEmpty((String) params.get("to")))
        {
            String l_error = "Parameters is invalid. params [to] is null or empty";
            Log.e(TAG, l_error);

            if (sendPushListener != null)
            {
                Result result = new Result("NETMARBLES_SDK", 86017, l_error);
                sendPushListener.onSend(result);
            }
            
            return;
        }
        
        HttpConnector.HttpCallback callback = new HttpConnector.HttpCallback()
        {
            @Override
            public void onReceive(int error, String body)
            {
                if (Session.isLogging())
                {
                    if (error == 0)
                    {
                        Log.i(TAG, "send push response : " + body);
                    }
                    else
                    {
                        Log.e(TAG, "send push data error: " + error);
                    }
                }
                
                if ( error == 0 )
                {
                    try
                    {
                        JSONObject obj = new JSONObject( body );
                        int err = obj.optInt("errorCode", -1);
                        
                        if (err == 0)
                        {
                            Result result = new Result("NETMARBLES_SDK", 0, "success");
                            if (sendPushListener != null)
                            {
                                sendPushListener.onSend(result);
                            }
                            
                            // Zalvovan_Log
                            String fromUser = (String) params.get("userKey");
                            String toArr = (String) params.get("to");
                            toArr = toArr.replace(" ", "");
                            String[] splitArr = toArr.split(",");

                            for (String toUser : splitArr)
                            {
                                ZalvovanLog.sendPush(context, Session.getGameCode(), fromUser, toUser);
                            }
                            
                            return;
                        }
                        else
                        {
                            // Unlike updatePushInfo, the server's errorCode is not passed on here;
                            // every server-side failure becomes 65538.
                            Result result = new Result("NETMARBLES_SDK", 65538, "send push error");
                            if (sendPushListener != null)
                            {
                                sendPushListener.onSend(result);
                            }
                            return;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        Result result = new Result("NETMARBLES_SDK", -1, "fail to JSONException");
                        if (sendPushListener != null)
                        {
                            sendPushListener.onSend(result);
                        }
                        return;
                    }
                }
                else
                {
                    // For a transport error, the result code is always 65538, and the original
                    // error number appears only as the message text.
                    Result result = new Result("NETMARBLES_SDK", 65538, Integer.toString(error));
                    if (sendPushListener != null)
                    {
                        sendPushListener.onSend(result);
                    }
                    return;
                }
            }
        };

        // The game code comes from Session, and the cookies and params are passed through
        // unchanged.
        Network.postMessagesInGame(context, pushUrl, Session.getGameCode(), cookie, params, callback);
    }
    
    /**
     * Returns the user key saved by the last successful update, or null after a successful delete.
     * context must be non-null, since its application context is used directly.
     */
    public String getSavedUserKey(Context context)
    {
        String userKey = null;
        final SharedPreferencesStorage sharedPreferencesStorage = new SharedPreferencesStorage(context.getApplicationContext());
        // check Use Key
        userKey = sharedPreferencesStorage.loadUserKey();
        return userKey;
    }
    
    /**
     * Null until setSenderId, checkSenderId or init has filled it.
     */
    public String getSendderId()
    {
        return this.senderId;
    }
    
    /**
     * Reads the manifest only when senderId is null. An empty string counts as set here, whereas
     * init treats an empty value as missing.
     */
    public void checkSenderId(Context context)
    {
        if (senderId == null)
        {
            ApplicationInfo applicationInfo = null;
            try
            {
                applicationInfo = context.getApplicationContext()
                        .getPackageManager()
                        .getApplicationInfo(
                                context.getApplicationContext().getPackageName(),
                                PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException e1)
            {
                e1.printStackTrace();
            }
            
            this.senderId = applicationInfo.metaData
                    .getString("net.zalvovan.m.push.id");
        }
    }
    
    /**
     * Only a value equal to "false", ignoring case, turns a feature off. Example: "FALSE" disables
     * it, while "no" or a missing entry leaves it enabled.
     */
    public void checkPushConfiguration(Context context)
    {
        ApplicationInfo applicationInfo = null;
        try
        {
            applicationInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(
                            context.getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
        }
        
        String usenNotificaiton = applicationInfo.metaData
                .getString("net.zalvovan.m.push.use.notificaiton");
        String usePopup = applicationInfo.metaData
                .getString("net.zalvovan.m.push.use.popup");

        if (TextUtils.isEmpty(usenNotificaiton)
                || !usenNotificaiton.equalsIgnoreCase("false"))
        {
            isUseNotification = true;
        }
        else
        {
            isUseNotification = false;
        }

        if (TextUtils.isEmpty(usePopup) || !usePopup.equalsIgnoreCase("false"))
        {
            isUsePopup = true;
        }
        else
        {
            isUsePopup = false;
        }
    }
    
    public void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }
    
    /**
     * The flag stays set until changed again, so while it is true every updatePushInfo call posts.
     */
    public void setIsForceUpdate(boolean isForceUpdate)
    {
        this.isForceUpdate = isForceUpdate;
    }
    
    public boolean getIsUsePopup()
    {
        return isUsePopup;
    }
    
    public boolean getIsUseNotification()
    {
        return isUseNotification;
    }
    
    public String getRegistrationId()
    {
        return registrationId;
    }
    
    /**
     * This is the only way registrationId changes, and updatePushInfo depends on it being
     * non-empty.
     */
    public void setRegistrationId(String registrationId)
    {
        this.registrationId = registrationId;
    }
    
    /**
     * Each hour must lie in 0 to 24 inclusive; an out-of-range value is logged and replaced by 0.
     * Example: (-3, 25) is stored as (0, 0), while (22, 24) is kept as is.
     */
    public void setIgnoreTime(int ignoreStartHour, int ignoreEndHour)
    {
        if (ignoreStartHour < 0 || 24 < ignoreStartHour)
        {
            Log.e(TAG, "Wrong value ignoreStartHour : " + ignoreStartHour
                    + "\nset ignoreStartHour 0");
            ignoreStartHour = 0;
        }
        
        if (ignoreEndHour < 0 || 24 < ignoreEndHour)
        {
            Log.e(TAG, "Wrong value ignoreEndHour : " + ignoreEndHour
                    + "\nset ignoreEndHour 0");
            ignoreEndHour = 0;
        }
        
        this.ignoreStartHour = ignoreStartHour;
        this.ignoreEndHour = ignoreEndHour;
        
        // The log shows the values after any replacement by 0.
        if (Session.isLogging())
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("setIgnoreTime Called");
            buffer.append("\nignoreStartHour : ");
            buffer.append(ignoreStartHour);
            buffer.append("\nignoreEndHour : ");
            buffer.append(ignoreEndHour);
            
            Log.i(TAG, buffer.toString());
        }
    }
    
    public int getIgnoreStartHour()
    {
        return ignoreStartHour;
    }
    
    public int getIgnoreEndHour()
    {
        return ignoreEndHour;
    }
    
    /**
     * True once init has read a non-empty push_url. This stays true even if GCM registration later
     * fails.
     */
    private boolean isExistPushUrl()
    {
        return !TextUtils.isEmpty(pushUrl);
    }
    
    /**
     * Clearing the cache makes the next getPushInfo go to the server.
     */
    private void initPushInfo()
    {
        pushInfo = null;
    }
}
