/*
 * Drives the daily-offer flow from start to end: the offer screen (WageActivity) with its
 * counters, the task screen (ViewWageActivity) it starts for a result, and the install broadcast
 * receiver, all running against the in-process backend that Harness provides. Each test signs in,
 * can preset the user's daily counters on the backend, and then plays out one task path. Ads never
 * load, so a test calls the ad listeners by hand. Results are handed back with giveBack, because
 * Robolectric records a started activity without running it. Static app state changed here is
 * restored after each test.
 */
package com.velrevo.wage;

import static com.velrevo.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.velrevo.AIBR;
import com.velrevo.Constant;
import com.velrevo.DataAPI;
import com.velrevo.First;
import com.velrevo.Harness;
import com.velrevo.R;
import com.velrevo.backend.Backend;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Today's offer tasks (impression, install, video) and the install report. */
@RunWith(RobolectricTestRunner.class)
public class WageTest {

    /**
     * Copies of Constant's static ad-unit arrays, taken before adUnits replaces them, so that
     * reset can put them back for later test classes in the same process.
     */
    private final JSONArray bannerIds = Constant.bannerIds, fullScreenIds = Constant.fullScreenIds,
            videoIds = Constant.videoIds;

    /** The ad units the app keeps after signing in (Constant.setData). */
    @Before
    public void adUnits() {
        Constant.bannerIds = new JSONArray(Arrays.asList(Harness.backend.banner));
        Constant.fullScreenIds = new JSONArray(Arrays.asList(Harness.backend.full));
        Constant.videoIds = new JSONArray(Arrays.asList(Harness.backend.video));
    }

    @After
    public void reset() {
        // Constant, AIBR and ViewWageActivity keep these values in static fields, so without this
        // reset a click or install flag left by one test would carry into the next.
        Constant.bannerIds = bannerIds;
        Constant.fullScreenIds = fullScreenIds;
        Constant.videoIds = videoIds;
        AIBR.isSuccessfulInstall = false;
        ViewWageActivity.isClickedOnBanner = false;
        ViewWageActivity.isClickedOnInterstitial = false;
        // backLeavesATaskThatFailedToLoad points the task address at a path the backend does not
        // serve, so the default address is restored here.
        DataAPI.API_TASK = First.API_MAIN + "getTask";
    }

    @Test // counters shown; impression task: the timer runs out -> saveImpressionData credits
    public void impressionTaskCreditsTheUserWhenItsTimerRunsOut() {
        Backend.User user = Harness.signIn();
        // The install quota is already met, so the backend can hand out only impression or video
        // tasks. The install counters read 3 - 3 - 0 (total, success, fail), and impressions read
        // 2 total: 0 successes plus 2 failures.
        user.successInstall = Harness.backend.dailyInstalls;
        user.failImpression = 2;
        WageActivity wage = wage();
        assertEquals("2", text(wage, R.id.txtTotalImpression));
        assertEquals("0", text(wage, R.id.txtSuccessImpression));
        assertEquals("2", text(wage, R.id.txtFailImpression));
        assertEquals("3 - 3 - 0", text(wage, R.id.txtTotalInstall));

        ShadowActivity.IntentForResult start = start(wage);
        ViewWageActivity view = Harness.open(start.intent);
        Harness.waitUntil(() -> view.findViewById(R.id.layoutTimer).getVisibility() == View.VISIBLE);
        // The backend's impression time is 10 seconds. The screen must still be open after 9
        // seconds and finished by 11, which brackets when the timer ends.
        Harness.waitFor(9000);
        assertFalse(view.isFinishing());
        Harness.waitFor(2000);
        assertTrue(view.isFinishing());
        giveBack(wage, start, view, Activity.RESULT_OK, "impression");

        // The reply says "added to your wallet", which means the impression was credited. Total
        // impressions go from 2 to 3: 1 success plus 2 failures.
        Harness.waitUntil(() -> Harness.dialog().contains("added to your wallet"));
        assertEquals(1, user.successImpression);
        assertEquals(Harness.backend.taskReward, user.balance);
        assertEquals(String.valueOf(user.balance), text(wage, R.id.txtBalance));
        assertEquals("3", text(wage, R.id.txtTotalImpression));
        assertEquals("1", text(wage, R.id.txtSuccessImpression));
    }

