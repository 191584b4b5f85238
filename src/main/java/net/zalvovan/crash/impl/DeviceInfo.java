/*
 * Static helpers that read the device, app and runtime facts a crash report needs: build fields,
 * memory, storage, battery, orientation, time zone, signs of root, and hashes of bundled native
 * libraries. They keep no state and query the platform afresh on each call, so values reflect the
 * moment of the call. Most failures become null, -1 or an empty result rather than an exception.
 */
package net.zalvovan.crash.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * Device, app and memory facts for reports. Sizes are in megabytes; -1 means unknown.
 */
class DeviceInfo {

	/**
	 * Bytes per megabyte; every division by it truncates, so 1.9 MB reports as 1.
	 */
	private static final long MB = 1024 * 1024;
	/**
	 * Checked in order, and the first path that exists is enough for isRooted.
	 */
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

	static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	static String getCpuAbi() {
		return Build.CPU_ABI;
	}

	/**
	 * GZIP of the UTF-8 bytes; null if compressing fails.
	 */
	static byte[] gzipCompress(String text) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			// Closing the GZIP stream writes its trailer, so toByteArray must come after close or
			// the output is incomplete.
			gzip.write(text.getBytes("UTF-8"));
			gzip.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for the basic package fields only; a NameNotFoundException maps to
			// null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * MD5 hex of each .so file in the app's lib folder under the data dir, keyed by file name.
	 * Never null; empty when there are none.
	 */
	static Map<String, String> getSharedLibraryHashes(File dataDir) {
		Map<String, String> hashes = new HashMap<String, String>();
		// listFiles returns null when the folder is missing or not a directory, which gives the
		// empty map.
		File[] libs = new File(dataDir, "lib").listFiles();
		if (libs == null) {
			return hashes;
		}
		for (File lib : libs) {
			if (lib.isFile() && lib.getName().endsWith(".so")) {
				// Libraries that cannot be read are left out instead of failing the whole map.
				String hash = md5Hex(lib);
				if (hash != null) {
					hashes.put(lib.getName(), hash);
				}
			}
		}
		return hashes;
	}

	private static String md5Hex(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream is = new FileInputStream(file);
			// The file is read in 8 KB chunks so memory stays flat for large libraries; read
			// returns -1 at the end, which stops the loop.
			byte[] b = new byte[8192];
			int readLength;
			while ((readLength = is.read(b)) >= 0) {
				md.update(b, 0, readLength);
			}
			is.close();
			StringBuilder sb = new StringBuilder();
			for (byte d : md.digest()) {
				// The & 0xff turns the signed byte into 0..255 so %02x prints two digits; for
				// example, byte -1 becomes ff.
				sb.append(String.format(Locale.ENGLISH, "%02x", d & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	static long getTotalMemoryMb(Context context) {
		// Example: 3758096384 bytes of total memory gives 3584.
		return memoryInfo(context).totalMem / MB;
	}

	static long getAvailableMemoryMb(Context context) {
		return memoryInfo(context).availMem / MB;
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	/**
	 * sd true measures external storage, false the data partition.
	 */
	static int getStorageTotalMb(boolean sd) {
		StatFs stat = statFs(sd);
		// The long quotient is cast to int after the division; for example, 64 GiB gives 65536.
		return stat == null ? -1 : (int) (stat.getTotalBytes() / MB);
	}

	static int getStorageFreeMb(boolean sd) {
		StatFs stat = statFs(sd);
		return stat == null ? -1 : (int) (stat.getAvailableBytes() / MB);
	}

	private static StatFs statFs(boolean sd) {
		// A missing or unmounted directory makes StatFs throw IllegalArgumentException, which
		// becomes -1 in the callers.
		File dir = sd ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		try {
			return new StatFs(dir.getPath());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Percent from the sticky battery broadcast; -1 when there is none.
	 */
	static int getBatteryLevel(Context context) {
		// With a null receiver this only returns the last sticky battery intent and registers
		// nothing, so there is nothing to unregister.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Example: level 45 on scale 50 gives 90; integer division truncates, so 1 of 3 gives 33.
		return (level < 0 || scale <= 0) ? -1 : level * 100 / scale;
	}

	static int getScreenOrientation(Context context) {
		// Returns the Configuration orientation constant, for example 1 for portrait and 2 for
		// landscape.
		return context.getResources().getConfiguration().orientation;
	}

	static String getFilesPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	static boolean hasPermission(Context context, String permission) {
		// checkCallingOrSelfPermission also returns granted when this app itself holds the
		// permission, even while handling a call from another process.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Null when the platform refuses it (newer Android versions do even with the permission).
	 */
	static String getDeviceId(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Current offset from GMT, e.g. "+09:00".
	 */
	static String getTimeZoneOffset() {
		// The offset includes any daylight saving in effect now. Example: -210 minutes gives
		// "-03:30".
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		return String.format(Locale.ENGLISH, "%c%02d:%02d",
				minutes < 0 ? '-' : '+', Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	/**
	 * True for a test-keys build or when an su binary is present.
	 */
	static boolean isRooted() {
		// Build.TAGS can be null, hence the check before contains.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	static long getFreeHeapMb() {
		// freeMemory is only the unused part of the heap allocated so far, not of maxMemory, so it
		// can be small even when the heap has room to grow.
		return Runtime.getRuntime().freeMemory() / MB;
	}

	static long getMaxHeapMb() {
		return Runtime.getRuntime().maxMemory() / MB;
	}
}
