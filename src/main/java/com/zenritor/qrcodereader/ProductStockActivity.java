/*
 * Shows a scanned product's model name and asks the server for its stock count, and lets the user
 * open the model's web page. onCreate reads the product from the "PRODUCT" extra and closes the
 * screen when it is absent. Otherwise it starts fetchStockInfoFromServer, which posts the serial
 * and model numbers with the stored token and the device language. The asynchronous callback
 * dismisses the progress dialog and either writes the count or turns the failure into a message
 * through parseError or the exception type. A shared last-click time keeps quick repeated taps on
 * the model row from opening the page twice.
 */
package com.zenritor.qrcodereader;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritor.qrcodereader.data.ErrorResponse;
import com.zenritor.qrcodereader.data.ProductResponse;
import com.zenritor.qrcodereader.data.StockResponse;
import com.zenritor.qrcodereader.http.GetDataService;
import com.zenritor.qrcodereader.http.RetrofitClientInstance;
import com.zenritor.qrcodereader.utils.Preferences;
import com.zenritor.qrcodereader.utils.QRLog;
import com.zenritor.qrcodereader.utils.Utilities;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductStockActivity extends BaseActivity {

    private TextView tv_model, tv_stock_count, tv_return;
    private ProgressDialog progressDialog;
    /**
     * Time in milliseconds of the last accepted model-row tap. It starts at 0, so the first tap
     * always passes the 800 ms check.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.parseColor("#000d2d"));
        setContentView(R.layout.activity_product_stock);
        hideAppBar();
        setBackground(R.drawable.bg_mesh);

        tv_model = findViewById(R.id.tv_model_name);
        LinearLayout ll_model = findViewById(R.id.ll_model);
        tv_stock_count = findViewById(R.id.tv_stock_count);
        tv_return = findViewById(R.id.tv_return);
        // Not cancelable, so only the request callbacks or the catch in fetchStockInfoFromServer
        // take the loading dialog away.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        tv_return.setOnClickListener(v -> finish());

        ProductResponse productResponse = getIntent().getParcelableExtra("PRODUCT");
        if(productResponse != null){
            tv_model.setText(Utilities.uppercaseLetter(productResponse.getModelNo()));
            // Placeholder count until the server reply replaces it.
            tv_stock_count.setText("0");
            fetchStockInfoFromServer(productResponse);
        } else {
            // onCreate keeps running after finish(), so the model-row listener below is still set,
            // and its own null check guards it.
            finish();
        }

        ll_model.setOnClickListener(v -> {
            // Rejected taps fall within 800 ms of the last accepted one.
            if(!checkClickValidity()){
                return;
            }
            if(productResponse != null && !TextUtils.isEmpty(productResponse.getModelNo())){
                Intent i = new Intent(ProductStockActivity.this, ProductWebViewActivity.class);
                i.putExtra("URL", Utilities.getModelWebUrl(productResponse.getModelNo()));
                startActivity(i);
            }
        });
    }

    /**
     * Returns false when less than 800 ms have passed since the last accepted tap; otherwise it
     * stores the current time and returns true. Example: taps at 1000, 1500 and 1900 ms are
     * accepted, rejected, then accepted, because a rejected tap leaves the stored time at 1000, so
     * the third diff is 900. If the check throws, the exception is logged and the tap is accepted.
     */
    private boolean checkClickValidity(){
        try {
            long diff = System.currentTimeMillis() - mLastClickTime;
            if(diff < 800)
                return false;
            mLastClickTime = System.currentTimeMillis();
        } catch(Exception ex) {
            QRLog.printStackTrace(ex);
        }
        return true;
    }

    /**
     * Enqueues the request and returns at once; the count arrives later on the callback. Any
     * exception while building the body or the call dismisses the dialog and shows the generic
     * stock failure text.
     */
    private void fetchStockInfoFromServer(ProductResponse productResponse){
        try{
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("serial_no", productResponse.getSerialNo());
            jsonObject.put("model_no", productResponse.getModelNo());
            RequestBody body = Utilities.prepareRequestBody(jsonObject);
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            // An empty string is sent when no token has been saved.
            String userToken = Preferences.getPreference(Preferences.TOKEN, "");
            // The first argument is the language code of the default locale, such as "en".
            Call<StockResponse> call = service.getStockDetails(Locale.getDefault().getLanguage(), userToken, body);
            call.enqueue(new Callback<StockResponse>() {
                @Override
                public void onResponse(Call<StockResponse> call, Response<StockResponse> response) {
                    progressDialog.dismiss();
                    // A non-null body counts as success; any other response has its error body
                    // parsed into a message.
                    if(response != null && response.body() != null){
                        StockResponse stockResponse = response.body();
                        // An empty count shows a bare "0". Any other value gets the count suffix
                        // string, so "12" shows as "12" followed by that suffix.
                        tv_stock_count.setText(TextUtils.isEmpty(stockResponse.getStockCount()) ?
                                "0" : stockResponse.getStockCount() + getString(R.string.count));
                    } else {
                        QRLog.e("STOCK", "Not Received");
                        ErrorResponse errorResponse = Utilities.parseError(response);
                        showErrorDialog(parseError(errorResponse, false));
                    }
                }

                @Override
                public void onFailure(Call<StockResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    QRLog.e("STOCK", "ERROR");
                    t.printStackTrace();
                    // Timeouts and failed connections get the network message; every other failure
                    // gets the stock loading message.
                    if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                        showErrorDialog(getString(R.string.network_error));
                    } else {
                        showErrorDialog(getString(R.string.stock_loading_failed));
                    }
                }
            });
        } catch (Exception e){
            progressDialog.dismiss();
            showErrorDialog(getString(R.string.stock_loading_failed));
            QRLog.printStackTrace(e);
        }
    }

    /**
     * Starts from the stock failure text and keeps it when errorResponse is null, when the code is
     * not listed, or when the switch throws, as it does on a null code. Code "17" also logs the
     * user out before the session-expired text is returned, and "35" gives the product-not-exist
     * text.
     */
    private String parseError(ErrorResponse errorResponse, boolean isSecondPart){
        String errorString = getString(R.string.stock_loading_failed);
        try {
            if(errorResponse != null){
                switch (errorResponse.getCode()){
                    case "17":
                        logOut();
                        errorString = getString(R.string.session_expired);
                        break;

                    case "22":
                    case "26":
                        errorString = getString(R.string.stock_loading_failed);
                        break;

                    case "35":
                        errorString = getString(R.string.product_not_exist);
                        break;
                }
            }
        } catch (Exception e){
            QRLog.printStackTrace(e);
        }
        return errorString;
    }
}
