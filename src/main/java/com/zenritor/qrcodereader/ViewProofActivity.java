/*
 * Shows a product's current proof image and lets the user replace it with a camera photo, a
 * gallery image or a PDF, then uploads the replacement. The product arrives as the "PRODUCT"
 * parcelable extra, and the activity closes at once without it. A tap is debounced, then opens a
 * chooser dialog, which leads to a Dexter permission request and the matching capture or picker
 * intent. onActivityResult checks or compresses the chosen file, and addProofDoc previews it and
 * hands it to changeProofDocument for a multipart Retrofit upload. On success a dialog returns
 * RESULT_OK; on failure the old proof is reloaded from its URL, and isLoading blocks overlapping
 * uploads.
 */
package com.zenritor.qrcodereader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.github.chrisbanes.photoview.PhotoView;
import com.zenritor.qrcodereader.data.ErrorResponse;
import com.zenritor.qrcodereader.data.ProductResponse;
import com.zenritor.qrcodereader.data.QRSuccessResponse;
import com.zenritor.qrcodereader.http.GetDataService;
import com.zenritor.qrcodereader.http.RetrofitClientInstance;
import com.zenritor.qrcodereader.utils.CustomAlertDialog;
import com.zenritor.qrcodereader.utils.FileCompressor;
import com.zenritor.qrcodereader.utils.FileUtils;
import com.zenritor.qrcodereader.utils.GlideManager;
import com.zenritor.qrcodereader.utils.Preferences;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.zenritor.qrcodereader.utils.QRLog.e;
import static com.zenritor.qrcodereader.utils.QRLog.i;
import static com.zenritor.qrcodereader.utils.QRLog.printStackTrace;

