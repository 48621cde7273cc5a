package com.mz.common.listener;

import com.mz.common.utils.AdvertisingIdClient;

public interface AdvertisingIdListener {
    /**
     * Receives the result of an AdvertisingIdClient lookup.
     */
    void onReceivedAdvertisingId(AdvertisingIdClient.AdInfo adInfo);
}
