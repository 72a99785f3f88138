/*
 * Drives the home screen, its tiles and the wallet, invite and referral screens in Robolectric
 * against the backend that Harness runs in the JVM. Each test signs in a fresh user, opens Main,
 * taps a view, and then checks the intent queued, the text shown, or the user's fields on the
 * backend. Some tests change statics in Constant and DataAPI that the whole JVM shares. reset puts
 * them back after each test so later tests start from the same state.
 */
package com.velrevo;

import static com.velrevo.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velrevo.backend.Backend;
import com.velrevo.dice.DiceActivity;
import com.velrevo.faq.FAQActivity;
import com.velrevo.logo.LogoActivity;
import com.velrevo.notification.NotificationActivity;
import com.velrevo.number.LNActivity;
import com.velrevo.purse.Purse;
import com.velrevo.redeem.RedeemDetailActivity;
import com.velrevo.spinner.SpinnerActivity;
import com.velrevo.support.SupportActivity;
import com.velrevo.verify.VerifyActivity;
import com.velrevo.wage.WageActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, invite, wallet and referral code. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * JUnit builds a new instance for each test, so this holds the value as it stood before the
     * test ran; checkInAsksForAnInterstitial replaces it.
     */
    private final JSONArray fullScreenIds = Constant.fullScreenIds;

    @After
    public void reset() {
        Constant.fullScreenIds = fullScreenIds;
        Constant.interstitial = null;
        Constant.isClickedOnFullScreen = false;
        // The wallet address is rebuilt from the backend address that Harness sets at class load.
        // This undoes the unknown path set by walletAlertsWhenTheRequestFails.
        DataAPI.API_WALLET = First.API_MAIN + "getWalletInfo";
    }

    @Test
    public void tilesOpenTheirScreensAndRateOpensTheStorePage() {
        Harness.signIn();
        Main main = main();
        // Each row pairs a tappable view id with the activity class its tap must start; tapping
        // the balance label opens the wallet.
        Object[][] tiles = {{R.id.layoutTodayOffer, WageActivity.class}, {R.id.layoutVerify, VerifyActivity.class},
                {R.id.layoutRedeem, RedeemDetailActivity.class}, {R.id.layoutWheel, SpinnerActivity.class},
                {R.id.layoutDice, DiceActivity.class}, {R.id.layoutLuckyNumber, LNActivity.class},
                {R.id.layoutQuiz, LogoActivity.class}, {R.id.layoutNotification, NotificationActivity.class},
                {R.id.layoutFaq, FAQActivity.class}, {R.id.layoutSupport, SupportActivity.class},
                {R.id.txtBalance, Purse.class}};
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each loop pass sees only
            // the intent from its own tap; none of these screens is actually created.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
        }
        main.findViewById(R.id.layoutRate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.velrevo", rate.getDataString());
    }

    @Test
    public void balanceIsShownAndRefreshedOnReturn() {
        Backend.User user = Harness.signIn();
        // Backend and cached balance are set to the same value, so the first check holds whichever
        // one Main reads on opening.
        user.balance = 40;
        Constant.balance = "40";
        Main main = main();
        assertEquals("40", balance(main));
        main.findViewById(R.id.layoutDice).performClick();
        Intent dice = shadowOf(main).getNextStartedActivity();
        // The backend still holds 40, so showing 55 after the result proves the label is refreshed
        // from Constant.balance when a started screen returns.
        Constant.balance = "55";
        shadowOf(main).receiveResult(dice, Activity.RESULT_OK, null);
        assertEquals("55", balance(main));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        Harness.signIn();
        Main main = main();
        // The clock is not advanced between the two presses, so the second one falls inside the
        // two-second window and finishes the screen.
        main.onBackPressed();
        assertEquals("Tap back button in order to exit", Harness.toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void checkInAsksForAnInterstitial() {
        Harness.signIn();
        // The backend's ad unit ids become the list that check-in picks an interstitial from; the
        // first one is expected to be used.
        Constant.fullScreenIds = new JSONArray(Arrays.asList(Harness.backend.full));
        Main main = main();
        // Opening Main may already have made an interstitial; clearing it first proves that this
        // tap makes a new one.
        Constant.interstitial = null;
        Constant.isClickedOnFullScreen = true;
        main.findViewById(R.id.layoutCheckIn).performClick();
        assertNotNull(Constant.interstitial);
        assertEquals(Harness.backend.full[0], Constant.interstitial.getAdUnitId());
        // The flag drops when the ad request gets its no-fill answer; after that, no screen may
        // have been started.
        Harness.waitUntil(() -> !Constant.isClickedOnFullScreen); // the "no fill" answer
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void inviteSharesTheServersMessageThroughAChooser() {
        Backend.User user = Harness.signIn();
        Main main = main();
        main.findViewById(R.id.layoutInvite).performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent, since a second
        // getNextStartedActivity call would return null.
        Harness.waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The chooser carries the real share intent as its EXTRA_INTENT extra.
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The message text doubles as the failure message, so a failing run shows what was
        // actually shared.
        assertTrue(text, text.startsWith("Earn Coins with Velrevo!") && text.contains(user.referralCode));
    }

    @Test
    public void walletShowsTheBalanceTheBackendHolds() {
        Backend.User user = Harness.signIn();
        Main main = main();
        // The balance is changed only after Main opens, so 340 can come only from the request the
        // wallet screen sends.
        user.balance = 340;
        main.findViewById(R.id.txtBalance).performClick();
        Purse purse = Harness.follow(Purse.class);
        Harness.waitUntil(() -> text(purse, R.id.txtWalletBalance).equals("340"));
        assertEquals("340", Constant.balance);
        assertEquals("340", text(purse, R.id.txtBalance));
        assertEquals("Your wallet holds 340 Coin", text(purse, R.id.txtWalletMessage));
    }

    @Test // a failing request shows the alert and keeps the balance known
    public void walletAlertsWhenTheRequestFails() {
        Harness.signIn();
        Constant.balance = "12";
        // An address the backend does not serve makes the wallet request fail.
        DataAPI.API_WALLET = First.API_MAIN + "noSuchAddress";
        Purse purse = Harness.open(new Intent(Harness.app(), Purse.class));
        Harness.waitUntil(() -> Harness.dialog().contains(Constant.exceptionErrorMessage));
        assertEquals("12", Constant.balance);
        // On failure both the cached balance and the label keep the value that was cached before,
        // 12.
        assertEquals("12", text(purse, R.id.txtWalletBalance));
    }

    @Test
    public void verifyTakesAnotherUsersReferralCodeOnce() {
        // The second sign-in overwrites the stored login, so the app acts as user, and owner only
        // supplies the code.
        Backend.User owner = Harness.signIn();
        Backend.User user = Harness.signIn();
        Main main = main();
        main.findViewById(R.id.layoutVerify).performClick();
        VerifyActivity verify = Harness.follow(VerifyActivity.class);

        // An empty code is refused locally with a toast; no dialog shows.
        verify.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter the Referral Code", Harness.toast());
        assertEquals("", Harness.dialog());

        ((EditText) verify.findViewById(R.id.etReferralCode)).setText(owner.referralCode);
        verify.findViewById(R.id.btnSubmit).performClick();
        Harness.waitUntil(() -> Harness.dialog().contains("Referral code accepted"));
        assertEquals("50", text(verify, R.id.txtBalance));
        assertEquals(50, user.balance);
        // Both sides of the referral are credited 50.
        assertEquals(50, owner.balance);

        ShadowDialog.getLatestDialog().dismiss();
        // Sending the same code again is refused by the backend, and neither balance nor the label
        // changes.
        verify.findViewById(R.id.btnSubmit).performClick();
        Harness.waitUntil(() -> Harness.dialog().contains("You have already used a referral code"));
        assertEquals(50, user.balance);
        assertEquals(50, owner.balance);
        assertEquals("50", text(verify, R.id.txtBalance));
    }

    private static Main main() {
        // Harness.open runs the screen through setup, so it is created, started and resumed before
        // a test taps it.
        return Harness.open(new Intent(Harness.app(), Main.class));
    }

    private static String balance(Main main) {
        return text(main, R.id.txtBalance);
    }

}
