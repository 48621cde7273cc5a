package com.mz.common.network.data;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK configuration response: how long it holds, the trusted hosts, package targeting and the
 * show interval of each placement.
 */
public class DataNTConf extends DataNTCommon {

    /**
     * Both periods are in seconds and stay 0 until the server sends a value.
     */
    private long conf_period = 0;
    private String hostname = "";
    private String pkg_flag = "";
    private long pkg_target_period = 0;
    /**
     * Seconds between two shows, keyed by publisher + media + section + "_" + media type + "_"
     * + code type.
     */
    private Map<String, String> interval = new HashMap<String, String>();

    /**
     * Seconds the configuration holds.
     */
    public long getConf_period() {
        return conf_period;
    }

    public void setConf_period(long conf_period) {
        this.conf_period = conf_period;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getPkg_flag() {
        return pkg_flag;
    }

    public void setPkg_flag(String pkg_flag) {
        this.pkg_flag = pkg_flag;
    }

    /**
     * Seconds between two package target list requests.
     */
    public long getPkg_target_period() {
        return pkg_target_period;
    }

    public void setPkg_target_period(long pkg_target_period) {
        this.pkg_target_period = pkg_target_period;
    }

    /**
     * Returns the live map. For publisher 1, media 2, section 3, media type 4 and code type 5 the
     * key is "123_4_5". The first three run together, so "12" with "3" and "1" with "23" give the
     * same key.
     */
    public Map<String, String> getInterval() {
        return interval;
    }
}
