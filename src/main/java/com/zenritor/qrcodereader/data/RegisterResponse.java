/*
 * Gson model with one string bound to JSON key Success, returned for registration, profile update
 * and product deletion.
 */
package com.zenritor.qrcodereader.data;

import com.google.gson.annotations.SerializedName;

/*Model Class for Response on Register*/
public class RegisterResponse {
    @SerializedName("Success")
    private String mSuccess;

    public String getSuccess() {
        return mSuccess;
    }

    public void setSuccess(String success) {
        mSuccess = success;
    }

}
