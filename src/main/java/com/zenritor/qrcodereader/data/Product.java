package com.zenritor.qrcodereader.data;

import android.os.Parcel;
import android.os.Parcelable;

/*Model Class for a scanned Product*/
public class Product implements Parcelable {

    private String mName;
    private String mSerialNum;
    private String mPurchasedDate;

    /**
     * The purchase date stays empty until it is picked.
     */
    public Product(String name, String serialNum) {
        mName = name;
        mSerialNum = serialNum;
        mPurchasedDate = "";
    }

    /**
     * The model number: sent as model_no and opens the model page.
     */
    public String getName() {
        return mName;
    }

    public String getSerialNum() {
        return mSerialNum;
    }

    /**
     * Keys the product's proof; the proof part is named after it with "_1" appended.
     */
    public String getUniqueNum() {
        return mName + "_" + mSerialNum;
    }

    /**
     * yyyy-MM-dd, or empty while not picked.
     */
    public String getPurchasedDate() {
        return mPurchasedDate;
    }

    public void setPurchasedDate(String purchasedDate) {
        mPurchasedDate = purchasedDate;
    }

    /**
     * Products with the same unique number are the same product, so a repeated scan is found.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Product && getUniqueNum().equals(((Product) o).getUniqueNum());
    }

    @Override
    public int hashCode() {
        return getUniqueNum().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
        dest.writeString(this.mSerialNum);
        dest.writeString(this.mPurchasedDate);
    }

    protected Product(Parcel in) {
        this.mName = in.readString();
        this.mSerialNum = in.readString();
        this.mPurchasedDate = in.readString();
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
