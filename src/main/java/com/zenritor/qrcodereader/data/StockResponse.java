/*
 * Gson model carrying only a stock count, read as a string from the JSON key stoke_count.
 */
package com.zenritor.qrcodereader.data;

import com.google.gson.annotations.SerializedName;

public class StockResponse {
    @SerializedName("stoke_count")
    private String mStockCount;

    public String getStockCount() {
        return mStockCount;
    }

    public void setStockCount(String stockCount) {
        mStockCount = stockCount;
    }
}
