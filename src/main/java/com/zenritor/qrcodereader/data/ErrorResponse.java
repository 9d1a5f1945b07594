/*
 * Gson model for an error body: the JSON keys error_code, status and error fill three fields.
 * These fields are read and written only through plain getters and setters.
 */
package com.zenritor.qrcodereader.data;

import com.google.gson.annotations.SerializedName;

/*Model Class for Error Response*/
public class ErrorResponse {

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    /**
     * Code and error start as empty strings, so they are never null unless the JSON sends null;
     * status has no default and stays null when absent.
     */
    @SerializedName("error_code")
    private String mCode="";

    public Boolean getStatus() {
        return mStatus;
    }

    public void setStatus(Boolean status) {
        mStatus = status;
    }

    @SerializedName("status")
    private Boolean mStatus;

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        mError = error;
    }

    @SerializedName("error")
    private String mError = "";

}
