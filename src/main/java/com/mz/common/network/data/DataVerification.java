/*
 * Holds one verification script entry as three strings, and lets Android pass it between
 * components as a Parcelable. The Parcel constructor reads vendor, then js_url, then params, which
 * is the order writeToParcel writes them. The two methods must therefore change together.
 */
package com.mz.common.network.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One measurement verification script of a creative: vendor, script url and its parameters.
 */
public class DataVerification implements Parcelable {

    private String vendor = "";
    private String js_url = "";
    private String params = "";

    public DataVerification() {
    }

    /**
     * If the order here drifts from writeToParcel, each field silently takes a neighbour's value,
     * and nothing reports it.
     */
    protected DataVerification(Parcel in) {
        vendor = in.readString();
        js_url = in.readString();
        params = in.readString();
    }

    public static final Creator<DataVerification> CREATOR = new Creator<DataVerification>() {
        @Override
        public DataVerification createFromParcel(Parcel in) {
            return new DataVerification(in);
        }

        @Override
        public DataVerification[] newArray(int size) {
            return new DataVerification[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object carries only strings and no file descriptors, so there are
        // no special contents to declare.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vendor);
        dest.writeString(js_url);
        dest.writeString(params);
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getJs_url() {
        return js_url;
    }

    public void setJs_url(String js_url) {
        this.js_url = js_url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
