/*
 * Stand-in for the Cauly SDK's native ad (see CaulyAdView): request() inflates the row layout
 * the app gave and fills its title, subtitle and text, then answers as CaulyAdView.FILL says.
 */
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CaulyNativeAdView extends FrameLayout {
    private CaulyAdInfo info;
    private CaulyNativeAdViewListener listener;

    public CaulyNativeAdView(Context context) {
        super(context);
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
        info = adInfo;
    }

    public void setAdViewListener(CaulyNativeAdViewListener adViewListener) {
        listener = adViewListener;
    }

    public void request() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (CaulyAdView.FILL == CaulyAdView.Fill.SILENT)
                    return;
                if (CaulyAdView.FILL == CaulyAdView.Fill.NONE) {
                    listener.onFailedToReceiveNativeAd(CaulyNativeAdView.this, 200, "no fill");
                    return;
                }
                removeAllViews();
                // Only the title, subtitle and text views are filled in this stub; the icon, main
                // image and sponsor views keep what the layout gives, while the SDK loads the ad's
                // images into them.
                LayoutInflater.from(getContext()).inflate(info.layoutID, CaulyNativeAdView.this, true);
                ((TextView) findViewById(info.titleID)).setText("Cauly native ad");
                ((TextView) findViewById(info.subtitleID)).setText("Sponsored");
                ((TextView) findViewById(info.textID)).setText("A plain native ad of the stand-in network");
                listener.onReceiveNativeAd(CaulyNativeAdView.this, CaulyAdView.FILL == CaulyAdView.Fill.CHARGEABLE);
            }
        });
    }
}
