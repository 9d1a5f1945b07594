/*
 * Decodes QR codes from the live camera preview. The camera is opened and configured in onResume
 * and released in onPause, while the preview surface arrives separately through the SurfaceHolder
 * callbacks. Both paths call startPreview, which only runs once camera and surface both exist, so
 * whichever comes second starts the preview. Each preview frame is decoded with the frame size
 * saved during setup. onCodeRead accepts the first product code found and finishes the screen.
 */
package com.zenritor.qrcodereader.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenritor.qrcodereader.BaseActivity;
import com.zenritor.qrcodereader.QrCodeLandingActivity;
import com.zenritor.qrcodereader.R;
import com.zenritor.qrcodereader.data.Product;
import com.zenritor.qrcodereader.utils.Constants;
import com.zenritor.qrcodereader.utils.QRLog;

import java.util.List;

/**
 * Full-screen camera preview whose frames are decoded as QR codes. A product's code, the
 * QR_CODE_PREFIX followed by "model/serial", opens the landing screen with that product, or goes
 * back to the open one by broadcast when started with REPEAT. Other codes are ignored.
 */
public class BarcodeCaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();
    private SurfaceHolder mHolder;
    /**
     * Null between onPause and the next onResume.
     */
    private Camera mCamera;
    /**
     * Frame dimensions for building the luminance source, read after the parameters are applied so
     * they match the delivered frames.
     */
    private Camera.Size mPreviewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_capture);
        hideAppBar();
        SurfaceView preview = findViewById(R.id.preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            // The "AutoFocus" and "UseFlash" extras pick the modes; each mode is only set when the
            // camera lists it, otherwise the camera's current mode stays.
            String focusMode = getIntent().getBooleanExtra("AutoFocus", false)
                    ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_FIXED;
            if (isSupported(parameters.getSupportedFocusModes(), focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            String flashMode = getIntent().getBooleanExtra("UseFlash", false)
                    ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (isSupported(parameters.getSupportedFlashModes(), flashMode)) {
                parameters.setFlashMode(flashMode);
            }
            mCamera.setParameters(parameters);
            mPreviewSize = parameters.getPreviewSize();
            // The callback is set before the preview starts so the first frame is delivered.
            mCamera.setPreviewCallback(this);
            startPreview();
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }

    private boolean isSupported(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing so no frame arrives for a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            // Called from both onResume and surfaceCreated; any failure is logged and leaves the
            // preview off.
            if (mCamera != null && mHolder != null) {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            }
        } catch (Exception e) {
            QRLog.printStackTrace(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder makes later startPreview calls skip until a new surface exists.
        mHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Preview frames default to NV21, whose first width*height bytes are the luminance plane;
        // the whole frame is used with no crop and no mirroring, e.g. a 640x480 frame gives a
        // 640x480 source from its first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width,
                mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
        try {
            // A frame without a readable code throws a ReaderException, which is swallowed; other
            // exceptions are not caught.
            onCodeRead(mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            mReader.reset();
        }
    }

    private void onCodeRead(String text) {
        // The prefix may sit anywhere in the text, and whatever precedes it is ignored; the
        // isFinishing check stops frames still in the queue after a code was accepted.
        int start = text.indexOf(Constants.QR_CODE_PREFIX);
        if (start < 0 || isFinishing()) {
            return;
        }
        // After the prefix, "AB12/SN99" gives the model "AB12" and the serial "SN99", and extra
        // segments are ignored; "AB12/" splits to one part because trailing empty strings are
        // dropped, so it is rejected.
        String[] parts = text.substring(start + Constants.QR_CODE_PREFIX.length()).split("/");
        if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return;
        }
        Product product = new Product(parts[0], parts[1]);
        // With REPEAT, an open landing screen receives the product through a local broadcast on
        // QR_CODE_FILTER instead of a new screen being started.
        if (getIntent().getBooleanExtra("REPEAT", false)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent(QrCodeLandingActivity.QR_CODE_FILTER).putExtra("PRODUCT", product));
        } else {
            startActivity(new Intent(this, QrCodeLandingActivity.class).putExtra("PRODUCT", product));
        }
        // Finishing after either path means one accepted code per launch.
        finish();
    }
}
