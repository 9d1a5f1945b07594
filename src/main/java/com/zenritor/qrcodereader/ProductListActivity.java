/*
 * Shows the signed-in user's product list from the server and lets them scan QR codes, log in or
 * out, edit their account and act on each product row. The stored authentication flag
 * (PREF_AUTHENTICATED equal to STATUS_YES) gates every server call, and a fetch, delete or email
 * request does nothing when that flag is absent. Login changes arrive either as an RC_LOGIN
 * activity result or as a local broadcast on LOGIN_FILTER, and both refresh the button text and
 * reload the list. All three requests share one ProgressDialog that is shown before the call is
 * enqueued and dismissed in its callbacks, and results change the adapter's mProductList directly
 * before notifyDataSetChanged.
 */
package com.zenritor.qrcodereader;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenritor.qrcodereader.adapters.ProductListAdapter;
import com.zenritor.qrcodereader.camera.BarcodeCaptureActivity;
import com.zenritor.qrcodereader.data.ErrorResponse;
import com.zenritor.qrcodereader.data.ProductResponse;
import com.zenritor.qrcodereader.data.QRSuccessResponse;
import com.zenritor.qrcodereader.data.RegisterResponse;
import com.zenritor.qrcodereader.http.GetDataService;
import com.zenritor.qrcodereader.http.RetrofitClientInstance;
import com.zenritor.qrcodereader.interfaces.OnProductItemClicked;
import com.zenritor.qrcodereader.utils.CustomAlertDialog;
import com.zenritor.qrcodereader.utils.Preferences;
import com.zenritor.qrcodereader.utils.QRLog;
import com.zenritor.qrcodereader.utils.Utilities;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Locale;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements OnProductItemClicked because the adapter is built with this activity as its listener,
 * so row taps come back through onItemClicked(position, action).
 */
public class ProductListActivity extends BaseActivity implements OnProductItemClicked {

    private RecyclerView mRecyclerProducts;
    private ProductListAdapter mAdapter;
    private TextView mQrScanButton;
    private TextView mLoginButton;
    private TextView mEditAccount;
    /**
     * Shared by the fetch, delete and email requests. It is non-cancelable, so the user cannot
     * dismiss it while a call is running, and each callback path dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Action string the login receiver listens for. It is public so other screens can send it
     * through LocalBroadcastManager to make this list re-check the login state.
     */
    public static final String LOGIN_FILTER = "com.zenritor.qrcodereader.login";

