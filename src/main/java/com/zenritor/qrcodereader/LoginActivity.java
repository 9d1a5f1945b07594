/*
 * Login screen that validates the typed email and password and posts them as JSON through the
 * Retrofit login call. On success it stores the returned token and an authenticated flag in
 * Preferences, sets RESULT_OK and finishes. A failed, empty or unreachable response clears the
 * stored token, marks the user unauthenticated and shows an error dialog whose message depends on
 * the error code or failure type. Two guards stop duplicate requests: an 800 ms debounce on submit
 * clicks, and the isLoading flag, which stays set from the start of a request until its callback
 * runs.
 */
package com.zenritor.qrcodereader;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.zenritor.qrcodereader.data.ErrorResponse;
import com.zenritor.qrcodereader.data.LoginResponse;
import com.zenritor.qrcodereader.http.GetDataService;
import com.zenritor.qrcodereader.http.RetrofitClientInstance;
import com.zenritor.qrcodereader.utils.Preferences;
import com.zenritor.qrcodereader.utils.QRLog;
import com.zenritor.qrcodereader.utils.TextViewUtils;
import com.zenritor.qrcodereader.utils.Utilities;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    private String mUserId;
    private String mPassword;
    /**
     * Time of the last accepted submit click in epoch milliseconds; the starting value of 0 lets
     * the first click through.
     */
    private long mLastClickTime = 0;
    private EditText mInputEmail;
    private EditText mInputPassword;
    /**
     * Created once in onCreate with the login message and made non-cancelable, so the user cannot
     * dismiss it while a request runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Set when a request is queued and reset by its callback or the error path; doLogin returns
     * early while it is true.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.parseColor("#000d2d"));
        setContentView(R.layout.activity_login);
        setBackground(R.drawable.bg_mesh);
        mInputEmail = findViewById(R.id.inputEmail);
        mInputPassword = findViewById(R.id.inputPassword);
        hideAppBar();
        setTitle(R.string.login_login_title);
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage(getString(R.string.login_progress));
        progressDialog.setCancelable(false);
        TextView tvCreateAccount = findViewById(R.id.tv_create_account);
        tvCreateAccount.setText(HtmlCompat.fromHtml(getString(R.string.sign_up_message), HtmlCompat.FROM_HTML_MODE_LEGACY));
        tvCreateAccount.setMovementMethod(LinkMovementMethod.getInstance());
        TextViewUtils.stripUnderlines(tvCreateAccount);
        TextView tvForgotPassword = findViewById(R.id.tv_pwd_reset);
        tvForgotPassword.setText(HtmlCompat.fromHtml(getString(R.string.forgot_password_message), HtmlCompat.FROM_HTML_MODE_LEGACY));
        tvForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
        TextViewUtils.stripUnderlines(tvForgotPassword);
        findViewById(R.id.submitButton).setOnClickListener((View v) -> {
                    if (!checkClickValidity()) {
                        return;
                    }
                    View focusView = null;
                    mUserId = mInputEmail.getText().toString().trim();
                    mPassword = mInputPassword.getText().toString().trim();
                    if (TextUtils.isEmpty(mUserId)) {
                        mInputEmail.setError(getString(R.string.login_email_cant_be_empty));
                        focusView = mInputEmail;
                    } else if (TextUtils.isEmpty(mPassword)) {
                        mInputPassword.setError(getString(R.string.login_password_cant_be_empty));
                        focusView = mInputPassword;
                    } else if (!isEmailValid(mUserId)) {
                        mInputEmail.setError(getString(R.string.login_invalid_email));
                        focusView = mInputEmail;
                    }
                    if (focusView != null) {
                        focusView.requestFocus();
                    } else {
                        try {
                            // Only input that passed every check gets here; put declares
                            // JSONException, and if one is caught and printed, no request is sent.
                            JSONObject params = new JSONObject();
                            params.put("email", mUserId);
                            params.put("password", mPassword);
                            doLogin(params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        // Finishes without setting a result, so the caller receives RESULT_CANCELED.
        findViewById(R.id.goBackView).setOnClickListener((View view) -> {
            finish();
        });
    }

    private boolean checkClickValidity() {
        try {
            // A click less than 800 ms after the last accepted one is rejected without moving
            // mLastClickTime. For example, after a click accepted at 1000, a click at 1500 (gap
            // 500) is ignored and one at 1800 (gap 800, not below 800) passes.
            if (System.currentTimeMillis() - mLastClickTime < 800) {
                return false;
            }
            mLastClickTime = System.currentTimeMillis();
        } catch (Exception ex) {
            QRLog.printStackTrace(ex);
        }
        return true;
    }

    private void doLogin(JSONObject params) {
        try {
            // A call made while a request is outstanding is dropped, so only one login is in
            // flight at a time.
            if (isLoading) {
                return;
            }
            isLoading = true;
            progressDialog.show();
            GetDataService service = RetrofitClientInstance.getRetrofitInstance().create(GetDataService.class);
            RequestBody body = Utilities.prepareRequestBody(params);
            // The first argument is the device's language code at call time, such as "en".
            Call<LoginResponse> call = service.getLoginToken(Locale.getDefault().getLanguage(), body);
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    try {
                        progressDialog.dismiss();
                        // Retrofit leaves body() null for non-2xx responses, so those responses
                        // and empty bodies take the error branch.
                        if (response != null && response.body() != null) {
                            String token = response.body().getToken();
                            QRLog.e("TOKEN", "Received");
                            Preferences.setContext(LoginActivity.this);
                            Preferences.setPreference(Preferences.TOKEN, token);
                            Preferences.setPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_YES);
                            setResult(RESULT_OK);
                            // Returns before isLoading is reset, at a point where the activity is
                            // already finishing.
                            finish();
                            return;
                        } else {
                            QRLog.e("TOKEN", "Not Received");
                            Preferences.setContext(LoginActivity.this);
                            // The token is overwritten with an empty string before the error is
                            // parsed, so a failed attempt also drops any earlier session.
                            Preferences.setPreference(Preferences.TOKEN, "");
                            Preferences.setPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO);
                            ErrorResponse errorResponse = Utilities.parseError(response);
                            showErrorDialog(parseError(errorResponse));
                        }
                    } catch (Exception ex) {
                        QRLog.printStackTrace(ex);
                    }
                    isLoading = false;
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    progressDialog.dismiss();
                    isLoading = false;
                    QRLog.e("TOKEN", "ERROR");
                    t.printStackTrace();
                    Preferences.setContext(LoginActivity.this);
                    Preferences.setPreference(Preferences.TOKEN, "");
                    Preferences.setPreference(Preferences.PREF_AUTHENTICATED, Preferences.STATUS_NO);
                    // Timeouts and refused connections get the network message; every other
                    // failure gets the generic retry message.
                    if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                        showErrorDialog(getString(R.string.network_error));
                    } else {
                        showErrorDialog(getString(R.string.login_failed_pleasetry_again));
                    }
                }
            });
        } catch (Exception ex) {
            // Reached if building or queuing the call throws; the spinner and isLoading are reset
            // here because no callback will run.
            QRLog.printStackTrace(ex);
            progressDialog.dismiss();
            isLoading = false;
            showErrorDialog(getString(R.string.login_failed_pleasetry_again));
        }
    }

    private boolean isEmailValid(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = pattern.matcher(email);
        // matches() requires the whole trimmed input to fit the platform email pattern, not just
        // part of it.
        return matcher.matches();
    }

    private String parseError(ErrorResponse errorResponse) {
        // Starts with the generic message, which is returned for a null errorResponse, for any
        // code other than "41" or "42", and for a null code, since switching on a null String
        // throws NullPointerException, which the catch logs. For example, code "42" gives the
        // pwd_not_activated text.
        String message = getString(R.string.login_failed_pleasetry_again);
        try {
            if (errorResponse != null) {
                switch (errorResponse.getCode()) {
                    case "41":
                        message = getString(R.string.account_not_activated);
                        break;
                    case "42":
                        message = getString(R.string.pwd_not_activated);
                        break;
                    default:
                        message = getString(R.string.login_failed_pleasetry_again);
                        break;
                }
            }
        } catch (Exception ex) {
            QRLog.printStackTrace(ex);
        }
        return message;
    }
}
