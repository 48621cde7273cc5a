package com.mz.common.network.data;

/**
 * One ad group with the packages it targets and the packages it leaves out; the lists are
 * comma-separated package names, and_yn says whether all targeted packages must be installed
 * or any one of them.
 */
public class DataAD {

    /**
     * Every field starts as "" or true rather than null, so an absent value reads as empty.
     */
    private String ad_group_no = "";
    private String pkg_target = "";
    /**
     * Package names separated by commas, for example "a.b,c.d".
     */
    private String pkg_target_list = "";
    private String pkg_filter = "";
    private String pkg_filter_list = "";
    /**
     * true: every targeted package must be installed. false: any one is enough. The default is
     * true.
     */
    private boolean and_yn = true;

    public String getAd_group_no() {
        return ad_group_no;
    }

    public void setAd_group_no(String ad_group_no) {
        this.ad_group_no = ad_group_no;
    }

    public String getPkg_target() {
        return pkg_target;
    }

    public void setPkg_target(String pkg_target) {
        this.pkg_target = pkg_target;
    }

    public String getPkg_target_list() {
        return pkg_target_list;
    }

    public void setPkg_target_list(String pkg_target_list) {
        this.pkg_target_list = pkg_target_list;
    }

    public String getPkg_filter() {
        return pkg_filter;
    }

    public void setPkg_filter(String pkg_filter) {
        this.pkg_filter = pkg_filter;
    }

    public String getPkg_filter_list() {
        return pkg_filter_list;
    }

    public void setPkg_filter_list(String pkg_filter_list) {
        this.pkg_filter_list = pkg_filter_list;
    }

    public boolean isAnd_yn() {
        return and_yn;
    }

    public void setAnd_yn(boolean and_yn) {
        this.and_yn = and_yn;
    }

    @Override
    public String toString() {
        return "DataAD [" + ad_group_no + ", target=" + pkg_target + ":" + pkg_target_list
                + ", filter=" + pkg_filter + ":" + pkg_filter_list + ", and_yn=" + and_yn + "]";
    }
}
