/*
 * Shows a product's model number, registration date and serial number, taken from a
 * ProductResponse passed as the "data" parcelable extra. If the extra is absent, the text views
 * keep their layout defaults.
 */
package com.zenritor.qrcodereader;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zenritor.qrcodereader.data.ProductResponse;

public class ProductDetailsActivity extends BaseActivity {

    private TextView txtProductDetailsName,
                    txtProductDetailsQrcode,
                    txtProductDetailsSerialNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_details);
        setActionBarTitle("Product Details");
        enableBackAction();

        txtProductDetailsName = findViewById(R.id.txtProductDetailsName);
        txtProductDetailsQrcode = findViewById(R.id.txtProductDetailsQrcode);
        txtProductDetailsSerialNum = findViewById(R.id.txtProductDetailsSerialNum);

        try {
            Intent intent = getIntent();
            // A null result leaves the views untouched; any exception while reading or binding is
            // only printed.
            ProductResponse response = intent.getParcelableExtra("data");

            if (response != null){

                String productName = response.getModelNo();
                // The creation date is shown after a fixed label prefix, in the view named for a
                // QR code.
                String qrCode = "登録日 " + response.getCreateDate();
                String serialNo = response.getSerialNo();

                txtProductDetailsName.setText(productName);
                txtProductDetailsQrcode.setText(qrCode);
                txtProductDetailsSerialNum.setText(serialNo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the event still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
