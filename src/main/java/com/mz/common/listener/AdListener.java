package com.mz.common.listener;

import android.view.View;

/**
 * Told what an ad view did: a result code (0 shown, 3 clicked, negative an AdInfoKey error),
 * whether the ad is chargeable, a click, and the close of an interstitial.
 */
public interface AdListener {
    /**
     * Gets every result code, success ones too: 0 and 3 arrive here.
     */
    void onFailedToReceive(View v, int errorCode);

    void onChargeableBannerType(View v, boolean bcharge);

    void onAdClick(View v);

    void onInterClose(View v);
}