    @Test // install task: an ad opened, back without an install -> saveClickData counts a failed install
    public void installTaskReportsAnAdClickWithoutAnInstallAsFailed() {
        Backend.User user = Harness.signIn();
        WageActivity wage = wage();
        ShadowActivity.IntentForResult start = start(wage);
        // With every counter at zero, the Start button's intent asks for an install task, and
        // "Click an ad" below confirms the backend returned one.
        assertEquals("install", start.intent.getStringExtra("type"));
        ViewWageActivity view = openTask(start, "Click an ad");
        // No ad ever loads, so calling onAdOpened on the first banner's listener acts as if the
        // user opened the ad.
        banner(view).getAdListener().onAdOpened();
        // Going back with no install broadcast leads to a failed install: failInstall becomes 1
        // and the balance stays at 0.
        view.onBackPressed();
        giveBack(wage, start, view, Activity.RESULT_OK, "install");

        Harness.waitUntil(() -> Harness.dialog().contains("The app was not installed"));
        assertEquals(1, user.failInstall);
        assertEquals("1", text(wage, R.id.txtFailInstall));
        assertEquals(0, user.balance);
    }

    @Test // video task: the rewarded ad pays out -> saveVideoTaskdata credits
    public void videoTaskCreditsTheUserForAWatchedVideo() {
        Backend.User user = Harness.signIn();
        // With the impression and install quotas full, the only task still open is video.
        user.successImpression = Harness.backend.dailyImpressions;
        user.successInstall = Harness.backend.dailyInstalls;
        WageActivity wage = wage();
        ShadowActivity.IntentForResult start = start(wage);
        ViewWageActivity view = openTask(start, "Watch the video");
        TextView watch = view.findViewById(R.id.txtFullScreen);
        assertEquals("Watch Video", watch.getText().toString());
        watch.performClick();
        // MobileAds returns a single rewarded ad for the whole process, so its listener is the one
        // the task screen set when Watch Video was clicked. RewardItem is an interface, so an
        // empty anonymous instance is passed.
        MobileAds.getRewardedVideoAdInstance(view).getRewardedVideoAdListener().onRewarded(new RewardItem() {
        });
        assertTrue(view.isFinishing());
        giveBack(wage, start, view, Activity.RESULT_OK, "video");

        Harness.waitUntil(() -> Harness.dialog().contains("added to your wallet"));
        assertEquals(1, user.successVideo);
        assertEquals(Harness.backend.taskReward, user.balance);
        assertEquals("1", text(wage, R.id.txtSuccessVideo));
        assertEquals(String.valueOf(user.balance), text(wage, R.id.txtBalance));
    }

