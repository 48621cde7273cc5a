/*
 * Holds an interstitial response: SSP flag, ad type, product attribute, load time and close-button
 * position as raw text, plus the creatives.
 */
package com.mz.common.network.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Interstitial response.
 */
public class DataNTMutiInter extends DataNTCommon {

    private String use_ssp = "";
    private String ad_type = "";
    private String product_attr = "";
    private String response_time = "";
    private String close_location = "";
    /**
     * Never replaced; getListInterAD hands out this live list, so a parser appends creatives to
     * it, and an unfilled response gives an empty list rather than null.
     */
    private List<DataMutiInterAD> listInterAD = new ArrayList<DataMutiInterAD>();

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

    public String getProduct_attr() {
        return product_attr;
    }

    public void setProduct_attr(String product_attr) {
        this.product_attr = product_attr;
    }

    /**
     * Milliseconds the creative has to load in.
     */
    public String getResponse_time() {
        return response_time;
    }

    /**
     * Stored unparsed; a value such as "3000" must be turned into a number by the caller, and an
     * empty value means none was set.
     */
    public void setResponse_time(String response_time) {
        this.response_time = response_time;
    }

    /**
     * Close button position, "1" to "8" (AdInfoKey.CLOSEPOS).
     */
    public String getClose_location() {
        return close_location;
    }

    /**
     * No check keeps the value within "1" to "8"; whatever text is set is returned unchanged.
     */
    public void setClose_location(String close_location) {
        this.close_location = close_location;
    }

    public List<DataMutiInterAD> getListInterAD() {
        return listInterAD;
    }
}
