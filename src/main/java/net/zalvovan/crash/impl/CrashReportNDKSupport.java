/*
 * Installs and loads the native crash handler library, then hands the crash-dump directory to
 * native code. installAndLoadCrashReportNDK is the entry point. It checks the configuration flag,
 * removes older library files, and copies the current library into the app's files directory from
 * one of three sources. It then loads the library with System.load and only after that calls the
 * native RegisterForNativeCrash. onNativeCrashReport passes an existing dump file on to
 * CrashReporterImpl, and deletePreviousDumpFiles clears the dump directory.
 */
package net.zalvovan.crash.impl;

import android.content.Context;

import java.io.File;

import net.zalvovan.crash.CrashReporter;

public class CrashReportNDKSupport {
    private static final String NMSCRASH_DIR = "/nmscrash";
    private static final String NDK_LIB_NAME = "libnmscrash64-v2.so";
    private static final String NDK_LIB_FILE_PATH = "/" + NDK_LIB_NAME;
    private static final String NDK_LIB_DIR = NMSCRASH_DIR + "/lib/";
    private static final String NDK_LIB_DIR_ALT = NMSCRASH_DIR + "/lib/";
    /**
     * Evaluated once when the class loads, so the asset path always uses the ABI that DeviceInfo
     * reported at that moment.
     */
    private static final String NDK_BASE_DIR = DeviceInfo.getCpuAbi() + "/";

    private static final String[] LEGACY_LIB_NAMES = {
        "libcorkscrew.so",
        "libnmscrash.so",
        "libcorkscrew.txt",
        "libnmscrash.txt",
        "libnmscrash64-v1.so"
    };

    public static CrashReportNDKSupport getInstance() {

        return NdkSupportHolder.INSTANCE;
    }

    public native boolean RegisterForNativeCrash(String ndk_lib_dir_name);

    /**
     * Returns true both when native support is disabled and nothing is installed, and when loading
     * succeeds; a true result alone does not mean the handler was registered.
     */
    public boolean installAndLoadCrashReportNDK(Context context) {
        boolean result = false;

        if (!CrashReporter.getConfiguration(context).isNDKSupport()) {
            Logger.debug("NDK Install Skipped");
            result = true;
        } else {
            // Remove legacy crash libraries left on local storage
            deleteLegacyLibraries(context.getFilesDir().getAbsolutePath());

            result = loadNdkLibrary(context);
            if (!result) {
                Logger.error("Native Crash Report Library Install Fail!");
            } else {
                Logger.debug("Native Crash Report Library Install Success!");
                RegisterForNativeCrash(context.getFilesDir().getAbsolutePath() + NMSCRASH_DIR);
            }
        }
        return result;
    }

    /**
     * Only the fixed names in LEGACY_LIB_NAMES under files/nmscrash/lib/ are removed, and the
     * result of each delete is ignored.
     */
    private void deleteLegacyLibraries(String filesDir) {
        String prefixPath = filesDir + NDK_LIB_DIR;
        for (String libName : LEGACY_LIB_NAMES) {
            File legacyLibFile = new File(prefixPath + libName);
            if (legacyLibFile.exists()) {
                Logger.debug("Legacy NDK Library " + libName + " will be deleted.");
                legacyLibFile.delete();
            }
        }
    }

    /**
     * The target is files/nmscrash/lib/libnmscrash64-v2.so. If that file already exists it is
     * loaded as is, without comparing it to any source. Otherwise the sources are tried in order
     * (the bundled ABI asset, then dataDir/lib, then nativeLibraryDir), stopping at the first copy
     * that reports success. A load error sets the result to false, so the caller never registers
     * with a library that failed to load.
     */
    private boolean loadNdkLibrary(Context context) {
        File fileNativeLib;
        File nativeLibFile;
        boolean result = false;
        fileNativeLib = new File(context.getFilesDir() + NDK_LIB_DIR + NDK_LIB_NAME);
        nativeLibFile = new File(context.getApplicationInfo().dataDir + "/lib/" + NDK_LIB_NAME);
        File nativeLibFileNL = new File(context.getApplicationInfo().nativeLibraryDir + NDK_LIB_FILE_PATH);
        if (fileNativeLib.exists()) {
            Logger.debug("Native Crash Report Library Has Already Installed.");
            result = true;
        } else {
            result = FileUtils.copyAssetToFile(context, NDK_BASE_DIR + NDK_LIB_NAME, NDK_LIB_DIR + NDK_LIB_NAME);

            if (!result) {
                //check library in the app data lib directory
                result = FileUtils.copyFile(nativeLibFile, new File(context.getFilesDir() + NDK_LIB_DIR + NDK_LIB_NAME));
            }

            if (!result) {
                //check library in the native library directory
                result = FileUtils.copyFile(nativeLibFileNL, new File(context.getFilesDir() + NDK_LIB_DIR + NDK_LIB_NAME));
            }
        }

        if (result) {
            try {
                System.load(context.getFilesDir().getAbsolutePath() + NDK_LIB_DIR + NDK_LIB_NAME);
            } catch (UnsatisfiedLinkError | Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * path and tag are forwarded unchanged to handleNativeCrash.
     */
    public void onNativeCrashReport(String path, int tag) {
        Logger.debug("onNativeCrashReport Called - path : " + path + " / tag : " + tag);
        // NDK Crash dump file은 정상적으로 만들어졌을 수도 있고, 그렇지 않을 수도 있다. 실제로 파일이 존재해야만 NDK Crash dump 파일이 만들어진 것이다.
        File nativeDumpFile = new File(path);
        if (nativeDumpFile.exists())
        {
            CrashReporterImpl.getInstance().handleNativeCrash(path, tag);
        } else {
            Logger.debug("onNativeCrashReport Skip : NDK Crash Dump File is not available");
        }
    }

    /**
     * Only direct entries of nmscrash/ndk_crashes are removed; File.delete returns false without
     * throwing for a subdirectory that still has contents.
     */
    public void deletePreviousDumpFiles(Context context) {
        File fileNewDir = new File(context.getFilesDir(), NMSCRASH_DIR + "/ndk_crashes");
        if (fileNewDir != null && fileNewDir.exists()) {
            File[] files = fileNewDir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }
}
