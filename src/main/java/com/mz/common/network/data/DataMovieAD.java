/*
 * Mutable holder filled field by field while one VAST ad is read. Every string starts empty and
 * all four lists start empty, so an ad with no tracking entries still returns usable lists. Values
 * such as duration, skipoffset, width and bitrate are kept as raw strings, and parsing them is
 * left to the reader. The impression, click-tracking and breakaway lists are handed out live for
 * callers to append to, while the tracking list is reached only by index through addTrack,
 * trackingSize and getTrack.
 */
package com.mz.common.network.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One VAST ad: its linear creative, media file and tracking urls.
 */
public class DataMovieAD {

    private String id = "";
    private String sequence = "";
    private String adsystem_version = "";
    private String adtitle = "";
    private String requestid = "";
    private String error = "";
    private String creative_id = "";
    private String creative_sequence = "";
    /**
     * Kept as raw text; in VAST, duration is a time such as 00:00:15 and skipoffset may also be a
     * percentage, so callers must parse both.
     */
    private String skipoffset = "";
    private String duration = "";
    private String clickthrough = "";
    private String linearType = "";
    private String offset = "";
    private String delivery = "";
    private String type = "";
    private String width = "";
    private String height = "";
    private String bitrate = "";
    private String mediafile_src = "";
    /**
     * These four lists are created once and never reassigned, so a reference returned by a getter
     * stays valid for the whole life of the object.
     */
    private List<String> impression = new ArrayList<String>();
    private List<String> clicktracking = new ArrayList<String>();
    private List<DataTracking> breakaway = new ArrayList<DataTracking>();
    private List<DataTracking> tracking = new ArrayList<DataTracking>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setAdsystem_version(String adsystem_version) {
        this.adsystem_version = adsystem_version;
    }

    public void setAdtitle(String adtitle) {
        this.adtitle = adtitle;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setCreative_id(String creative_id) {
        this.creative_id = creative_id;
    }

    public void setCreative_sequence(String creative_sequence) {
        this.creative_sequence = creative_sequence;
    }

    public String getSkipoffset() {
        return skipoffset;
    }

    public void setSkipoffset(String skipoffset) {
        this.skipoffset = skipoffset;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getClickthrough() {
        return clickthrough;
    }

    public void setClickthrough(String clickthrough) {
        this.clickthrough = clickthrough;
    }

    public void setLinearType(String linearType) {
        this.linearType = linearType;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getMediafile_src() {
        return mediafile_src;
    }

    public void setMediafile_src(String mediafile_src) {
        this.mediafile_src = mediafile_src;
    }

    /**
     * Returns the live list, so callers append impression urls straight into this ad.
     */
    public List<String> getImpression() {
        return impression;
    }

    public List<String> getClicktracking() {
        return clicktracking;
    }

    public List<DataTracking> getBreakaway() {
        return breakaway;
    }

    /**
     * Appends in call order, and getTrack(i) returns entries in that same order, so index 0 is the
     * first track added.
     */
    public void addTrack(DataTracking track) {
        tracking.add(track);
    }

    public int trackingSize() {
        return tracking.size();
    }

    /**
     * Throws IndexOutOfBoundsException for any i outside 0 to trackingSize() - 1, so loop up to
     * trackingSize instead of assuming a count.
     */
    public DataTracking getTrack(int i) {
        return tracking.get(i);
    }

    @Override
    public String toString() {
        // Prints only the id, title, duration, media source and the url lists; fields such as
        // sequence or bitrate are left out.
        return "DataMovieAD [id=" + id + ", adtitle=" + adtitle + ", duration=" + duration
                + ", mediafile_src=" + mediafile_src + ", impression=" + impression
                + ", clicktracking=" + clicktracking + ", tracking=" + tracking + "]";
    }
}
