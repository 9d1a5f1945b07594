/*
 * Lets a user submit an email and a new password, checks the three fields locally, then posts the
 * change through the Retrofit GetDataService. Every invalid field gets its own error, and focus
 * moves to the first bad one in the order email, password, confirmation. While a request runs,
 * isLoading and a non-cancelable progress dialog block repeat submits. The server reply picks the
 * message: a body means success and a dialog whose OK closes the screen, and an error code is
 * mapped to a localized reason. A transport failure also clears the stored token and marks the
 * user as not authenticated.
 */
package com.zenritor.qrcodereader;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.zenritor.qrcodereader.data.ErrorResponse;
import com.zenritor.qrcodereader.data.PasswordChangeResponse;
import com.zenritor.qrcodereader.http.GetDataService;
import com.zenritor.qrcodereader.http.RetrofitClientInstance;
import com.zenritor.qrcodereader.utils.CustomAlertDialog;
import com.zenritor.qrcodereader.utils.Preferences;
import com.zenritor.qrcodereader.utils.QRLog;
import com.zenritor.qrcodereader.utils.Utilities;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordChangeActivity extends BaseActivity {

    private static final String TAG = "PasswordChangeActivity";
    private EditText mEdtEmail;
    private EditText mEdtPassword;
    private EditText mEdtConfirmPassword;
    private View mBtnSubmit;
    private ProgressDialog progressDialog;
    /**
     * Set when a request starts and cleared on an error response, an exception or a transport
     * failure. It stays true after success, so later submits are ignored until the activity
     * finishes.
     */
    private boolean isLoading = false;
    /**
     * Starts at 0, so the first tap always passes the 800 ms check in checkClickValidity.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.parseColor("#000d2d"));
        setContentView(R.layout.activity_password_change);
        hideAppBar();
        setBackground(R.drawable.bg_mesh);
        setActionBarTitle("Registration");

        initViews();

        mBtnSubmit.setOnClickListener(view -> {
            if (!checkClickValidity()) {
                return;
            }
            String email = mEdtEmail.getText().toString().trim();
            String password = mEdtPassword.getText().toString().trim();
            String confirmPassword = mEdtConfirmPassword.getText().toString().trim();

            // Holds the first invalid field only; later checks still set their errors but leave
            // focus alone. Example: an empty email and a 5-character password show both errors,
            // and the email field gets focus.
            View focusView = null;
            if (TextUtils.isEmpty(email)) {
                mEdtEmail.setError(getString(R.string.email_address_cannot_empty));
                focusView = mEdtEmail;
            } else if (!isEmailValid(email)) {
                mEdtEmail.setError(getString(R.string.invalid_email_address));
                focusView = mEdtEmail;
            }

            if (TextUtils.isEmpty(password)){
                mEdtPassword.setError(getString(R.string.password_field_empty));
                if (focusView == null) {
                    focusView = mEdtPassword;
                }
            } else if (password.length() < 8 || password.length() > 15){
                mEdtPassword.setError(getString(R.string.password_length_not_valid));
                if (focusView == null) {
                    focusView = mEdtPassword;
                }
            }

            if (TextUtils.isEmpty(confirmPassword)){
                mEdtConfirmPassword.setError(getString(R.string.password_empty));
                if (focusView == null) {
                    focusView = mEdtConfirmPassword;
                }
            }else if (!password.equals(confirmPassword)) {
                mEdtConfirmPassword.setError(getString(R.string.password_not_match));
                if (focusView == null) {
                    focusView = mEdtConfirmPassword;
                }
            }

            if (focusView != null) {
                focusView.requestFocus();
                return;
            } else {

                // A JSONException from building the body is only printed, so the user sees no
                // dialog.
                try {
                    doPasswordChange(email, password, confirmPassword);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.goBackView).setOnClickListener(view -> finish());
    }

    /**
     * Rejects taps within 800 ms of the last accepted one. Rejected taps don't move
     * mLastClickTime: after a tap accepted at 1000 ms, one at 1500 is rejected and one at 1900 is
     * accepted.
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

    private void doPasswordChange(String email, String password, String confirmPassword) throws JSONException {

        // Drops a second request while one is in flight.
        if (isLoading){
            return;
        }

        isLoading = true;

        progressDialog.setMessage(getString(R.string.password_updating));
        progressDialog.show();
        // Back presses can't dismiss the dialog, so it stays until a callback dismisses it.
        progressDialog.setCancelable(false);

        GetDataService api = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("email", email);
        jsonObject.put("password",  password);
        // The body carries only email and password; the confirmation was already compared locally
        // and is not sent.
        final RequestBody requestBody = Utilities.prepareRequestBody(jsonObject);

        // The device's current language code goes with the request, alongside the JSON body.
        api.changePassword(Locale.getDefault().getLanguage(), requestBody).enqueue(new Callback<PasswordChangeResponse>() {
            @Override
            public void onResponse(Call<PasswordChangeResponse> call, Response<PasswordChangeResponse> response) {
                progressDialog.dismiss();

                try {
                    // Retrofit leaves the body null for non-2xx replies, so those take the error
                    // branch. Success is judged only by a non-null body.
                    if (response != null && response.body() != null) {
                        QRLog.e("CHANGE PASSWORD", "Success");
                        showErrorDialog(getString(R.string.password_update_success), true);
                    } else {
                        QRLog.e("CHANGE PASSWORD", "Failed");
                        Preferences.setContext(PasswordChangeActivity.this);

                        final ErrorResponse errorResponse = Utilities.parseError(response);

                        showErrorDialog(parseError(errorResponse));
                        isLoading = false;
                    }
                } catch (Exception e) {
                    // An exception while handling the reply shows no dialog but re-enables
                    // submitting.
                    isLoading = false;
                    QRLog.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(Call<PasswordChangeResponse> call, Throwable t) {
                progressDialog.dismiss();
                isLoading = false;
                QRLog.e("CHANGE PASSWORD", "ERROR");
                t.printStackTrace();
                Preferences.setContext(PasswordChangeActivity.this);
                // Any transport failure clears the saved token and authenticated flag before the
                // message is shown.
                Preferences.setPreference(Preferences.TOKEN, "");
                Preferences.setPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO);
                // Timeouts and refused connections get the network message; any other throwable
                // gets the generic failure text.
                if (t instanceof SocketTimeoutException
                        || t instanceof ConnectException) {
                    showErrorDialog(getString(R.string.network_error));
                }else {
                    showErrorDialog(getString(R.string.password_change_failed));
                }
            }
        });
    }

    /**
     * Turns a server error code into display text. Null input or an unknown code gives the generic
     * failure message. Example: code "10" gives the failure prefix followed by the
     * uppercase-letter requirement. Codes "41" and "42" use their own messages without the prefix.
     * A null code makes the string switch throw, which is caught and leaves the generic message.
     */
    private String parseError(ErrorResponse response) {
        String error = getString(R.string.password_change_failed);
        if (response == null){
            return error;
        }
        try {
            final String code = response.getCode();
            switch (code) {
                case "7":
                    error = getString(R.string.password_change_failed_) + getString(R.string.invalid_email_address);
                    break;

                case "33":
                    error = getString(R.string.password_change_failed_) + getString(R.string.user_not_found);
                    break;
                case "12":
                    error = getString(R.string.password_change_failed_) + getString(R.string.password_must_have_one_special_character);
                    break;

                case "10":
                    error = getString(R.string.password_change_failed_) + getString(R.string.password_must_have_one_upper_case_letter);
                    break;
                case "11":
                    error = getString(R.string.password_change_failed_) + getString(R.string.password_must_have_one_number);
                    break;
                case "9":
                    error = getString(R.string.password_change_failed_) + getString(R.string.password_must_have_one_lover_case_letter);
                    break;

                case "41":
                    error = getString(R.string.account_not_activated);
                    break;

                case "42":
                    error = getString(R.string.pwd_not_activated);
                    break;

                default:
                    error = getString(R.string.password_change_failed);
                    break;
            }

        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
        return error;
    }

    /**
     * Shows a one-button dialog with the message. When isCloseActivity is true, OK also finishes
     * the activity; the success reply uses this to leave the screen.
     */
    private void showErrorDialog(CharSequence message, boolean isCloseActivity) {
        CustomAlertDialog dialog = new CustomAlertDialog(PasswordChangeActivity.this);
        dialog.setListener(new CustomAlertDialog.OnDialogClick() {
            @Override
            public void onPositiveButtonClicked() {
                dialog.dismiss();
                if (isCloseActivity) {
                    finish();
                }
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

    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isValidPassword(String password) {
        String pattern = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%^&*()\\-_=+{};:,<.>§~])(?=\\S+$).{8,}$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(password);
        return m.matches();
    }

    /**
     * Must run before the submit listener can fire, since validation and doPasswordChange use
     * these fields and the progress dialog.
     */
    private void initViews() {
        mEdtEmail = findViewById(R.id.edtEmail);
        mEdtPassword = findViewById(R.id.edtPassword);
        mEdtConfirmPassword = findViewById(R.id.edtConfirmPassword);
        mBtnSubmit = findViewById(R.id.submitButton);
        progressDialog = new ProgressDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, yet the event still goes to the superclass and its
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
