/*
 * Stand-in for the Cauly SDK's native ad settings builder (see CaulyAdView).
 */
package com.fsn.cauly;

public class CaulyNativeAdInfoBuilder {
    private final CaulyAdInfo info;

    public CaulyNativeAdInfoBuilder(String appCode) {
        info = new CaulyAdInfo(appCode);
    }

    public CaulyNativeAdInfoBuilder layoutID(int id) {
        info.layoutID = id;
        return this;
    }

    public CaulyNativeAdInfoBuilder iconImageID(int id) {
        info.iconImageID = id;
        return this;
    }

    public CaulyNativeAdInfoBuilder titleID(int id) {
        info.titleID = id;
        return this;
    }

    public CaulyNativeAdInfoBuilder subtitleID(int id) {
        info.subtitleID = id;
        return this;
    }

    public CaulyNativeAdInfoBuilder textID(int id) {
        info.textID = id;
        return this;
    }

    public CaulyNativeAdInfoBuilder mainImageID(int id) {
        info.mainImageID = id;
        return this;
    }

    /**
     * The direction is ignored in this stub and only the sponsor view id is kept, while the SDK
     * uses it to place the sponsor mark.
     */
    public CaulyNativeAdInfoBuilder sponsorPosition(int id, CaulyAdInfo.Direction direction) {
        info.sponsorID = id;
        return this;
    }

    public CaulyAdInfo build() {
        return info;
    }
}
