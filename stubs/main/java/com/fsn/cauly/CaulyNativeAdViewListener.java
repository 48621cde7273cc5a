/*
 * Stand-in for the Cauly SDK's native ad listener (see CaulyAdView).
 */
package com.fsn.cauly;

public interface CaulyNativeAdViewListener {
    void onReceiveNativeAd(CaulyNativeAdView nativeAdView, boolean isChargeableAd);

    void onFailedToReceiveNativeAd(CaulyNativeAdView nativeAdView, int errorCode, String errorMsg);
}
