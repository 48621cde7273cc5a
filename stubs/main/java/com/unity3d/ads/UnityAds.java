/*
 * Stand-in for the Unity Ads SDK (not served; the ad network is not rebuilt). Once
 * initialized it has a video ready for the rewardedVideo placement when FILL says the network
 * has one, and has one again after each show. A shown video is a plain dialog that plays for
 * PLAY_MILLIS: closed after that it finished COMPLETED, before it SKIPPED.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    /**
     * Only three of the SDK's error kinds.
     */
    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR }

    public static final long PLAY_MILLIS = 3000;
    public static volatile boolean FILL = true;
    /**
     * Only this placement ever becomes ready, while in Unity Ads each game defines its own
     * placements.
     */
    private static final String PLACEMENT = "rewardedVideo";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener listener;
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        load();
    }

    private static void load() {
        handler.post(new Runnable() {
            public void run() {
                ready = FILL;
                if (ready)
                    listener.onUnityAdsReady(PLACEMENT);
                else
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "no video");
            }
        });
    }

    public static boolean isReady(String placementId) {
        return ready && PLACEMENT.equals(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "not ready");
            return;
        }
        ready = false;
        final long start = android.os.SystemClock.uptimeMillis();
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView video = new TextView(activity);
        video.setText("Unity Ads video");
        dialog.setContentView(video);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                boolean completed = android.os.SystemClock.uptimeMillis() - start >= PLAY_MILLIS;
                listener.onUnityAdsFinish(placementId, completed ? FinishState.COMPLETED : FinishState.SKIPPED);
                load();
            }
        });
        dialog.show();
        listener.onUnityAdsStart(placementId);
    }
}
