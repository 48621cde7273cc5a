/*
 * Holds a banner response's rotation time, ad type, SSP flag and creative list, on top of the
 * version and error code from DataNTCommon.
 */
package com.mz.common.network.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner response: the creatives to rotate and how.
 */
public class DataNTBanner extends DataNTCommon {

    private String rotatetime = "";
    private String ad_type = "";
    private String use_ssp = "";
    /**
     * Created once and never replaced; the getter returns this live list, so a parser adds
     * creatives to it directly and an empty response gives an empty list.
     */
    private List<DataBannerAD> listBannerAD = new ArrayList<DataBannerAD>();

    /**
     * Seconds between creatives; "0" means no rotation.
     */
    public String getRotatetime() {
        return rotatetime;
    }

    public void setRotatetime(String rotatetime) {
        this.rotatetime = rotatetime;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getUse_ssp() {
        return use_ssp;
    }

    public void setUse_ssp(String use_ssp) {
        this.use_ssp = use_ssp;
    }

    public List<DataBannerAD> getListBannerAD() {
        return listBannerAD;
    }
}
