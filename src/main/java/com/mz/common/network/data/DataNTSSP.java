/*
 * Holds one SSP banner response, with every field stored as raw text. The creative content arrives
 * in one of three forms (img_path, html or adm), alongside separate SSP and DSP impression and
 * click urls. clear returns the object to the same state a new instance has, so one instance can
 * be refilled for another response.
 */
package com.mz.common.network.data;

/**
 * SSP banner response: one creative (image, html or adm) with its impression and click urls.
 */
public class DataNTSSP extends DataNTCommon {

    /**
     * Text values for chk_ssp_click, "Y" or "N".
     */
    public static final class SSPCLICK {
        public static final String YES = "Y";
        public static final String NO = "N";
    }

    private String ad_pd_attr = "";
    private String code_type = "";
    private String img_path = "";
    private String landing_url = "";
    private String width = "";
    private String height = "";
    private String ssp_imp = "";
    private String dsp_imp = "";
    private String ssp_click = "";
    /**
     * Starts as SSPCLICK.NO rather than empty like the other fields, and clear restores that same
     * value.
     */
    private String chk_ssp_click = SSPCLICK.NO;
    private String dsp_click = "";
    private String html = "";
    private String adm = "";
    private String bg_color = "";

    public void clear() {
        clearResponse();
        // Chained assignment gives each listed field the same empty string. A field added to the
        // class must also be added here, or its value will survive clear; the lists here and below
        // cover all thirteen string fields other than chk_ssp_click.
        ad_pd_attr = code_type = img_path = landing_url = width = height = "";
        ssp_imp = dsp_imp = ssp_click = dsp_click = html = adm = bg_color = "";
        chk_ssp_click = SSPCLICK.NO;
    }

    public String getAd_pd_attr() {
        return ad_pd_attr;
    }

    public void setAd_pd_attr(String ad_pd_attr) {
        this.ad_pd_attr = ad_pd_attr;
    }

    public String getCode_type() {
        return code_type;
    }

    public void setCode_type(String code_type) {
        this.code_type = code_type;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public void setLanding_url(String landing_url) {
        this.landing_url = landing_url;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSsp_imp() {
        return ssp_imp;
    }

    public void setSsp_imp(String ssp_imp) {
        this.ssp_imp = ssp_imp;
    }

    public String getDsp_imp() {
        return dsp_imp;
    }

    public void setDsp_imp(String dsp_imp) {
        this.dsp_imp = dsp_imp;
    }

    public String getSsp_click() {
        return ssp_click;
    }

    public void setSsp_click(String ssp_click) {
        this.ssp_click = ssp_click;
    }

    public String getChk_ssp_click() {
        return chk_ssp_click;
    }

    /**
     * Accepts any string; nothing limits it to SSPCLICK.YES or SSPCLICK.NO.
     */
    public void setChk_ssp_click(String chk_ssp_click) {
        this.chk_ssp_click = chk_ssp_click;
    }

    public String getDsp_click() {
        return dsp_click;
    }

    public void setDsp_click(String dsp_click) {
        this.dsp_click = dsp_click;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }
}
