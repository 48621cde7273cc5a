/*
 * Polls a view on the main thread through a Runnable that reposts itself every 100 ms, working out
 * what share of the view's area is on screen. When the share reaches 50 percent, a start time is
 * fixed, backdated by the loading time, and visible is reported on each poll. Once the check time
 * has passed, impression fires once and polling stops. Dropping below half resets the start time
 * and reports hide. request or getViewPercentCheck start polling; destroy stops it.
 */
package com.mz.common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * Measures how much of an ad view is on screen and reports an impression once at least half
 * of it stayed visible for the impression check time.
 */
public class Viewability {

    public interface ViewAbleListener {
        void visible(int percent);

        void impression();

        void hide();
    }

    private static final long CHECK_PERIOD = 100;
    private static final int VISIBLE_PERCENT = 50;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewAbleListener mListener;
    private long mImpressionCheckTime = 1000;
    private long mViewLoadingTime = 0;
    private View mView;
    /**
     * A value of -1 means no visible stretch is running. Otherwise it holds the uptime at which
     * the current stretch began.
     */
    private long mVisibleSince = -1;
    private boolean mImpressed = false;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            check();
        }
    };

    public Viewability(Context context) {
    }

    public void setViewAbleListener(ViewAbleListener listener) {
        mListener = listener;
    }

    /**
     * Milliseconds the view must stay visible.
     */
    public void setImpressionCheckTime(long millis) {
        mImpressionCheckTime = millis;
    }

    /**
     * Milliseconds the creative took to load while already on screen; they count as visible time.
     */
    public void setViewLoadingTime(long millis) {
        mViewLoadingTime = millis;
    }

    public void request(View view) {
        mView = view;
        getViewPercentCheck();
    }

    /**
     * Starts measuring the requested view again.
     */
    public void getViewPercentCheck() {
        // Removing the pending poll first means a repeated call never leaves two poll chains
        // running.
        mHandler.removeCallbacks(mCheck);
        mVisibleSince = -1;
        if (mView != null && !mImpressed) {
            mHandler.post(mCheck);
        }
    }

    public void destroy() {
        mHandler.removeCallbacks(mCheck);
        mView = null;
        mListener = null;
    }

    private void check() {
        if (mView == null) {
            return;
        }
        int percent = getVisiblePercent(mView);
        if (percent >= VISIBLE_PERCENT) {
            long now = SystemClock.uptimeMillis();
            if (mVisibleSince < 0) {
                // Example: with a loading time of 300 and a check time of 1000, impression fires
                // at the first poll at least 700 ms after the view first reaches half.
                mVisibleSince = now - mViewLoadingTime;
            }
            if (mListener != null) {
                mListener.visible(percent);
            }
            if (now - mVisibleSince >= mImpressionCheckTime) {
                mImpressed = true;
                if (mListener != null) {
                    mListener.impression();
                }
                // Returning without reposting ends polling. getViewPercentCheck will not restart
                // it once mImpressed is set.
                return;
            }
        } else if (mVisibleSince >= 0) {
            // Hide is reported only when a visible stretch was running, so a view that was never
            // visible stays silent.
            mVisibleSince = -1;
            if (mListener != null) {
                mListener.hide();
            }
        }
        mHandler.postDelayed(mCheck, CHECK_PERIOD);
    }

    private static int getVisiblePercent(View view) {
        Rect rect = new Rect();
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(rect)) {
            return 0;
        }
        // The arithmetic runs in long so that 100 times the area cannot overflow. Example: a 1080
        // by 300 view with 1080 by 150 showing gives 50.
        return (int) (100L * rect.width() * rect.height() / ((long) view.getWidth() * view.getHeight()));
    }
}
