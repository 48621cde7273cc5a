/*
 * Interstitial creative that adds a width and a height, both kept as text, to the inherited banner
 * fields.
 */
package com.mz.common.network.data;

/**
 * One interstitial creative: an html creative of the given size.
 */
public class DataMutiInterAD extends DataBannerAD {

    private String width = "";
    private String height = "";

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

    /**
     * Counts the entries in the inherited verification list; the count is zero when none were
     * added.
     */
    public int getVerificationSize() {
        return getVerificationList().size();
    }
}
