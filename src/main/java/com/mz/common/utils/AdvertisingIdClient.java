package com.mz.common.utils;

import android.content.Context;

/**
 * Reads the device's advertising id from Google Play services; call it off the main thread.
 */
public class AdvertisingIdClient {

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    /**
     * Nothing is caught here, so any failure from Google Play services reaches the caller as an
     * exception.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        return new AdInfo(com.google.android.gms.ads.identifier.AdvertisingIdClient
                .getAdvertisingIdInfo(context).getId());
    }
}
