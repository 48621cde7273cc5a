/*
 * Mutable holder for one creative's fields, inherited by DataEndAD and DataMutiInterAD. Every
 * string starts empty and every number at zero, so an unset field reads as empty or 0 rather than
 * null, unless a setter stores null.
 */
package com.mz.common.network.data;

import java.util.ArrayList;

/**
 * One house-ad creative with its tracking urls; the interstitial and ending creatives add their
 * own fields to it.
 */
public class DataBannerAD {

    /**
     * img_path and img_name together locate the image; DataEndAD returns img_name as the name the
     * downloaded file is saved under.
     */
    private String img_path = "";
    private String img_name = "";
    private String html = "";
    private String bg_color = "";
    /**
     * click_api, click_tracking_api, landing_url and impression_api are urls kept exactly as
     * given; nothing here checks their form.
     */
    private String click_api = "";
    private String click_tracking_api = "";
    private String landing_url = "";
    private String impression_api = "";
    private String end_datetime = "";
    private long viewability_time = 0;
    private String viewability_imp_api = "";
    private int isomsdk = 0;
    /**
     * Created with the object and never replaced, since no setter exists for it; the same list
     * instance lives as long as the object.
     */
    private ArrayList<DataVerification> verificationList = new ArrayList<DataVerification>();

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getImg_name() {
        return img_name;
    }

    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getClick_api() {
        return click_api;
    }

    public void setClick_api(String click_api) {
        this.click_api = click_api;
    }

    public String getClick_tracking_api() {
        return click_tracking_api;
    }

    public void setClick_tracking_api(String click_tracking_api) {
        this.click_tracking_api = click_tracking_api;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public void setLanding_url(String landing_url) {
        this.landing_url = landing_url;
    }

    public String getImpression_api() {
        return impression_api;
    }

    public void setImpression_api(String impression_api) {
        this.impression_api = impression_api;
    }

    /**
     * Epoch seconds after which the creative is no longer shown.
     */
    public String getEnd_datetime() {
        return end_datetime;
    }

    /**
     * Stored as text and empty until set; a caller must parse it before comparing it with the
     * current time.
     */
    public void setEnd_datetime(String end_datetime) {
        this.end_datetime = end_datetime;
    }

    public long getViewability_time() {
        return viewability_time;
    }

    public void setViewability_time(long viewability_time) {
        this.viewability_time = viewability_time;
    }

    public String getViewability_imp_api() {
        return viewability_imp_api;
    }

    public void setViewability_imp_api(String viewability_imp_api) {
        this.viewability_imp_api = viewability_imp_api;
    }

    public int getIsomsdk() {
        return isomsdk;
    }

    public void setIsomsdk(int isomsdk) {
        this.isomsdk = isomsdk;
    }

    /**
     * Returns the live list, not a copy: entries a caller adds stay in this object, and
     * DataMutiInterAD counts them through getVerificationSize.
     */
    public ArrayList<DataVerification> getVerificationList() {
        return verificationList;
    }
}
