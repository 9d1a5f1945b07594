package com.zenritor.qrcodereader.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenritor.qrcodereader.R;

/**
 * Custom Alert Dialog using&nbsp;{@link androidx.appcompat.app.AlertDialog}
 * it needs the button text and the text for message from parent class...
 * This dialog is not cancelable.
 * <p>
 * <h2>Requirement for Listener</h2>
 * To get this dialog in action and able to use it ,implement&nbsp;{@link com.zenritor.qrcodereader.utils.CustomAlertDialog.OnDialogClick} interface to the class
 * that need to use this interface
 *
 * @see com.zenritor.qrcodereader.utils.CustomAlertDialog.OnDialogClick
 */

public class CustomAlertDialog extends AlertDialog implements View.OnClickListener {
    /*Views in the Custom Dialog*/
    private TextView btnYes;
    private TextView btnNo;
    private TextView txtDialogMessage;
    private View viewSeperator;
    private OnDialogClick communicator;

    /*constructor of this class*/
    public CustomAlertDialog(Context context) {
        super(context);
        // Back presses and outside taps do not close the dialog. Only the buttons act.
        this.setCancelable(false);
        // The transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_alert_dialog);
        initView();
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
    }

    private void initView() {

        btnYes = findViewById(R.id.btn_dialog_yes);
        btnNo = findViewById(R.id.btn_dialog_no);
        viewSeperator = findViewById(R.id.viewSeperator);
        txtDialogMessage = findViewById(R.id.txt_alert_message);
    }


    /**
     * Clicks do not dismiss the dialog. The listener has to call dismiss() itself.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_yes:
                // setListener must be called before the dialog is shown, because there is no null
                // check here.
                communicator.onPositiveButtonClicked();
                break;
            case R.id.btn_dialog_no:
                communicator.onNegativeButtonClicked();
                break;
        }
    }

    public void setListener(OnDialogClick communicator) {
        this.communicator = communicator;
    }

    /**
     * Views are bound in onCreate, so this method and enableSingleButtonMode work only after
     * show(). The super call keeps AlertDialog's own message in sync with the custom TextView.
     */
    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        txtDialogMessage.setText(message);
    }

    /**
     * Hides the No button and the separator. Yes still calls onPositiveButtonClicked.
     */
    public void enableSingleButtonMode(String okText) {
        viewSeperator.setVisibility(View.GONE);
        btnNo.setVisibility(View.GONE);
        btnYes.setText(okText);
    }

    /**
     * <h2>Interface for Click Listener</h2>
     * Interface for Click Listener implement it to use the dialog
     */
    public interface OnDialogClick {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }
}
