/*
 * Tests the landing screen that collects scanned products before registration. It covers selecting
 * a row, setting a purchase date, attaching a proof, the login that registration starts when there
 * is no session, the congratulation page and its close, the ten-product limit, the refusals for a
 * missing date or proof and for a product registered before, keeping an open proof across
 * recreation, and the terms link. Each landing screen here is built from an intent carrying one
 * Product under PRODUCT, and scanned adds more. Proofs are either picked through the gallery
 * chooser or put straight into the adapter's proofImageMap under the product's unique number.
 */
package com.zenritor.qrcodereader;

import static com.zenritor.qrcodereader.TestSupport.click;
import static com.zenritor.qrcodereader.TestSupport.waitFor;
import static com.zenritor.qrcodereader.TestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenritor.qrcodereader.adapters.ProductItemAdapter;
import com.zenritor.qrcodereader.data.Product;
import com.zenritor.qrcodereader.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import okhttp3.MediaType;

@RunWith(RobolectricTestRunner.class)
public class RegisterProductsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.standIn();
    }

    private static QrCodeLandingActivity landing(Product product) {
        return Robolectric.buildActivity(QrCodeLandingActivity.class,
                new Intent().putExtra("PRODUCT", product)).setup().get();
    }

    private static View row(QrCodeLandingActivity landing, int position) {
        return TestSupport.row(landing.findViewById(R.id.rcl_item_list), position);
    }

    private static ProductItemAdapter adapter(QrCodeLandingActivity landing) {
        return (ProductItemAdapter) ((RecyclerView) landing.findViewById(R.id.rcl_item_list)).getAdapter();
    }

    /**
     * LocalBroadcastManager delivers on the main looper, so idling it lets the screen take the
     * product before the caller checks anything.
     */
    private static void scanned(QrCodeLandingActivity landing, Product product) {
        LocalBroadcastManager.getInstance(landing).sendBroadcast(
                new Intent(QrCodeLandingActivity.QR_CODE_FILTER).putExtra("PRODUCT", product));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * month is zero-based as in DatePickerDialog. The positive button applies the picked day, and
     * idling runs its listener.
     */
    private static void pickDate(QrCodeLandingActivity landing, int year, int month, int day) {
        click(landing.findViewById(R.id.tv_purchase_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeringLogsInFirstThenPostsTheProductsAndTheCloseReturnsToTheList() throws Exception {
        Product product = new Product("QX-200", TestSupport.newSerial());
        QrCodeLandingActivity landing = landing(product);
        // Clicking a row selects it, which shows as its activated state.
        click(row(landing, 0));
        assertTrue(row(landing, 0).isActivated());
        // Month 0 is January, so the stored date has 01 as its month and the label shows the short
        // month name.
        pickDate(landing, 2026, 0, 15);
        assertEquals("2026-01-15", product.getPurchasedDate());
        assertEquals("15 Jan 2026", ((TextView) landing.findViewById(R.id.tv_purchase_date)).getText().toString());

        click(landing.findViewById(R.id.tv_file_select));
        // Item 1 of the file chooser is the gallery, which the ACTION_PICK check below confirms.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        TestSupport.grantThroughDexter(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent gallery = shadowOf(landing).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File photo = TestSupport.jpeg(File.createTempFile("receipt", ".jpg"), 64, 64);
        // The pick returns a content Uri for the temp JPEG, and the screen resolves it back to the
        // file's name and absolute path.
        shadowOf(landing).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(TestSupport.galleryImage(photo)));
        assertEquals(photo.getName(), ((TextView) landing.findViewById(R.id.tv_file_name)).getText().toString());
        // Proofs are kept per product in proofImageMap, keyed by getUniqueNum.
        assertEquals(photo.getAbsolutePath(), adapter(landing).proofImageMap.get(product.getUniqueNum()).filePath);
        TextView proof = row(landing, 0).findViewById(R.id.tv_proof);
        // Once a proof is attached, the row's proof label shows proof_attached, and tapping it
        // opens ProofViewDialog under the tag proof.
        assertEquals(landing.getString(R.string.proof_attached), proof.getText().toString());
        click(proof);
        // executePendingTransactions commits the dialog fragment at once so that findFragmentByTag
        // finds it.
        landing.getSupportFragmentManager().executePendingTransactions();
        assertTrue(((ProofViewDialog) landing.getSupportFragmentManager().findFragmentByTag("proof")).getDialog().isShowing());

        // There is no session yet, so registering first starts the login screen for a result.
        click(landing.findViewById(R.id.tv_register));
        Intent login = shadowOf(landing).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // An account is logged in before the login result is replayed, so the registration that
        // follows has a session.
        TestSupport.loggedInAccount();
        shadowOf(landing).receiveResult(login, Activity.RESULT_OK, null);
        // The landing screen finishes once registration has gone through, and the congratulation
        // page is the next screen it started.
        waitFor(landing::isFinishing);

        Intent congrats = shadowOf(landing).getNextStartedActivity();
        assertEquals(Utilities.getCongratsWebUrl(), congrats.getStringExtra("URL"));
        ProductWebViewActivity page = Robolectric.buildActivity(ProductWebViewActivity.class, congrats).setup().get();
        // Closing the page starts the product list, which is built from that intent and shows the
        // one product registered here.
        click(page.findViewById(R.id.iv_close));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, next).setup().get();
        RecyclerView products = list.findViewById(R.id.rclrProducts);
        waitFor(() -> products.getAdapter().getItemCount() == 1);
    }

    @Test
    public void repeatsTheTenProductLimitAndMissingDateOrProofAreRefused() throws Exception {
        TestSupport.loggedInAccount();
        QrCodeLandingActivity landing = landing(new Product("QX-200", "A1"));
        scanned(landing, new Product("QX-200", "A1"));
        // A second scan of the product already on screen is refused with a dialog instead of
        // adding a row.
        assertEquals(landing.getString(R.string.serial_number_exists_in_the_list), TestSupport.dialogMessage());
        // Serials A2 to A10 bring the list to ten. The scan button is enabled before each of them
        // and disabled once ten are listed.
        for (int i = 2; i <= 10; i++) {
            assertTrue(landing.findViewById(R.id.tv_qr_scan).isEnabled());
            scanned(landing, new Product("QX-200", "A" + i));
        }
        assertEquals(10, adapter(landing).getItemCount());
        assertFalse(landing.findViewById(R.id.tv_qr_scan).isEnabled());

        // No product has a date yet, so registration is refused with the purchase date message.
        click(landing.findViewById(R.id.tv_register));
        waitForMessage(landing.getString(R.string.purchase_date_missing));
        TestSupport.answerDialog(true);

        // getBeans gives the adapter's products, so setting dates on them meets the date check
        // without using the picker.
        for (Product product : adapter(landing).getBeans()) {
            product.setPurchasedDate("2026-01-15");
        }
        click(landing.findViewById(R.id.tv_register));
        // Every product now has a date but none has a proof, so the proof check refuses next.
        waitForMessage(landing.getString(R.string.proof_document_missing));
    }

    @Test
    public void aProductRegisteredBeforeIsReported() throws Exception {
        String serial = TestSupport.newSerial();
        // Registered beforehand, so the landing screen's registration meets a product that already
        // exists.
        TestSupport.registerProduct(TestSupport.loggedInAccount(), "QX-200", serial);
        Product product = new Product("QX-200", serial);
        product.setPurchasedDate("2026-01-15");
        QrCodeLandingActivity landing = landing(product);
        // A date and a proof are set directly, so the date and proof checks pass and the refusal
        // comes from the already-registered product.
        QrCodeLandingActivity.ProofDocument proof = new QrCodeLandingActivity.ProofDocument();
        proof.filePath = TestSupport.jpeg(File.createTempFile("receipt", ".jpg"), 16, 16).getAbsolutePath();
        // OkHttp's MediaType.parse builds the proof's type from the image/jpeg string.
        proof.mimeType = MediaType.parse("image/jpeg");
        adapter(landing).proofImageMap.put(product.getUniqueNum(), proof);

        click(landing.findViewById(R.id.tv_register));
        waitForMessage(landing.getString(R.string.product_already_registered));
        // After this refusal the screen stays open.
        assertFalse(landing.isFinishing());
    }

    @Test
    public void theProofStaysOpenWhenTheScreenIsRecreated() throws Exception {
        Product product = new Product("QX-200", "SN0002");
        ActivityController<QrCodeLandingActivity> screen = Robolectric.buildActivity(QrCodeLandingActivity.class,
                new Intent().putExtra("PRODUCT", product)).setup();
        QrCodeLandingActivity.ProofDocument proof = new QrCodeLandingActivity.ProofDocument();
        proof.filePath = TestSupport.jpeg(File.createTempFile("receipt", ".jpg"), 16, 16).getAbsolutePath();
        // Only filePath is set, which is enough for the proof dialog to open.
        adapter(screen.get()).proofImageMap.put(product.getUniqueNum(), proof);
        click(row(screen.get(), 0).findViewById(R.id.tv_proof));
        screen.get().getSupportFragmentManager().executePendingTransactions();

        // recreate destroys the activity and builds a new instance as on a configuration change.
        // The fragment manager restores the dialog fragment, so it is showing on the new instance.
        screen.recreate();
        assertTrue(((ProofViewDialog) screen.get().getSupportFragmentManager().findFragmentByTag("proof")).getDialog().isShowing());
    }

    @Test
    public void theTermsOfUseLinkOpensItsPage() {
        QrCodeLandingActivity landing = landing(new Product("QX-200", "SN0001"));
        Intent link = TestSupport.followLink(landing.findViewById(R.id.tv_terms_of_use));
        assertEquals(ProductWebViewActivity.class.getName(), link.getComponent().getClassName());

        ProductWebViewActivity page = Robolectric.buildActivity(ProductWebViewActivity.class, link).setup().get();
        // Idling runs the pending main-looper work before the last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("https://shop.example/terms-of-use/", shadowOf(web).getLastLoadedUrl());
        // MIXED_CONTENT_NEVER_ALLOW stops an HTTPS page from loading parts over plain HTTP.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }
}
