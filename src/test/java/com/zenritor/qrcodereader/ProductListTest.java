/*
 * Drives the product list screen under Robolectric for the account that setUp logs in. It covers
 * the empty message, the row contents, the model, stock, warranty-mail and delete actions of a
 * row, log-out, an expired token, repeated taps on the login button and the details screen. Tests
 * register products through TestSupport.registerProduct with the instance's fresh serials, then
 * open the list with the exact row count they expect. Dialogs raised by actions are answered with
 * TestSupport.answerDialog, and the intents the screens start are read from their Robolectric
 * shadows.
 */
package com.zenritor.qrcodereader;

import static com.zenritor.qrcodereader.TestSupport.click;
import static com.zenritor.qrcodereader.TestSupport.waitFor;
import static com.zenritor.qrcodereader.TestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenritor.qrcodereader.adapters.ProductListAdapter;
import com.zenritor.qrcodereader.data.ProductResponse;
import com.zenritor.qrcodereader.utils.Preferences;
import com.zenritor.qrcodereader.utils.Utilities;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /**
     * Token of the account logged in by setUp; it is passed to registerProduct and post so that
     * products belong to the account whose list is opened.
     */
    private String mToken;
    /**
     * JUnit builds a new instance for every test method, so each test draws its own two serials
     * and never meets products left by another test.
     */
    private final String mSerial = TestSupport.newSerial();
    private final String mSerial2 = TestSupport.newSerial();

    @Before
    public void setUp() throws Exception {
        TestSupport.standIn();
        mToken = TestSupport.loggedInAccount();
    }

    /**
     * Opens the list of the logged-in account and waits for its rows.
     */
    private ProductListActivity openList(int rows) {
        // setup() runs create, start and resume, so the views exist and the screen is visible
        // before the RecyclerView is looked up.
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.rclrProducts);
        // The count must match exactly, so openList(0) also confirms an account with nothing
        // registered.
        waitFor(() -> recycler.getAdapter().getItemCount() == rows);
        return list;
    }

    private static View row(ProductListActivity list, int position) {
        return TestSupport.row(list.findViewById(R.id.rclrProducts), position);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView, and
     * NullPointerException if no view under parent has that id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsARowForEachProductOrSaysItIsEmpty() throws Exception {
        // Opened before anything is registered, so the zero-row wait and the empty message depend
        // on the account having no products yet.
        openList(0);
        waitForMessage("You have no registered products yet.");

        TestSupport.registerProduct(mToken, "QX-200", mSerial);
        TestSupport.registerProduct(mToken, "QX-300", mSerial2);
        // A second screen is built because the first one loaded before these registrations.
        ProductListActivity list = openList(2);
        // Position 1 holds the second registration, so this also checks that rows keep
        // registration order.
        assertEquals("QX-300", text(row(list, 1), R.id.tv_model));
        assertEquals(mSerial2, text(row(list, 1), R.id.tv_serial));
    }

    @Test
    public void aRowsModelOpensItsPage() throws Exception {
        TestSupport.registerProduct(mToken, "QX-200", mSerial);
        ProductListActivity list = openList(1);
        // The tap goes to the model text of the row, not to the row itself.
        click(row(list, 0).findViewById(R.id.tv_model));

        // getNextStartedActivity removes the intent it returns, so each started screen can be read
        // only once.
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Utilities.getModelWebUrl("QX-200"), page.getStringExtra("URL"));
    }

    @Test
    public void stockShowsTheModelInCapitalsAndItsCount() throws Exception {
        // a model of this test's own, so that the count is the two products registered here
        String model = "qx-" + mSerial.toLowerCase();
        TestSupport.registerProduct(mToken, model, mSerial);
        // The second product of the model comes from another logged-in account, so the stock count
        // covers both accounts while this account's list still shows one row.
        TestSupport.registerProduct(TestSupport.loggedInAccount(), model, mSerial2);
        ProductListActivity list = openList(1);
        click(row(list, 0).findViewById(R.id.tv_stock));

        Intent intent = shadowOf(list).getNextStartedActivity();
        // Robolectric does not launch the started activity, so the captured intent is used to
        // build the stock screen.
        ProductStockActivity stock = Robolectric.buildActivity(ProductStockActivity.class, intent).setup().get();
        // The title is the whole model string in upper case, for example the model qx- followed by
        // the lowercased serial is shown as QX- followed by the serial in capitals.
        assertEquals(model.toUpperCase(), text(stock.getWindow().getDecorView(), R.id.tv_model_name));
        // Two registered products of the model give the text 2 in stock. The count is awaited
        // instead of asserted.
        waitFor(() -> text(stock.getWindow().getDecorView(), R.id.tv_stock_count).equals("2 in stock"));

        click(stock.findViewById(R.id.ll_model));
        // The page opened from the stock screen uses the model as registered, in lower case, not
        // the capitalised title.
        assertEquals(Utilities.getModelWebUrl(model), shadowOf(stock).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void warrantyMailIsSentOrFailsWithItsMessage() throws Exception {
        TestSupport.registerProduct(mToken, "QX-200", mSerial);
        ProductListActivity list = openList(1);
        click(row(list, 0).findViewById(R.id.tv_warranty_mail));
        // The first mail is for a registered product, so it succeeds, and the message is dismissed
        // before the next tap.
        waitForMessage(list.getString(R.string.email_send_success));
        TestSupport.answerDialog(true);

        // The registration is removed on the server while the row stays on screen, so the second
        // mail request refers to a product that no longer exists.
        TestSupport.post("Qrreader/deleteRegister", mToken, TestSupport.json(
                new JSONObject().put("model_no", "QX-200").put("serial_no", mSerial)));
        click(row(list, 0).findViewById(R.id.tv_warranty_mail));
        waitForMessage(list.getString(R.string.product_not_exist));
    }

    @Test
    public void deleteAsksThenRemovesTheRow() throws Exception {
        TestSupport.registerProduct(mToken, "QX-200", mSerial);
        TestSupport.registerProduct(mToken, "QX-300", mSerial2);
        ProductListActivity list = openList(2);
        RecyclerView recycler = list.findViewById(R.id.rclrProducts);

        // The first tap only asks for confirmation, and declining must leave both rows.
        click(row(list, 0).findViewById(R.id.tv_delete));
        assertEquals(list.getString(R.string.product_delete_confirmation), TestSupport.dialogMessage());
        TestSupport.answerDialog(false);
        // Checked right away, so declining has to leave the adapter untouched.
        assertEquals(2, recycler.getAdapter().getItemCount());

        click(row(list, 0).findViewById(R.id.tv_delete));
        TestSupport.answerDialog(true);
        // After confirming, the count drops to one.
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        // The remaining row must be the second registration, which shows that row 0 was the one
        // removed.
        assertEquals("QX-300", ((ProductListAdapter) recycler.getAdapter()).mProductList.get(0).getModelNo());
        // and the server no longer lists it
        openList(1);
    }

    @Test
    public void logOutAsksThenClearsTheSessionAndTheList() throws Exception {
        TestSupport.registerProduct(mToken, "QX-200", mSerial);
        ProductListActivity list = openList(1);
        TextView login = list.findViewById(R.id.loginButton);
        // The same button reads Log out while a session exists and Log in without one.
        assertEquals("Log out", login.getText().toString());

        click(login);
        assertEquals(list.getString(R.string.log_out_confirmation), TestSupport.dialogMessage());
        TestSupport.answerDialog(true);

        // After confirming, the button text, the hidden account field, the emptied list and the
        // empty stored token each show that the session is gone.
        assertEquals("Log in", login.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.edtAccount).getVisibility());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rclrProducts)).getAdapter().getItemCount());
        assertEquals("", Preferences.getPreference("last_login_user_token", ""));
    }

    @Test
    public void anExpiredSessionLogsOutThroughTheLoginBroadcast() {
        // The stored token is set before the screen is built, so the list's first load meets an
        // expired session.
        Preferences.setPreference("last_login_user_token", "expired");
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();

        // The log-out is checked through its effects: the message, the button text and the
        // authenticate preference.
        waitForMessage(list.getString(R.string.session_expired));
        assertEquals("Log in", ((TextView) list.findViewById(R.id.loginButton)).getText().toString());
        // The expected value equals the default passed in, so the assertion holds whether
        // authenticate was set to that value or left absent.
        assertEquals("qrcode-reader-app-value-no", Preferences.getPreference("authenticate", "qrcode-reader-app-value-no"));
    }

    @Test
    public void tapsWithin800msCountOnce() {
        // Cleared preferences leave no token, so the login button starts the login screen instead
        // of asking to log out.
        Preferences.clearPreference();
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        click(list.findViewById(R.id.loginButton));
        // The second tap comes right after the first on the same thread, well inside the 800 ms
        // the test name gives.
        list.findViewById(R.id.loginButton).performClick();

        // The first read removes the one started screen. The second must find nothing, so the
        // second tap started none.
        shadowOf(list).getNextStartedActivity();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void productDetailsShowTheProductPassedAsData() {
        ProductResponse product = new ProductResponse();
        product.setModelNo("QX-200");
        product.setSerialNo(mSerial);
        // The product is built in memory and passed as the data extra, so this test calls no
        // server.
        product.setCreateDate("2026-01-15");
        ProductDetailsActivity details = Robolectric.buildActivity(ProductDetailsActivity.class,
                new Intent().putExtra("data", product)).setup().get();

        View screen = details.getWindow().getDecorView();
        assertEquals("QX-200", text(screen, R.id.txtProductDetailsName));
        // The date line is the label kept by the app, followed by the create date exactly as set.
        assertEquals("登録日 2026-01-15", text(screen, R.id.txtProductDetailsQrcode));
        assertEquals(mSerial, text(screen, R.id.txtProductDetailsSerialNum));
    }
}
