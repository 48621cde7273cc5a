package com.mz.common.network.data;

/**
 * One ending-ad creative.
 */
public class DataEndAD extends DataBannerAD {

    /**
     * The name the image is saved under once downloaded, which is its img_name.
     */
    public String getPars_filename() {
        // Changing img_name also changes the file name used when saving.
        return getImg_name();
    }
}
