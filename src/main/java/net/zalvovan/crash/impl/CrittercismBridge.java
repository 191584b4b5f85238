/*
 * Looks up the Crittercism SDK classes and their methods by name once, when this class loads, so
 * the rest of the code reaches the SDK only through reflection and never references its types
 * directly. The resolved Method objects sit in three fixed-index tables, one per
 * CrittercismTarget, and invokeMethod picks a table by target and a slot by index. Two flags
 * record how far resolution got, and invokeMethod checks them before making any call.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.location.Location;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import org.json.JSONObject;

/**
 * CrittercismBridge class is bridge to Crittercism SDK<br>
 * This class looks up and calls methods of Crittercism SDK by reflection
 */
class CrittercismBridge {
    /**
     * Slot indices are the contract with callers of invokeMethod: for example type 3 with
     * CRITTERCISM calls leaveBreadcrumb with one String, and type 13 calls setTransactionValue
     * with a String and an int.
     */
    private static Method[] crittercismMethods = new Method[15];
    private static Method[] configMethods = new Method[1];
    /**
     * Slot 0 holds _logCrashException and slot 1 holds _logHandledException; both are looked up
     * apart from the main table and may be absent.
     */
    private static Method[] unityMethods = new Method[2];

    /**
     * True only when both classes and all sixteen methods in the first block resolve; a single
     * missing name leaves every target unusable, Unity included.
     */
    private static boolean isInitialized = false;
    private static boolean isUnityAvailable = false;

    private static Class crittercismClass;
    private static Class configClass;
    /**
     * Created lazily by newConfigInstance and kept while this class stays loaded.
     */
    private static Object configInstance;

    static {
        try {
            crittercismClass = Class.forName("com.crittercism.app.Crittercism");
            configClass = Class.forName("com.crittercism.app.CrittercismConfig");

            // getDeclaredMethod throws NoSuchMethodException at the first absent name, so later
            // slots stay null and the catch below clears isInitialized.
            crittercismMethods[0] = crittercismClass.getDeclaredMethod("initialize", new Class[]{Context.class, String.class, configClass});
            crittercismMethods[1] = crittercismClass.getDeclaredMethod("didCrashOnLastLoad");
            crittercismMethods[2] = crittercismClass.getDeclaredMethod("logHandledException", new Class[]{Throwable.class});
            crittercismMethods[3] = crittercismClass.getDeclaredMethod("leaveBreadcrumb", new Class[]{String.class});
            crittercismMethods[4] = crittercismClass.getDeclaredMethod("logNetworkRequest", new Class[]{String.class, URL.class, long.class, long.class, long.class, int.class, Exception.class});
            crittercismMethods[5] = crittercismClass.getDeclaredMethod("setUsername", new Class[]{String.class});
            crittercismMethods[6] = crittercismClass.getDeclaredMethod("setMetadata", new Class[]{JSONObject.class});
            crittercismMethods[7] = crittercismClass.getDeclaredMethod("getOptOutStatus");
            crittercismMethods[8] = crittercismClass.getDeclaredMethod("setOptOutStatus", new Class[]{boolean.class});
            crittercismMethods[9] = crittercismClass.getDeclaredMethod("beginTransaction", new Class[]{String.class});
            crittercismMethods[10] = crittercismClass.getDeclaredMethod("endTransaction", new Class[]{String.class});
            crittercismMethods[11] = crittercismClass.getDeclaredMethod("failTransaction", new Class[]{String.class});
            crittercismMethods[12] = crittercismClass.getDeclaredMethod("getTransactionValue", new Class[]{String.class});
            crittercismMethods[13] = crittercismClass.getDeclaredMethod("setTransactionValue", new Class[]{String.class, int.class});
            crittercismMethods[14] = crittercismClass.getDeclaredMethod("updateLocation", new Class[]{Location.class});

            configMethods[0] = configClass.getDeclaredMethod("setNdkCrashReportingEnabled", new Class[]{boolean.class});

            // setAccessible lets invoke reach declared methods even if they are not public.
            for (Method method: crittercismMethods)
                if (method != null)
                    method.setAccessible(true);

            for (Method method: configMethods)
                if (method != null)
                    method.setAccessible(true);

            isInitialized = true;
        } catch (NoSuchMethodException | SecurityException | ClassNotFoundException e) {
            isInitialized = false;
        }

        // Unity methods are resolved in their own try so their absence leaves isInitialized alone;
        // this block runs even when the first one failed, as long as the Crittercism class itself
        // was found.
        try {
            if (crittercismClass != null) {
                unityMethods[0] = crittercismClass.getDeclaredMethod("_logCrashException", new Class[]{String.class, String.class, String[].class, String[].class, String[].class, int[].class});
                unityMethods[1] = crittercismClass.getDeclaredMethod("_logHandledException", new Class[]{String.class, String.class, String[].class, String[].class, String[].class, int[].class});

                for (Method method: unityMethods)
                    if (method != null)
                        method.setAccessible(true);

                isUnityAvailable = true;
            }
        } catch (NoSuchMethodException e) {
            isUnityAvailable = false;
        }
    }

    /**
     * Returns whether the Crittercism SDK classes and methods were resolved
     * @return Returns whether the Crittercism SDK classes and methods were resolved
     */
    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Returns whether Unity Bridge of Crittercism is available
     * @return Returns whether Unity Bridge of Crittercism is available
     */
    public static boolean isUnityAvailable() {
        return isUnityAvailable;
    }

    /**
     * Returns instance of Crittercism config
     * @return Returns instance of Crittercism config
     */
    public static Object newConfigInstance() {
        // One config object is built on the first call and reused, so settings applied through
        // CRITTERCISM_CONFIG carry over to the object passed to initialize.
        try {
            if (configInstance == null)
                configInstance = configClass.newInstance();
            return configInstance;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Call method of Crittercism SDK using reflection
     * @param type index of method
     * @param params parameters to call method
     * @param target target class for method
     * @return Returns method return value
     */
    public static Object invokeMethod(int type, Object[] params, CrittercismTarget target) {
        Object returnObject = null;

        // type must be a valid index into the table for target, otherwise
        // ArrayIndexOutOfBoundsException propagates, as does IllegalArgumentException for params
        // that do not match the signature.
        if (isInitialized) {
            try {
                switch (target) {
                    case CRITTERCISM:
                        // The Class object is passed as receiver, which Method.invoke ignores for
                        // static methods, so this relies on the looked-up methods being static.
                        returnObject = crittercismMethods[type].invoke(crittercismClass, params);
                        break;
                    case CRITTERCISM_CONFIG:
                        // Each config call creates the shared config object on first use and then
                        // applies the setter to that same object.
                        returnObject = configMethods[type].invoke(newConfigInstance(), params);
                        break;
                    case CRITTERCISM_UNITY:
                        // If the Unity methods were not found, the call is skipped and null is
                        // returned.
                        if (isUnityAvailable)
                            returnObject = unityMethods[type].invoke(crittercismClass, params);
                        break;
                }
            } catch (IllegalAccessException e) {
                Logger.e("cause message : " + e.getCause() + " / method name : " + crittercismMethods[type].getName());
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Logger.e("cause message : " + e.getCause() + " / method name : " + crittercismMethods[type].getName());
                e.printStackTrace();
            }
        }

        // Null can mean a void method, a skipped or failed call, or an SDK that did not resolve;
        // callers cannot tell these apart.
        return returnObject;
    }
}
