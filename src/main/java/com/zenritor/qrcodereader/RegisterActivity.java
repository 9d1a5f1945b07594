/*
 * Shows one form that either signs up a new account or edits the signed-in one, with the mode
 * fixed in onCreate from the stored authentication flag. In edit mode the current profile is
 * fetched first and copied into the fields. A submit click passes a debounce, then field-by-field
 * validation, then doRegister, which posts the fields as JSON to the register or update endpoint.
 * The isLoading flag and a non-cancelable progress dialog keep a single request in flight. Server
 * error codes become messages in parseError, and every outcome is shown through showErrorDialog,
 * whose success form closes the screen.
 */
package com.zenritor.qrcodereader;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenritor.qrcodereader.data.ErrorResponse;
import com.zenritor.qrcodereader.data.ProfileResponse;
import com.zenritor.qrcodereader.data.RegisterResponse;
import com.zenritor.qrcodereader.http.GetDataService;
import com.zenritor.qrcodereader.http.RetrofitClientInstance;
import com.zenritor.qrcodereader.utils.CustomAlertDialog;
import com.zenritor.qrcodereader.utils.Preferences;
import com.zenritor.qrcodereader.utils.QRLog;
import com.zenritor.qrcodereader.utils.Utilities;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {

    private final static String TAG = "RegisterActivity";

    private EditText mEdtFirstName, mEdtLastName, mEdtEmail, mEdtPassword, mEdtConfirmPassword, mEdtCompanyName, mEdtPosition, mEdtPhoneNumber;

    private TextView mBtnRegister;

    private ProgressDialog progressDialog;

    /**
     * True when the user is already authenticated; it selects edit mode, the update endpoint, the
     * labels and the error prefixes throughout the class.
     */
    private boolean isEdit = false;

    /**
     * Time of the last accepted submit click, read and advanced only by checkClickValidity.
     */
    private long mLastClickTime = 0;

    /**
     * Set when a request is sent and cleared on every failure path, so doRegister ignores calls
     * while a request is pending.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setStatusBarColor(Color.parseColor("#000d2d"));

        setContentView(R.layout.activity_register);
        hideAppBar();
        setBackground(R.drawable.bg_mesh);
        setActionBarTitle("Registration");

        Preferences.setContext(getApplicationContext());

        // A missing flag defaults to STATUS_NO, so a fresh install opens in sign-up mode. This
        // must run before initViews, which picks the button and title text from isEdit.
        isEdit = Preferences.getPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO).equals(Preferences.STATUS_YES);

        // initViews creates progressDialog and binds the fields, so it has to come before
        // fetchProfileFromServer and before the listeners below use them.
        initViews();

        if(isEdit) {
            fetchProfileFromServer();
        }

        // Pressing Done on the last field hides the keyboard and fires the submit button, so the
        // keyboard path goes through the same debounce and validation as a tap.
        mEdtPhoneNumber.setOnEditorActionListener((textView, actionId, keyEvent) -> {

            if(actionId == EditorInfo.IME_ACTION_DONE){
                 try {
                     InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                     imm.hideSoftInputFromWindow(mEdtPhoneNumber.getWindowToken(), 0);
                     mBtnRegister.performClick();
                     return true;
                 } catch (Exception e) {
                     QRLog.printStackTrace(e);
                 }
            }

            return false;
        });

        mBtnRegister.setOnClickListener(v -> {

            // Clicks within 800 ms of the last accepted one are dropped before any validation
            // runs.
            if(!checkClickValidity()) return;

            String firstName = mEdtFirstName.getText().toString().trim();
            String lastName = mEdtLastName.getText().toString().trim();
            String emailAddress = mEdtEmail.getText().toString().trim();
            String password = mEdtPassword.getText().toString().trim();
            String confirmPassword = mEdtConfirmPassword.getText().toString().trim();
            String companyName = mEdtCompanyName.getText().toString().trim();
            String position = mEdtPosition.getText().toString().trim();
            String phone = mEdtPhoneNumber.getText().toString().trim();

            // Holds the first invalid field. Every check still sets its own error, but only the
            // first failure claims focus. For example, with both first name and email empty, both
            // fields show errors and focus goes to first name.
            View focusView = null;

            if(TextUtils.isEmpty(firstName)) {
                mEdtFirstName.setError(getString(R.string.first_name_empty));
                focusView = mEdtFirstName;
            }

            if(TextUtils.isEmpty(lastName)) {
                mEdtLastName.setError(getString(R.string.last_name_empty));
                if(focusView == null)
                    focusView = mEdtLastName;
            }

            if(TextUtils.isEmpty(emailAddress)) {
                mEdtEmail.setError(getString(R.string.email_address_cannot_empty));
                if(focusView == null)
                    focusView = mEdtEmail;
            } else {
                if(!isEmailValid(emailAddress)) {
                    mEdtEmail.setError(getString(R.string.invalid_email_address));
                    if(focusView == null)
                        focusView = mEdtEmail;
                }
            }

            // When editing and both password fields are left blank, no password checks run and the
            // empty password is still sent in the request body.
            if(isEdit && TextUtils.isEmpty(password) && TextUtils.isEmpty(confirmPassword)) {
                // when editing, empty password fields keep the current password
            } else {
                if (TextUtils.isEmpty(password)) {
                    mEdtPassword.setError(getString(R.string.password_field_empty));
                    if (focusView == null)
                        focusView = mEdtPassword;
                } else {
                    // The length is measured after trimming and accepted from 8 to 15 characters
                    // inclusive: 7 characters fails, 8 and 15 pass.
                    if(password.length() < 8 || password.length() > 15) {
                        mEdtPassword.setError(getString(R.string.password_length_not_valid));
                        if (focusView == null)
                            focusView = mEdtPassword;
                    }
                }

                if (TextUtils.isEmpty(confirmPassword)) {
                    mEdtConfirmPassword.setError(getString(R.string.password_field_empty));
                    if (focusView == null)
                        focusView = mEdtConfirmPassword;
                } else {
                    // This only runs when the confirm field is non-empty, so an empty password
                    // with a filled confirm field shows both the empty-password and the mismatch
                    // errors.
                    if(!password.equals(confirmPassword)) {
                        mEdtConfirmPassword.setError(getString(R.string.password_not_match));
                        if (focusView == null)
                            focusView = mEdtConfirmPassword;
                    }
                }
            }

            if(TextUtils.isEmpty(companyName)) {
                mEdtCompanyName.setError(getString(R.string.company_name_empty));
                if(focusView == null)
                    focusView = mEdtCompanyName;
            }

            if(TextUtils.isEmpty(position)) {
                mEdtPosition.setError(getString(R.string.position_empty));
                if(focusView == null)
                    focusView = mEdtPosition;
            }

            if(TextUtils.isEmpty(phone)) {
                mEdtPhoneNumber.setError(getString(R.string.phone_number_empty));
                if(focusView == null)
                    focusView = mEdtPhoneNumber;
            } else {
                // Only the trimmed length is checked, 10 to 15 characters inclusive, so any
                // characters, not just digits, count toward it.
                if(phone.length() < 10 || phone.length() > 15) {
                    mEdtPhoneNumber.setError(getString(R.string.invalid_phone));
                    if(focusView == null)
                        focusView = mEdtPhoneNumber;
                }
            }

            if(focusView != null) {
                focusView.requestFocus();
            } else {
                try {
                    // Runs only when no field failed. A JSONException can only come from building
                    // the JSON body and is printed instead of shown to the user.
                    doRegister(firstName, lastName, emailAddress, password, confirmPassword, companyName, position, phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.goBackView).setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Returns false if fewer than 800 ms have passed since the last accepted click. A rejected
     * click does not move the timestamp. With clicks at 1000, 1500 and 1850 ms, the first is
     * accepted, the second is rejected (500 ms), and the third is accepted (850 ms).
     */
    private boolean checkClickValidity() {
        try {
            if (System.currentTimeMillis() - mLastClickTime < 800) {
                return false;
            }

            mLastClickTime = System.currentTimeMillis();
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }

        return true;
    }

    private void doRegister(String firstName, String lastname, String email, String password, String confirmPassword, String company, String position, String phone) throws JSONException {

        // Guards against a second submission while one is pending. The flag is reset in every
        // failure branch but not on success, where the screen is about to close.
        if(isLoading) return;

        isLoading = true;

        progressDialog.setMessage(getString(isEdit ? R.string.updating_account : R.string.registering_user));
        progressDialog.show();

        GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);

        // The same seven keys are sent for both sign-up and update.
        JSONObject hashMap = new JSONObject();

        hashMap.put("first_name", firstName);
        hashMap.put("last_name", lastname);
        hashMap.put("company", company);
        hashMap.put("position", position);
        hashMap.put("phone", phone);
        hashMap.put("email", email);
        hashMap.put("password", password);

        RequestBody requestBody = Utilities.prepareRequestBody(hashMap);

        // An update is authorized with the stored session token, while sign-up sends no token.
        // Both send the device language code.
        Call<RegisterResponse> call = isEdit ? service.updateUser(Locale.getDefault().getLanguage(), Preferences.getPreference(Preferences.TOKEN, ""), requestBody)
                : service.registerUser(Locale.getDefault().getLanguage(), requestBody);

        call.enqueue(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(Call<RegisterResponse> call, retrofit2.Response<RegisterResponse> response) {

                progressDialog.dismiss();

                try {

                    // Any response with a non-null body counts as success. Otherwise the error
                    // body is parsed and mapped to a message.
                    if (response != null && response.body() != null) {
                        QRLog.e("REGISTER", "Success");
                        // Passing true makes the dialog's OK button finish the activity. isLoading
                        // stays set, so the form cannot submit again in the meantime.
                        showErrorDialog(isEdit ? getString(R.string.user_update_success) : getString(R.string.user_register_success), true);
                    } else {
                        QRLog.e("REGISTER", "Failed");
                        Preferences.setContext(RegisterActivity.this);
                        ErrorResponse errorResponse = Utilities.parseError(response);
                        showErrorDialog(parseError(errorResponse, false));
                        isLoading = false;
                    }

                } catch (Exception e) {
                    QRLog.printStackTrace(e);

                    showErrorDialog(isEdit ? getString(R.string.account_update_failed_) : getString(R.string.account_registration_failed_));
                    isLoading = false;
                }
            }

            @Override
            public void onFailure(Call<RegisterResponse> call, Throwable t) {
                progressDialog.dismiss();
                isLoading = false;
                QRLog.e("REGISTER", "ERROR");
                t.printStackTrace();
                // A transport failure clears the stored token and the authenticate flag only when
                // signing up; an edit keeps the session.
                Preferences.setContext(RegisterActivity.this);
                if (!isEdit) {
                    Preferences.setPreference(Preferences.TOKEN, "");
                    Preferences.setPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO);
                }

                // Timeouts and refused connections get the network message. Every other throwable
                // gets the mode-specific failure text.
                if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    showErrorDialog(getString(R.string.network_error));
                } else {
                    showErrorDialog(isEdit ? getString(R.string.account_update_failed_) : getString(R.string.account_registration_failed_));
                }
            }
        });
    }

    /**
     * Builds the user-facing text from a server error code. It starts from a default chosen by the
     * caller and the mode, and known codes replace that default with the failure prefix plus a
     * specific reason.
     */
    private String parseError(ErrorResponse errorResponse, boolean isFromProfileAction) {

        // The default is the profile-load failure when called from the profile fetch, and
        // otherwise the update or registration failure, depending on isEdit.
        String errorMessage = isFromProfileAction ? getString(R.string.failed_to_get_user_data) : isEdit ? getString(R.string.account_update_failed_) : getString(R.string.account_registration_failed_);

        // An error body that could not be parsed leaves the default message.
        if(errorResponse == null)
            return errorMessage;

        try {
            // Codes are compared as strings. For example, code "15" while editing yields the
            // account_update_failed_ text followed by email_phonenumber_already_exist. Unlisted
            // codes keep the default. The specific cases ignore isFromProfileAction and always use
            // the account prefix.
            switch (errorResponse.getCode()) {

                case "7":
                    errorMessage = (isEdit ? getString(R.string.account_update_failed_) : getString(R.string.account_registration_failed_)) + getString(R.string.invalid_email_address);
                    break;
                case "15":
                    errorMessage = (isEdit ? getString(R.string.account_update_failed_) : getString(R.string.account_registration_failed_)) + getString(R.string.email_phonenumber_already_exist);
                    break;
                case "30":
                case "31":
                case "32":
                    errorMessage = (isEdit ? getString(R.string.account_update_failed_) : getString(R.string.account_registration_failed_)) + getString(R.string.invalid_phone);
                    break;
                case "10":
                    errorMessage = (isEdit ? getString(R.string.account_update_failed_) : getString(R.string.account_registration_failed_)) + getString(R.string.password_must_have_one_upper_case_letter);
                    break;
                case "9":
                    errorMessage = (isEdit ? getString(R.string.account_update_failed_) : getString(R.string.account_registration_failed_)) + getString(R.string.password_must_have_one_lover_case_letter);
                    break;
                case "11":
                    errorMessage = (isEdit ? getString(R.string.account_update_failed_) : getString(R.string.account_registration_failed_)) + getString(R.string.password_must_have_one_number);
                    break;
                case "12":
                    errorMessage = (isEdit ? getString(R.string.account_update_failed_) : getString(R.string.account_registration_failed_)) + getString(R.string.password_must_have_one_special_character);
                    break;
                case "17":
                    // Code "17" calls logOut and returns the session-expired text with no failure
                    // prefix.
                    logOut();
                    errorMessage = getString(R.string.session_expired);
                    break;
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }

        return errorMessage;
    }

    /**
     * Used only in edit mode. It shows the loading dialog, requests the profile with the stored
     * token, and on success fills the form through initData. Every path dismisses the dialog
     * before showing any error.
     */
    private void fetchProfileFromServer() {
        try {
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();

            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);

            String loginSessionToken = Preferences.getPreference(Preferences.TOKEN, "");

            Call<ProfileResponse> call = service.getProfile(Locale.getDefault().getLanguage(), loginSessionToken);

            call.enqueue(new Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call, retrofit2.Response<ProfileResponse> response) {

                    progressDialog.dismiss();

                    try {

                        // A non-null body is copied into the form. Otherwise the error is mapped
                        // through parseError with the profile flag, so unknown codes read as a
                        // failed data load.
                        if (response != null && response.body() != null) {

                            initData(response.body());
                        } else {
                            QRLog.e("PROFILE", "Not Received");
                            ErrorResponse errorResponse = Utilities.parseError(response);
                            showErrorDialog(parseError(errorResponse, true));
                        }

                    } catch (Exception e) {
                        QRLog.printStackTrace(e);

                        showErrorDialog(getString(R.string.failed_to_get_user_data));
                    }
                }

                @Override
                public void onFailure(Call<ProfileResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    QRLog.e("PROFILE", "ERROR");
                    t.printStackTrace();

                    if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                        showErrorDialog(getString(R.string.network_error));
                    } else {
                        showErrorDialog(getString(R.string.failed_to_get_user_data));
                    }
                }
            });

        } catch (Exception e) {
            // Catches exceptions thrown while building or sending the request, before any callback
            // runs.
            QRLog.printStackTrace(e);

            progressDialog.dismiss();

            showErrorDialog(getString(R.string.loading_failed));
        }
    }

    /**
     * Shows a single-button dialog with the given message. The OK button always dismisses it and
     * also finishes the activity when isForSuccess is true.
     */
    private void showErrorDialog(CharSequence message, boolean isForSuccess) {
        final CustomAlertDialog dialog = new CustomAlertDialog(this);

        dialog.setListener(new CustomAlertDialog.OnDialogClick() {
            @Override
            public void onPositiveButtonClicked() {
                dialog.dismiss();

                if(isForSuccess) finish();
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

    /**
     * Matches against Android's built-in email pattern. It is only called on non-empty input.
     */
    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void initViews() {
        mEdtFirstName = findViewById(R.id.edtFirstName);
        mEdtLastName = findViewById(R.id.edtLastName);
        mEdtEmail = findViewById(R.id.edtEmail);
        mEdtPassword = findViewById(R.id.edtPassword);
        mEdtConfirmPassword = findViewById(R.id.edtConfirmPassword);
        mEdtCompanyName = findViewById(R.id.edtCompanyName);
        mEdtPosition = findViewById(R.id.edtPosition);
        mEdtPhoneNumber = findViewById(R.id.edtPhoneNumber);

        mBtnRegister = findViewById(R.id.submitButton);

        TextView tvTitle = findViewById(R.id.tv_title);

        progressDialog = new ProgressDialog(RegisterActivity.this);
        // Back cannot dismiss the dialog, so only the request callbacks or the setup catch block
        // close it.
        progressDialog.setCancelable(false);

        mBtnRegister.setText(getString(isEdit ? R.string.update : R.string.register));
        tvTitle.setText(getString(isEdit ? R.string.edit_account : R.string.sign_up));
    }

    /**
     * Both password fields are left blank, which lets an unchanged edit pass the blank-password
     * branch in the submit handler and keep the current password.
     */
    private void initData(ProfileResponse data) {
        try {
            //fill the form with the details of the current profile

            mEdtFirstName.setText(data.getFirstName());
            mEdtLastName.setText(data.getLastname());
            mEdtEmail.setText(data.getEmail());
            mEdtCompanyName.setText(data.getCompany());
            mEdtPosition.setText(data.getPosition());
            mEdtPhoneNumber.setText(data.getPhone());

        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // get the current item clicked

        int id = item.getItemId();

        // check the selected id and perform action based on the id

        if (id == android.R.id.home) {
            // The up button closes the screen, and the item is still passed to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
