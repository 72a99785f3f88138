/*
 * Tests the app's start path: the launcher activity First, which asks for the phone permission and
 * fetches the main API link, and the splash Second, which sends the user to login or Main or shows
 * a dialog. The tests share static fields on First, DataAPI and Constant and the Harness backend,
 * so reset puts back the ones they change. The dialog checks reuse one splash flow, closing the
 * last dialog before each new attempt.
 */
package com.velrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.velrevo.backend.Backend;
import com.velrevo.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The launcher start (permission, bootstrap link) and the splash's routing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void reset() {
        // Puts back the minimum version, the init address and the bootstrap link after every test,
        // so the next test does not inherit a raised version floor or a broken address.
        Harness.backend.minVersion = 0;
        DataAPI.API_INIT = First.API_MAIN + "getInitialData";
        First.API_LINK = Harness.backend.bootstrapUrl();
    }

    @Test // the bootstrap request runs at once, so the version code it sends is the one read before it
    public void launcherAsksThePhonePermissionThenLearnsTheMainApiAndOpensTheSplash() {
        First first = Harness.open(launcher());
        // Both values are cleared after the screen opens, so the assertions below can only pass if
        // the bootstrap request sets the main API and sends a version code the app read itself.
        First.API_MAIN = null;
        Constant.version_code = "";
        // Runs AsyncTasks on the calling thread, so the bootstrap request finishes inside allow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Harness.allow(first);

        Harness.follow(Second.class);
        // The main API is the bootstrap URL with its "getMainApiLink" endpoint removed.
        assertEquals(Harness.backend.bootstrapUrl().replace("getMainApiLink", ""), First.API_MAIN);
        assertEquals("1", Harness.backend.bootstrapVersionCode);
        assertTrue(first.isFinishing());
    }

    @Test // no main API link: the launcher says so and opens nothing that would call "null..." addresses
    public void launcherAlertsAndStaysWhenTheBootstrapLinkFails() {
        // Points the bootstrap link at an endpoint the backend does not serve, so the request
        // fails.
        First.API_LINK = First.API_MAIN + "noSuchAddress";
        First first = Harness.open(launcher());
        Harness.allow(first);

        Harness.waitUntil(() -> Harness.dialog().contains(Constant.exceptionErrorMessage));
        // No started activity means neither the splash nor any other screen opened.
        assertEquals(null, shadowOf(Harness.app()).getNextStartedActivity());
        assertFalse(first.isFinishing());
    }

    @Test
    public void splashSendsANewUserToLogin() {
        splash();
        Harness.follow(LoginActivity.class);
    }

    @Test // the phone permission only adds the device id: without it the splash still routes
    public void splashRoutesWithoutThePhonePermission() {
        Harness.open(new Intent(Harness.app(), Second.class));
        // Gives the splash time to pass its delay, as splash() does.
        Harness.waitFor(1000);
        Harness.follow(LoginActivity.class);
    }

    @Test
    public void splashOpensMainForASignedInUserWithTheBalanceTheServerKeeps() {
        Backend.User user = Harness.signIn();
        user.balance = 120;
        splash();
        Main main = Harness.follow(Main.class);
        // The balance comes from the server's value for this user, not from a local one.
        assertEquals("120", Constant.balance);
        assertTrue(Harness.texts(main.findViewById(R.id.txtBalance)).contains("120"));
    }

    @Test
    public void splashShowsTheBlockedUpdateAndFailDialogs() {
        Backend.User user = Harness.signIn();
        user.status = "block";
        assertTrue(splashDialog().contains("You Are Blocked"));

        user.status = "active";
        // A minimum version of 2 is above the version code "1" that the launcher test sees the app
        // send.
        Harness.backend.minVersion = 2;
        assertTrue(splashDialog().contains("Update the App"));
        Harness.backend.minVersion = 0;

        // With the user removed, the server no longer finds the signed-in id.
        Harness.backend.users.remove(user);
        assertTrue(splashDialog().contains("User not found"));

        // Points init at an image instead of init data, so the reply cannot be read and the
        // generic error shows.
        DataAPI.API_INIT = First.API_MAIN + "logo.png";
        assertTrue(splashDialog().contains(Constant.exceptionErrorMessage));
    }

    /** Opens the splash as First does, once the phone permission is allowed, and lets its delay pass. */
    private static void splash() {
        // Grants the permission as First's launcher flow would, so the splash can add the device
        // id.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Harness.open(new Intent(Harness.app(), Second.class));
        Harness.waitFor(1000);
    }

    private static Intent launcher() {
        return Harness.app().getPackageManager().getLaunchIntentForPackage(Harness.app().getPackageName());
    }

    private static String splashDialog() {
        // Closes the dialog left by an earlier call before the splash opens again.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        splash();
        Harness.waitUntil(() -> !Harness.dialog().isEmpty());
        assertEquals(null, shadowOf(Harness.app()).getNextStartedActivity());
        return Harness.dialog();
    }
}
