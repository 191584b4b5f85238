/*
 * A singleton that records crashes, handled exceptions and ANRs as dump files and uploads them one
 * at a time. initialize asks the server for constants. Gmc2InitListener stores them in gmc2Values
 * and, when API is 1, calls startServices, which sets initialized, reports the previous run's
 * dumps and installs this object as the default uncaught-exception handler. Each handle method
 * writes a dump to dump_current and a copy to dump_last. sendPendingReports uploads the oldest
 * kept file, and DumpSendListener chains the next one. When isCrittercismActive, most public calls
 * go to CrittercismBridge instead.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.crash.CrashReportConfiguration;
import net.zalvovan.crash.CrashReporter;

import org.json.JSONObject;

public class CrashReporterImpl implements Thread.UncaughtExceptionHandler {

	private static final String LOG_TAG = "CrashReporter";
	/**
	 * The most files kept in dump_current; files earlier in sorted order are deleted before a
	 * send.
	 */
	private static final int MAX_DUMP_FILES = 3;
	/**
	 * Capacity of recentExceptionTimes, the table that drops repeated handled exceptions.
	 */
	private static final int MAX_RECENT_EXCEPTIONS = 10;
	private String gameCode;
	private CrashReportConfiguration configuration;
	/**
	 * Set by processPreviousDumps when dump_last held any file at start; hasPreviousCrash returns
	 * it.
	 */
	private boolean hasNativeDump = false;
	/**
	 * The default handler before startServices replaced it; uncaughtException passes the first
	 * crash on to it.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;
	private AtomicBoolean handlingUncaught = new AtomicBoolean(false);
	/**
	 * Set by detectCrittercism or setCrittercismEnabled; together with API level 2 it decides
	 * isCrittercismActive.
	 */
	private boolean crittercismEnabled = false;
	/**
	 * Created once by detectCrittercism and sent to the bridge when forwardToCrittercism gets no
	 * extra.
	 */
	private Object crittercismObject;
	/**
	 * The context given to initialize; dialogs and UI-thread posts happen only when it is an
	 * Activity.
	 */
	Context context;
	/**
	 * Server constants set by Gmc2InitListener and read as strings through getGmc2Value; empty
	 * until that answer arrives.
	 */
	Map gmc2Values = new HashMap();
	/**
	 * Set near the end of startServices; isNmCrashEnabled and isInitialized read it.
	 */
	AtomicBoolean initialized = new AtomicBoolean(false);
	/**
	 * Set while a dump is being sent, and cleared by DumpSendListener. Without it a second report
	 * made before the first one's answer picked the oldest dump, still in flight, and sent it twice.
	 */
	AtomicBoolean sendingDump = new AtomicBoolean(false);
	/**
	 * Maps the hashCode of a handled exception's message to the time it was last seen.
	 */
	private ConcurrentHashMap recentExceptionTimes = new ConcurrentHashMap();
	/**
	 * The dialog opened by CrashDialogTask; while it is non-null, processPreviousDumps opens no
	 * other.
	 */
	CrashDialog crashDialog = null;

	public static CrashReporterImpl getInstance() {
		return CrashReporterImplHolder.INSTANCE;
	}

    public String getVersion() {
        return "v1.1.2p1";
    }

    public String getGameCode() {
        return gameCode;
    }

	public void setCrittercismEnabled(boolean enable)
	{
		this.crittercismEnabled = enable;
	}

	/**
	 * Created lazily from the first context passed in; contexts passed after that are ignored.
	 */
	public CrashReportConfiguration getConfiguration(Context context)
	{
		if(configuration == null) {
			this.configuration = new CrashReportConfiguration(context);
		}
		
		return configuration;
	}
    
    /**
     * crittercismEnabled becomes true only when CrittercismBridge reports itself initialized.
     */
    private void detectCrittercism()
    {
		if(CrittercismBridge.isInitialized())
		{
			if(crittercismObject == null) {
				crittercismObject = CrittercismBridge.newConfigInstance();
			}
			
			crittercismEnabled = true;
			Logger.info("Crittercism SDK Imported");
		}
		else
		{
			crittercismEnabled = false;
			Logger.info("Crittercism SDK Not Imported");
		}
    }
    
    /**
     * Only starts setup; the work continues in Gmc2InitListener when the constants answer arrives.
     * The guard reads the singleton's flag, which stays false until startServices runs, so a
     * second call before then sends another request. A null or empty gameCode only logs an error.
     */
    public void initialize(Context context, String gameCode, String message, Object param)
    {
    	CrashReporterImpl instance = CrashReporterImpl.getInstance();
    	
    	if(!instance.isInitialized())
    	{
    		this.context = context;
            this.gameCode = gameCode;
            Logger.setTag(LOG_TAG);
    		Logger.setLevel(LogLevel.D);
    		// Logging follows the stored setting (setLogging); it was always turned off here, which
    		// undid a setLogging(true) made before the start.
    		Logger.setEnabled(getConfiguration(context).isLogging());
    		detectCrittercism();
    		
        	if(!TextUtils.isEmpty(gameCode))
        	{
        		
				CrashConfig.getInstance().setGameCode(gameCode);

				Logger.info(LOG_TAG, "Crash Report SDK Version : " + getVersion());
				Logger.info(LOG_TAG, "Crash Report Service : " + "crashReport" + ", Service Version : " + "Android_v1.1.2" + ", Zone : real");

				// message and param are not used here; the listener carries them for forwarding
				// when API is not 1.
				CrashNetwork.requestConstants(context, "crashReport", "Android_v1.1.2", gameCode, "real",
                		new Gmc2InitListener(this, message, param));
        	}
        	else
        	{
        		Logger.error("gameCode is invaild. check your gamecode. CrashReport will not initialize.");
        	}
    	}
    	
    	return;
    }
	
	/**
	 * The order matters here. Old dumps are processed before this object becomes the default
	 * handler. initialized is set before the old dumps are processed and before
	 * sendPendingReports, because saving and sending are skipped while isNmCrashEnabled is false.
	 */
	final void startServices()
	{
		DumpStorage.init(context);
		BreadcrumbRecorder.getInstance().initialize(context);
		CrashConfig.getInstance().setContext(context);
		// getNetworkLogCount returns -1 when networklog_count is missing or not a number, and
		// SslCompat.init is skipped then.
		if (-1 != getNetworkLogCount()) {
			SslCompat.init(context);
		}
		NetworkMonitor.getInstance().init(context);
		startAnrWatchdog();

		// registerActivityLifecycleCallbacks exists from API level 14; an Activity context
		// registers on its Application.
		if(14 <= DeviceInfo.getSdkVersion()) {
			if(context instanceof Activity) {
				SystemMonitor systemMonitor = new SystemMonitor((Activity)context);
				((Activity)context).getApplication().registerActivityLifecycleCallbacks(systemMonitor);
			} else if(context instanceof Application){
				SystemMonitor systemMonitor = new SystemMonitor((Application)context);
				((Application)context).registerActivityLifecycleCallbacks(systemMonitor);
			}  else {
				Logger.debug("context is not instance of Activity(Application). System Monitoring is not supported.");
			}
		} else {
			Logger.debug("API Level is less than 14. System Monitoring is not supported.");
		}

		
		initialized.set(true);
		processPreviousDumps();
		if (!CrashReportNDKSupport.getInstance().installAndLoadCrashReportNDK(context)) {
			Logger.info("NMCrash NDK Report install fail");
		}
		
		// Saved before the replacement so that uncaughtException can chain to it.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		CrashLogReporter.getInstance().uploadLoadLog(null);
		CrashLogReporter.getInstance().deleteOldNetworkLogs();
		BreadcrumbRecorder.getInstance().clearLastBreadcrumbs();
		sendPendingReports();
		Logger.info("CrashReporterImpl.initialize() Success!");
	}
	
	/**
	 * Sends context, message and extra to the bridge, using crittercismObject when extra is null.
	 */
	void forwardToCrittercism(String message, Object extra)
	{
    	if(extra != null) {
			CrittercismBridge.invokeMethod(0, new Object[]{context, message, extra}, CrittercismTarget.CRITTERCISM);
		} else {
			CrittercismBridge.invokeMethod(0, new Object[]{context, message, crittercismObject}, CrittercismTarget.CRITTERCISM);
		}
	}

	/**
	 * The watchdog's listener reports through handleAnr; each startServices call starts one
	 * watchdog.
	 */
	private void startAnrWatchdog() {
		AnrWatchdog anrWatchdog = new AnrWatchdog();
		anrWatchdog.setErrorListener(new AnrReportListener(this));
		anrWatchdog.start();
	}

	/**
	 * Reads the dumps left by the previous run. A native stacktrace file becomes one NDK report and
	 * is deleted. A lastCrash file may open a dialog and is then deleted. Since hasNativeDump is set for any
	 * dump at all, hasPreviousCrash is true after any earlier crash, not only a native one.
	 */
	private void processPreviousDumps()
	{
		String[] dumpFiles = DumpStorage.listDumps(context, "/dump_last");
		Arrays.sort(dumpFiles);
		
		if(dumpFiles != null && dumpFiles.length != 0)
		{
			hasNativeDump = true;
			for(String dump : dumpFiles)
			{
				// Only the first native.stacktrace in sorted order is reported, then the loop
				// breaks.
				if(dump.equalsIgnoreCase("native.stacktrace"))
				{
					File tmpFile = new File(context.getFilesDir(), "/nmscrash//dump_last/" + dump);
					String tmpDumpString = FileUtils.readFile(tmpFile);
					// An unreadable file ends the method here, so lastCrash.stacktrace is not
					// looked at on this run.
					if(null == tmpDumpString){
						return;
					}
					String[] tmpString = tmpDumpString.split("\n");
					String reason = "Segmentation fault";
					if(null != tmpString && 0 < tmpString.length)
					{
						if(tmpString[0].startsWith("Native Crash Reason : "))
						{
							// 22 is the prefix length, so "Native Crash Reason : bad access" gives
							// "bad access"; a line without the prefix is used whole.
							reason = tmpString[0].substring(22).trim();
						} 
						else 
						{
							reason = tmpString[0].trim();
						}
					}
					
					// A single synthetic frame carries the dump file path, so the report points to
					// the file.
					StackTraceElement[] tmpElements = new StackTraceElement[1];
					tmpElements[0] = new StackTraceElement("JNI", "", tmpFile.getPath(), 0);

			        Throwable exception = new Throwable(reason);
			    	exception.setStackTrace(tmpElements);

					// isImmediate true sends at once, which works because initialized is already
					// set.
					handleException(Thread.currentThread(), exception, ErrorType.NDK, true);
					DumpStorage.deleteDump(context, "/dump_last", dump);
					break;
				}
			}
			
			// Listed again because the native file may just have been deleted.
			dumpFiles = DumpStorage.listDumps(context, "/dump_last");
			Arrays.sort(dumpFiles);
			if(dumpFiles != null && dumpFiles.length != 0)
			{
				for(String dump : dumpFiles)
				{
					if(dump.equalsIgnoreCase("lastCrash.stacktrace"))
					{
						if(getConfiguration(context).isLastCrashReportPopup())
						{
							Logger.debug("Creating Crash Report Dialog for " + dump);
							Map values = DumpStorage.loadDump(context, "/dump_last", dump);
							String stackTrace = (String) values.get(ReportKey.STACK_TRACE.name());
							// An empty stack trace skips the delete below, so that file stays in
							// dump_last.
							if(TextUtils.isEmpty(stackTrace)) {
								continue;
							}
							
							stackTrace = "* Previous Crash Info *" + "\n" + stackTrace;
							// Skipped when a dialog is already held or when the context is not an
							// Activity.
							if (context instanceof Activity 
									&& this.crashDialog == null) {
								((Activity)context).runOnUiThread(new CrashDialogTask(this, stackTrace));
							}
						} else {
							Logger.debug("Crash Report Dialog for " + dump + " Skip...");
						}
						
						// Deleted whether or not a dialog was shown.
						DumpStorage.deleteDump(context, "/dump_last", dump);
					}
				}
			}
		}
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable throwable)
	{
		Logger.debug("CrashReporterImpl.uncaughtException() Called: ");
		// Only the first uncaught exception is recorded and passed on; later calls do nothing.
		if(!handlingUncaught.get())
		{
			handlingUncaught.set(true);
			handleException(t, throwable, ErrorType.JAVA_UNCHECKED, true);

			// With no previous handler, the method returns after saving and sending.
			if(previousHandler != null)
			{
				previousHandler.uncaughtException(t, throwable);
			}
		}
	}

	/**
	 * Saves a report dump and returns true only when a send was started. It returns false when
	 * reporting is off, the message is empty or repeated, the save fails, or the dump is left for
	 * later. It is synchronized with handleAnr on the same object, so the dedup table is used by
	 * one call at a time.
	 */
	public synchronized boolean handleException(Thread thread, Throwable throwable, ErrorType type, boolean isImmediate)
	{
		boolean isUsingNMCrash = isNmCrashEnabled();
		Logger.debug("CrashReporterImpl.handleException() Called: isUsingNMCrash = " + isUsingNMCrash);
		if(!isUsingNMCrash) {
			Logger.debug("CrashReporterImpl.handleException() Skip...");
			return false;
		}

		if(throwable != null) {
			Logger.debug("caught a " + throwable.getClass().getSimpleName() + " for " + context.getPackageName(), throwable);
		}

		Logger.debug("Building report");
		// Unity unchecked errors are stored and deduplicated as UNITY_CHECKED, type code "5".
		if (type == ErrorType.UNITY_UNCHECKED) {
			type = ErrorType.UNITY_CHECKED;
		}

		if (type == ErrorType.JAVA_UNCHECKED) {
			BreadcrumbRecorder.getInstance().leaveBreadcrumb("CRASH", BreadcrumbType.BREADCRUMB_CRASH);
		} else if (type == ErrorType.JAVA_CHECKED || type == ErrorType.UNITY_CHECKED){
			if(throwable != null) {
				BreadcrumbRecorder.getInstance().leaveBreadcrumb(throwable.getMessage(), BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION);
			}

			// For handled types an empty message drops the report; the breadcrumb above has
			// already been left.
			if(TextUtils.isEmpty(throwable.getMessage())) {
				return false;
			}

			// Handled exceptions are reported once per message; the oldest entry is evicted when full
			if(MAX_RECENT_EXCEPTIONS > recentExceptionTimes.size()) {
				// While the table is not full, a repeated message returns without refreshing its
				// time.
				if(recentExceptionTimes.get(throwable.getMessage().hashCode()) != null) {
					return false;
				} else {
					recentExceptionTimes.put(throwable.getMessage().hashCode(), System.currentTimeMillis());
				}
			} else {

				// Messages with equal hashCodes count as the same. With 10 entries, a repeat only
				// gets a new time. A new message removes the entry with the smallest time: with
				// times 100 to 109, the entry at 100 goes.
				if(recentExceptionTimes.get(throwable.getMessage().hashCode()) != null) {
					recentExceptionTimes.put(throwable.getMessage().hashCode(), System.currentTimeMillis());
					return false;
				} else {
					ArrayList<Long> recentList = new ArrayList<Long>(recentExceptionTimes.values());
					Collections.sort(recentList);
					Long minTime = recentList.get(0);
					recentExceptionTimes.values().remove(minTime);
					recentExceptionTimes.put(throwable.getMessage().hashCode(), System.currentTimeMillis());
				}
			}
		}

		Map params = new HashMap();
		ReportBuilder.fillReport(context, params, type, throwable, null);
		params.put("type", ErrorType.getTypeCode(type));

		// Only an exact java.lang.OutOfMemoryError, not a subclass, gets the VM tag.
		if(throwable != null && throwable.getClass().getCanonicalName().equals("java.lang.OutOfMemoryError")) {
			params.put(ReportKey.TAG.name(), Integer.toString(OutOfMemoryKind.VM_OUT_OF_MEMORY.getValue()));
		}

		String crashDumpPrefix = DumpStorage.createDumpName();
		Logger.error("write file start");

		boolean success = false;

		try {
			// dump_current holds the upload queue. dump_last keeps only the latest report under
			// one fixed name, and processPreviousDumps reads it on the next start.
			DumpStorage.saveDump(context, params, "/dump_current", crashDumpPrefix);
			DumpStorage.saveDump(context, params, "/dump_last", "lastCrash.stacktrace");
		} catch (IOException e) {
			return false;
		}

		// Otherwise the dump waits in dump_current for a later sendPendingReports.
		if(isImmediate || getConfiguration(context).isCrashReportImmediately()) {
			sendPendingReports();
			success = true;
		}

		return success;
	}
	
	/**
	 * Follows the same save-and-send steps as handleException but has no dedup. The ANR text goes
	 * to ReportBuilder as the fifth argument in place of a throwable.
	 */
	public synchronized boolean handleAnr(String anr, ErrorType type, boolean isImmediate)
	{
		boolean isUsingNMCrash = isNmCrashEnabled();
		Logger.debug("CrashReporterImpl.handleException() Called: isUsingNMCrash = " + isUsingNMCrash);
		if(!isUsingNMCrash) {
			Logger.debug("CrashReporterImpl.handleException() Skip...");
			return false;
		}

		Logger.debug("Building report");
		BreadcrumbRecorder.getInstance().leaveBreadcrumb("ANR_OCCURRED", BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
		Map params = new HashMap();
		ReportBuilder.fillReport(context, params, type, null, anr);
		params.put("type", ErrorType.getTypeCode(type));

		String crashDumpPrefix = DumpStorage.createDumpName();
		Logger.debug("write file start");

		boolean success = false;

		try {
			DumpStorage.saveDump(context, params, "/dump_current", crashDumpPrefix);
			DumpStorage.saveDump(context, params, "/dump_last", "lastCrash.stacktrace");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		if(isImmediate || getConfiguration(context).isCrashReportImmediately()) {
			sendPendingReports();
			success = true;
		}

		return success;

	}

	/**
	 * Only saves; nothing is sent here, so the dump waits in dump_current for a later
	 * sendPendingReports.
	 */
	public void handleNativeCrash(String ndkDumpFileName, int exceptionCode) {
		boolean isUsingNMCrash = isNmCrashEnabled();
		Logger.debug("CrashReporterImpl.handleException() Called: isUsingNMCrash = " + isUsingNMCrash);
		if(!isUsingNMCrash) {
			Logger.debug("CrashReporterImpl.handleException() Skip...");
			return;
		}

		Logger.debug("Building report");
		BreadcrumbRecorder.getInstance().leaveBreadcrumb("CRASH", BreadcrumbType.BREADCRUMB_CRASH);
		Map params = new HashMap();
		ReportBuilder.fillReport(context, params, ErrorType.NDK, null, null);
		params.put("type", ErrorType.getTypeCode(ErrorType.NDK));
		// The last path segment becomes the dump name: "/a/b/x.dmp" gives "x.dmp", and a path with
		// no slash is used whole.
		String[] ndkDumpFileFullNameArr = ndkDumpFileName.split("/");
		String ndkDumpFileFullName = ndkDumpFileFullNameArr[ndkDumpFileFullNameArr.length-1];
		params.put(ReportKey.NDK_DUMPDATA.name(), ndkDumpFileName);
		params.put(ReportKey.NDK_DUMPNAME.name(), ndkDumpFileFullName);
		
		// Any code other than -1 marks the report as native out-of-memory.
		if(exceptionCode != -1){
			params.put(ReportKey.TAG.name(), Integer.toString(OutOfMemoryKind.NATIVE_OUT_OF_MEMORY.getValue()));
		}

		try {
			Logger.debug("write file start");
			String crashDumpPrefix = System.currentTimeMillis() + ".stacktrace";
			DumpStorage.saveDump(context, params, "/dump_current", crashDumpPrefix);
			DumpStorage.saveDump(context, params, "/dump_last", "lastCrash.stacktrace");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uploads at most one dump per call. DumpSendListener calls again after a success, which walks
	 * the queue one file at a time. compareAndSet on sendingDump lets only one call start a send.
	 */
	final void sendPendingReports()
	{
		Logger.debug("CrashReporterImpl.sendCrashReport() Called");
		if(!isNmCrashEnabled()) {
			Logger.debug("CrashReporterImpl.sendCrashReport() is Skip...");
		} else if(sendingDump.compareAndSet(false, true)) {

			String crashFiles[] = DumpStorage.listDumps(context, "/dump_current");
			
			if(crashFiles != null && crashFiles.length != 0)
			{
				Arrays.sort(crashFiles);
				
				// With five files a to e after sorting, a and b are deleted and c, d and e remain,
				// so c is sent first.
				if(crashFiles != null && crashFiles.length > MAX_DUMP_FILES)
				{
					for(int i = 0, count = crashFiles.length - MAX_DUMP_FILES; i < count; i++)
					{
						DumpStorage.deleteDump(context, "/dump_current", crashFiles[i]);	
					}
					
					crashFiles = Arrays.copyOfRange(crashFiles, crashFiles.length - MAX_DUMP_FILES, crashFiles.length);
				}
			
				String fileName = crashFiles[0];
				Logger.info("Sending Crash Report file : " + fileName);
				
				Map values = DumpStorage.loadDump(context, "/dump_current", fileName);
				// An unreadable dump is deleted, and the call repeats for the next file.
				if(values == null) {
					DumpStorage.deleteDump(context, "/dump_current", fileName);
					sendingDump.set(false);
					sendPendingReports();
				} else {
					CrashNetwork.reportCrash(context, values, new DumpSendListener(this, fileName));
				}
			} else {
				// With the queue empty, the flag is released and the NDK support's previous dump
				// files are removed.
				sendingDump.set(false);
				CrashReportNDKSupport.getInstance().deletePreviousDumpFiles(context);
			}
		}
	}

    public boolean isInitialized()
    {
    	return initialized.get();
    }
    
    /**
     * A missing or empty value returns defaultValue; stored values are cast to String.
     */
    public String getGmc2Value(String key, String defaultValue)
    {
    	if(this.gmc2Values != null)
		{
			String value = (String) gmc2Values.get(key);
			if(!TextUtils.isEmpty(value)) {
				return value;
			}
    	}
    	
    	return defaultValue;
    }
    
    /**
     * True only when the server's API value is 1 and startServices has set initialized.
     */
    public boolean isNmCrashEnabled()
    {
    	return (1 == getApiLevel() && initialized.get());
    }

	/**
	 * Needs API value 2, so it is never true together with isNmCrashEnabled.
	 */
	public boolean isCrittercismActive()
    {
    	return getApiLevel() == 2 && crittercismEnabled;
    }

	/**
	 * Returns -1 when "API" is missing, empty or not an integer.
	 */
	public int getApiLevel() {
		int result = -1;
		String apiLevel = getGmc2Value("API", "-1");

		try {
			result = Integer.parseInt(apiLevel);
		} catch(NumberFormatException e) {
			/*no-op*/
		}

		return result;
	}

	/**
	 * Parses "networklog_count" the same way; startServices treats -1 as absent.
	 */
	public int getNetworkLogCount() {
		int result = -1;
		String apiLevel = getGmc2Value("networklog_count", "-1");

		try {
			result = Integer.parseInt(apiLevel);
		} catch(NumberFormatException e) {
			/*no-op*/
		}

		return result;
	}
    
	/**
	 * Stores the key in both the CrashReporter configuration and CrashConfig, but only once
	 * isNmCrashEnabled is true.
	 */
	public void setUserKey(String value)
	{
		boolean isUsingNMCrash = isNmCrashEnabled();
		if(null != context && isUsingNMCrash)
		{
			CrashReporter.getConfiguration(context).setUserKey(value);
			CrashConfig.getInstance().setUserKey(value);
		}
		
		if(isCrittercismActive())
		{
			CrittercismBridge.invokeMethod(5, new Object[]{value}, CrittercismTarget.CRITTERCISM);
		}
	}

	/**
	 * Returns hasNativeDump under API 1 and the bridge's answer under API 2; otherwise false.
	 */
	public boolean hasPreviousCrash()
	{
		boolean isPreviousCrash = false;
		if(isNmCrashEnabled())
		{
			isPreviousCrash = hasNativeDump;
		}
		else if(isCrittercismActive())
		{
			isPreviousCrash = (Boolean) CrittercismBridge.invokeMethod(1, new Object[]{}, CrittercismTarget.CRITTERCISM);
		}

		return isPreviousCrash;
    }

    /**
     * Goes through handleException as JAVA_CHECKED, so empty and repeated messages are dropped
     * there.
     */
    public synchronized void reportHandledException(Throwable throwable)
    {
    	if(isNmCrashEnabled())
    	{
    		getInstance().handleException(Thread.currentThread(), throwable, ErrorType.JAVA_CHECKED, true);
    	}
    	
    	if(isCrittercismActive())
    	{
    		CrittercismBridge.invokeMethod(2, new Object[]{throwable}, CrittercismTarget.CRITTERCISM);
    	}
    }
   
    public void leaveBreadcrumb(String breadcrumb)
    {
    	if(isNmCrashEnabled() && !TextUtils.isEmpty(breadcrumb))
    	{
    		BreadcrumbRecorder.getInstance().leaveBreadcrumb(breadcrumb, BreadcrumbType.BREADCRUMB_USER_DEFINED);
    	}
    	
    	if(isCrittercismActive()) {
    		CrittercismBridge.invokeMethod(3, new Object[]{breadcrumb}, CrittercismTarget.CRITTERCISM);
		}
    }
    
    public void recordNetworkRequest(String method, URL url, long startTimeMs, long endTimeMs, long bytesToServer, int bytesFromServer, Exception error)
    {
    	if(isNmCrashEnabled() && getInstance().isInitialized()) {
    		CrashLogReporter.getInstance().recordUrlEvent(method, url, startTimeMs, endTimeMs, bytesToServer, bytesFromServer, error);
    	}

		if(isCrittercismActive()) {
    		// The bridge receives the values in a different order from this method's parameters:
    		// start, bytesToServer, end, bytesFromServer.
    		CrittercismBridge.invokeMethod(4, new Object[]{method, url, startTimeMs, bytesToServer, endTimeMs, bytesFromServer, error}, CrittercismTarget.CRITTERCISM);
    	}
    }

	public void recordJsonData(JSONObject jsonObject)
	{
		if(isCrittercismActive())
		{
			CrittercismBridge.invokeMethod(6, new Object[]{jsonObject}, CrittercismTarget.CRITTERCISM);
		}
	}

	/**
	 * False unless the bridge is active; otherwise its result is unboxed as Boolean.
	 */
	public boolean isFeatureEnabled()
	{
		boolean isEnable = false;
		if(isCrittercismActive())
		{
			isEnable = (Boolean)CrittercismBridge.invokeMethod(7, new Object[]{}, CrittercismTarget.CRITTERCISM);
		}
		return isEnable;
	}

	public void setOptOut(boolean value) {
    	if(isCrittercismActive()) {
			CrittercismBridge.invokeMethod(8, new Object[]{value}, CrittercismTarget.CRITTERCISM);

		}
	}

	public void setCrittercismMetadata(String metaData) {
		if(isCrittercismActive()) {
			CrittercismBridge.invokeMethod(9, new Object[]{metaData}, CrittercismTarget.CRITTERCISM);
		}
	}

	public void setCrittercismTag(String tag) {
		if(isCrittercismActive()) {
			CrittercismBridge.invokeMethod(10, new Object[]{tag}, CrittercismTarget.CRITTERCISM);
		}
	}

	public void setCrittercismAttribute(String nameSpace) {
		if(isCrittercismActive()) {
			CrittercismBridge.invokeMethod(11, new Object[]{nameSpace}, CrittercismTarget.CRITTERCISM);
		}
	}

	/**
	 * Returns 0 when the bridge is inactive; otherwise its result is unboxed as Integer.
	 */
	public int getCrittercismCounter(String nameSpace) {
		int counter = 0;
		if(isCrittercismActive()) {
			counter = (Integer)CrittercismBridge.invokeMethod(12, new Object[]{nameSpace}, CrittercismTarget.CRITTERCISM);
		}
		return counter;
	}

	public void setCrittercismValue(String nameSpace, int value) {
		if(isCrittercismActive()) {
			CrittercismBridge.invokeMethod(13, new Object[]{nameSpace, value}, CrittercismTarget.CRITTERCISM);
		}
	}

	public void setLocation(Location location) {
		if(isCrittercismActive()) {
			CrittercismBridge.invokeMethod(14, new Object[]{location}, CrittercismTarget.CRITTERCISM);
		}
	}

}
