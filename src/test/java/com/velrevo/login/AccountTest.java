/*
 * Tests the login and signup screens against the Harness backend: each test fills a form, taps its
 * button, and checks the toast, dialog or started screen, plus what the backend and Constant now
 * hold. Every attempt opens a fresh screen, so fields typed earlier do not carry over. Field
 * checks are proved to stop before any request by asserting that no dialog exists, while server
 * answers are awaited by polling for a dialog title or a started screen.
 */
package com.velrevo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velrevo.Constant;
import com.velrevo.Harness;
import com.velrevo.Main;
import com.velrevo.R;
import com.velrevo.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Log in and sign up. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test // the password is sent as typed, in any script
    public void loginOfABackendUserOpensMainAndStoresTheUser() {
        Backend.User user = Harness.backend.addUser("Lena", freshMobile(), "пароль1");
        // Clearing the user id first makes the later check show that login set it.
        Constant.userId = "";
        login(user.mobile, "пароль1");
        assertStarted(Main.class);
        assertEquals(user.id, Constant.userId);
        // getLoginDetail reports whether a login is stored; the failure tests below expect false.
        assertTrue(Constant.getLoginDetail(Harness.app()));
    }

    @Test
    public void loginFieldChecksShowTheirToastAndSendNothing() {
        // Each case breaks one field, so its toast shows the first rule that failed.
        assertEquals("Please Enter the Mobile Number", loginToast("", "secret1"));
        // The mobile number must have exactly 10 digits: the 5-digit and 11-digit numbers here are
        // both refused.
        assertEquals("Please Enter the Valid Mobile Number", loginToast("98765", "secret1"));
        assertEquals("Please Enter the Valid Mobile Number", loginToast("98765432101", "secret1"));
        // A valid 10-digit number with an empty password reaches the password check.
        assertEquals("Please Enter the Password", loginToast("9876543210", ""));
    }

    @Test
    public void loginShowsTheBlockedPendingAndErrorDialogs() {
        // The same backend user is changed between attempts, so each dialog comes from its status
        // alone.
        Backend.User user = Harness.backend.addUser("Lena", freshMobile(), "secret1");
        user.status = "block";
        assertTrue(loginDialog(user.mobile, user.password, "You Are Blocked").contains("blocked"));
        assertFalse(Constant.getLoginDetail(Harness.app()));

        user.status = "pending";
        assertTrue(loginDialog(user.mobile, user.password, "You Are Pending").contains("waiting for approval"));
        assertFalse(Constant.getLoginDetail(Harness.app()));

        user.status = "active";
        // An active user with a wrong password gets the login error rather than a status dialog.
        assertTrue(loginDialog(user.mobile, "wrong1", "Error in Login").contains("Invalid mobile number or password"));
        assertFalse(Constant.getLoginDetail(Harness.app()));
    }

    @Test // the name and password are kept as typed, in any script
    public void signupFromLoginOpensMainAndTheBackendHoldsTheNewUser() {
        LoginActivity login = Harness.open(new Intent(Harness.app(), LoginActivity.class));
        // Reaches signup through login's link, as a user would.
        login.findViewById(R.id.txtNewUser).performClick();
        SignupActivity signup = Harness.follow(SignupActivity.class);
        String mobile = freshMobile();
        fill(signup, "Мира Ан", mobile, "пароль1", "пароль1", true);
        signup.findViewById(R.id.txtRegistration).performClick();
        assertStarted(Main.class);
        // Looking the user up by mobile proves the server stored the new account.
        Backend.User user = Harness.backend.userByMobile(mobile);
        assertEquals("Мира Ан", user.name);
        assertEquals("пароль1", user.password);
        assertEquals(user.id, Constant.userId);
        assertTrue(Constant.getLoginDetail(Harness.app()));
    }

    @Test
    public void signupFieldChecksShowTheirToastAndSendNothing() {
        // The fields are checked in order: name, mobile, password, length, confirmation, match and
        // then terms. Each call keeps the earlier fields valid and breaks only the one under test.
        String m = "9876543210";
        assertEquals("Please Enter the User Name", signupToast("", m, "secret1", "secret1", true));
        assertEquals("Please Enter the Mobile Number", signupToast("Mira", "", "secret1", "secret1", true));
        assertEquals("Please Enter the Valid Mobile Number", signupToast("Mira", "987654321", "secret1", "secret1", true));
        assertEquals("Please Enter the Password", signupToast("Mira", m, "", "secret1", true));
        // Five characters fails the six-character minimum even though both password fields match.
        assertEquals("Password Should be minimum 6 Character", signupToast("Mira", m, "12345", "12345", true));
        assertEquals("Please Enter the Confirm Password", signupToast("Mira", m, "secret1", "", true));
        assertEquals("Password Do Not Match", signupToast("Mira", m, "secret1", "secret2", true));
        assertEquals("Please Read the Terms and Condition and Accept the Term and Condition",
                signupToast("Mira", m, "secret1", "secret1", false));
    }

    @Test
    public void signupWithATakenMobileShowsTheRegistrationError() {
        // Signs in a user whose mobile is then reused for a second signup.
        Backend.User user = Harness.signIn();
        // The user count is saved so the test can show that the refused signup added no one.
        int users = Harness.backend.users.size();
        SignupActivity signup = Harness.open(new Intent(Harness.app(), SignupActivity.class));
        fill(signup, "Other", user.mobile, "secret2", "secret2", true);
        signup.findViewById(R.id.txtRegistration).performClick();
        Harness.waitUntil(() -> Harness.dialog().contains("Error in Registration"));
        assertTrue(Harness.dialog().contains("This mobile number is already registered"));
        assertEquals(users, Harness.backend.users.size());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }

    @Test
    public void backFromSignupReturnsToLogin() {
        SignupActivity signup = Harness.open(new Intent(Harness.app(), SignupActivity.class));
        // Back from signup starts login explicitly and finishes signup.
        signup.onBackPressed();
        assertStarted(LoginActivity.class);
        assertTrue(signup.isFinishing());
    }

    /**
     * Counts up from 8000000000 plus the number of backend users until no user holds the number.
     * For example, with 3 users it tries 8000000003 first, then 8000000004 if that is taken. The
     * result has 10 digits and so passes the length check.
     */
    private static String freshMobile() {
        for (long n = 8000000000L + Harness.backend.users.size(); ; n++) {
            if (Harness.backend.userByMobile(String.valueOf(n)) == null) return String.valueOf(n);
        }
    }

    private static LoginActivity login(String mobile, String password) {
        // A new LoginActivity each time, so text from a previous attempt is not reused.
        LoginActivity login = Harness.open(new Intent(Harness.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.txtLogin).performClick();
        return login;
    }

    private static String loginToast(String mobile, String password) {
        login(mobile, password);
        // Any dialog here means the screen sent a request instead of stopping at the field check.
        assertNull("a request was sent", ShadowDialog.getLatestDialog());
        return Harness.toast();
    }

    /** Logs in, waits for the dialog with that title and returns its texts; no screen opens. */
    private static String loginDialog(String mobile, String password, String title) {
        // Clears the dialog from a previous call so the wait below matches only a new one.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        login(mobile, password);
        Harness.waitUntil(() -> Harness.dialog().contains(title));
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
        return Harness.dialog();
    }

    /**
     * Sets all five signup inputs, including the terms checkbox.
     */
    private static void fill(SignupActivity signup, String name, String mobile, String password, String confirm,
            boolean terms) {
        ((EditText) signup.findViewById(R.id.etUserName)).setText(name);
        ((EditText) signup.findViewById(R.id.etMobile)).setText(mobile);
        ((EditText) signup.findViewById(R.id.etPassword)).setText(password);
        ((EditText) signup.findViewById(R.id.etConfirmPassword)).setText(confirm);
        ((CheckBox) signup.findViewById(R.id.chkTermsAndCondition)).setChecked(terms);
    }

    private static String signupToast(String name, String mobile, String password, String confirm, boolean terms) {
        SignupActivity signup = Harness.open(new Intent(Harness.app(), SignupActivity.class));
        fill(signup, name, mobile, password, confirm, terms);
        signup.findViewById(R.id.txtRegistration).performClick();
        // As in loginToast, a dialog would mean a request was sent.
        assertNull("a request was sent", ShadowDialog.getLatestDialog());
        return Harness.toast();
    }

    private static void assertStarted(Class<? extends Activity> type) {
        // Each getNextStartedActivity call removes the intent from the queue, so the polled intent
        // is kept in this one-element array for the check after the wait.
        Intent[] next = new Intent[1];
        Harness.waitUntil(() -> (next[0] = shadowOf(Harness.app()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
    }
}
