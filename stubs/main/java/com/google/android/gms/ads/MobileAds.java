/*
 * Stand-in for the Google Mobile Ads SDK (not served; the ad network is not rebuilt). Ads load
 * on the next turn of the main loop and show as plain views or dialogs. FILL says whether the
 * network has an ad to give, as the network would; a test or run sets it.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static volatile boolean FILL = true;

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
