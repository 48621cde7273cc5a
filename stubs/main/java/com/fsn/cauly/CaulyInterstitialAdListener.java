/*
 * Stand-in for the Cauly SDK's interstitial listener (see CaulyAdView).
 */
package com.fsn.cauly;

public interface CaulyInterstitialAdListener {
    void onReceiveInterstitialAd(CaulyInterstitialAd interstitialAd, boolean isChargeableAd);

    void onFailedToReceiveInterstitialAd(CaulyInterstitialAd interstitialAd, int errorCode, String errorMsg);

    void onClosedInterstitialAd(CaulyInterstitialAd interstitialAd);

    void onLeaveInterstitialAd(CaulyInterstitialAd interstitialAd);
}
