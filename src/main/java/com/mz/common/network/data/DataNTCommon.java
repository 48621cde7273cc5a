/*
 * Base holder for the version and error code; both are stored as text, and clearResponse resets
 * both to empty.
 */
package com.mz.common.network.data;

/**
 * Fields every ad server response carries.
 */
public class DataNTCommon {

    private String version = "";
    private String error_code = "";

    /**
     * The clear methods of DataNTMovie, DataNTPkgAgList and DataNTSSP call this before resetting
     * their own fields.
     */
    public void clearResponse() {
        version = "";
        error_code = "";
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }
}
