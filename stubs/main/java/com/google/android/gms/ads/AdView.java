/*
 * Stand-in for the Google Mobile Ads SDK's banner (see MobileAds): a loaded ad is a plain green
 * strip with the word AdMob; a tap on it opens the advertiser (onAdLeftApplication).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener listener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
    }

    /**
     * The size is ignored in this stub, which always builds a full-width strip; the SDK sizes the
     * banner by it and throws from loadAd when no size or unit id was set.
     */
    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        post(new Runnable() {
            public void run() {
                if (!MobileAds.FILL) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("AdMob");
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
                ad.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        listener.onAdOpened();
                        listener.onAdLeftApplication();
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, 50 * (int) getResources().getDisplayMetrics().density));
                listener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }
}
