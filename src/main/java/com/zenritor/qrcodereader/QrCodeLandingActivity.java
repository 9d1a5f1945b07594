/*
 * Collects up to ten scanned products, lets the user attach a purchase date and a proof photo,
 * image or PDF to each one, and sends them all in one multipart registration request. Products
 * arrive in the launching intent and, while the screen is open, through a local broadcast whose
 * receiver feeds the same adapter. The date picker and the proof pickers act on the adapter's
 * selected item, and proofs are stored in the adapter's proofImageMap, keyed by the product's
 * unique number. Registration needs a stored authenticated flag; without it the user is sent to
 * login, and a successful login result retries the registration.
 */
package com.zenritor.qrcodereader;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenritor.qrcodereader.adapters.ProductItemAdapter;
import com.zenritor.qrcodereader.camera.BarcodeCaptureActivity;
import com.zenritor.qrcodereader.data.ErrorResponse;
import com.zenritor.qrcodereader.data.Product;
import com.zenritor.qrcodereader.data.ProductRegisterResponse;
import com.zenritor.qrcodereader.http.GetDataService;
import com.zenritor.qrcodereader.http.RetrofitClientInstance;
import com.zenritor.qrcodereader.interfaces.OnItemClicked;
import com.zenritor.qrcodereader.utils.FileCompressor;
import com.zenritor.qrcodereader.utils.FileUtils;
import com.zenritor.qrcodereader.utils.Preferences;
import com.zenritor.qrcodereader.utils.QRLog;
import com.zenritor.qrcodereader.utils.TextViewUtils;
import com.zenritor.qrcodereader.utils.Utilities;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;
import droidninja.filepicker.models.sort.SortingTypes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QrCodeLandingActivity extends BaseActivity implements OnItemClicked, View.OnClickListener {

    /**
     * Action string for the local broadcast that delivers newly scanned products; the receiver is
     * registered for it in onCreate and unregistered in onDestroy.
     */
    public static final String QR_CODE_FILTER = "com.zenritor.qrcodereader.qrcode";
    private RecyclerView rclProductList;
    private ProductItemAdapter mAdapter;
    private TextView mQrScan;
    private TextView mPurchaseDate;
    private TextView mFileName;
    private ProgressDialog progressDialog;
    /**
     * Blocks a second registration request while one is in flight; every early exit and every
     * callback path of registerProduct(List) has to reset it, or the register button stops working
     * for the life of the activity.
     */
    private boolean isLoading = false;

    /**
     * Request codes told apart in onActivityResult; RC_LOGIN below must stay different from both.
     */
    static final int REQUEST_TAKE_PHOTO_REQUEST_CODE = 1;
    static final int REQUEST_GALLERY_PHOTO_REQUEST_CODE = 2;
    private static final int RC_LOGIN = 1022;

    /**
     * Receives products scanned while this screen is open and routes them through the same
     * duplicate check used for the launching intent.
     */
    private BroadcastReceiver mQrCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Product product = intent.getParcelableExtra("PRODUCT");
            updateProductList(product);

            // at most ten products can be scanned
            if (mAdapter.getBeans().size() > 9) {
                // The check runs after the insert, so the button turns off once the list reaches
                // ten items: with nine items a new scan makes the size 10, and 10 > 9 disables it.
                // onClick repeats the same limit in case a click arrives before this runs.
                mQrScan.setEnabled(false);
            }
        }
    };
    private FileCompressor mCompressor;
    private File mPhotoFile;

    /**
     * Upper bound in bytes (3,000,000) for a proof file; camera photos above it are compressed,
     * while gallery images and PDFs above it are rejected.
     */
    private int MAX_FILE_SIZE = 3000000;

    /**
     * Time of the last accepted click, used by checkClickValidity to ignore taps that follow
     * within 800 ms.
     */
    private long mLastClickTime = 0;

    /**
     * Which picker to open once permissions are granted; requestStoragePermission maps CAMERA,
     * IMAGE and anything else to the camera, gallery and PDF picker.
     */
    public enum SOURCE {
        CAMERA,
        IMAGE,
        DOCUMENT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar colour is set before the layout is inflated so the window is coloured as soon
        // as it is drawn.
        getWindow().setStatusBarColor(Color.parseColor("#000d2d"));

        setContentView(R.layout.activity_qr_code_landing);
        hideAppBar();
        setBackground(R.drawable.bg_mesh);

        TextView termsOfUse;
        TextView register;
        TextView fileSelect;
        ImageView closeButton;

        // The adapter is created before the receiver is registered, because onReceive dereferences
        // mAdapter.
        mAdapter = new ProductItemAdapter(this);

        // Registering here, before the views are looked up, means a broadcast could in principle
        // reach updateProductList early; it only touches the adapter and, on error, a dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(mQrCodeReceiver,
                new IntentFilter(QR_CODE_FILTER));
        rclProductList = findViewById(R.id.rcl_item_list);

        // One non-cancelable dialog reused for every registration request, so the user can't leave
        // it while isLoading is set.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        mCompressor = new FileCompressor(this);


        mAdapter.setMyItemClickListener(this);
        rclProductList.setAdapter(mAdapter);
        rclProductList.setLayoutManager(new LinearLayoutManager(this));

        termsOfUse = findViewById(R.id.tv_terms_of_use);
        mQrScan = findViewById(R.id.tv_qr_scan);
        register = findViewById(R.id.tv_register);
        fileSelect = findViewById(R.id.tv_file_select);
        mFileName = findViewById(R.id.tv_file_name);
        mPurchaseDate = findViewById(R.id.tv_purchase_date);
        closeButton = findViewById(R.id.iv_close);

        mQrScan.setOnClickListener(this);
        register.setOnClickListener(this);
        fileSelect.setOnClickListener(this);
        mPurchaseDate.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The terms text is HTML with links; LinkMovementMethod makes those links clickable, and
        // the underlines are then stripped for styling.
        termsOfUse.setText(HtmlCompat.fromHtml(getString(R.string.terms_and_condition), HtmlCompat.FROM_HTML_MODE_LEGACY));
        termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        TextViewUtils.stripUnderlines(termsOfUse);

        // The product that opened this screen is added like any scanned one.
        Product product = getIntent().getParcelableExtra("PRODUCT");
        updateProductList(product);
    }

    /**
     * Adds a product unless it is null or already present; contains relies on Product's equality,
     * so a duplicate serial only shows the "already in the list" dialog. A null product, for
     * instance when the launching intent has no PRODUCT extra, also ends up in that dialog.
     */
    private void updateProductList(Product product) {
        try {
            if (product != null && !mAdapter.getBeans().contains(product)) {
                mAdapter.setBeans(product);
            } else {
                showErrorDialog(getString(R.string.serial_number_exists_in_the_list));
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver no longer holds this activity
        // after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mQrCodeReceiver);
    }

    @Override
    public void onHeaderClicked(int section, int position) {

    }

    /**
     * Every click first passes the 800 ms debounce, so a double tap cannot start two scanners or
     * two registration flows.
     */
    @Override
    public void onClick(View v) {
        try {
            if (!checkClickValidity()) return;
            switch (v.getId()) {
                case R.id.tv_qr_scan: {
                    // Same ten-item cap as the broadcast receiver, which guards against a tap made
                    // before the button was disabled.
                    if (mAdapter.getBeans().size() > 9) return;

                    // REPEAT=true asks the scanner for another scan; scans come back through
                    // QR_CODE_FILTER rather than a result, so this screen stays open.
                    startActivity(new Intent(this, BarcodeCaptureActivity.class).putExtra("REPEAT", true));
                }
                break;

                case R.id.iv_close: {

                    // Closing returns to a plain scanner without the REPEAT flag and finishes this
                    // screen, dropping the list and every attached proof.
                    startActivity(new Intent(this, BarcodeCaptureActivity.class));
                    finish();
                }
                break;

                case R.id.tv_register: {
                    registerProduct();
                }
                break;

                case R.id.tv_file_select: {
                    selectFiles();
                }
                break;

                case R.id.tv_purchase_date: {
                    selectPurchaseDate();
                }
                break;
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }

    }

    /**
     * Called by the adapter; it reads the selection from the adapter instead of using position, so
     * the adapter has to update its selected item before calling back.
     */
    @Override
    public void onItemClicked(int position, int type) {
        try {
            Product product = mAdapter.getSelectedItem();
            if (product == null) return;

            // type 0: item selected, type 1: model details requested
            if (type == 0) {

                // Stored dates are yyyy-MM-dd and are shown in the register_date_format pattern.
                mPurchaseDate.setText(Utilities.convertDate(product.getPurchasedDate(),
                        "yyyy-MM-dd", getString(R.string.register_date_format)));
                String id = mAdapter.getSelectedItem().getUniqueNum();
                // Shows the proof already attached to this item, or clears the label when the item
                // has none, so the label always belongs to the selected product.
                String name = mAdapter.proofImageMap.containsKey(id) ? mAdapter.proofImageMap.get(id).fileName : "";
                mFileName.setText(name);
            } else if (type == 1) {
                // Only opening the model page is debounced; selection changes react at once.
                if (!checkClickValidity()) return;

                startActivity(new Intent(this, ProductWebViewActivity.class)
                        .putExtra("URL", Utilities.getModelWebUrl(product.getName())));
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }

    }

    @Override
    public void onFooterClicked(int section, int position) {

    }

    /**
     * Opens a date picker for the selected product, starting from its stored date or from today,
     * and writes the chosen date back to the product and to the label.
     */
    private void selectPurchaseDate() {
        try {
            Product product = mAdapter.getSelectedItem();
            if (product == null) return;

            int day;
            int month;
            int year;
            // Both branches produce a zero-based month, which is what DatePickerDialog expects.
            if (TextUtils.isEmpty(product.getPurchasedDate())) {
                Calendar c = Calendar.getInstance();
                day = c.get(Calendar.DAY_OF_MONTH);
                month = c.get(Calendar.MONTH);
                year = c.get(Calendar.YEAR);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // A stored value not in yyyy-MM-dd form makes parse throw; the catch below logs it
                // and no picker appears.
                Date parsedDate = dateFormat.parse(product.getPurchasedDate());
                Calendar c = Calendar.getInstance();
                c.setTime(parsedDate);
                day = c.get(Calendar.DAY_OF_MONTH);
                month = c.get(Calendar.MONTH);
                year = c.get(Calendar.YEAR);
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year1, monthOfYear, dayOfMonth) -> {
                // DatePicker months are zero-based, so one is added and single digits are
                // zero-padded: picking the fifth day of March gives monthOfYear 2 and dayOfMonth
                // 5, which become "03" and "05" before being passed to purchase_date_format.
                String date = String.format(getString(R.string.purchase_date_format), String.valueOf(year1),
                        monthOfYear + 1 > 9 ? String.valueOf(monthOfYear + 1) : "0" + (monthOfYear + 1),
                        dayOfMonth > 9 ? String.valueOf(dayOfMonth) : "0" + dayOfMonth);

                mPurchaseDate.setText(Utilities.convertDate(date, "yyyy-MM-dd",
                        getString(R.string.register_date_format)));

                // The date is stored on the product, which registerProduct(List) later requires
                // and sends as purchase_date.
                product.setPurchasedDate(date);
                mAdapter.notifyItemChanged(mAdapter.getSelectedItemPosition());

            }, year, month, day);
            // Dates after the current moment cannot be chosen, since a purchase date cannot lie in
            // the future.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }

    /**
     * Sends the list only when the stored authentication flag is STATUS_YES; otherwise login runs
     * first and onActivityResult calls this method again on RESULT_OK.
     */
    private void registerProduct() {
        if (Preferences.getPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO)
                .equals(Preferences.STATUS_YES)) {
            List<Product> products = mAdapter.getBeans();
            if (products == null || products.isEmpty()) return;
            registerProduct(products);
        } else {

            // The list and proofs stay in the adapter while login runs, so the retry sends the
            // same data.
            startActivityForResult(new Intent(this, LoginActivity.class), RC_LOGIN);
        }

    }


    /**
     * Builds the source chooser and matches the tapped label back to an action by comparing the
     * resource strings.
     */
    private void selectFiles() {
        final CharSequence[] items = {getString(R.string.take_photo),
                getString(R.string.choose_image),
                getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, (dialogInterface, i) -> {
            if (items[i].equals(getString(R.string.take_photo))) {
                requestStoragePermission(SOURCE.CAMERA);
            } else if (items[i].equals(getString(R.string.choose_image))) {
                requestStoragePermission(SOURCE.IMAGE);
            } else if (items[i].equals(getString(R.string.choose_doc))) {
                requestStoragePermission(SOURCE.DOCUMENT);
            } else if (items[i].equals(getString(R.string.cancel))) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void requestStoragePermission(final SOURCE source) {

        // All three permissions are requested for every source, so one denial blocks camera,
        // gallery and PDF alike.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // A branch is only taken when every permission was granted; partly
                            // granted results start no picker.
                            if (source == SOURCE.CAMERA) {
                                dispatchTakePictureIntent();
                            } else if (source == SOURCE.IMAGE) {
                                dispatchGalleryIntent();
                            } else {
                                dispatchFileIntent();
                            }
                        }

                        // A permanent denial can no longer be asked for by the system prompt, so
                        // the user is sent to settings instead.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues to the system prompt without showing a rationale.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(error -> Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show())
                .onSameThread()
                .check();
    }

    /**
     * Starts the camera with a file-provider URI for a new empty file; the camera writes the photo
     * into it and returns no image data, so the file is remembered in mPhotoFile for
     * onActivityResult.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (Exception ex) {
                QRLog.printStackTrace(ex);
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.coc.qrCodeReader.provider",
                        photoFile);
                // Kept in a field because the result callback has no other way to learn which file
                // the camera filled.
                mPhotoFile = photoFile;
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    /**
     * Creates an empty uniquely named .jpg in the public Pictures directory; createTempFile
     * appends its own random part after the timestamped prefix, so two calls within the same
     * second still get different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Opens the gallery picker; the result is handled under REQUEST_GALLERY_PHOTO_REQUEST_CODE.
     */
    private void dispatchGalleryIntent() {
        try {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(pickPhoto, REQUEST_GALLERY_PHOTO_REQUEST_CODE);
        } catch (Exception ex) {
            QRLog.printStackTrace(ex);
        }
    }

    /**
     * Opens the library picker limited to one .pdf file; its result comes back under
     * FilePickerConst.REQUEST_CODE_DOC with the chosen path in KEY_SELECTED_DOCS.
     */
    public void dispatchFileIntent() {
        try {
            String[] typesArr = {".pdf"};

            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .setActivityTitle(getString(R.string.select_document))
                    .addFileSupport("PDF", typesArr, R.drawable.pdf_blue)
                    .enableDocSupport(false)
                    .enableSelectAll(false)
                    .sortDocumentsBy(SortingTypes.name)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .pickFile(this);
        } catch (Exception ex) {
            QRLog.printStackTrace(ex);
        }
    }

    /**
     * Validates the list, builds one JSON array of model, serial and date plus one file part per
     * proof, and posts them with the stored token and the device language.
     */
    private void registerProduct(List<Product> products) {
        try {
            // isLoading stops a second request while the first is running; it is set before the
            // dialog so re-entry is blocked immediately.
            if (products == null || products.isEmpty() || isLoading) return;
            isLoading = true;

            progressDialog.show();
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);

            String authorizationToken = Preferences.getPreference(Preferences.TOKEN,
                    "");

            JSONObject objectToSend;

            JSONArray serial_list = new JSONArray();
            for (Product product : products) {
                // Every early return after this point has to dismiss the progress dialog and clear
                // isLoading.
                if (TextUtils.isEmpty(product.getPurchasedDate())) {
                    progressDialog.dismiss();
                    isLoading = false;
                    showErrorDialog(getString(R.string.purchase_date_missing));
                    return;
                }
                objectToSend = new JSONObject();
                objectToSend.put("model_no", product.getName());
                objectToSend.put("serial_no", product.getSerialNum());
                objectToSend.put("purchase_date", product.getPurchasedDate());
                serial_list.put(objectToSend);
            }

            // The serial list travels as one request body; the proof files follow as separate
            // parts.
            RequestBody requestBody = Utilities.prepareRequestBody(serial_list);
            List<MultipartBody.Part> imageParts = new ArrayList<>();

            // every product needs its own proof document
            if (products.size() != mAdapter.proofImageMap.size()) {
                progressDialog.dismiss();
                isLoading = false;
                showErrorDialog(getString(R.string.proof_document_missing));
                return;
            }

            for (Map.Entry<String, ProofDocument> entry : mAdapter.proofImageMap.entrySet()) {
                ProofDocument proofDoc = entry.getValue();
                // Each part is named after the product's unique number with "_1" appended, for
                // example "ABC" gives "ABC_1", which is how the request ties a file to its
                // product.
                MultipartBody.Part part = prepareFilePart(entry.getKey() + "_1", proofDoc);
                imageParts.add(part);
            }

            Call<ProductRegisterResponse> call = service.registerProduct(Locale.getDefault().getLanguage(),
                    authorizationToken, requestBody, imageParts);

            // The callback runs after this method has returned, so the dialog and isLoading are
            // handled again in both callback methods.
            call.enqueue(new Callback<ProductRegisterResponse>() {
                @Override
                public void onResponse(Call<ProductRegisterResponse> call, Response<ProductRegisterResponse> response) {
                    try {
                        progressDialog.dismiss();

                        // A missing body is how Retrofit reports an HTTP error status; the error
                        // body is parsed instead, so an expired session can log the user out.
                        if (response == null || response.body() == null) {
                            QRLog.e("REGISTER", "Failed");
                            ErrorResponse errorResponse = Utilities.parseError(response);


                            showErrorDialog(parseError(errorResponse));
                        } else {
                            QRLog.e("REGISTER", "Success");
                            ProductRegisterResponse registerResponse = response.body();
                            // Outcomes are checked in a fixed order: any success goes to the
                            // congratulations page even if other lists are also filled; otherwise
                            // already registered, then invalid serial, then failed (listed by
                            // name), then a generic failure.
                            if (registerResponse.getSuccess() != null && !registerResponse.getSuccess().isEmpty()) {
                                startActivity(new Intent(QrCodeLandingActivity.this, ProductWebViewActivity.class)
                                        .putExtra("URL", Utilities.getCongratsWebUrl()));
                                finish();
                                // Returning here skips the isLoading reset below, since the
                                // activity is finishing.
                                return;
                            }else if(registerResponse.getAlreadyRegistered()!=null && !registerResponse.getAlreadyRegistered().isEmpty()){
                                showErrorDialog(getString(R.string.product_already_registered));
                            }else if(registerResponse.getInvalidSerialNumber()!=null && !registerResponse.getInvalidSerialNumber().isEmpty()){
                                showErrorDialog(getString(R.string.invalid_product_info));
                            }
                            else if(registerResponse.getFailed()!=null && !registerResponse.getFailed().isEmpty()){
                                showErrorDialog(getString(R.string.failed_to_register_following_product)+ " : "+registerResponse.getFailed().toString());
                            }
                            else {
                                showErrorDialog(getString(R.string.product_registration_failed));
                            }

                        }

                    } catch (Exception ex) {
                        QRLog.printStackTrace(ex);
                        showErrorDialog(getString(R.string.product_registration_failed));
                    }
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<ProductRegisterResponse> call, Throwable t) {
                    QRLog.e("REGISTER", "ERROR");
                    progressDialog.dismiss();
                    isLoading = false;
                    // Timeouts and refused connections get the network message; every other
                    // failure gets the generic registration message.
                    if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                        showErrorDialog(getString(R.string.network_error));
                    } else {
                        showErrorDialog(getString(R.string.product_registration_failed));
                    }
                }
            });

        } catch (Exception ex) {
            // Covers errors from building the JSON or the request before enqueue, so the dialog
            // and flag are reset here too.
            QRLog.printStackTrace(ex);
            progressDialog.dismiss();
            showErrorDialog(getString(R.string.product_registration_failed));
            isLoading = false;
        }
    }

    /**
     * Turns a server error into a message: the generic registration failure by default, and the
     * session-expired message with a logout when the code is "17". A null code throws inside the
     * switch, which the catch logs, leaving the default message.
     */
    private String parseError(ErrorResponse response) {
        String errorMessage = getString(R.string.product_registration_failed);

        try {
            if (response != null) {
                String code = response.getCode();
                // code 17: session expired
                switch (code) {
                    case "17":
                        logOut();
                        errorMessage = getString(R.string.session_expired);
                        break;
                }
            }
        } catch (Exception ex) {
            QRLog.printStackTrace(ex);
        }
        return errorMessage;
    }

    /**
     * Wraps one proof file as form data with its stored MIME type and file name; any error is
     * logged and null is returned in place of a part.
     */
    private MultipartBody.Part prepareFilePart(String partName, ProofDocument proofDocument) {
        try {
            File file = new File(proofDocument.filePath);
            QRLog.i("FILE", "SIZE : " + file.length());
            RequestBody requestFile = RequestBody.create(proofDocument.mimeType, file);
            return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);

        } catch (Exception ex) {
            QRLog.printStackTrace(ex);
        }
        return null;
    }

    private String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Handles results from the camera, the gallery, the PDF picker and login; any exception,
     * including a failed addProofDoc, shows the file-selection error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == REQUEST_TAKE_PHOTO_REQUEST_CODE) {
                    QRLog.i("FILE", "ORIGINAL SIZE : " + mPhotoFile.length());
                    // Camera photos above 3,000,000 bytes are compressed rather than rejected: a
                    // 4,500,000-byte photo goes to the compressor, the original is deleted, and
                    // the returned file becomes mPhotoFile.
                    if (MAX_FILE_SIZE < mPhotoFile.length()) {
                        File compressedPhoto = createImageFile();
                        // A fresh temp file is created first, and its path is passed to the
                        // compressor as the destination.
                        mCompressor.setDestinationDirectoryPath(compressedPhoto.getAbsolutePath());
                        File compressFile = mCompressor.compressToFile(mPhotoFile);
                        mPhotoFile.delete();
                        mPhotoFile = compressFile;
                    }
                    QRLog.i("FILE", "SIZE : " + mPhotoFile.length());
                    QRLog.i("FILE", "URI  : " + Uri.fromFile(mPhotoFile));
                    // The photo is announced to the media scanner before being attached as
                    // image/jpeg to the selected product.
                    galleryAddPic(mPhotoFile);
                    addProofDoc(mPhotoFile, "image/jpeg");

                } else if (requestCode == REQUEST_GALLERY_PHOTO_REQUEST_CODE && data != null) {

                    Uri fileUri = data.getData();
                    // The content URI is turned into a File so its size can be checked and its
                    // path stored for upload; a null result is treated as a failed selection.
                    File file = FileUtils.getFile(this, fileUri);
                    if (file == null) {
                        throw new FileNotFoundException();
                    }
                    QRLog.i("FILE", "Mime type : " + MediaType.parse(getContentResolver().getType(fileUri)));
                    QRLog.i("FILE", "SIZE : " + file.length());
                    QRLog.i("FILE", "PATH : " + file.getAbsolutePath());

                    // Gallery images are not compressed, so anything above the limit is refused
                    // before it is attached.
                    if (MAX_FILE_SIZE < file.length()) {
                        showErrorDialog(getString(R.string.file_size_exceed));
                        return;
                    }

                    addProofDoc(file, getContentResolver().getType(fileUri));

                } else if (requestCode == FilePickerConst.REQUEST_CODE_DOC && data != null) {
                    // document chosen in the file picker
                    List<String> extraImageItems = new ArrayList<>();
                    // The picker is limited to one file, so only the first returned path is used.
                    extraImageItems.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS));
                    File file = new File(extraImageItems.get(0));
                    if (MAX_FILE_SIZE < file.length()) {
                        showErrorDialog(getString(R.string.file_size_exceed));
                        return;
                    }

                    QRLog.i("FILE", "PATH: " + extraImageItems.get(0));
                    addProofDoc(file, "application/pdf");
                } else if (requestCode == RC_LOGIN) {
                    // Tells the product list screen that login succeeded, then retries the
                    // registration that was waiting for it.
                    Intent loginSuccessIntent = new Intent(ProductListActivity.LOGIN_FILTER);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(loginSuccessIntent);
                    registerProduct();
                }
            } else {
                // A cancelled camera still leaves the empty file made by createImageFile, so it is
                // deleted here.
                if (requestCode == REQUEST_TAKE_PHOTO_REQUEST_CODE) {
                    if (mPhotoFile != null && mPhotoFile.exists()) {
                        mPhotoFile.delete();
                    }
                }
            }
        } catch (Exception ex) {
            showErrorDialog(getString(R.string.file_selection_failed));
            QRLog.printStackTrace(ex);
        }
    }

    /**
     * Sends a media-scan broadcast with a file URI so the saved photo appears in gallery apps.
     */
    private void galleryAddPic(File proofImage) {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(proofImage);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } catch (Exception ex) {
            QRLog.printStackTrace(ex);
        }
    }

    /**
     * Attaches a proof to the selected product, replacing any earlier proof for it, and updates
     * the file-name label. With no selected item the unique-number lookup throws; the exception is
     * rethrown so onActivityResult shows the file-selection error.
     */
    private void addProofDoc(File proofFile, String mimeType) {
        try {
            ProofDocument docBean = new ProofDocument();
            docBean.filePath = proofFile.getAbsolutePath();
            docBean.fileUri = Uri.fromFile(proofFile);
            docBean.mimeType = MediaType.parse(mimeType);
            docBean.fileName = proofFile.getName();

            mFileName.setText(proofFile.getName());

            String id = mAdapter.getSelectedItem().getUniqueNum();

            mAdapter.proofImageMap.put(id, docBean);
            // A full refresh is used because the adapter may show proof state for the item.
            mAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            QRLog.printStackTrace(ex);
            throw ex;
        }
    }

    /**
     * Accepts a click only if 800 ms have passed since the last accepted one; rejected clicks do
     * not move the timestamp. Accepted at 1000 ms, a click at 1500 ms is refused (500 < 800), and
     * one at 1850 ms is accepted (850).
     */
    private boolean checkClickValidity() {
        try {
            if ((System.currentTimeMillis() - mLastClickTime < 800)) {
                return false;
            }
            mLastClickTime = System.currentTimeMillis();
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
        return true;
    }

    /**
     * One attached proof, stored in the adapter's proofImageMap; filePath and mimeType build the
     * upload part, and fileName is shown in the label.
     */
    public static class ProofDocument {
        public MediaType mimeType;
        public Uri fileUri;
        public String filePath;
        public String fileName;
    }

}
