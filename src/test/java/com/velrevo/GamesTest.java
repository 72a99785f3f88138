package com.velrevo;

import static com.velrevo.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.velrevo.backend.Backend;
import com.velrevo.dice.DiceActivity;
import com.velrevo.logo.LogoActivity;
import com.velrevo.number.AbstractWheel;
import com.velrevo.number.LNActivity;
import com.velrevo.number.OnWheelScrollListener;
import com.velrevo.spinner.SpinnerActivity;
import com.velrevo.spinner.SpinnerView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Lucky spinner, dice, lucky number and logo quiz. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /** The spinner's slices, clockwise from the top, as SpinnerActivity lays them out. */
    private static final String[] SLICES = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "100"};

    @After
    public void reset() {
        // The paused flag is set through a static method and is not undone by the tests
        // themselves, so it is cleared after every test, including one that fails midway.
        ShadowChoreographer.setPaused(false);
    }

    @Test // Play turns the wheel; the slice it stops on is credited
    public void spinnerCreditsTheSliceTheWheelStopsOn() {
        Backend.User user = Harness.signIn();
        SpinnerActivity spinner = open(SpinnerActivity.class);
        SpinnerView wheel = spinner.findViewById(R.id.luckyWheel);
        spinner.findViewById(R.id.play).performClick();
        // The wheel turns for about 5 s, so 6 s lets it come to rest before its rotation is read.
        Harness.waitFor(6000);
        // The expected credit is read from where the wheel stopped, so the test checks that the
        // app pays what the wheel shows.
        String slice = slice(wheel);

        Harness.waitUntil(() -> Harness.dialog().contains("You earned"));
        assertTrue(Harness.dialog().contains("You earned " + slice + " Coin"));
        // A freshly signed-in user starts at 0, so after one credit the balance equals the slice.
        assertEquals(Integer.parseInt(slice), user.balance);
        assertEquals(slice, text(spinner, R.id.txtBalance));
        // Checked after a credit request, so building a request queue per request would show up
        // here as more threads.
        assertEquals(4, Harness.volleyThreads());
    }

    @Test // a second Play while the wheel turns starts no second spin; one spin is credited
    public void spinnerCreditsOneSpinForASecondPlayWhileItTurns() {
        Backend.User user = Harness.signIn();
        SpinnerActivity spinner = open(SpinnerActivity.class);
        SpinnerView wheel = spinner.findViewById(R.id.luckyWheel);
        ShadowChoreographer.setPaused(true); // frames only as the clock runs, so the wheel turns for its 5 s
        spinner.findViewById(R.id.play).performClick();
        // Half a second in, the wheel is still turning when Play is tapped again.
        frames(500);
        spinner.findViewById(R.id.play).performClick();
        frames(6000);
        String slice = slice(wheel);
        // Each dialog holding txtPleaseWait marks one credit request sent, so 1 means the second
        // tap sent nothing.
        long sent = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.txtPleaseWait) != null).count();
        assertEquals(1, sent);

        Harness.waitUntil(() -> Harness.dialog().contains("You earned"));
        assertEquals(Integer.parseInt(slice), user.balance);
    }

    @Test // Roll (a second tap while rolling is ignored); the face shown is credited
    public void diceCreditsTheFaceRolled() {
        Backend.User user = Harness.signIn();
        DiceActivity dice = open(DiceActivity.class);
        dice.findViewById(R.id.btnStart).performClick();
        dice.findViewById(R.id.btnStart).performClick();
        Harness.waitFor(1900);
        // The face stays blank at 1.9 s and is set by 2.1 s, which pins the roll's length between
        // the two.
        assertEquals("", text(dice, R.id.txtFace));
        Harness.waitFor(200);
        String face = text(dice, R.id.txtFace);
        assertTrue(face.matches("[1-6]"));

        Harness.waitUntil(() -> Harness.dialog().contains("You earned"));
        assertTrue(Harness.dialog().contains("You earned " + face + " Coin"));
        assertEquals(Integer.parseInt(face), user.balance);
        assertEquals(face, text(dice, R.id.txtBalance));
    }

    @Test // a number equal to the one the wheel stops on is credited; a wrong one gets "Try Again"
    public void luckyNumberCreditsARightGuessOnly() {
        Backend.User user = Harness.signIn();
        LNActivity ln = open(LNActivity.class);
        // With a miss of 1, the entered number is always one off the number shown, so the guess is
        // wrong.
        int wrong = play(ln, 1);
        assertTrue(Harness.dialog().contains("Try Again"));
        assertEquals(wrong, wheel(ln).getCurrentItem());
        ShadowDialog.getLatestDialog().dismiss();

        // With a miss of 0, the entered number follows the wheel, so it matches where the wheel
        // stops.
        int right = play(ln, 0);
        assertEquals(right, wheel(ln).getCurrentItem());
        Harness.waitUntil(() -> Harness.dialog().contains("You earned"));
        assertTrue(Harness.dialog().contains("You earned 10 Coin"));
        assertEquals(10, user.balance);
        assertEquals("10", text(ln, R.id.txtBalance));
    }

    @Test // no number -> error dialog, and the wheel does not turn
    public void luckyNumberNeedsANumber() {
        Harness.signIn();
        LNActivity ln = open(LNActivity.class);
        int before = wheel(ln).getCurrentItem();
        ln.findViewById(R.id.btnStart).performClick();
        assertTrue(Harness.dialog().contains("Please Enter the Number First"));
        // Longer than a full turn, so any spin the tap had started would have moved the wheel.
        Harness.waitFor(8000);
        assertEquals(before, wheel(ln).getCurrentItem());
    }

    @Test // the question loads, the right answer is credited, Okay and Next load the next ones
    public void logoQuizCreditsTheRightAnswerAndMovesOn() {
        Backend.User user = Harness.signIn();
        LogoActivity logo = open(LogoActivity.class);
        Harness.waitUntil(() -> text(logo, R.id.rbtnA).equals("Android"));
        assertEquals("iOS Symbian Tizen", text(logo, R.id.rbtnB) + " " + text(logo, R.id.rbtnC) + " " + text(logo, R.id.rbtnD));
        ((RadioButton) logo.findViewById(R.id.rbtnA)).setChecked(true);
        logo.findViewById(R.id.txtCheck).performClick();
        // Lets the clock run past any delay the app puts between Check and the result.
        Harness.waitFor(5000);

        Harness.waitUntil(() -> Harness.dialog().contains("You earned"));
        assertTrue(Harness.dialog().contains("You earned 10 Coin"));
        assertEquals(10, user.balance);
        assertEquals("10", Constant.balance);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtOkay).performClick();
        Harness.waitUntil(() -> text(logo, R.id.rbtnB).equals("Chrome"));
        assertFalse(((RadioButton) logo.findViewById(R.id.rbtnA)).isChecked());

        logo.findViewById(R.id.txtNext).performClick();
        Harness.waitUntil(() -> text(logo, R.id.rbtnC).equals("YouTube"));
        // One question loaded at start, then one each after Okay and Next, leave the backend's
        // index at 3.
        assertEquals(3, user.quizIndex);
        assertEquals(4, Harness.volleyThreads());
    }

    @Test // no answer -> asked to pick one; a wrong answer -> told the right one, no credit, next question
    public void logoQuizPaysNothingForAWrongAnswer() {
        Backend.User user = Harness.signIn();
        LogoActivity logo = open(LogoActivity.class);
        Harness.waitUntil(() -> text(logo, R.id.rbtnA).equals("Android"));
        logo.findViewById(R.id.txtCheck).performClick();
        assertEquals("Please select at least one answer", Harness.toast());

        ((RadioButton) logo.findViewById(R.id.rbtnB)).setChecked(true);
        logo.findViewById(R.id.txtCheck).performClick();
        Harness.waitFor(5000);
        // The right answer is named by its letter; "a" is rbtnA's.
        assertEquals("Wrong Answer...! Right Answer is: a", Harness.toast());
        Harness.waitUntil(() -> text(logo, R.id.rbtnB).equals("Chrome"));
        assertEquals(0, user.balance);
        assertEquals("", Harness.dialog());
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Harness.open(new Intent(Harness.app(), type));
    }

    /**
     * Plays the lucky number: Start, then, while the wheel turns, keeps the entered number at the one
     * the wheel shows plus {@code miss}; returns the number shown last before it stopped.
     */
    private static int play(LNActivity ln, int miss) {
        AbstractWheel wheel = wheel(ln);
        EditText number = ln.findViewById(R.id.etNumber);
        // An array, so the listener's callback can set the flag the loop reads.
        boolean[] stopped = {false};
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel w) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel w) {
                stopped[0] = true;
            }
        });
        // Frames then run only as the loop advances the clock, so each step of the turn can be
        // read.
        ShadowChoreographer.setPaused(true);
        // A number must be entered before Start, or the app shows its error dialog and the wheel
        // does not turn.
        number.setText("0");
        ln.findViewById(R.id.btnStart).performClick();
        // This is what is returned if the wheel has already stopped before the loop runs.
        int shown = wheel.getCurrentItem();
        for (int i = 0; !stopped[0]; i++) {
            // 1000 rounds of 10 ms give the wheel 10 s of app time to stop.
            assertTrue("the wheel did not stop", i < 1000);
            // The item plus the rounded part-way offset is the number that will settle under the
            // pointer; floorMod keeps it in 0..9. For example, item 9 with offset 1.4 gives 0, and
            // item 0 with offset -1.3 gives 9.
            shown = Math.floorMod(wheel.getCurrentItem() + Math.round(scrollOffset(wheel)), 10);
            // % 10 wraps, so 9 with a miss of 1 is entered as 0, which still differs from 9.
            number.setText(String.valueOf((shown + miss) % 10));
            Harness.waitFor(10);
        }
        return shown;
    }

    private static float scrollOffset(AbstractWheel wheel) {
        try {
            // The offset is private; renaming mScrollOffset in AbstractWheel makes this throw an
            // AssertionError.
            Field offset = AbstractWheel.class.getDeclaredField("mScrollOffset");
            offset.setAccessible(true);
            return offset.getFloat(wheel);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the clock run on frame by frame, as a screen that redraws while the wheel turns. */
    private static void frames(long millis) {
        // 10 ms steps give a frame about every 10 ms; 6000 ms is 600 steps.
        for (long t = 0; t < millis; t += 10) Harness.waitFor(10);
    }

    /** The slice under the pointer at the top of the spinner. */
    private static String slice(SpinnerView wheel) {
        // The wheel turns clockwise, so the slice at the top sits at minus the rotation. The
        // double % maps any rotation, negative or over many turns, into [0, 360). For example,
        // 1850° gives -50, then 310.
        float top = ((-wheel.getRotation()) % 360 + 360) % 360;
        // 12 slices are 30° each; 310° falls in index 10, "0".
        return SLICES[(int) (top / (360f / SLICES.length))];
    }

    private static AbstractWheel wheel(LNActivity ln) {
        return ln.findViewById(R.id.wheelVerticalView);
    }

}
