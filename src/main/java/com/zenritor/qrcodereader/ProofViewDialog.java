/*
 * Shows an image file in a zoomable dialog. newInstance stores the path in the fragment arguments,
 * so it is still there when the fragment is recreated. onViewCreated reads the path back and has
 * GlideManager load the file into a PhotoView, and onResume sizes the window to 95 percent of the
 * display in each direction.
 */
package com.zenritor.qrcodereader;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.zenritor.qrcodereader.utils.GlideManager;
import com.zenritor.qrcodereader.utils.QRLog;

import java.io.File;

public class ProofViewDialog extends DialogFragment {

    private String filePath;

    /**
     * The dialog needs this factory: onViewCreated reads the path from the arguments, which a
     * plain constructor leaves unset.
     */
    public static ProofViewDialog newInstance(String filePath){
        ProofViewDialog dialog = new ProofViewDialog();
        Bundle args = new Bundle();
        args.putString("filePath", filePath);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // With a transparent window background, only the layout's own drawing is visible
            // around the image.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.proof_document_dialog, container, false);
        return view.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PhotoView photoView = view.findViewById(R.id.proof_view);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        // Lets the user zoom up to ten times.
        photoView.setMaximumScale(10);
        filePath = getArguments().getString("filePath");
        File file = new File(filePath);
        GlideManager.getInstance().loadImageToFile(photoView.getContext(), file, photoView);
        iv_close.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onResume() {
        try{
            Window window = getDialog().getWindow();
            Point size = new Point();

            // Stays null when there is no window, and in that case the default dialog size is
            // kept.
            Display display = null;

            if(window != null){
                display = window.getWindowManager().getDefaultDisplay();
            }

            if(display != null){
                display.getSize(size);
                // The cast truncates. For example, a 1080 by 2340 display gives a 1026 by 2223
                // window.
                int width = (int) (size.x * 0.95);
                int height = (int) (size.y * 0.95);
                window.setLayout(width, height);
                window.setGravity(Gravity.CENTER);
            }
        } catch (Exception e){
            QRLog.printStackTrace(e);
        }
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
