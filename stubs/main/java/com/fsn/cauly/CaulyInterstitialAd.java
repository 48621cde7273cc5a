/*
 * Stand-in for the Cauly SDK's interstitial (see CaulyAdView): answers as CaulyAdView.FILL
 * says, and shows as a plain dialog; a tap opens the advertiser, closing it closes the ad.
 */
package com.fsn.cauly;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

public class CaulyInterstitialAd {
    private CaulyInterstitialAdListener listener;
    private Activity activity;
    private boolean cancelled;

    /**
     * The settings are dropped in this stub, unlike the Cauly SDK, where they supply the app code
     * used by the request.
     */
    public void setAdInfo(CaulyAdInfo info) {
    }

    public void setInterstialAdListener(CaulyInterstitialAdListener adListener) {
        listener = adListener;
    }

    public void requestInterstitialAd(Activity requester) {
        activity = requester;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (cancelled || CaulyAdView.FILL == CaulyAdView.Fill.SILENT)
                    return;
                if (CaulyAdView.FILL == CaulyAdView.Fill.NONE)
                    listener.onFailedToReceiveInterstitialAd(CaulyInterstitialAd.this, 200, "no fill");
                else
                    listener.onReceiveInterstitialAd(CaulyInterstitialAd.this, CaulyAdView.FILL == CaulyAdView.Fill.CHARGEABLE);
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public void show() {
        if (cancelled)
            return;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = new TextView(activity);
        ad.setText("Cauly interstitial");
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onLeaveInterstitialAd(CaulyInterstitialAd.this);
            }
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                listener.onClosedInterstitialAd(CaulyInterstitialAd.this);
            }
        });
        dialog.show();
    }
}
