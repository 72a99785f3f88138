/*
 * Tests the notification, FAQ and support screens against the backend, comparing what the lists
 * show with the backend's own data row by row. Support is tested through two pages hosted by
 * SupportActivity: a form page that sends a question, and a history page that lists the user's
 * earlier questions. The backend's notification list and the notification address are shared by
 * every test in the JVM. They are copied when each test instance is built and put back by reset,
 * because one test empties the list and points the address at a path the backend does not serve.
 */
package com.velrevo;

import static com.velrevo.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.velrevo.backend.Backend;
import com.velrevo.faq.FAQActivity;
import com.velrevo.notification.NotificationActivity;
import com.velrevo.support.SupportActivity;
import com.velrevo.support.SupportAnswerActivity;
import com.velrevo.support.SupportFragment;
import com.velrevo.support.SupportHistoryFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Notifications, FAQ and support. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * This copy is taken before any test clears the list. It also serves as the expected rows in
     * notificationsListTheBackendsNotifications.
     */
    private final List<String> notifications = new ArrayList<>(Harness.backend.notifications);

    @After
    public void reset() {
        Harness.backend.notifications.clear();
        Harness.backend.notifications.addAll(notifications);
        DataAPI.API_NOTIFICATION = First.API_MAIN + "getNotification";
    }

    @Test
    public void notificationsListTheBackendsNotifications() {
        Harness.signIn();
        // fromMain reaches the screen the way a user would, through the home screen's tile.
        Activity screen = fromMain(R.id.layoutNotification, NotificationActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        // The adapter is set only once the request answers on Volley's threads, so the list is
        // read only after that.
        Harness.waitUntil(() -> list.getAdapter() != null);
        // rows joins each row's visible texts and trims the trailing newline, so a one-text row
        // equals its notification string.
        assertEquals(notifications, rows(list));
        assertEquals(View.GONE, screen.findViewById(R.id.txtNoItemFound).getVisibility());
    }

    @Test // an empty list and a failing request both show "No item found"
    public void notificationsShowNoItemFoundWhenEmptyOrFailing() {
        Harness.signIn();
        // An empty list makes the backend answer with no rows, which must show the label rather
        // than an error.
        Harness.backend.notifications.clear();
        Activity empty = Harness.open(new Intent(Harness.app(), NotificationActivity.class));
        Harness.waitUntil(() -> empty.findViewById(R.id.txtNoItemFound).getVisibility() == View.VISIBLE);
        assertEquals("No item found", text(empty, R.id.txtNoItemFound));
        // An empty answer shows no error dialog.
        assertEquals("", Harness.dialog());

        // A path the backend does not serve makes the request fail. The screen must then show the
        // error dialog and still show the empty label.
        DataAPI.API_NOTIFICATION = First.API_MAIN + "noSuchAddress";
        Activity failing = Harness.open(new Intent(Harness.app(), NotificationActivity.class));
        Harness.waitUntil(() -> Harness.dialog().contains(Constant.exceptionErrorMessage));
        assertEquals(View.VISIBLE, failing.findViewById(R.id.txtNoItemFound).getVisibility());
    }

    @Test
    public void faqListsTitlesAndAnswers() {
        Harness.signIn();
        Activity screen = fromMain(R.id.layoutFaq, FAQActivity.class);
        ListView list = screen.findViewById(R.id.listView);
        Harness.waitUntil(() -> list.getAdapter() != null);
        List<String> expected = new ArrayList<>();
        // texts() ends each text with a newline and rows() trims only the last one, so a row reads
        // as title, newline, answer.
        for (String[] f : Harness.backend.faq) expected.add(f[0] + "\n" + f[1]);
        assertEquals(expected, rows(list));
    }

    @Test
    public void askingOpensTheNewTicketAndTheBackendHoldsItPending() {
        Backend.User user = Harness.signIn();
        SupportActivity support = fromMain(R.id.layoutSupport, SupportActivity.class);
        // fragment() first waits until no dialog shows, because the pages load behind a loading
        // dialog.
        View form = fragment(support, SupportFragment.class).getView();
        // Position 1 of the title dialog is the backend's second support title, which the stored
        // question must then carry as "Redeem request".
        pickTitle(form, 1);
        ((EditText) form.findViewById(R.id.etDescription)).setText("Where are my coins?");
        form.findViewById(R.id.txtRequest).performClick();

        SupportAnswerActivity answer = Harness.follow(SupportAnswerActivity.class);
        assertEquals(1, user.tickets.size());
        Backend.Ticket ticket = user.tickets.get(0);
        assertEquals("Redeem request", ticket.title);
        assertEquals("Where are my coins?", ticket.question);
        assertEquals("pending", ticket.status);
        // The answer screen shows the new question's number in its name label and the pending
        // message for its status.
        assertEquals(ticket.ticket_no, text(answer, R.id.txtName));
        assertEquals("Where are my coins?", text(answer, R.id.txtQuestion));
        assertEquals("Your Query is Pending...!!!", text(answer, R.id.txtMessage));
        // After sending, the support screen finishes itself, so back does not return to the filled
        // form.
        assertTrue(support.isFinishing());
    }

    @Test // the form's screen closed before the server answers: the ticket is kept and nothing crashes
    public void askingThenLeavingBeforeTheAnswerKeepsTheTicket() {
        Backend.User user = Harness.signIn();
        // The screen is built directly so the test holds its controller and can take it through
        // pause, stop and destroy.
        ActivityController<SupportActivity> screen = Robolectric.buildActivity(SupportActivity.class).setup();
        View form = fragment(screen.get(), SupportFragment.class).getView();
        pickTitle(form, 1);
        ((EditText) form.findViewById(R.id.etDescription)).setText("Where are my coins?");
        final boolean[] answered = new boolean[1];
        // Volley calls this listener once it has finished the request, so the test can wait for
        // the answer even though no screen is left to show it.
        RequestQueue.RequestFinishedListener<Object> delivered = request -> answered[0] = true;
        Constant.getRequestQueue(Harness.app()).addRequestFinishedListener(delivered);
        form.findViewById(R.id.txtRequest).performClick();
        // The screen is destroyed right after the tap and before the looper runs, so the answer
        // reaches a destroyed screen.
        screen.pause().stop().destroy();

        try {
            Harness.waitUntil(() -> answered[0]);
        } finally {
            // The listener is removed even on timeout, because the request queue is shared by
            // every later test.
            Constant.getRequestQueue(Harness.app()).removeRequestFinishedListener(delivered);
        }
        assertEquals(1, user.tickets.size());
        // Nothing may be started from the destroyed screen when the answer arrives.
        assertEquals(null, shadowOf(Harness.app()).getNextStartedActivity());
    }

    @Test // the form's checks, each with its toast, send nothing
    public void askingNeedsATitleAndAQuestion() {
        Backend.User user = Harness.signIn();
        SupportActivity support = Harness.open(new Intent(Harness.app(), SupportActivity.class));
        View form = fragment(support, SupportFragment.class).getView();
        // The title check comes first. With a title picked but no description, the description
        // toast follows, and neither case stores anything or opens a screen.
        form.findViewById(R.id.txtRequest).performClick();
        assertEquals("Please select the Title", Harness.toast());
        pickTitle(form, 0);
        form.findViewById(R.id.txtRequest).performClick();
        assertEquals("Please Enter the Description", Harness.toast());
        assertEquals(0, user.tickets.size());
        assertEquals(null, shadowOf(support).getNextStartedActivity());
    }

    @Test
    public void historyListsTheUsersTicketsAndARowOpensIt() {
        Backend.User user = Harness.signIn();
        // The questions are put straight on the backend user before the history page loads, so the
        // page must fetch them.
        user.tickets.add(ticket("TK900001", "First question", "pending", ""));
        user.tickets.add(ticket("TK900002", "Second question", "solved", "Done, the coins are back."));
        SupportActivity support = fromMain(R.id.layoutSupport, SupportActivity.class);
        ListView list = fragment(support, SupportHistoryFragment.class).getView().findViewById(R.id.listView);
        Harness.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Four network threads mean the history page's request used the app's one queue and not a
        // new one.
        assertEquals(4, Harness.volleyThreads());
        // The list shows the questions newest first, so position 1 is the first one added and
        // position 0 the second.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(Harness.texts(row).contains("First question"));
        // The row's inner layout takes the tap and opens the answer screen for that row.
        row.findViewById(R.id.linearLayout).performClick();
        SupportAnswerActivity first = Harness.follow(SupportAnswerActivity.class);
        assertEquals("TK900001", text(first, R.id.txtName));
        assertEquals("First question", text(first, R.id.txtQuestion));

        list.getAdapter().getView(0, null, list).findViewById(R.id.linearLayout).performClick();
        SupportAnswerActivity second = Harness.follow(SupportAnswerActivity.class);
        assertEquals("Second question", text(second, R.id.txtQuestion));
        assertEquals("Done, the coins are back.", text(second, R.id.txtAnswer));
        // A solved question shows its stored answer and the solved message.
        assertEquals("Your Query is Solved...!!!", text(second, R.id.txtMessage));
    }

    /** Opens Main, taps a tile and opens the screen it starts. */
    private static <T extends Activity> T fromMain(int tile, Class<T> type) {
        Main main = Harness.open(new Intent(Harness.app(), Main.class));
        main.findViewById(tile).performClick();
        return Harness.follow(type);
    }

    /** The support page of that class, once every loading dialog is gone. */
    private static Fragment fragment(AppCompatActivity activity, Class<? extends Fragment> type) {
        Harness.waitUntil(() -> {
            // Any dialog still showing means a page is still loading.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
            return true;
        });
        // Only the first page of the asked class is returned; having none is a failure.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Taps the title label and picks a row of the title dialog. */
    private static void pickTitle(View form, int position) {
        form.findViewById(R.id.txtTitle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView titles = dialog.findViewById(R.id.listView);
        // Tapping a row must set the form's title label to the backend's title at that position
        // and close the dialog.
        titles.getAdapter().getView(position, null, titles).performClick();
        assertEquals(Harness.backend.supportTitles.get(position), text(form, R.id.txtTitle));
        assertTrue(!dialog.isShowing());
    }

    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Each row is built fresh from the adapter, so the list need not be laid out on screen.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(Harness.texts(adapter.getView(i, null, list)).trim());
        return rows;
    }

    private static Backend.Ticket ticket(String no, String question, String status, String answer) {
        // Test questions carry a fixed title and question date, so only number, text, status and
        // answer vary.
        Backend.Ticket t = new Backend.Ticket();
        t.ticket_no = no;
        t.title = "Other";
        t.question = question;
        t.status = status;
        t.answer = answer;
        t.question_date = "2024-01-02 10:00:00";
        return t;
    }


}
