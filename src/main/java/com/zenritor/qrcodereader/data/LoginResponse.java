/*
 * Gson reads the login reply's "token" into mToken, which stays null when the reply has none.
 */
package com.zenritor.qrcodereader.data;

import com.google.gson.annotations.SerializedName;

/*Model Class for Response on Login*/
public class LoginResponse {
    @SerializedName("token")
    private String mToken;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
