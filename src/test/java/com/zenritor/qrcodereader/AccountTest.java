/*
 * Robolectric tests of the account screens against the server that TestSupport.standIn starts
 * before each test. They cover signing up through the login screen's link, local field checks
 * followed by the server's failure codes mapped to messages, editing an existing account, and
 * changing a password. fill writes values into the form in FORM order, and canLogIn checks the
 * result straight against the server's login endpoint rather than through the UI. Dialog answers
 * and message waits come from TestSupport and keep each step in order.
 */
package com.zenritor.qrcodereader;

import static com.zenritor.qrcodereader.TestSupport.click;
import static com.zenritor.qrcodereader.TestSupport.waitFor;
import static com.zenritor.qrcodereader.TestSupport.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenritor.qrcodereader.utils.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The order is the argument order fill expects: first name, last name, email, password,
     * confirmation, company, position, phone.
     */
    private static final int[] FORM = {R.id.edtFirstName, R.id.edtLastName, R.id.edtEmail, R.id.edtPassword,
            R.id.edtConfirmPassword, R.id.edtCompanyName, R.id.edtPosition, R.id.edtPhoneNumber};

    @Before
    public void setUp() throws Exception {
        TestSupport.standIn();
    }

    /**
     * values needs at least FORM.length entries; fewer throws ArrayIndexOutOfBoundsException and
     * extra ones are ignored.
     */
    private static void fill(RegisterActivity screen, String... values) {
        for (int i = 0; i < FORM.length; i++) {
            ((EditText) screen.findViewById(FORM[i])).setText(values[i]);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The credentials count as accepted when the reply carries a "token" key.
     */
    private static boolean canLogIn(String email, String password) throws Exception {
        return new JSONObject(TestSupport.post("Login/loginDetails", null, TestSupport.json(
                new JSONObject().put("email", email).put("password", password)))).has("token");
    }

    @Test
    public void signingUpThroughTheLoginScreensLinkCreatesTheAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The intent the link would start is asserted to target RegisterActivity and then used to
        // build it, so any extras the link sets reach the screen.
        Intent link = TestSupport.followLink(login.findViewById(R.id.tv_create_account));
        assertEquals(RegisterActivity.class.getName(), link.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, link).setup().get();
        assertEquals("Sign up", text(register, R.id.tv_title));

        String email = TestSupport.newEmail();
        fill(register, "Ann", "Lee", email, "Secret#12", "Secret#12", "Acme", "Buyer", TestSupport.newPhone());
        click(register.findViewById(R.id.submitButton));
        waitForMessage(register.getString(R.string.user_register_success));
        // Confirming the success dialog is what finishes the register screen, checked just below.
        TestSupport.answerDialog(true);

        assertTrue(register.isFinishing());
        assertTrue(canLogIn(email, "Secret#12"));
    }

    @Test
    public void signUpChecksTheFieldsThenMapsTheServersCodes() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Every field is wrong at once, so one submit must set all five errors and move focus to
        // the first failing field, the first name.
        fill(register, "", "", "ann@", "short", "other", "", "", "123");
        click(register.findViewById(R.id.submitButton));
        assertEquals(register.getString(R.string.first_name_empty), ((EditText) register.findViewById(R.id.edtFirstName)).getError());
        assertEquals(register.getString(R.string.invalid_email_address), ((EditText) register.findViewById(R.id.edtEmail)).getError());
        assertEquals(register.getString(R.string.password_length_not_valid), ((EditText) register.findViewById(R.id.edtPassword)).getError());
        assertEquals(register.getString(R.string.password_not_match), ((EditText) register.findViewById(R.id.edtConfirmPassword)).getError());
        assertEquals(register.getString(R.string.invalid_phone), ((EditText) register.findViewById(R.id.edtPhoneNumber)).getError());
        assertTrue(register.findViewById(R.id.edtFirstName).isFocused());

        // signUp creates an account whose email then serves as the already-taken case.
        String taken = TestSupport.signUp();
        String prefix = register.getString(R.string.account_registration_failed_);
        // Each row gives the email, the password used for both password fields, the phone, and the
        // name of the string expected after the failure prefix.
        String[][] cases = {
                {taken, "Secret#12", TestSupport.newPhone(), "email_phonenumber_already_exist"},
                {TestSupport.newEmail(), "Secret#12", "12345-67890", "invalid_phone"},
                {TestSupport.newEmail(), "secret#12", TestSupport.newPhone(), "password_must_have_one_upper_case_letter"}};
        for (String[] outcome : cases) {
            fill(register, "Ann", "Lee", outcome[0], outcome[1], outcome[1], "Acme", "Buyer", outcome[2]);
            click(register.findViewById(R.id.submitButton));
            // getIdentifier turns the string name into its resource id at run time, so the
            // expected text is prefix plus that string.
            waitForMessage(prefix + register.getString(register.getResources().getIdentifier(outcome[3], "string", register.getPackageName())));
            // The dialog is dismissed before the next case so the next awaited message comes from
            // the next submit.
            TestSupport.answerDialog(true);
        }
    }

    @Test
    public void editingTheAccountLoadsTheFormAndKeepsAnEmptyPassword() throws Exception {
        // The account set up here has the first name "Ann" and company "Acme", as the assertions
        // below rely on.
        TestSupport.loggedInAccount();
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        click(list.findViewById(R.id.edtAccount));
        // The account button starts the register screen with an intent that puts it in edit mode,
        // shown by the "Edit account" title.
        Intent intent = shadowOf(list).getNextStartedActivity();
        RegisterActivity edit = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        assertEquals("Edit account", text(edit, R.id.tv_title));
        // The form is filled from the server after the screen starts, so the test waits for it.
        waitFor(() -> text(edit, R.id.edtFirstName).equals("Ann"));
        String email = text(edit, R.id.edtEmail);
        assertEquals("Acme", text(edit, R.id.edtCompanyName));

        ((EditText) edit.findViewById(R.id.edtCompanyName)).setText("Globex");
        // The password fields are left empty; the login check after the update shows the old
        // password still works.
        click(edit.findViewById(R.id.submitButton));
        waitForMessage(edit.getString(R.string.user_update_success));

        // A fresh screen from the same intent reloads the account from the server, so seeing
        // "Globex" proves the update was saved.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        waitFor(() -> text(again, R.id.edtCompanyName).equals("Globex"));
        assertTrue(canLogIn(email, TestSupport.PASSWORD));

        // a network failure while editing keeps the session
        TestSupport.offline();
        click(again.findViewById(R.id.submitButton));
        waitForMessage(again.getString(R.string.network_error));
        // After the network failure the "authenticate" preference still holds the logged-in
        // marker.
        assertEquals("qrcode-reader-app-value-yes", Preferences.getPreference("authenticate", ""));
    }

    @Test
    public void changingThePasswordThroughTheLoginScreensLink() throws Exception {
        String email = TestSupport.signUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent link = TestSupport.followLink(login.findViewById(R.id.tv_pwd_reset));
        assertEquals(PasswordChangeActivity.class.getName(), link.getComponent().getClassName());
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class, link).setup().get();
        EditText confirm = change.findViewById(R.id.edtConfirmPassword);

        ((EditText) change.findViewById(R.id.edtEmail)).setText("nobody." + email);
        ((EditText) change.findViewById(R.id.edtPassword)).setText("Newpass#45");
        confirm.setText("Newpass#46");
        click(change.findViewById(R.id.submitButton));
        assertEquals(change.getString(R.string.password_not_match), confirm.getError());

        confirm.setText("Newpass#45");
        click(change.findViewById(R.id.submitButton));
        // The unknown email fails with the change-failed prefix followed by user_not_found.
        waitForMessage(change.getString(R.string.password_change_failed_) + change.getString(R.string.user_not_found));
        TestSupport.answerDialog(true);

        ((EditText) change.findViewById(R.id.edtEmail)).setText(email);
        click(change.findViewById(R.id.submitButton));
        waitForMessage(change.getString(R.string.password_update_success));
        TestSupport.answerDialog(true);
        assertTrue(change.isFinishing());
        // The new password works against the server, not only on screen.
        assertTrue(canLogIn(email, "Newpass#45"));
    }
}
