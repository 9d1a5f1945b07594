/*
 * Gson fills these fields from the profile reply's JSON keys named in each SerializedName; a key
 * missing from the reply leaves its field null, and with no setters only deserialization sets
 * them.
 */
package com.zenritor.qrcodereader.data;

import com.google.gson.annotations.SerializedName;

/*Model Class for Profile Response*/
public class ProfileResponse {
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("last_name")
    private String mLastname;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("company")
    private String mCompany;
    @SerializedName("position")
    private String mPosition;
    @SerializedName("phone")
    private String mPhone;

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getPhone() {
        return mPhone;
    }
}
