/*
 * Holds one section's publisher, media and section numbers and its ad count as text, plus its ad
 * groups.
 */
package com.mz.common.network.data;

/**
 * One ad section (publisher, media, section) and its ad groups.
 */
public class DataSection {

    private String publisher_no = "";
    private String media_no = "";
    private String section_no = "";
    private String ad_count = "";
    /**
     * Starts as an empty list, so getListAD returns an empty list rather than null until setListAD
     * replaces it.
     */
    private DataListAD listAD = new DataListAD();

    public String getPublisher_no() {
        return publisher_no;
    }

    public void setPublisher_no(String publisher_no) {
        this.publisher_no = publisher_no;
    }

    public String getMedia_no() {
        return media_no;
    }

    public void setMedia_no(String media_no) {
        this.media_no = media_no;
    }

    public String getSection_no() {
        return section_no;
    }

    public void setSection_no(String section_no) {
        this.section_no = section_no;
    }

    /**
     * ad_count is only written here and printed by toString; nothing keeps it in step with the
     * size of listAD.
     */
    public void setAd_count(String ad_count) {
        this.ad_count = ad_count;
    }

    public DataListAD getListAD() {
        return listAD;
    }

    public void setListAD(DataListAD listAD) {
        this.listAD = listAD;
    }

    @Override
    public String toString() {
        // Prints the three numbers joined by slashes, for example 1/2/3, followed by the count and
        // the ad groups.
        return "DataSection [" + publisher_no + "/" + media_no + "/" + section_no + ", ad_count="
                + ad_count + ", listAD=" + listAD + "]";
    }
}
