package com.velrevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.velrevo.backend.Backend;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app in Robolectric as a phone would: one backend stand-in for the whole JVM, and the screens it opens. */
public final class Harness {

    public static final Backend backend = new Backend();

    static {
        // The app builds its endpoint addresses from API_MAIN, so it is set when Harness loads,
        // before any screen opens.
        First.API_MAIN = backend.start();
        First.API_LINK = backend.bootstrapUrl();
    }

    /**
     * Counts sign-ins across the JVM so each user's mobile is unique: the first is "9000000001".
     */
    private static int signedIn;

    private Harness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, letting background threads (AsyncTask, Volley) answer. */
    public static void waitUntil(Callable<Boolean> condition) {
        // This deadline uses the wall clock, because Volley and AsyncTask threads run in real time
        // and not on the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                // Runs main-thread work that has been posted, such as Volley deliveries; the sleep
                // gives background threads time to answer.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrown as is, so a timeout or a failed assert inside the condition is not wrapped
            // again.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's clock run on by that long, as a user waiting would. */
    public static void waitFor(long millis) {
        // Only the looper's clock moves, so a wait of several seconds takes no real time and runs
        // every task falling due within it.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Opens the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // An intent without a component gives null here, so this opens explicit intents only.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start a screen, checks that it is of that class, and opens it. */
    public static <T extends Activity> T follow(Class<T> type) {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reading the next started activity also removes it, so a later follow waits for a
                // newer start.
                next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull(next[0].getComponent());
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return open(next[0]);
    }

    /** Answers the screen's last permission request as a user tapping Allow would. */
    public static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("no permission was asked", request);
        // Requesting permissions also starts the system's screen; it is taken off the queue so a
        // later follow does not see it.
        shadowOf(app()).getNextStartedActivity(); // the system's permission screen
        // Granted on the app as well, so permission checks made after the callback also pass.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A new user of the backend, signed in as the app stores one after logging in. */
    public static Backend.User signIn() {
        // Each call adds a new user, and the last one signed in is the one the app acts as.
        Backend.User user = backend.addUser("Tester", String.format("9%09d", ++signedIn), "secret1");
        try {
            // Shaped like a login reply, with the user under "content".
            Constant.setUserDetail(new JSONObject().put("content", new JSONObject()
                    .put("id", user.id).put("name", user.name).put("mobile_no", user.mobile)
                    .put("referral_code", user.referralCode)), app());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        Constant.setLoginDetail(app());
        Constant.getUserDetail(app());
        // Mirrors the backend's balance in the app's cached balance string.
        Constant.balance = String.valueOf(user.balance);
        return user;
    }

    /** How many of Volley's network threads run: 4 while the app keeps its one queue. */
    public static int volleyThreads() {
        int n = 0;
        // Counts every NetworkDispatcher in the JVM, including any left by queues from earlier
        // tests.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof NetworkDispatcher) n++;
        return n;
    }

    /** The texts of the dialog on top, or "" when none shows. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed counts as none.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the text view with that id on a screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the text view with that id under a view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible text views under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden and gone subtrees are skipped whole.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts add no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