    @Test // a task that could not be had: after the alert, back leaves the task screen as not done
    public void backLeavesATaskThatFailedToLoad() {
        Harness.signIn();
        // The backend has no handler for this name and answers 404 with status "fail", which the
        // app reports as Constant.exceptionErrorMessage.
        DataAPI.API_TASK = First.API_MAIN + "noSuchAddress";
        ViewWageActivity view = Harness.open(new Intent(Harness.app(), ViewWageActivity.class).putExtra("type", "install"));
        Harness.waitUntil(() -> Harness.dialog().contains(Constant.exceptionErrorMessage));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOkay).performClick();
        view.onBackPressed();
        assertTrue(view.isFinishing());
        // RESULT_CANCELED is the default result code, so this checks that the screen never set a
        // result of OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(view).getResultCode());
    }

    @Test // a video task whose rewarded ad fails to load lets Start ask for a video again
    public void videoThatFailsToLoadLetsStartAskAgain() {
        Harness.signIn();
        WageActivity wage = Harness.open(new Intent(Harness.app(), WageActivity.class).putExtra("task", "video").putExtra("name", "Video"));
        wage.findViewById(R.id.btnStart).performClick();
        RewardedVideoAdListener first = MobileAds.getRewardedVideoAdInstance(wage).getRewardedVideoAdListener();
        // The rewarded ad answers "no fill" through a post to the main looper, and this wait lets
        // that post run before Start is clicked again.
        Harness.waitFor(100);
        wage.findViewById(R.id.btnStart).performClick();
        // The rewarded ad is shared, so a different listener means the second click started a new
        // load after the failure.
        assertNotSame(first, MobileAds.getRewardedVideoAdInstance(wage).getRewardedVideoAdListener());
    }

    @Test // an app installed after an ad click is reported and credited; back on the offer the counters reload
    public void installAfterAnAdClickIsReportedAndCredited() {
        Backend.User user = Harness.signIn();
        WageActivity wage = wage();
        ShadowActivity.IntentForResult start = start(wage);
        ViewWageActivity view = openTask(start, "Click an ad");
        banner(view).getAdListener().onAdOpened();

        installed("some.app");
        // The receiver reports the install without waiting, so the test waits on the static flag
        // it sets.
        Harness.waitUntil(() -> AIBR.isSuccessfulInstall);
        assertEquals(1, user.successInstall);
        assertEquals(Harness.backend.taskReward, user.balance);
        assertEquals(Harness.backend.taskReward + " Coin added to your wallet", Harness.toast());
        // Once the install is reported the click flag is cleared, so a later install cannot be
        // credited a second time.
        assertFalse(ViewWageActivity.isClickedOnBanner);

        view.onBackPressed();
        giveBack(wage, start, view, Activity.RESULT_OK, "install");
        Harness.waitUntil(() -> "1".equals(text(wage, R.id.txtSuccessInstall)));
        assertFalse(AIBR.isSuccessfulInstall);
        // Going back after a reported install leaves failInstall at 0, so it is not counted as a
        // failed install.
        assertEquals("0", text(wage, R.id.txtFailInstall));
        assertEquals(0, user.failInstall);
    }

    @Test // an install with no ad click before it is not reported
    public void installWithoutAnAdClickIsNotReported() {
        Backend.User user = Harness.signIn();
        // No click flag is set yet, so this broadcast must not be reported. The final counts of
        // one success and zero failures show that it made no call.
        installed("other.app");
        ViewWageActivity.isClickedOnBanner = true;
        installed("some.app");
        Harness.waitUntil(() -> AIBR.isSuccessfulInstall);
        assertEquals(1, user.successInstall);
        assertEquals(0, user.failInstall);
        assertEquals(Harness.backend.taskReward, user.balance);
    }

    private static WageActivity wage() {
        WageActivity wage = Harness.open(new Intent(Harness.app(), WageActivity.class));
        // The counters start as "----" and change once the backend's counters arrive, so returning
        // earlier would let a test read the placeholder.
        Harness.waitUntil(() -> !text(wage, R.id.txtTotalImpression).equals("----"));
        return wage;
    }

    private static ShadowActivity.IntentForResult start(WageActivity wage) {
        wage.findViewById(R.id.btnStart).performClick();
        // Robolectric only records this intent. The caller opens the task screen itself and later
        // delivers its result with giveBack.
        ShadowActivity.IntentForResult start = shadowOf(wage).getNextStartedActivityForResult();
        assertEquals(ViewWageActivity.class.getName(), start.intent.getComponent().getClassName());
        return start;
    }

    private static ViewWageActivity openTask(ShadowActivity.IntentForResult start, String message) {
        ViewWageActivity view = Harness.open(start.intent);
        // The message prefix tells which task the backend returned: "Click an ad" for install and
        // "Watch the video" for video.
        Harness.waitUntil(() -> text(view, R.id.txtMessage).startsWith(message));
        return view;
    }

    /** Hands what the task screen returned back to the offer screen, as the system does. */
    private static void giveBack(WageActivity wage, ShadowActivity.IntentForResult start, ViewWageActivity view,
                                 int code, String task) {
        // The code and the "task" extra are checked before delivery, so a wrong result fails here
        // and not later inside the offer screen.
        assertEquals(code, shadowOf(view).getResultCode());
        assertEquals(task, shadowOf(view).getResultIntent().getStringExtra("task"));
        // Any dialog the task screen left open is dismissed before the offer screen gets the
        // result.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        // receiveResult matches the intent to its request and calls the offer screen's
        // onActivityResult with the task screen's code and data.
        shadowOf(wage).receiveResult(start.intent, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
    }

    private static AdView banner(ViewWageActivity view) {
        // The banner is expected to be the first child of adView1; the cast fails if the layout
        // puts anything else there.
        return (AdView) ((LinearLayout) view.findViewById(R.id.adView1)).getChildAt(0);
    }

    /** The system's broadcast for a newly installed package, to the receiver the manifest names for it. */
    private static void installed(String packageName) {
        // The data is a "package:" URI, which is the form Android uses for ACTION_PACKAGE_ADDED.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = Harness.app().getPackageManager().queryBroadcastReceivers(intent, 0);
        // The receiver is found through the manifest and not named directly, so the test fails if
        // the manifest declares no receiver for the broadcast, or more than one.
        assertEquals(1, receivers.size());
        try {
            ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(Harness.app(), intent);
        } catch (ReflectiveOperationException e) {
            // A receiver class that cannot be loaded or created with no arguments fails the test
            // and does not skip the broadcast.
            throw new AssertionError(e);
        }
    }

}
