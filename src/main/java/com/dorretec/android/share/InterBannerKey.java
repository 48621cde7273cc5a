package com.dorretec.android.share;

/**
 * Marks the classes that take part in banner and interstitial requests.
 */
public interface InterBannerKey {
}
