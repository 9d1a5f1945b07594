/*
 * Gson model for the reply to a product registration. It sorts the submitted serial numbers into
 * four string lists by outcome: invalid, succeeded, failed and already registered.
 */
package com.zenritor.qrcodereader.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/*Model Class for Product Register Response*/
public class ProductRegisterResponse {

    /**
     * Each list stays null when its key is missing from the JSON, so callers must check before
     * iterating. The getters return the stored list itself, so changes to it show up in this
     * object.
     */
    @SerializedName("invalid_serial_no")
    private ArrayList<String> mInvalidSerialNumber;
    @SerializedName("success")
    private ArrayList<String> mSuccess;
    @SerializedName("failed")
    private ArrayList<String> mFailed;
    @SerializedName("already_registered")
    private ArrayList<String> mAlreadyRegistered;

    public ArrayList<String> getInvalidSerialNumber() {
        return mInvalidSerialNumber;
    }

    public void setInvalidSerialNumber(ArrayList<String> invalidSerialNumber) {
        mInvalidSerialNumber = invalidSerialNumber;
    }

    public ArrayList<String> getSuccess() {
        return mSuccess;
    }

    public void setSuccess(ArrayList<String> success) {
        mSuccess = success;
    }

    public ArrayList<String> getFailed() {
        return mFailed;
    }

    public void setFailed(ArrayList<String> failed) {
        mFailed = failed;
    }

    public ArrayList<String> getAlreadyRegistered() {
        return mAlreadyRegistered;
    }

    public void setAlreadyRegistered(ArrayList<String> alreadyRegistered) {
        mAlreadyRegistered = alreadyRegistered;
    }
}
