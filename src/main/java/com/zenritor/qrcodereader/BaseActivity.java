/*
 * Shared helpers for the app's activities. Each subclass that calls super.onCreate points
 * Preferences at itself, and can then adjust the support action bar, load a background image, hide
 * the soft keyboard, show or dismiss a loading spinner, show message dialogs, log out, or open the
 * app's system settings page after a permission refusal. Several helpers catch any exception and
 * pass it to QRLog instead of throwing it.
 */
package com.zenritor.qrcodereader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenritor.qrcodereader.utils.CustomAlertDialog;
import com.zenritor.qrcodereader.utils.GlideManager;
import com.zenritor.qrcodereader.utils.Preferences;
import com.zenritor.qrcodereader.utils.QRLog;

/**
 * Base class for the app's activities.
 */
public class BaseActivity extends AppCompatActivity {
    AlertDialog errorResponse;
    CustomAlertDialog errorResponseTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Points Preferences at this activity on every creation, so subclasses can use preferences
        // from onCreate onward as long as they call super.onCreate first.
        Preferences.setContext(this);
    }

    /**
     * Each action bar helper does nothing when the theme provides no support action bar, because
     * getSupportActionBar then returns null.
     */
    public void setActionBarTitle(String title) {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(title);
        }
    }

    public void enableBackAction() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void hideAppBar() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }
    }

    public void setBackground(int resourceId) {
        try {
            // bg_image is looked up in the current content view, so this must be called after
            // setContentView; any failure while loading is logged, not thrown.
            ImageView imageView = findViewById(R.id.bg_image);
            GlideManager.getInstance().loadImageToResource(getApplicationContext(), resourceId, imageView);
        } catch (Exception ex) {
            QRLog.printStackTrace(ex);
        }
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so the keyboard
        // is left as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The caller owns the dialog and must pass a non-null one. It is made non-cancelable, so the
     * spinner stays until hideLoadingProgress dismisses it, and hideLoadingProgress accepts null.
     */
    public void showLoadingProgress(ProgressDialog progressDialog) {
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void hideLoadingProgress(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void logOut() {
        try {
            Preferences.setContext(this);
            // Preferences are cleared before the broadcast, so any in-process receiver of the
            // LOGIN_FILTER action already sees the signed-out state; LocalBroadcastManager keeps
            // the broadcast inside this app's process.
            Preferences.clearPreference();
            Intent intent = new Intent(ProductListActivity.LOGIN_FILTER);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }

    /**
     * The dialog is shown and returned at once; the positive button only dismisses it and the
     * negative button does nothing. A null or empty label switches it to a single OK button, and a
     * non-empty label is not applied here.
     */
    public CustomAlertDialog showCustomYesNoDialog(String message, String singleButtonLabel) {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setListener(new CustomAlertDialog.OnDialogClick() {
            @Override
            public void onPositiveButtonClicked() {
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        dialog.show();
        if (TextUtils.isEmpty(singleButtonLabel)) {
            dialog.enableSingleButtonMode(getString(R.string.ok));
        }
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Uses the framework AlertDialog; its only button cancels the dialog and then opens the app's
     * settings page, where permissions can be changed.
     */
    protected void showSettingsDialog() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_permission));
        builder.setMessage(getString(R.string.permission_denied_message));
        builder.setPositiveButton(getString(R.string.settings), (DialogInterface dialog, int which) -> {
            dialog.cancel();
            openSettings();
        });
        builder.show();
    }

    protected void showErrorDialog(CharSequence message) {
        try {
            // Either button dismisses, and single OK button mode is set after show(), so the user
            // has one way to close it; any exception while building it is logged.
            CustomAlertDialog dialog = new CustomAlertDialog(this);
            dialog.setListener(new CustomAlertDialog.OnDialogClick() {
                @Override
                public void onPositiveButtonClicked() {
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
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }

    // navigating user to app settings
    private void openSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI selects this app's details screen; request code 101 is the code
            // onActivityResult will receive, and a failure to start the screen is logged.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }
}
