/*
 * Robolectric tests of logging in against the server that TestSupport.standIn starts before each
 * test. One test logs in from the product list and follows the result back, checking the stored
 * session marker, the button text and the empty list. Another checks the order of local field
 * checks. The last makes the server answer each failure code, or go offline, and checks the
 * message and that the user stays logged out.
 */
package com.zenritor.qrcodereader;

import static com.zenritor.qrcodereader.TestSupport.click;
import static com.zenritor.qrcodereader.TestSupport.waitFor;
import static com.zenritor.qrcodereader.TestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenritor.qrcodereader.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.standIn();
    }

    @Test
    public void loggingInFromTheListStoresTheTokenAndLoadsTheList() throws Exception {
        String email = TestSupport.signUp();
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();

        // The login button starts the login screen for a result, so the test takes that started
        // intent.
        click(list.findViewById(R.id.loginButton));
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) login.findViewById(R.id.inputPassword)).setText(TestSupport.PASSWORD);
        click(login.findViewById(R.id.submitButton));
        // The login screen finishes only after the server answers, so the test waits for it.
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("qrcode-reader-app-value-yes", Preferences.getPreference("authenticate", ""));
        // The result is handed back to the list by hand, which then switches the button to "Log
        // out" and loads the products.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Log out", ((TextView) list.findViewById(R.id.loginButton)).getText().toString());
        // the new account has no products yet
        waitForMessage(list.getString(R.string.product_empty));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rclrProducts)).getAdapter().getItemCount());
    }

    @Test
    public void fieldsAreCheckedInOrder() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.inputEmail);
        EditText password = login.findViewById(R.id.inputPassword);

        click(login.findViewById(R.id.submitButton));
        assertEquals(login.getString(R.string.login_email_cant_be_empty), email.getError().toString());

        // A malformed email passes the empty check, so the next error must be the empty password;
        // the email's format is only checked once both fields are filled.
        email.setText("not-an-email");
        // The error is cleared by hand so assertNull shows the second submit did not set it again.
        email.setError(null);
        click(login.findViewById(R.id.submitButton));
        assertEquals(login.getString(R.string.login_password_cant_be_empty), password.getError().toString());
        assertNull(email.getError());

        password.setText("whatever");
        click(login.findViewById(R.id.submitButton));
        assertEquals(login.getString(R.string.login_invalid_email), email.getError().toString());
    }

    @Test
    public void failuresGiveTheirMessagesAndLeaveTheUserLoggedOut() throws Exception {
        // Each row pairs a code the server is made to answer with the expected message's string
        // name; null means the server is taken offline.
        String[][] cases = {
                {"40", "login_failed_pleasetry_again"},
                {"41", "account_not_activated"},
                {"42", "pwd_not_activated"},
                {null, "network_error"}};
        for (String[] outcome : cases) {
            if (outcome[0] == null) {
                TestSupport.offline();
            } else {
                TestSupport.answering(outcome[0]);
            }
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.inputEmail)).setText("ann@example.com");
            ((EditText) login.findViewById(R.id.inputPassword)).setText("Wrong#123");
            click(login.findViewById(R.id.submitButton));

            waitForMessage(login.getString(login.getResources().getIdentifier(outcome[1], "string", login.getPackageName())));
            // Every failure leaves the "authenticate" preference at the logged-out marker.
            assertEquals("qrcode-reader-app-value-no", Preferences.getPreference("authenticate", ""));
        }
    }
}
