package com.zenritor.qrcodereader.data;

import com.google.gson.annotations.SerializedName;

/*Model Class for Response on Password change*/
public class PasswordChangeResponse {
    /**
     * Reads the capitalised "Success" key, unlike the lowercase "success" list in
     * ProductRegisterResponse.
     */
    @SerializedName("Success")
    private String mSuccess;

    public String getSuccess() {
        return mSuccess;
    }

    public void setSuccess(String success) {
        mSuccess = success;
    }
}
