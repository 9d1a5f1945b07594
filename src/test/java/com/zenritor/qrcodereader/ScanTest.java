/*
 * Checks the barcode capture screen by feeding its camera generated preview frames. A product code
 * opens the landing screen. In repeat mode the product goes to the landing screen already open.
 * Any other code is ignored and the scanner keeps running. showCode draws a QR code with ZXing
 * into a greyscale frame, hands it to the shadow camera's preview callback and idles the main
 * looper so that work posted there runs.
 */
package com.zenritor.qrcodereader;

import static com.zenritor.qrcodereader.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenritor.qrcodereader.adapters.ProductItemAdapter;
import com.zenritor.qrcodereader.camera.BarcodeCaptureActivity;
import com.zenritor.qrcodereader.data.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * Hands the scanner's camera a preview frame (NV21) that shows a QR code of the text.
     */
    private static void showCode(BarcodeCaptureActivity scanner, String text) throws Exception {
        // The camera is read by reflection from the private field mCamera, so renaming that field
        // breaks this helper.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is 300 by 300 pixels and is drawn centred in the preview frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // An NV21 frame is a full-size luminance plane followed by a half-size interleaved chroma
        // plane, so it is width*height*3/2 bytes, for example 460800 for 640 by 480.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The offsets centre the code: for a width of 640, codeX is x minus 170, so x from
                // 170 to 469 covers the code.
                int codeX = x - (size.width - 300) / 2;
                int codeY = y - (size.height - 300) / 2;
                boolean dark = codeX >= 0 && codeY >= 0 && codeX < 300 && codeY < 300 && code.get(codeX, codeY);
                // Dark modules become 0 and all other pixels 255. Only the luminance plane is
                // written, and the chroma bytes stay zero.
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListsScanButtonAsksForTheCameraAndAScannedCodeOpensTheLandingScreen() throws Exception {
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        click(list.findViewById(R.id.qrScanButton));
        TestSupport.grantThroughDexter(Manifest.permission.CAMERA);

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), intent.getComponent().getClassName());
        // The list asks for autofocus with the flash off.
        assertTrue(intent.getBooleanExtra("AutoFocus", false));
        assertFalse(intent.getBooleanExtra("UseFlash", true));
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, intent).setup().get();

        // The product's model and serial are the last two path segments of the code, and the
        // purchase date starts empty.
        showCode(scanner, "https://shopvendor.example/catalog/QX-200/SN0001");

        Intent landing = shadowOf(scanner).getNextStartedActivity();
        assertEquals(QrCodeLandingActivity.class.getName(), landing.getComponent().getClassName());
        Product product = landing.getParcelableExtra("PRODUCT");
        assertEquals("QX-200", product.getName());
        assertEquals("SN0001", product.getSerialNum());
        assertEquals("", product.getPurchasedDate());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aRepeatedScanReachesTheOpenLandingScreenByBroadcast() throws Exception {
        QrCodeLandingActivity landing = Robolectric.buildActivity(QrCodeLandingActivity.class,
                new Intent().putExtra("PRODUCT", new Product("QX-200", "SN0001"))).setup().get();
        click(landing.findViewById(R.id.tv_qr_scan));
        Intent intent = shadowOf(landing).getNextStartedActivity();
        // REPEAT marks a scan started from the landing screen.
        assertTrue(intent.getBooleanExtra("REPEAT", false));
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, intent).setup().get();

        // This code has no scheme and is still accepted.
        showCode(scanner, "shopvendor.example/catalog/QX-300/SN0002");

        // In repeat mode no new screen is started; the product reaches the open landing screen,
        // which adds it as its second row.
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertTrue(scanner.isFinishing());
        RecyclerView rows = landing.findViewById(R.id.rcl_item_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(new Product("QX-300", "SN0002"), ((ProductItemAdapter) rows.getAdapter()).getBeans().get(1));
    }

    @Test
    public void anyOtherCodeIsNotAProductAndScanningGoesOn() throws Exception {
        // Built without extras.
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();

        showCode(scanner, "https://example.org/not/a/product");
        // A catalog code with a model but no serial is ignored too.
        showCode(scanner, "https://shopvendor.example/catalog/QX-200");

        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertFalse(scanner.isFinishing());
    }
}
