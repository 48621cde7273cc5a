/*
 * Stand-in for the Cauly ad SDK (not served; the ad network is not rebuilt). The network's
 * answer to each request is FILL: a chargeable ad, a free (non-chargeable) one, none, or (for
 * interstitials) no answer at all; a test or run sets it. The banner asks for an ad once on
 * screen and each time it is shown again, and draws it as a plain orange strip with the word
 * Cauly; a tap opens its landing screen.
 */
package com.fsn.cauly;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CaulyAdView extends FrameLayout {
    public enum Fill { CHARGEABLE, FREE, NONE, SILENT }

    public static volatile Fill FILL = Fill.CHARGEABLE;
    private CaulyAdViewListener listener;
    private boolean paused;

    public CaulyAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView ad = new TextView(context);
        ad.setText("Cauly");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.rgb(0xFF, 0xA0, 0x00));
        ad.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.onShowLandingScreen(CaulyAdView.this);
            }
        });
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdViewListener(CaulyAdViewListener adViewListener) {
        listener = adViewListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        request();
    }

    @Override
    public void setVisibility(int visibility) {
        boolean shown = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (shown)
            request();
    }

    private void request() {
        if (paused)
            return;
        post(new Runnable() {
            public void run() {
                if (listener == null || FILL == Fill.SILENT)
                    return;
                if (FILL == Fill.NONE)
                    listener.onFailedToReceiveAd(CaulyAdView.this, 200, "no fill");
                else
                    listener.onReceiveAd(CaulyAdView.this, FILL == Fill.CHARGEABLE);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        listener = null;
    }
}
