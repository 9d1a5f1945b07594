/*
 * Holds one product's details, filled by Gson from JSON keys such as serial_no and model_no, and
 * made Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor move the eleven string fields in one fixed order, and CREATOR rebuilds instances
 * from that stream. All values, dates and the stock count included, are kept as the strings
 * received.
 */
package com.zenritor.qrcodereader.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/*Model Class for Product Details*/
public class ProductResponse implements Parcelable {

    @SerializedName("create_date")
    private String mCreateDate;
    @SerializedName("model_no")
    private String mModelNo;
    @SerializedName("serial_no")
    private String mSerialNo;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("user_id")
    private String mUserId;
    /**
     * The JSON key is spelled stoke_count and must stay exactly so to match the server reply;
     * StockResponse binds the same key.
     */
    @SerializedName("stoke_count")
    private String mStockCount;
    @SerializedName("retailer")
    private String mRetailer;
    @SerializedName("warranty_date")
    private String mWarrantyDate;
    @SerializedName("purchase_date")
    private String mPurchaseDate;
    @SerializedName("url_image")
    private String mImageUrl;
    @SerializedName("proof_path")
    private String mProofPath;

    public String getProofPath() {
        return mProofPath;
    }

    public void setProofPath(String proofPath) {
        mProofPath = proofPath;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getStockCount() {
        return mStockCount;
    }

    public void setStockCount(String stockCount) {
        mStockCount = stockCount;
    }

    public String getRetailer() {
        return mRetailer;
    }

    public void setRetailer(String retailer) {
        mRetailer = retailer;
    }

    public String getWarrantyDate() {
        return mWarrantyDate;
    }

    public void setWarrantyDate(String warrantyDate) {
        mWarrantyDate = warrantyDate;
    }

    public String getPurchaseDate() {
        return mPurchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        mPurchaseDate = purchaseDate;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String createDate) {
        mCreateDate = createDate;
    }

    public String getModelNo() {
        return mModelNo;
    }

    public void setModelNo(String modelNo) {
        mModelNo = modelNo;
    }

    public String getSerialNo() {
        return mSerialNo;
    }

    public void setSerialNo(String serialNo) {
        mSerialNo = serialNo;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is the only special content
        // this value reports.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor exactly. Parcel strings
        // carry no names, so adding or moving a field on one side only shifts every later value
        // into the wrong field. Null fields are written as null and read back as null.
        dest.writeString(this.mCreateDate);
        dest.writeString(this.mModelNo);
        dest.writeString(this.mSerialNo);
        dest.writeString(this.mStatus);
        dest.writeString(this.mUserId);
        dest.writeString(this.mStockCount);
        dest.writeString(this.mRetailer);
        dest.writeString(this.mWarrantyDate);
        dest.writeString(this.mPurchaseDate);
        dest.writeString(this.mImageUrl);
        dest.writeString(this.mProofPath);
    }

    /**
     * No-argument constructor for plain creation; Gson also uses it when building instances from
     * JSON.
     */
    public ProductResponse() {
    }

    /**
     * Reads in the same sequence writeToParcel wrote; for example, the third string read is the
     * serial number.
     */
    protected ProductResponse(Parcel in) {
        this.mCreateDate = in.readString();
        this.mModelNo = in.readString();
        this.mSerialNo = in.readString();
        this.mStatus = in.readString();
        this.mUserId = in.readString();
        this.mStockCount = in.readString();
        this.mRetailer = in.readString();
        this.mWarrantyDate = in.readString();
        this.mPurchaseDate = in.readString();
        this.mImageUrl = in.readString();
        this.mProofPath = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling the type, for
     * example from an Intent extra or a Bundle.
     */
    public static final Parcelable.Creator<ProductResponse> CREATOR = new Parcelable.Creator<ProductResponse>() {
        @Override
        public ProductResponse createFromParcel(Parcel source) {
            return new ProductResponse(source);
        }

        @Override
        public ProductResponse[] newArray(int size) {
            // Returns an array of nulls of the given size for the Parcel machinery to fill.
            return new ProductResponse[size];
        }
    };

}
