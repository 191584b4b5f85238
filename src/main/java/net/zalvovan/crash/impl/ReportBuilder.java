/*
 * Fills a string map with one crash report: stack traces, device and build details, memory,
 * storage, app version, breadcrumbs and data-dir file hashes, each stored under a ReportKey
 * constant's name. fillReport is the entry point. It calls addStackTraces for traces,
 * dumpStaticFields for the Build dump and getDeviceFeatures for the feature list, and asks
 * BreadcrumbRecorder for entries. The error type decides which breadcrumbs are read and whether
 * the last ones are cleared, so the read must come before the clear. dumpGetters is a public
 * helper that fillReport does not call.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportBuilder {
	
	/**
	 * Writes into the caller's map, replacing any value already stored under the same key.
	 */
	public static void fillReport(Context context, Map<String, String> report, 
							ErrorType errorType, Throwable t, String stackTrace) 
	{
		// A Throwable wins over the stackTrace string. With neither, addStackTraces still runs
		// with null, which fills a thread dump only for NDK errors and leaves an empty trace
		// otherwise.
		if (t != null) addStackTraces(report, errorType, t);
		else if (!TextUtils.isEmpty(stackTrace)) report.put(ReportKey.STACK_TRACE.name(), stackTrace);
		else addStackTraces(report, errorType, null);
		
		report.put(ReportKey.PACKAGE_NAME.name(), context.getPackageName());
		report.put(ReportKey.PHONE_MODEL.name(), android.os.Build.MODEL);
		
		// Build fields are dumped bare and Build.VERSION fields with a "VERSION." prefix, as in
		// "VERSION.RELEASE=".
		final String nmsBuild = ReportBuilder.dumpStaticFields(android.os.Build.class, "")
				  				  + ReportBuilder.dumpStaticFields(android.os.Build.VERSION.class, "VERSION");
		
		report.put(ReportKey.BUILD.name(), nmsBuild);
		report.put(ReportKey.ANDROID_VERSION.name(), android.os.Build.VERSION.RELEASE);
		report.put(ReportKey.BRAND.name(), android.os.Build.BRAND);
		report.put(ReportKey.PRODUCT.name(), android.os.Build.PRODUCT);
		report.put(ReportKey.CARRIER.name(), CrashConfig.getInstance().getCarrier());
		
		final String locale = Locale.getDefault().toString();
		report.put(ReportKey.LOCALE.name(), locale);
		
		report.put(ReportKey.TOTAL_MEM_SIZE.name(), 
						Long.toString(DeviceInfo.getTotalMemoryMb(context)));
		report.put(ReportKey.FREE_MEM_SIZE.name(), 
						Long.toString(DeviceInfo.getAvailableMemoryMb(context)));
									
		report.put(ReportKey.DISK_TOTAL.name(),
						Integer.toString(DeviceInfo.getStorageTotalMb(false)));
		report.put(ReportKey.DISK_FREE.name(),
						Integer.toString(DeviceInfo.getStorageFreeMb(false)));
									
		report.put(ReportKey.SD_TOTAL.name(),
				        Integer.toString(DeviceInfo.getStorageTotalMb(true)));
		report.put(ReportKey.SD_FREE.name(), 
						Integer.toString(DeviceInfo.getStorageFreeMb(true)));
									
		report.put(ReportKey.BATTERY.name(), 
						Integer.toString(DeviceInfo.getBatteryLevel(context)));
									
		report.put(ReportKey.ORIENTATION.name(), 
						Integer.toString(DeviceInfo.getScreenOrientation(context)));
									
		report.put(ReportKey.CRASH_TIMESTAMP.name(),
						Long.toString(CrashConfig.getInstance().getUnixTime()));
									
		report.put(ReportKey.FILE_PATH.name(), DeviceInfo.getFilesPath(context));
									
		final String features = ReportBuilder.getDeviceFeatures(context);
		report.put(ReportKey.DEVICE_FEATURES.name(), features);
									
		// The version keys are set only when package info is found; a null versionName is sent as
		// "not set".
		final PackageInfo packageInfo = DeviceInfo.getPackageInfo(context);
		if (packageInfo != null) {
			report.put(ReportKey.APP_VERSION_CODE.name(), 
					Integer.toString(packageInfo.versionCode));

			String versionName;
			if (packageInfo.versionName != null) versionName = packageInfo.versionName;
			else versionName = "not set";
			
			report.put(ReportKey.APP_VERSION_NAME.name(), versionName);
		}
									
		// The device id is read only when READ_PHONE_STATE is granted, and added only when
		// non-null.
		if (DeviceInfo.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
			final String deviceId = DeviceInfo.getDeviceId(context);
			if (deviceId != null) 
				report.put(ReportKey.DEVICE_ID.name(), deviceId);
		}
		
		report.put(ReportKey.TIME_ZONE.name(), DeviceInfo.getTimeZoneOffset());
		
		final String breadcrumbs;
		// These four types read this session's entries from bc_current. The rest, such as NDK and
		// JAVA_UNCHECKED, call getLastBreadcrumbs, which first moves the current files to bc_last.
		if (errorType == ErrorType.ANR ||
			errorType == ErrorType.JAVA_CHECKED || 
			errorType == ErrorType.UNITY_CHECKED || 
			errorType == ErrorType.UNITY_UNCHECKED) 
		{
			breadcrumbs = BreadcrumbRecorder.getInstance().getCurrentBreadcrumbs();
		} else {
			breadcrumbs = BreadcrumbRecorder.getInstance().getLastBreadcrumbs();
		}
									
		// A null or empty result leaves the key out.
		if (!TextUtils.isEmpty(breadcrumbs)) 
			report.put(ReportKey.BREADCRUMB.name(), breadcrumbs);
		
		// This runs after the read above, so for NDK and JAVA_UNCHECKED the deleted files are
		// already in the report. UNITY_UNCHECKED read bc_current, so the bc_last files it deletes
		// were not read into this report.
		if (errorType == ErrorType.NDK || 
				errorType == ErrorType.UNITY_UNCHECKED ||
				errorType == ErrorType.JAVA_UNCHECKED) 
		{
			BreadcrumbRecorder.getInstance().clearLastBreadcrumbs();
		}
		
		// PIRATED holds "1" when DeviceInfo.isRooted returns true, else "0".
		if (DeviceInfo.isRooted()) report.put(ReportKey.PIRATED.name(), "1");
		else report.put(ReportKey.PIRATED.name(), "0");
		
		final Map<String, String> dataDirFiles = CrashConfig.getInstance().getDataDirFiles();
		
		final JSONArray jsonBundles = new JSONArray();
		// Each data-dir entry becomes a {name, hash} object. An entry whose put fails is skipped,
		// and SO_DATA is omitted when no entry remains.
		for (Map.Entry<String, String> bundle : dataDirFiles.entrySet()) {
			final JSONObject jsonBundle = new JSONObject();
			try {
				jsonBundle.put("name", bundle.getKey());
				jsonBundle.put("hash", bundle.getValue());
			} catch (JSONException e) {
				continue;
			}
			jsonBundles.put(jsonBundle);
		}
        
		if (jsonBundles.length() > 0) {
			report.put(ReportKey.SO_DATA.name(), jsonBundles.toString());
		}
		
		final String unityVersion = CrashPreferences.getInstance().getUnityVersion();
		if (!TextUtils.isEmpty(unityVersion)) {
			report.put(ReportKey.UNITY_VERSION.name(), unityVersion);
		}
		
		report.put(ReportKey.VM_FREE_MEM.name(), Long.toString(DeviceInfo.getFreeHeapMb()));
		report.put(ReportKey.VM_MAX_MEM.name(), Long.toString(DeviceInfo.getMaxHeapMb()));
	}
	
	/**
	 * Sets STACK_TRACE to "" first, so the key exists even when nothing is added.
	 */
	private static void addStackTraces(Map<String, String> report, 
									   ErrorType errorType, 
									   Throwable t) 
	{
		report.put(ReportKey.STACK_TRACE.name(), "");
		
		// NDK errors ignore t and dump every live thread, numbered from 1 in map order, with its
		// name, state and frames, and a blank line after each.
		if (errorType == ErrorType.NDK) {
			final StringBuilder builder = new StringBuilder();
			final Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
			if (traces != null) {
				int nCntThread = 1;
				for (Map.Entry<Thread, StackTraceElement[]> entry : traces.entrySet()) {
					final Thread thread = entry.getKey();
					builder.append("Thread " + nCntThread++ + ":\n");
					builder.append("Thread Name : " + thread.getName() 
							+ " / Thread state : " + thread.getState().name() + "\n");
					final StackTraceElement[] elemSet = thread.getStackTrace();
					for (StackTraceElement elem : elemSet) {
						  builder.append(elem.toString() + "\n");
					}
					builder.append("\n");
				}
			}
			
			report.put(ReportKey.STACK_TRACE.name(), builder.toString());
			
		} else {
			// Other types add text only when t has frames of its own; otherwise STACK_TRACE stays
			// empty. t and then each cause in turn are printed, and the same all-thread dump
			// follows.
			if (t != null && t.getStackTrace().length != 0) {
                StringWriter w = new StringWriter();
                PrintWriter p = new PrintWriter(w);
                Throwable next = t;
                while (next != null) {
                    next.printStackTrace(p);
                    next = next.getCause();
                }

                String stackTrace = w.toString();
                p.close();
                
                final StringBuilder builder = new StringBuilder();
        		builder.append(stackTrace);
        		
        		final Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
    			if (traces != null) {
    				builder.append("\n");
    				int nCntThread = 1;
    				for (Map.Entry<Thread, StackTraceElement[]> entry : traces.entrySet()) {
    					final Thread thread = entry.getKey();
    					builder.append("Thread " + nCntThread++ + ":\n");
    					builder.append("Thread Name : " + thread.getName() 
    							+ " / Thread state : " + thread.getState().name() + "\n");
    					final StackTraceElement[] elemSet = thread.getStackTrace();
    					for (StackTraceElement elem : elemSet) {
    						  builder.append(elem.toString() + "\n");
    					}
    					builder.append("\n");
    				}
    			}
    			
                report.put(ReportKey.STACK_TRACE.name(), builder.toString());
			}
		}
	}
	
    /**
     * Lists the public fields of C, including inherited ones, as one name=value line each. A null
     * value leaves just "name=", and an access failure writes N/A.
     */
    private static String dumpStaticFields(Class<?> C, String prefix) {
        
    	StringBuilder s = new StringBuilder();
        Field[] fields = C.getFields();

        for (Field f : fields) {
            // Only static fields: get(null) throws on an instance field (a class may have public
            // ones), which would keep the report from being built.
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            if (prefix != null && prefix.length() > 0) s.append(prefix).append('.');
            
            s.append(f.getName());
            s.append("=");
            
            try {
                Object o = f.get(null);
                if (o != null) s.append(o.toString());
            } catch (IllegalArgumentException e) {
            	s.append("N/A");
            } catch (IllegalAccessException e) {
            	s.append("N/A");
            }
            
            s.append("\n");
        }
        
        return s.toString();
    }
	
	private static String getDeviceFeatures(Context context) {
		
		// Below API level 5 a fixed notice is returned instead of features.
		if (DeviceInfo.getSdkVersion() < Build.VERSION_CODES.ECLAIR) {
			return "Data available only with API Level >= 5";
		}
		
		final StringBuilder builder = new StringBuilder();
		
		try {
			final PackageManager pm = context.getPackageManager();
			// The method is looked up by name; if it is missing, the catch below reports the
			// failure.
			final Method method = PackageManager.class.getMethod("getSystemAvailableFeatures");
			
			final Object[] features = (Object[]) method.invoke(pm);
			for (Object featureInfo : features) {
				final Field field = featureInfo.getClass().getField("name");
				String value = (String) field.get(featureInfo);
				// FeatureInfo uses a null name for its OpenGL ES entry, so that entry's version is
				// written instead.
				if (value != null) {
					builder.append(value);
				} else {
					final Method method2 = featureInfo.getClass().getMethod("getGlEsVersion");
					value = (String) method2.invoke(featureInfo);
					builder.append("glEsVersion = ");
					builder.append(value);
				}
				builder.append("\n");
			}
		} catch (Throwable t) {
			Logger.error("Couldn't retrieve DeviceFeatures for " + context.getPackageName(), t, 
				new Object[0]);
			builder.append("Could not retrieve data: ");
			builder.append(t.getMessage());
		}
		
		return builder.toString();
	}
    
    public static String dumpGetters(Class<?> clazz) {
    	
        StringBuilder builder = new StringBuilder();
        Method[] methods = clazz.getMethods();
        
        for (Method method : methods) {
            if (method.getParameterTypes().length == 0
                    && (method.getName().startsWith("get") 
                        || method.getName().startsWith("is"))
                    && !method.getName().equals("getClass")) 
            {
                try {
                    builder.append(method.getName());
                    builder.append('=');
                    builder.append(method.invoke(null));
                    builder.append("\n");
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }
        
        return builder.toString();
    }
}
