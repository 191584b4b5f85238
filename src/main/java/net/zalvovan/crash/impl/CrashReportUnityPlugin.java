/*
 * Static entry points that log each call at debug level and forward it to CrashReporter or to its
 * configuration. The three underscore methods form the exception-reporting path. They validate
 * their arguments, then report to two independent sinks: CrashReporterImpl.handleException when
 * isNmCrashEnabled, and CrittercismBridge.invokeMethod when isCrittercismActive. So either sink,
 * both or neither may receive a given exception. Those methods catch every Throwable, so a
 * reporting failure does not propagate to the caller, though two of them rethrow ThreadDeath.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.location.Location;

import java.lang.reflect.Array;

import net.zalvovan.crash.CrashReporter;

import org.json.JSONObject;

public class CrashReportUnityPlugin {
    /**
     * Synchronized on the class, so concurrent calls cannot interleave the flag write with
     * initialization. NDK support is switched off before CrashReporter.initialize, so the stored
     * setting is already false when initialization runs.
     */
    public synchronized static void initialize(Context context, String gameCode, String crittercismAppId) {
        Logger.setTag("CrashReporter");
        Logger.setLevel(LogLevel.D);

        Logger.debug("CrashReportUnityPlugin.initialize(context, gameCode, crittercismAppId) called: " + " " + gameCode + " " + crittercismAppId);
        CrashReporter.getConfiguration(context).setNDKSupport(false);
        CrashReporter.initialize(context, gameCode, crittercismAppId);
    }

    public static void setUnityVersion(Context context, String unityVersion) {
        CrashReporter.getConfiguration(context).setUnityVersion(unityVersion);
    }

    public static void setLogging(Context context, boolean isLogging) {

        CrashReporter.getConfiguration(context).setLogging(isLogging);
    }

    public static void setPopup(Context context, boolean isPopup) {
        CrashReporter.getConfiguration(context).setLastCrashReportPopup(isPopup);
    }

    public static boolean getOptOutStatus() {
        Logger.debug("CrashReportUnityPlugin.getOptOutStatus called: " + "");
        return CrashReporter.getOptOutStatus();
    }

    public static void setOptOutStatus(boolean enableOrDisable) {
        Logger.debug("CrashReportUnityPlugin.setOptOutStatus called: " + enableOrDisable);
        CrashReporter.setOptOutStatus(enableOrDisable);
    }

    /**
     * jObj.toString() runs for the log line before forwarding, so a null argument throws a
     * NullPointerException here and nothing is forwarded.
     */
    public static void setMetadata(JSONObject jObj) {
        Logger.debug("CrashReportUnityPlugin.setMetadata called: " + jObj.toString());
        CrashReporter.setMetadata(jObj);
    }

    public static void setUserKey(String userKey) {
        Logger.debug("CrashReportUnityPlugin.setUserKey called: " + userKey);
        CrashReporter.setUserKey(userKey);
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Logger.debug("CrashReportUnityPlugin.leaveBreadcrumb called: " + breadcrumb);
        CrashReporter.leaveBreadcrumb(breadcrumb);
    }

    public static void logHandledException(Throwable throwable) {
        Logger.debug("CrashReportUnityPlugin.logHandledException(throwable) called: " + "");
        CrashReporter.logHandledException(throwable);
    }

    public static void beginTransaction(String name) {
        Logger.debug("CrashReportUnityPlugin.beginTransaction called: " + name);
        CrashReporter.beginTransaction(name);
    }

    public static void endTransaction(String name) {
        Logger.debug("CrashReportUnityPlugin.endTransaction called: " + name);
        CrashReporter.endTransaction(name);
    }

    public static void failTransaction(String name) {
        Logger.debug("CrashReportUnityPlugin.failTransaction called: " + name);
        CrashReporter.failTransaction(name);
    }

    public static int getTransactionValue(String name) {
        Logger.debug("CrashReportUnityPlugin.getTransactionValue called: " + name);
        return CrashReporter.getTransactionValue(name);
    }

    public static void setTransactionValue(String name, int value) {
        Logger.debug("CrashReportUnityPlugin.getTransactionValue called: " + name + " " + value);
        CrashReporter.setTransactionValue(name, value);
    }

    public static void updateLocation(Location curLocation) {
        Logger.debug("CrashReportUnityPlugin.updateLocation called: " + curLocation);
        CrashReporter.updateLocation(curLocation);
    }

    public static int checkAPI() {
        Logger.debug("CrashReportUnityPlugin.checkAPI called: " + "");
        return CrashReporterImpl.getInstance().getApiLevel();
    }

    /**
     * A null throwable makes getMessage throw, and the catch below swallows it, so neither sink
     * receives anything. A non-null throwable is reported as UNITY_UNCHECKED, and the Throwable
     * itself goes to the bridge with selector 2 and the CRITTERCISM target.
     */
    public static void _logCrashException(Throwable throwable)
    {
        try
        {
            Logger.debug("CrashReportUnityPlugin._logCrashException(throwable) called with throwable: " + throwable.getMessage());
            if (CrashReporterImpl.getInstance().isNmCrashEnabled()) {

                CrashReporterImpl.getInstance().handleException(Thread.currentThread(), throwable, ErrorType.UNITY_UNCHECKED, true);
            }

            if (CrashReporterImpl.getInstance().isCrittercismActive()) {

                CrittercismBridge.invokeMethod(2, new Object[] {
                        throwable
                }, CrittercismTarget.CRITTERCISM);
            }
        } catch (final ThreadDeath p_threadDeath) {
            // ThreadDeath is rethrown so a thread being stopped still terminates; every other
            // Throwable is dropped silently.
            throw p_threadDeath;
        } catch (Throwable ex) {
        }
    }

    /**
     * Builds a ThrowableUnity from parallel arrays that describe one frame per index. A crash is
     * reported only when all six arguments are non-null and the four arrays have equal lengths;
     * three classes with two line numbers, for example, are dropped after a debug log. This method
     * has no ThreadDeath clause, so a ThreadDeath is swallowed here too.
     */
    public static void _logCrashException(String name, String msg, String[] classStackElems, String[] methodStackElems, String[] fileStackElems, int[] lineNumberStackElems)
    {
        try
        {
            Logger.debug("CrashReportUnityPlugin._logCrashException(String, String, String[], String[], String[], int[]) called: " + name + " " + msg);

            if (null == name ||
                    null == msg ||
                    null == classStackElems ||
                    null == methodStackElems ||
                    null == fileStackElems ||
                    null == lineNumberStackElems) {
                Logger.debug("Unable to handle application crash. Missing parameters");
                return;
            }

            // String[] and int[] can sit in one Object[] because hasEqualArrayLengths measures
            // them by reflection.
            if (!hasEqualArrayLengths(new Object[]{classStackElems, methodStackElems, fileStackElems, lineNumberStackElems})) {
                Logger.debug("Unable to handle application crash. Missing stack elements");
                return;
            }

            if (CrashReporterImpl.getInstance().isNmCrashEnabled()) {
                CrashReporterImpl.getInstance().handleException(Thread.currentThread(), new ThrowableUnity(name, msg, classStackElems, methodStackElems, fileStackElems, lineNumberStackElems), ErrorType.UNITY_UNCHECKED, true);
            }

            if (CrashReporterImpl.getInstance().isCrittercismActive()) {

                CrittercismBridge.invokeMethod(0, new Object[]{
                        name, msg, classStackElems, methodStackElems, fileStackElems, lineNumberStackElems}, CrittercismTarget.CRITTERCISM_UNITY);
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * Reports as UNITY_CHECKED with bridge selector 1. Only name, msg and classStackElems are
     * checked for null, and array lengths are not compared, so the other arrays reach
     * ThrowableUnity and the bridge as given.
     */
    public static void _logHandledException(String name, String msg, String[] classStackElems, String[] methodStackElems, String[] fileStackElems, int[] lineNumberStackElems)
    {
        try
        {
            Logger.debug("CrashReportUnityPlugin._logHandledException(name, msg, classes, methods, files, lines) called: " + name);

            if (null == name ||
                    null == msg ||
                    null == classStackElems) {
                Logger.debug("Calling logHandledException with null parameter(s). Nothing will be report");
                return;
            }

            // nmCrash
            if (CrashReporterImpl.getInstance().isNmCrashEnabled()) {

                CrashReporterImpl.getInstance().handleException(Thread.currentThread(), new ThrowableUnity(name, msg, classStackElems, methodStackElems, fileStackElems, lineNumberStackElems),
                        ErrorType.UNITY_CHECKED, true);
            }

            // Crittercism
            if (CrashReporterImpl.getInstance().isCrittercismActive()) {

                CrittercismBridge.invokeMethod(1, new Object[] {
                        name, msg, classStackElems, methodStackElems, fileStackElems, lineNumberStackElems
                }, CrittercismTarget.CRITTERCISM_UNITY);
            }
        } catch (final ThreadDeath p_threadDeath) {
            throw p_threadDeath;
        } catch (Throwable ex) {
        }
    }

    /**
     * Returns false for an empty argument or any null entry; otherwise it compares every entry's
     * length with the first, so lengths 3, 3, 3, 2 give false at the last entry. Array.getLength
     * accepts primitive and object arrays alike.
     */
    private static boolean hasEqualArrayLengths(Object[] arrays) {
        if (arrays.length <= 0)
            return false;

        if (arrays[0] == null)
            return false;

        int expectedLength = Array.getLength(arrays[0]);
        for (int i = 1; i < arrays.length; i++) {
            if (arrays[i] == null)
                return false;

            if (Array.getLength(arrays[i]) != expectedLength)
                return false;
        }

        return true;
    }
}