    private static final String TAG = "ProductListActivity";
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private static final int RC_BARCODE_CAPTURE = 1001;
    /**
     * Request code for LoginActivity. It is matched in onActivityResult so a successful login
     * reloads the list.
     */
    private static final int RC_LOGIN = 1002;
    /**
     * Time in milliseconds of the last accepted click. The login button, account button, scan
     * button and row taps all share it, so a tap on any one of them blocks every other tap for 800
     * ms.
     */
    private long mLastClickTime = 0;
    /**
     * Request code for ViewProofActivity. A RESULT_OK coming back with it triggers a fresh product
     * fetch.
     */
    private static final int RC_CHANGE_PROOF = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.parseColor("#000d2d"));

        setContentView(R.layout.activity_product_list);
        setActionBarTitle("Products");
        hideAppBar();
        setBackground(R.drawable.bg_mesh);


        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance. Moving only one of the two calls would either leak the receiver
        // or miss broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver,
                new IntentFilter(LOGIN_FILTER));


        // Created once and reused by every request, so setMessage must be called before each show
        // to replace the previous text.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        mLoginButton = findViewById(R.id.loginButton);
        mEditAccount = findViewById(R.id.edtAccount);
        mQrScanButton = findViewById(R.id.qrScanButton);
        mRecyclerProducts = findViewById(R.id.rclrProducts);

        //Initiating recyclerview
        mRecyclerProducts.setLayoutManager(new LinearLayoutManager(this));
        // The 64 goes straight into outRect.bottom, so every row, the last one included, gets a
        // 64-pixel gap below it.
        VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(64);
        mRecyclerProducts.addItemDecoration(verticalSpaceItemDecoration);
        mAdapter = new ProductListAdapter(this);
        mRecyclerProducts.setAdapter(mAdapter);

        mQrScanButton.setOnClickListener(v -> {
            // Debounce: a second tap within 800 ms of any accepted tap is dropped, so the camera
            // permission flow cannot be started twice.
            if (!checkClickValidity()) {
                return;
            }

            checkCameraPermission();
        });

        mLoginButton.setOnClickListener(v -> {
            if (!checkClickValidity()) {
                return;
            }

            // The read defaults to STATUS_NO, so a missing preference counts as logged out. When
            // logged in, the button asks for confirmation before logging out. Otherwise it opens
            // LoginActivity for a result so onActivityResult can reload the list.
            if (Preferences.getPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO)
                    .equals(Preferences.STATUS_YES)) {
                logout();
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, RC_LOGIN);
            }
        });

        //On click account edit
        mEditAccount.setOnClickListener(v -> {
            if (!checkClickValidity()) {
                return;
            }

            // The account screen opens only when authenticated. setLoginButtonText also hides this
            // button when logged out, and this check still guards the click.
            if (Preferences.getPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO)
                    .equals(Preferences.STATUS_YES)) {
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        // Must run after findViewById because it changes mLoginButton and mEditAccount. The fetch
        // below returns at once when nobody is logged in.
        setLoginButtonText();
        //Fetch product list from server
        fetchProductsFromServer();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
    }

    /**
     * Returns false when less than 800 ms have passed since the last accepted click, and updates
     * the timestamp only when it accepts, so rejected taps do not extend the window. Example:
     * accepted at 1000, a tap at 1500 gives 500 < 800 and is rejected, and the stored value stays
     * 1000; a tap at 1900 gives 900 and is accepted, storing 1900. Because the start value is 0,
     * the first click always passes. Any exception is logged and the click is still accepted.
     */
    private boolean checkClickValidity() {
        try {
            if ((System.currentTimeMillis() - mLastClickTime) < 800) {
                return false;
            }

            mLastClickTime = System.currentTimeMillis();
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }

        return true;
    }

    /**
     * Any broadcast on LOGIN_FILTER makes the activity re-read the auth flag. If authenticated,
     * the list is reloaded; if not, preferences and the list are cleared through performLogout
     * with no confirmation dialog.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setLoginButtonText();

            //Check login
            if (Preferences.getPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO)
                    .equals(Preferences.STATUS_YES)) {
                fetchProductsFromServer();
            } else {
                performLogout();
            }
        }
    };

    /**
     * Keeps the login button label and the account button's visibility in step with the stored
     * auth flag. It is called after every login state change.
     */
    private void setLoginButtonText() {
        if (Preferences.getPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO)
                .equals(Preferences.STATUS_YES)) {
            mLoginButton.setText(getString(R.string.logout));
            mEditAccount.setVisibility(View.VISIBLE);
        } else {
            mLoginButton.setText(getString(R.string.login));
            mEditAccount.setVisibility(View.GONE);
        }
    }

    /**
     * Fetch products list from server
     */
    private void fetchProductsFromServer() {
        // When not authenticated the method returns without showing the dialog or touching the
        // list, so callers can call it freely.
        if (Preferences.getPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO)
                .equals(Preferences.STATUS_YES)) {
            progressDialog.setMessage(getString(R.string.fetching_product_list));
            progressDialog.show();
            //Build dependencies
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            // Falls back to an empty token when none is stored. The token is sent together with
            // the device's language code.
            String authToken = Preferences.getPreference(Preferences.TOKEN, "");
            Call<List<ProductResponse>> callProduct =
                    service.getProducts(Locale.getDefault().getLanguage(), authToken);
            // The request runs asynchronously, and the list is changed only inside these
            // callbacks.
            callProduct.enqueue(new retrofit2.Callback<List<ProductResponse>>() {
                @Override
                public void onResponse(Call<List<ProductResponse>> call, Response<List<ProductResponse>> response) {
                    progressDialog.dismiss();

                    // The list is cleared and refilled, not appended to, so repeated fetches after
                    // login or a proof change never duplicate rows. A successful but empty body
                    // leaves an empty list and shows the product_empty message.
                    if (response != null && response.body() != null) {
                        QRLog.e("PRODUCTS", " # = " + response.body().size());
                        mAdapter.mProductList.clear();
                        mAdapter.mProductList.addAll(response.body());
                        mAdapter.notifyDataSetChanged();

                        if (mAdapter.mProductList.size() == 0) {
                            showErrorDialog(getString(R.string.product_empty));
                        }

                    } else {
                        QRLog.e("PRODUCTS", "Not Received");
                        // A null body (for example a non-success status) is turned into an
                        // ErrorResponse and mapped through the two-argument parseError with
                        // isDeleteError false.
                        ErrorResponse errorResponse = Utilities.parseError(response);
                        showErrorDialog(parseError(errorResponse, false));
                    }
                }

                @Override
                public void onFailure(Call<List<ProductResponse>> call, Throwable t) {
                    progressDialog.dismiss();

                    QRLog.e("PRODUCTS", "ERROR");
                    t.printStackTrace();
                    // Timeouts and refused connections show network_error; any other failure shows
                    // the generic load-failure message.
                    if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                        showErrorDialog(getString(R.string.network_error));
                    } else {
                        showErrorDialog(getString(R.string.failed_to_load_product_list));
                    }
                }
            });
        }
    }

    /**
     * Error parsing for product fetching and deleting
     */
    private String parseError(ErrorResponse errorResponse, boolean isDeleteError) {
        String errorMsg = isDeleteError ? getString(R.string.failed_to_delete_product) :
                getString(R.string.failed_to_load_product_list);
        try {
            if (errorResponse != null) {
                switch (errorResponse.getCode()) {
                    case "17":
                        logOut();
                        errorMsg = getString(R.string.session_expired);
                        break;

                    case "22":
                    case "26":
                    case "35":
                        if (isDeleteError) {
                            errorMsg = getString(R.string.product_not_exist);
                        } else {
                            errorMsg = getString(R.string.failed_to_load_product_list);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }

        return errorMsg;
    }

    /**
     * Delete product from server
     */
    private void deleteProductsFromServer(ProductResponse productResponse) {
        // The whole body is wrapped because JSONObject.put declares JSONException. Any exception
        // here is logged and shown as the delete-failure message.
        try {
            if (Preferences.getPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO)
                    .equals(Preferences.STATUS_YES)) {
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();

                // The product is identified to the server only by its serial number and model
                // number.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("serial_no", productResponse.getSerialNo());
                jsonObject.put("model_no", productResponse.getModelNo());
                RequestBody body = Utilities.prepareRequestBody(jsonObject);

                //Build dependencies
                GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
                String authToken = Preferences.getPreference(Preferences.TOKEN, "");
                Call<RegisterResponse> callProduct =
                        service.deleteProducts(Locale.getDefault().getLanguage(), authToken, body);
                callProduct.enqueue(new retrofit2.Callback<RegisterResponse>() {
                    @Override
                    public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                        try {
                            progressDialog.dismiss();

                            if (response != null && response.body() != null) {
                                QRLog.e("PRODUCTS", getString(R.string.product_removed));
                                //hide product from list
                                mAdapter.mProductList.remove(productResponse);
                                mAdapter.notifyDataSetChanged();

                            } else {
                                QRLog.e("PRODUCTS", "Not delete failed");
                                ErrorResponse errorResponse = Utilities.parseError(response);
                                // Passing true chooses delete wording, so codes "22", "26" and
                                // "35" show product_not_exist.
                                showErrorDialog(parseError(errorResponse, true));
                            }
                        } catch (Exception e) {
                            QRLog.printStackTrace(e);
                            showErrorDialog(getString(R.string.failed_to_delete_product));
                        }
                    }

                    @Override
                    public void onFailure(Call<RegisterResponse> call, Throwable t) {
                        progressDialog.dismiss();

                        QRLog.e("PRODUCTS", "ERROR");
                        t.printStackTrace();
                        if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                            showErrorDialog(getString(R.string.network_error));
                        } else {
                            showErrorDialog(getString(R.string.failed_to_delete_product));
                        }
                    }
                });
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
            showErrorDialog(getString(R.string.failed_to_delete_product));
        }
    }

    /**
     * Ask the server to email the product's warranty proof to the user
     */
    private void sendProofEmail(ProductResponse productResponse) {
        try {
            if (Preferences.getPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO)
                    .equals(Preferences.STATUS_YES)) {
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.show();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("serial_no", productResponse.getSerialNo());
                jsonObject.put("model_no", productResponse.getModelNo());
                RequestBody body = Utilities.prepareRequestBody(jsonObject);

                //Build dependencies
                GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
                String authToken = Preferences.getPreference(Preferences.TOKEN, "");
                Call<QRSuccessResponse> callProduct =
                        service.sendWarrantyEmail(Locale.getDefault().getLanguage(), authToken, body);
                callProduct.enqueue(new retrofit2.Callback<QRSuccessResponse>() {
                    @Override
                    public void onResponse(Call<QRSuccessResponse> call, Response<QRSuccessResponse> response) {
                        try {
                            progressDialog.dismiss();

                            if (response != null && response.body() != null) {
                                QRLog.e("PRODUCTS", "Email successfully send");
                                // The success text is shown through the same dialog helper that
                                // shows errors.
                                showErrorDialog(getString(R.string.email_send_success));

                            } else {
                                QRLog.e("PRODUCTS", "Failed to send email");
                                ErrorResponse errorResponse = Utilities.parseError(response);
                                // Uses the one-argument parseError overload below, whose default
                                // and mapped messages are email-specific.
                                showErrorDialog(parseError(errorResponse));
                            }
                        } catch (Exception e) {
                            QRLog.printStackTrace(e);
                            showErrorDialog(getString(R.string.email_send_failed));
                        }
                    }

                    @Override
                    public void onFailure(Call<QRSuccessResponse> call, Throwable t) {
                        progressDialog.dismiss();

                        QRLog.e("PRODUCTS", "ERROR");
                        if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                            showErrorDialog(getString(R.string.network_error));
                        } else {
                            showErrorDialog(getString(R.string.email_send_failed));
                        }
                    }
                });
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
            showErrorDialog(getString(R.string.email_send_failed));
        }
    }

    /**
     * Error parsing for email sending
     */
    private String parseError(ErrorResponse errorResponse) {
        String errorMsg = getString(R.string.email_send_failed);
        try {
            if (errorResponse != null) {
                switch (errorResponse.getCode()) {
                    case "17":
                        logOut();
                        errorMsg = getString(R.string.session_expired);
                        break;

                    case "22":
                    case "26":
                    case "35":
                        errorMsg = getString(R.string.product_not_exist);
                        break;
                }
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }

        return errorMsg;
    }

    //QR CODE SCANNER CODE - START

    private void checkCameraPermission() {
        try {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.CAMERA)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                navigateToQRscannerScreen();
                            }

                            if (report.isAnyPermissionPermanentlyDenied()) {
                                showSettingsDialog();
                            }
                        }


                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).
                    withErrorListener(error -> Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show())
                    .onSameThread()
                    .check();
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }

    /**
     * Started with startActivity, not for a result, so scan outcomes never return through
     * onActivityResult here. It passes AutoFocus true and UseFlash false as extras.
     */
    private void navigateToQRscannerScreen() {
        Intent intent = new Intent(getApplicationContext(), BarcodeCaptureActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        startActivity(intent);
    }


    //QR CODE SCANNER CODE - END

    /**
     * Ask the user to confirm logout
     */
    private void logout() {

        showLogoutDialog();
    }

    /**
     * Show logout confirmation dialog
     */
    private void showLogoutDialog() {
        CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        alertDialog.setListener(new CustomAlertDialog.OnDialogClick() {
            @Override
            public void onPositiveButtonClicked() {
                alertDialog.dismiss();
                performLogout();
            }

            @Override
            public void onNegativeButtonClicked() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.setMessage(getString(R.string.log_out_confirmation));
    }

    /**
     * Clears all stored preferences, including the auth flag and token, then updates the buttons
     * and empties the visible list. It is reached from the logout dialog and from the login
     * receiver when the flag is no longer set.
     */
    private void performLogout() {
        Preferences.clearPreference();
        setLoginButtonText();

        mAdapter.mProductList.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Debounced like the buttons, then the row's product is looked up by position and dispatched
     * by action code. 0 opens the model's web page, 3 the stock screen, 6 the proof screen for a
     * result, 5 a delete confirmation and 4 the proof email request. Any other code is ignored,
     * and exceptions are logged.
     */
    @Override
    public void onItemClicked(int position, int action) {
        try {
            if (!checkClickValidity()) {
                return;
            }

            ProductResponse productResponse = mAdapter.getItem(position);

            // Action codes reported by the product list adapter
            switch (action) {
                case 0:
                    navigateToWebView(Utilities.getModelWebUrl(productResponse.getModelNo()));
                    break;

                case 3:
                    navigateToStockPage(productResponse);
                    break;

                case 6:
                    navigateToProofPage(productResponse);
                    break;

                case 5:
                    showConfirmDialog(getString(R.string.product_delete_confirmation), productResponse);
                    break;

                case 4:
                    sendProofEmail(productResponse);
                    break;
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }

    /**
     * To navigate to product page
     */
    private void navigateToWebView(String url) {
        // The URL from Utilities.getModelWebUrl is passed under the extra key "URL".
        startActivity(new Intent(this, ProductWebViewActivity.class)
                .putExtra("URL", url));
    }

    /**
     * To navigate to stock page
     */
    private void navigateToStockPage(ProductResponse productResponse) {
        // A null item ends the action without opening a screen.
        if (productResponse == null) {
            return;
        }

        try {
            startActivity(new Intent(this, ProductStockActivity.class)
                    .putExtra("PRODUCT", productResponse));
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }

    /**
     * To navigate to proof page
     */
    private void navigateToProofPage(ProductResponse productResponse) {
        if (productResponse == null) {
            return;
        }

        try {
            // Started for a result with RC_CHANGE_PROOF, so a RESULT_OK return reloads the whole
            // product list.
            startActivityForResult(new Intent(this, ViewProofActivity.class)
                    .putExtra("PRODUCT", productResponse), RC_CHANGE_PROOF);
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }

    /**
     * The delete request is sent only from the positive button, and both buttons dismiss the
     * dialog first. The dialog is returned, though onItemClicked does not keep it.
     */
    public CustomAlertDialog showConfirmDialog(String message, ProductResponse productResponse) {
        CustomAlertDialog alertDialog = new CustomAlertDialog(this);
        alertDialog.setListener(new CustomAlertDialog.OnDialogClick() {
            @Override
            public void onPositiveButtonClicked() {
                alertDialog.dismiss();
                deleteProductsFromServer(productResponse);
            }

            @Override
            public void onNegativeButtonClicked() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.setMessage(message);

        return alertDialog;
    }

    /**
     * A RESULT_OK from either LoginActivity or ViewProofActivity reloads products, and a login
     * also refreshes the button state. Cancelled results and other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_LOGIN && resultCode == RESULT_OK) {
            setLoginButtonText();

            //Fetch products from server
            fetchProductsFromServer();

        } else if (requestCode == RC_CHANGE_PROOF && resultCode == RESULT_OK) {

            fetchProductsFromServer();
        }
    }

    /**
     * Adds fixed spacing between rows by pushing each item's bottom edge down by the given height
     * in pixels.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Only the bottom offset is set, so the gap sits under each row and none is added
            // above the first.
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
