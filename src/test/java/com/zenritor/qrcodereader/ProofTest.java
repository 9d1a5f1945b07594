/*
 * Exercises the proof screen opened from a product row: taking a photo, picking a gallery image,
 * the size handling on each path, the upload and the list reload that follows. setUp registers one
 * product. chooseNewProof waits for its row, opens its proof screen, taps the proof field, picks a
 * chooser item and grants the permissions. In these tests item 0 leads to the camera and item 1 to
 * the gallery. Native graphics mode gives real bitmap encoding and decoding, so image sizes and
 * bytes are real.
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
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.zenritor.qrcodereader.adapters.ProductListAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProofTest {

    private String mToken;
    private final String mSerial = TestSupport.newSerial();
    /**
     * Set by chooseNewProof and later replayed to the list as the proof screen's result so that
     * the list reloads.
     */
    private Intent mProofScreen;

    @Before
    public void setUp() throws Exception {
        TestSupport.standIn();
        mToken = TestSupport.loggedInAccount();
        TestSupport.registerProduct(mToken, "QX-200", mSerial);
    }

    /**
     * Opens the proof screen from the list's row and starts picking a new proof from the
     * chooser's item.
     */
    private ViewProofActivity chooseNewProof(ProductListActivity list, int item) {
        RecyclerView recycler = list.findViewById(R.id.rclrProducts);
        // The proof link exists only once the product registered in setUp has its row.
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        click(TestSupport.row(recycler, 0).findViewById(R.id.tv_proof));
        // The proof screen is started for a result, and the intent is kept for replaying that
        // result later.
        mProofScreen = shadowOf(list).getNextStartedActivityForResult().intent;
        ViewProofActivity proof = Robolectric.buildActivity(ViewProofActivity.class, mProofScreen).setup().get();
        assertTrue(proof.findViewById(R.id.proof_view) instanceof PhotoView);

        click(proof.findViewById(R.id.edtProof));
        // item selects the chooser entry by its position in the dialog.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        TestSupport.grantThroughDexter(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return proof;
    }

    @Test
    public void aLargePhotoIsCompressedUploadedAndTheListReloads() throws Exception {
        // A resolvable activity is registered for the capture action so that the package manager
        // finds a camera to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The tests find the camera's target file in the public Pictures folder, so that folder
        // must exist before the capture starts.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // as on a device, the public Pictures folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();

        ViewProofActivity proof = chooseNewProof(list, 0);
        Intent capture = shadowOf(proof).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // a large shot that cannot be decoded fails and leaves no empty compressed copy
        File unreadable = pictures.listFiles()[0];
        // 3000001 bytes is one byte over the 3000000 bound checked later. Zero bytes decode as no
        // image, so processing this shot fails.
        Files.write(unreadable.toPath(), new byte[3000001]);
        // The camera result carries no data intent, so the screen reads the file it chose for the
        // shot.
        shadowOf(proof).receiveResult(capture, Activity.RESULT_OK, null);
        waitForMessage(proof.getString(R.string.file_selection_failed));
        TestSupport.answerDialog(true);
        // One file remains, the unreadable shot, with no compressed copy left beside it.
        assertEquals(1, pictures.listFiles().length);
        // Deleted so that the next capture's file is again the only one in the folder.
        unreadable.delete();

        click(proof.findViewById(R.id.edtProof));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Idling the main looper runs the pending work before the new capture intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        capture = shadowOf(proof).getNextStartedActivityForResult().intent;
        File photo = pictures.listFiles()[0];
        // A 2000 by 1600 JPEG over 3000000 bytes, as asserted next, takes the path where the shot
        // is compressed before upload.
        TestSupport.jpeg(photo, 2000, 1600);
        assertTrue(photo.length() > 3000000);
        shadowOf(proof).receiveResult(capture, Activity.RESULT_OK, null);

        waitForMessage(proof.getString(R.string.proof_doc_updated_message));
        TestSupport.answerDialog(true);
        // After the success message is dismissed, the screen sets RESULT_OK and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(proof).getResultCode());
        assertTrue(proof.isFinishing());

        // The full-size shot is removed once the upload is done.
        assertFalse(photo.exists());

        ProductListAdapter adapter = (ProductListAdapter) ((RecyclerView) list.findViewById(R.id.rclrProducts)).getAdapter();
        // Clearing the rows first means the wait below can only pass if the replayed result makes
        // the list load again.
        adapter.mProductList.clear();
        // Robolectric does not deliver results between screens by itself, so the proof screen's
        // result is handed to the list here.
        shadowOf(list).receiveResult(mProofScreen, Activity.RESULT_OK, null);
        waitFor(() -> adapter.getItemCount() == 1);

        // the upload is the compressed copy: a JPEG under the limit
        byte[] uploaded;
        // The proof path is a URL, so the bytes are fetched back to check what was uploaded.
        try (InputStream in = new URL(adapter.getItem(0).getProofPath()).openStream()) {
            uploaded = in.readAllBytes();
        }
        assertTrue(uploaded.length < 3000000);
        // 0xFF followed by 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, uploaded[0]);
        assertEquals((byte) 0xD8, uploaded[1]);
    }

    @Test
    public void aTooLargeGalleryImageIsRefusedAndAFailedUploadSaysWhy() throws Exception {
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        ViewProofActivity proof = chooseNewProof(list, 1);
        Intent gallery = shadowOf(proof).getNextStartedActivityForResult().intent;
        // The same 2000 by 1600 size that was compressed on the camera path is refused when it
        // comes from the gallery.
        File large = TestSupport.jpeg(File.createTempFile("receipt", ".jpg"), 2000, 1600);
        // galleryImage supplies the data Uri of the pick result.
        shadowOf(proof).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(TestSupport.galleryImage(large)));
        waitForMessage(proof.getString(R.string.file_size_exceed));
        TestSupport.answerDialog(true);

        // The registration is deleted first, so the upload of an image of acceptable size fails on
        // the server side.
        TestSupport.post("Qrreader/deleteRegister", mToken, TestSupport.json(
                new JSONObject().put("model_no", "QX-200").put("serial_no", mSerial)));
        File small = TestSupport.jpeg(File.createTempFile("receipt", ".jpg"), 64, 64);
        shadowOf(proof).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(TestSupport.galleryImage(small)));
        waitForMessage(proof.getString(R.string.product_not_exist));
        // After that failure the screen stays open.
        assertFalse(proof.isFinishing());
    }
}
