package com.velrevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does against the backend stand-in on this machine, allows the
 * phone permission it asks for, and prints the screen that it ends on. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launcher = Harness.app().getPackageManager().getLaunchIntentForPackage(Harness.app().getPackageName());
        Activity screen = Harness.open(launcher);
        Harness.allow(screen);
        Intent next;
        // The loop ends only after 3 seconds in which no new screen starts. Each screen that opens
        // restarts that window, so the chain of screens can run to its last one.
        long quietUntil = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quietUntil) {
            Harness.waitFor(100);
            // A short real sleep gives background threads wall-clock time to finish before the
            // next check for a started activity.
            Thread.sleep(10);
            next = shadowOf(Harness.app()).getNextStartedActivity();
            if (next != null) {
                screen = Harness.open(next);
                quietUntil = System.currentTimeMillis() + 3000;
            }
        }
        // Prints the last screen reached and then every text on it.
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.print(Harness.texts(screen.getWindow().getDecorView()));
    }
}
