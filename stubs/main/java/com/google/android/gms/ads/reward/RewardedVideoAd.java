/*
 * Stand-in for the Google Mobile Ads SDK's rewarded video (see MobileAds): shown as a plain
 * dialog that plays for PLAY_MILLIS; closed after that the viewer is rewarded, closed before
 * it the video was left unfinished.
 */
package com.google.android.gms.ads.reward;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    public static final long PLAY_MILLIS = 3000;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener videoListener) {
        listener = videoListener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            public void run() {
                loaded = MobileAds.FILL;
                if (loaded)
                    listener.onRewardedVideoAdLoaded();
                else
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        final boolean[] completed = new boolean[1];
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // This view has no click-through, so onRewardedVideoAdLeftApplication never fires in this
        // stub, unlike the SDK when the viewer taps the ad.
        TextView video = new TextView(context);
        video.setText("AdMob rewarded video");
        dialog.setContentView(video);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (completed[0]) {
                    // The type and amount are fixed in this stub; the SDK gives the ones set for
                    // the ad unit.
                    listener.onRewarded(new RewardItem() {
                        public String getType() {
                            return "reward";
                        }

                        public int getAmount() {
                            return 1;
                        }
                    });
                }
                listener.onRewardedVideoAdClosed();
            }
        });
        dialog.show();
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        handler.postDelayed(new Runnable() {
            public void run() {
                completed[0] = true;
                listener.onRewardedVideoCompleted();
            }
        }, PLAY_MILLIS);
    }
}
