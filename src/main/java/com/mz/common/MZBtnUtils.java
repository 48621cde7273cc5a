package com.mz.common;

import android.os.SystemClock;

import java.util.concurrent.Callable;

/**
 * Guards against double taps: runs the action at once, then ignores further actions for a
 * short time.
 */
public class MZBtnUtils {

    private static final long CLICK_DELAY = 1000;
    /**
     * Starts one delay before zero, so the very first tap is never ignored.
     */
    private static long sLastClickTime = -CLICK_DELAY;

    public static void setDelayClick(Callable<Boolean> action) {
        long now = SystemClock.elapsedRealtime();
        // Static, so one tap blocks every caller for a second. A clock reading earlier than the
        // last tap lets the action through.
        if (now >= sLastClickTime && now - sLastClickTime < CLICK_DELAY) {
            MzLog.d("setDelayClick : ignored");
            return;
        }
        // Set before the action runs, so a slow or throwing action still starts the delay.
        sLastClickTime = now;
        try {
            action.call();
        } catch (Exception e) {
            MzLog.e("setDelayClick : " + e);
        }
    }
}