public class ViewProofActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Camera and gallery results are told apart by these codes in onActivityResult, while PDF
     * picker results arrive under FilePickerConst.REQUEST_CODE_DOC instead.
     */
    static final int REQUEST_TAKE_PHOTO_REQUEST_CODE = 1;
    static final int REQUEST_GALLERY_PHOTO_REQUEST_CODE = 2;
    /**
     * Limit in bytes, 3,000,000. Camera photos above it are compressed, while gallery images and
     * PDFs above it are rejected with a size error.
     */
    private int MAX_FILE_SIZE = 3000000;
    /**
     * Set while an upload is in flight so that changeProofDocument ignores further submissions;
     * the failure paths clear it again.
     */
    private boolean isLoading = false;
    private ProductResponse mProduct;
    private PhotoView mProofView;
    private FileCompressor mCompressor;
    /**
     * Carries the camera output file across the round trip from dispatchTakePictureIntent to
     * onActivityResult, and is swapped for the compressed file when compression runs.
     */
    private File mPhotoFile;
    /**
     * Time of the last accepted click in milliseconds, read and updated only by
     * checkClickValidity.
     */
    private long mLastClickTime = 0;
    /**
     * Not cancelable, so the user cannot dismiss it while an upload is running; every upload
     * outcome dismisses it explicitly.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.parseColor("#000d2d"));
        setContentView(R.layout.activity_view_proof);
        hideAppBar();
        setBackground(R.drawable.bg_mesh);
        mProofView = findViewById(R.id.proof_view);
        TextView edtProofView = findViewById(R.id.edtProof);
        TextView cancelView = findViewById(R.id.cancel);
        mCompressor = new FileCompressor(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        cancelView.setOnClickListener(this);
        edtProofView.setOnClickListener(this);
        mProofView.setMaximumScale(10);
        // The model number, serial number and proof path of this product are read by every later
        // step, so without it the activity finishes instead of showing an empty screen.
        mProduct = getIntent().getParcelableExtra("PRODUCT");
        if (mProduct!=null){
            GlideManager.getInstance().loadImageToUrlWithoutPlaceholder(this, mProduct.getProofPath(), mProofView);
        }else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Taps within 800 ms of the last accepted one are dropped, so a double tap cannot open
            // two chooser dialogs or finish twice.
            if (!checkClickValidity())
                return;
            switch (view.getId()){
                case R.id.cancel:
                    finish();
                    break;

                case R.id.edtProof:
                    selectFiles();
                    break;
            }
        }catch (Exception e){
            printStackTrace(e);
        }
    }

    private void selectFiles() {
        // The three labels are localized strings, and the click handler below matches the chosen
        // entry by its text, not its index.
        final CharSequence[] items = {getString(R.string.take_photo),getString(R.string.choose_image),getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, (dialog, item) -> {
            if (items[item].equals(getString(R.string.take_photo))) {
                requestStoragePermission(QrCodeLandingActivity.SOURCE.CAMERA);
            } else if (items[item].equals(getString(R.string.choose_image))) {
                requestStoragePermission(QrCodeLandingActivity.SOURCE.IMAGE);
            } else if (items[item].equals(getString(R.string.choose_doc))) {
                requestStoragePermission(QrCodeLandingActivity.SOURCE.DOCUMENT);
            } else if (items[item].equals(getString(R.string.cancel))) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void requestStoragePermission(final QrCodeLandingActivity.SOURCE source) {
        // Storage and camera permissions are requested together for every source, and the picker
        // is dispatched only when all three are granted. The permanent-denial check is separate,
        // so a partial grant with a permanent denial opens the settings dialog instead.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            if (source == QrCodeLandingActivity.SOURCE.CAMERA) {
                                dispatchTakePictureIntent();
                            } else if (source == QrCodeLandingActivity.SOURCE.IMAGE) {
                                dispatchGalleryIntent();
                            } else {
                                dispatchFileIntent();
                            }
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // permission is denied permanently, navigate user to app settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Lets the system permission dialog appear again without showing a custom
                        // rationale first.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(error -> Toast.makeText(getApplicationContext(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show())
                .onSameThread()
                .check();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Make sure there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (Exception e) {
                printStackTrace(e);
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app gets a content URI for the pre-created file and writes the
                // full-size image into it, rather than returning the image in the result intent.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.coc.qrCodeReader.provider",
                        photoFile);
                // Kept in a field because the result intent carries no path when EXTRA_OUTPUT is
                // used, so onActivityResult can reach the file only through this reference.
                mPhotoFile = photoFile;
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO_REQUEST_CODE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Second-resolution timestamp; createTempFile adds random characters after the prefix, so
        // two files made in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The name has the form JPEG_<timestamp>_<random>.jpg inside the public Pictures
        // directory; an IOException is thrown if the file cannot be created there.
        return File.createTempFile("JPEG_" + timeStamp + '_', ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    private void dispatchGalleryIntent() {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Asks that read access to the returned content URI be granted, so the picked image
            // can be opened afterwards.
            galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(galleryIntent, REQUEST_GALLERY_PHOTO_REQUEST_CODE);
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    public void dispatchFileIntent() {
        try {
            // Only the .pdf extension is registered and general document support is off, so the
            // picker lists PDFs alone; setMaxCount(1) limits the result to one path.
            String pdf[] = {".pdf"};
            FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .setActivityTitle(getString(R.string.select_document))
                    .addFileSupport("PDF", pdf, R.drawable.pdf_blue)
                    .enableDocSupport(false)
                    .enableSelectAll(false)
                    .sortDocumentsBy(SortingTypes.name)
                    .withOrientation(Configuration.ORIENTATION_PORTRAIT)
                    .pickFile(this);
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Of the non-OK results, only a cancelled camera capture needs work: the empty file
            // created before launch is deleted so it does not linger in Pictures.
            if (resultCode == RESULT_OK) {
                if (requestCode == REQUEST_TAKE_PHOTO_REQUEST_CODE) {
                    i("FILE", "ORIGINAL SIZE : " + mPhotoFile.length());
                    // Example: a 4,500,000-byte photo exceeds the limit, so it is compressed into
                    // a new file, the original is deleted and mPhotoFile points at the result; a
                    // 2,000,000-byte photo is sent unchanged.
                    if ((MAX_FILE_SIZE < mPhotoFile.length())) {
                        // A fresh temp file's absolute path serves as the compressor's
                        // destination, so the compressed output is kept apart from the original,
                        // which is deleted next.
                        final File tempFile = createImageFile();
                        mCompressor.setDestinationDirectoryPath(tempFile.getAbsolutePath());
                        final File compressFile = mCompressor.compressToFile(mPhotoFile);
                        mPhotoFile.delete();
                        mPhotoFile = compressFile;
                    }

                    // Broadcasts a media scan so the new photo appears in the device gallery, then
                    // uploads it as JPEG.
                    galleryAddPic(mPhotoFile);
                    i("FILE", "SIZE : " + mPhotoFile.length());
                    i("FILE", "URI  : " + Uri.fromFile(mPhotoFile));
                    addProofDoc(mPhotoFile, "image/jpeg");
                } else if (requestCode == REQUEST_GALLERY_PHOTO_REQUEST_CODE) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        // Turns the content URI into a local File; a null result is turned into
                        // FileNotFoundException so that the catch below shows the selection-failed
                        // dialog.
                        final File file = FileUtils.getFile(this, selectedImage);
                        if (file == null) throw new FileNotFoundException();
                        i("FILE", "SIZE : " + file.length());
                        i("FILE", "PATH : " + file.getAbsolutePath());
                        if (MAX_FILE_SIZE < file.length()) {
                            showErrorDialog(getString(R.string.file_size_exceed));
                            return;
                        }
                        // The MIME type comes from the content resolver, so a PNG pick is sent as
                        // image/png rather than being assumed to be JPEG.
                        addProofDoc(file, getContentResolver().getType(selectedImage));
                    }
                } else if (requestCode == FilePickerConst.REQUEST_CODE_DOC) {
                    if (data != null) {
                        ArrayList<String> docPaths = new ArrayList<>();
                        // The picker returns plain file paths; only the first is used, which
                        // matches the single-selection limit set in dispatchFileIntent.
                        docPaths.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS));
                        final File file = new File(docPaths.get(0));
                        if (MAX_FILE_SIZE < file.length()) {
                            showErrorDialog(getString(R.string.file_size_exceed));
                            return;
                        }
                        i("FILE", "PATH: " + docPaths.get(0));
                        addProofDoc(file, "application/pdf");
                    }
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO_REQUEST_CODE) {
                // Delete any unused files
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    mPhotoFile.delete();
                }
            }
        } catch (Exception e) {
            // Any failure while handling a result, such as unresolvable URIs, compression errors
            // or upload setup errors rethrown by addProofDoc, ends here with one generic message.
            showErrorDialog(getString(R.string.file_selection_failed));
            printStackTrace(e);
        }
    }


    private void galleryAddPic(File file) {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    /**
     * Wraps the file in a ProofDocument and shows it in the viewer right away, before the upload;
     * this is why every failure path later calls showOldProof to restore the server image.
     */
    private void addProofDoc(File file, String mimeType) {
        try {
            QrCodeLandingActivity.ProofDocument document = new QrCodeLandingActivity.ProofDocument();
            document.filePath = file.getAbsolutePath();
            document.fileUri = Uri.fromFile(file);
            document.mimeType = MediaType.parse(mimeType);
            document.fileName = file.getName();
            GlideManager.getInstance().loadImageToFileWithoutPlaceHolder(mProofView.getContext(), file, mProofView);
            changeProofDocument(document);
        } catch (Exception e) {
            printStackTrace(e);
            // Rethrown after logging, so onActivityResult's catch still shows the selection-failed
            // dialog to the user.
            throw e;
        }
    }

    private boolean checkClickValidity() {
        try {
            // Example: clicks at 1,000 ms and 1,500 ms differ by 500, under 800, so the second is
            // rejected and mLastClickTime stays 1,000; a click at 1,900 is then accepted.
            if (System.currentTimeMillis() - mLastClickTime < 800){
                return false;
            }
            mLastClickTime = System.currentTimeMillis();
        } catch (Exception e) {
            printStackTrace(e);
        }
        return true;
    }

    private void changeProofDocument(QrCodeLandingActivity.ProofDocument proofDocument) {
        try {
            // A second document picked while an upload is running is dropped here, although
            // addProofDoc has already shown its preview.
            if (isLoading) {
                return;
            }
            isLoading = true;
            progressDialog.show();
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            String token = Preferences.getPreference(Preferences.TOKEN, "");
            // The JSON part is an array with a single object of model_no and serial_no, which
            // names the product whose proof is replaced.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("model_no", mProduct.getModelNo());
            jsonObject.put("serial_no", mProduct.getSerialNo());
            jsonArray.put(jsonObject);
            RequestBody body = Utilities.prepareRequestBody(jsonArray);

            List<MultipartBody.Part> proofDocParts = new ArrayList<>();
            // The form field name joins model and serial, so model "A1" and serial "S9" give the
            // field "A1_S9_1", while the file keeps its own name in the part.
            String fileName = mProduct.getModelNo() +"_"+ mProduct.getSerialNo();
            proofDocParts.add(prepareFilePart(fileName+"_1", proofDocument));
            // Sends the device's language code and the stored token, which defaults to an empty
            // string when none is saved.
            Call<QRSuccessResponse> call = service.editProofDocument(Locale.getDefault().getLanguage(), token, body, proofDocParts);
            call.enqueue(new Callback<QRSuccessResponse>() {
                @Override
                public void onResponse(Call<QRSuccessResponse> call, Response<QRSuccessResponse> response) {
                    try {
                        progressDialog.dismiss();
                        // A non-null body counts as success; the success dialog's OK button then
                        // returns RESULT_OK and closes the activity.
                        if ((response!=null)&&(response.body()!=null)){
                            e("UPDATE","Success");
                            showSuccessDialog(getString(R.string.proof_doc_updated_message));
                            return;
                        }else {
                            showOldProof();
                            e("UPDATE","Failed");
                            // The error body is parsed into an ErrorResponse and mapped by
                            // parseError to a localized message, which may also log the user out.
                            ErrorResponse errorResponse = Utilities.parseError(response);
                            showErrorDialog(parseError(errorResponse));
                        }
                    } catch (Exception e) {
                        showOldProof();
                        printStackTrace(e);
                        showErrorDialog(getString(R.string.proof_document_change_failed));
                    }
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<QRSuccessResponse> call, Throwable t) {
                    e("UPDATE","ERROR");
                    progressDialog.dismiss();
                    showOldProof();
                    isLoading = false;
                    t.printStackTrace();
                    String message;
                    // Timeouts and refused connections get the network-error message; every other
                    // failure gets the generic change-failed message.
                    if ((t instanceof SocketTimeoutException)||(t instanceof ConnectException))
                        message = getString(R.string.network_error);
                    else
                        message = getString(R.string.proof_document_change_failed);
                    showErrorDialog(message);
                }
            });
        } catch (Exception e) {
            // Errors while building the request, such as JSON or file part setup, get the same
            // cleanup as a network failure: old image back, dialog dismissed, flag cleared.
            printStackTrace(e);
            showOldProof();
            progressDialog.dismiss();
            showErrorDialog(getString(R.string.proof_document_change_failed));
            isLoading = false;
        }
    }

    private void showOldProof() {
        try {
            // Reloads the server's proof image from the product's URL, replacing the local preview
            // that addProofDoc put in the viewer.
            GlideManager.getInstance().loadImageToUrlWithoutPlaceholder(this, mProduct.getProofPath(), mProofView);
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    private void showSuccessDialog(CharSequence message) {
        // A single OK button sets RESULT_OK and finishes, so the calling screen learns the proof
        // changed.
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setListener(new CustomAlertDialog.OnDialogClick() {
            @Override
            public void onPositiveButtonClicked() {
                setResult(Activity.RESULT_OK);
                finish();
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.enableSingleButtonMode(getString(R.string.ok));
        dialog.setMessage(message);
    }

    private String parseError(ErrorResponse errorResponse) {
        // Starts from the generic failure message; only codes "17", "35" and "36" replace it, and
        // "17" also logs the user out. A null response or any other code keeps the default.
        String message = getString(R.string.proof_document_change_failed);
        try {
            if (errorResponse != null) {
                switch (errorResponse.getCode()) {
                    case "17":
                        logOut();
                        message = getString(R.string.session_expired);
                        break;

                    case "35":
                        message = getString(R.string.product_not_exist);
                        break;

                    case "36":
                        message = getString(R.string.proof_missing);
                        break;
                }
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
        return message;
    }

    /**
     * Builds a multipart part under the given field name, carrying the file's real name and a body
     * typed with the document's MIME type; any exception is logged and null is returned.
     */
    private MultipartBody.Part prepareFilePart(String fileName, QrCodeLandingActivity.ProofDocument proofDocument) {
        try {
            File file = new File(proofDocument.filePath);
            i("FILE", "SIZE : " + file.length());
            // create RequestBody instance from file
            RequestBody requestBody = RequestBody.create(proofDocument.mimeType, file);
            // MultipartBody.Part is used to send also the actual file name
            return MultipartBody.Part.createFormData(fileName, file.getName(), requestBody);
        } catch (Exception e) {
            printStackTrace(e);
        }
        return null;
    }
}
