/*
 * Holds at most one screen wake lock in a static field, shared by both synchronized methods.
 */
package net.zalvovan.m.push.gcm.impl;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the screen for the push popup and keeps it on until the popup service releases it.
 */
public class AlarmWakeLock {
    private static PowerManager.WakeLock wakeLock = null;

    @SuppressWarnings("deprecation")
    public static synchronized void wakeLock(Context context) {
        // Drops any lock still held, so a second call does not leave the first lock held for good.
        releaseWakeLock();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "ZalvovanS.Push");
        // No timeout is given, so the lock stays until releaseWakeLock.
        wakeLock.acquire();
    }

    public static synchronized void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
