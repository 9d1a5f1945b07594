/*
 * Gson model for a one-field success reply, binding the capitalised JSON key Success to a string.
 */
package com.zenritor.qrcodereader.data;

import com.google.gson.annotations.SerializedName;

/*Model Class for Success Response*/
public class QRSuccessResponse {
    @SerializedName("Success")
    private String mSuccess;

    public String getSuccess() {
        return mSuccess;
    }

    public void setSuccess(String success) {
        mSuccess = success;
    }
}
