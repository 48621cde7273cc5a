/*
 * Holds an ending-ad response: SSP flag, ad type, logo position, product attribute and response
 * time, all as raw text, plus the creatives to show.
 */
package com.mz.common.network.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Ending-ad response.
 */
public class DataNTEnd extends DataNTCommon {

    private String use_ssp = "";
    private String ad_type = "";
    private String logo_location = "";
    private String product_attr = "";
    /**
     * Kept as unparsed text; callers must convert it to a number before use, and an empty value
     * means none was set.
     */
    private String response_time = "";
    /**
     * Never reassigned, unlike the lists that clear swaps out in DataNTMovie and DataNTPkgAgList;
     * the getter exposes this live list for a parser to fill.
     */
    private List<DataEndAD> listEndAD = new ArrayList<DataEndAD>();

    public String getUse_ssp() {
        return use_ssp;
    }

    public void setUse_ssp(String use_ssp) {
        this.use_ssp = use_ssp;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getLogo_location() {
        return logo_location;
    }

    public void setLogo_location(String logo_location) {
        this.logo_location = logo_location;
    }

    public String getProduct_attr() {
        return product_attr;
    }

    public void setProduct_attr(String product_attr) {
        this.product_attr = product_attr;
    }

    public String getResponse_time() {
        return response_time;
    }

    public void setResponse_time(String response_time) {
        this.response_time = response_time;
    }

    public List<DataEndAD> getListEndAD() {
        return listEndAD;
    }
}
