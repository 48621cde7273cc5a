package com.mz.common.listener;

/**
 * Given the url an ad opens, instead of the browser, when the app handles clicks itself.
 */
public interface AdLinkListener {
    /**
     * Receives the ad's target url in place of the browser opening it.
     */
    void onClickUrl(String tag, String url);
}
