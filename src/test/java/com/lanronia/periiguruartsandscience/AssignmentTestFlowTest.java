/*
 * Drives the assignment and test screens under Robolectric, starting each case from
 * TestSupport.signIn and moving between screens with TestSupport.next. The helpers at the end
 * build on each other: create runs pairs, form and submit to add a topic through the detail form.
 * assignments and tests reopen the menu's lists so a case can find its new row by text. Topic
 * texts carry System.nanoTime, so rows left by earlier cases or earlier runs are never matched as
 * new ones. position draws every adapter row to match text, while shownRow returns the live
 * on-screen child, so clicks reach the screen's own listeners.
 */
package com.lanronia.periiguruartsandscience;

import static com.lanronia.periiguruartsandscience.TestSupport.next;
import static com.lanronia.periiguruartsandscience.TestSupport.showsText;
import static com.lanronia.periiguruartsandscience.TestSupport.signIn;
import static com.lanronia.periiguruartsandscience.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanronia.periiguruartsandscience.adapter.TestCalendarAdapter;

import java.security.KeyStore;
import java.time.LocalDate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Assignment/test topics: created, marked and read back. Each test creates its own topics (unique texts). */
@RunWith(RobolectricTestRunner.class)
public class AssignmentTestFlowTest {

    @Test
    public void createsTopicFromTheTheoryPairs() throws Exception {
        MenuActivity menu = signIn("T1", "pass1");
        AssignmentTestCreationActivity pairs = pairs(menu);
        ListView list = pairs.findViewById(R.id.listView_assi_test);
        assertEquals(2, list.getAdapter().getCount()); // Java Lab (practical) is left out
        assertTrue(showsText(list.getAdapter().getView(0, null, list), "Java") && position(list, "II BSc CS") == 1);

        AssignmentTestDetailActivity form = form(pairs, "I BCA");
        assertEquals("Ravi Kumar", text(form, R.id.staff_res));
        // The first three ids are the assignment-only rows and the last two are the test-only
        // rows; the hidden check below depends on this order.
        int[] rows = {R.id.assi_linear, R.id.submi_linear, R.id.assi_topic_linear, R.id.test_linear, R.id.test_ques_linear};
        for (int type : new int[] {1, 2, 0}) { // assignment, test, assignment and test
            ((Spinner) form.findViewById(R.id.type_spi)).setSelection(type);
            // Runs the spinner's selection callback, which is posted to the main looper, before
            // the visibilities are read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int k = 0; k < rows.length; k++) {
                // For type 1 (assignment), k = 3 and 4 are hidden; for type 2 (test), k = 0 to 2
                // are hidden; for type 0, nothing is hidden.
                boolean hidden = type == 1 && k >= 3 || type == 2 && k < 3;
                assertEquals(hidden ? View.GONE : View.VISIBLE, form.findViewById(rows[k]).getVisibility());
            }
        }
        // The button shows the date unpadded, as it was picked, while the assignment list later
        // shows it zero padded as 2024-03-05.
        pick(form, R.id.assi_date_btn, "2024-3-5");
        assertEquals("2024-3-5", text(form, R.id.assi_date_btn));
        String topic = "Create both " + System.nanoTime();
        // Type 0 files the topic under both lists, so the " A" text is looked up among assignments
        // and the " Q" text among tests.
        submit(form, 0, topic + " A", topic + " Q", null, "2024-3-12", "2024-3-20");
        assertEquals("Detail Submitted", ShadowToast.getTextOfLatestToast());

        ListView assignments = assignments(menu);
        View row = rowView(assignments, topic + " A");
        assertTrue(showsText(row, "Gvn Date: 2024-03-05") && showsText(row, "Sub Date: 2024-03-12"));
        assertTrue(showsText(row, "I BCA") && showsText(row, "Java"));
        assertTrue(showsText(rowView(tests(menu), topic + " Q"), "Test Date: 2024-03-20"));
    }

    @Test
    public void typeDecidesTheListAndUnpickedDatesStayEmpty() throws Exception {
        MenuActivity menu = signIn("T1", "pass1");
        String topic = "Type rule " + System.nanoTime();
        // Hidden fields are still sent; only the type code decides where the topic is listed.
        create(menu, "II BSc CS", 1, topic + " assignment only", topic + " hidden question", null, null, null);
        create(menu, "II BSc CS", 2, topic + " hidden topic", topic + " test only", null, null, null);

        ListView assignments = assignments(menu);
        View row = rowView(assignments, topic + " assignment only");
        // Unpicked dates leave the labels with nothing after them.
        assertTrue(showsText(row, "Gvn Date: ") && showsText(row, "Sub Date: "));
        // A type 2 topic is absent from the assignment list even though its topic text was filled
        // and sent.
        assertEquals(-1, position(assignments, topic + " hidden topic"));
        ListView tests = tests(menu);
        assertTrue(position(tests, topic + " test only") >= 0);
        assertEquals(-1, position(tests, topic + " hidden question"));
    }

    @Test
    public void staffWithoutTopicsGetsNoDataToasts() throws Exception {
        // No test creates topics for T2.
        MenuActivity menu = signIn("T2", "pass2");
        menu.findViewById(R.id.btnMenuAssignment).performClick();
        waitUntil(() -> "No Data Found on Assignment!!!".equals(ShadowToast.getTextOfLatestToast()));
        menu.findViewById(R.id.btnTest).performClick();
        waitUntil(() -> "No Data Found on Test!!!".equals(ShadowToast.getTextOfLatestToast()));
        // Both empty lists end in a toast, with no list screen started.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void marksAssignmentAndCountsGrow() throws Exception {
        MenuActivity menu = signIn("T1", "pass1");
        String topic = "Assignment flow " + System.nanoTime();
        // Type 1 with an empty test question: the topic appears only among assignments.
        create(menu, "I BCA", 1, topic, "", "2024-4-1", "2024-4-8", null);
        ListView assignments = assignments(menu);
        // The list's context is the AssignmentActivity it was taken from, which next() needs to
        // find the screen started from it.
        AssignmentActivity list = (AssignmentActivity) assignments.getContext();
        tap(assignments, topic);
        AssignmentBookSubmitActivity book = next(list, AssignmentBookSubmitActivity.class);
        ListView students = book.findViewById(R.id.listView_assignment_submit);
        String[] names = {"Dinesh", "Anu", "Bala", "Charu"};
        int[] toggles = {R.id.tgAssgComplete, R.id.tgAssgIncomplete, R.id.tgAssgAB, R.id.tgAssgWaived};
        int[] before = new int[4];
        for (int i = 0; i < 4; i++) {
            // Students are expected in this order; Dinesh comes first because he has no register
            // number.
            assertEquals(i, position(students, names[i]));
            View r = shownRow(students, names[i]);
            before[i] = times(r);
            // toggles[3 - i] gives Dinesh Waived, Anu AB, Bala Incomplete and Charu Complete, so
            // each button is pressed once. The inner loop checks that only the pressed button
            // stays checked.
            r.findViewById(toggles[3 - i]).performClick();
            for (int t = 0; t < 4; t++) {
                assertEquals(t == 3 - i, ((Checkable) r.findViewById(toggles[t])).isChecked());
            }
        }
        // No register number: the application number stands in.
        assertTrue(showsText(shownRow(students, "Dinesh"), "APP4"));
        book.findViewById(R.id.btnAttendAssign).performClick();
        waitUntil(() -> "Assignment Submitted".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is closed once the success toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(assignments, topic);
        AssignmentBookSubmitActivity again = next(list, AssignmentBookSubmitActivity.class);
        ListView after = again.findViewById(R.id.listView_assignment_submit);
        for (int i = 0; i < 4; i++) {
            // Every student's count rises by one, whichever toggle was chosen, including AB and
            // Waived.
            assertEquals(names[i], before[i] + 1, times(shownRow(after, names[i])));
        }
    }

    @Test
    public void marksTestAndAdviseeCalendarShowsIt() throws Exception {
        MenuActivity menu = signIn("T1", "pass1");
        String topic = "Test flow " + System.nanoTime();
        LocalDate today = LocalDate.now(); // the calendar opens on this month
        // Uses the 13th of this month, or the 14th when today is the 13th; for example, on
        // 2024-05-13 it gives 2024-05-14. The checked cell is therefore never today's.
        String day = today.withDayOfMonth(today.getDayOfMonth() == 13 ? 14 : 13).toString();
        create(menu, "II BSc CS", 2, "", topic, null, null, day);
        TestBookSubmitActivity book = openTest(menu, topic);
        ListView students = book.findViewById(R.id.listView_test_stud);
        String[] names = {"Ezhil", "Fathima", "Gokul", "Hema"};
        int[] toggles = {R.id.tgTestPass, R.id.tgTestFail, R.id.tgTestAB, R.id.tgTestWA};
        for (int i = 0; i < 4; i++) {
            View r = shownRow(students, names[i]);
            ((EditText) r.findViewById(R.id.marks)).setText(String.valueOf(40 + i));
            // toggles[(i + 1) % 4] gives Ezhil Fail, Fathima AB, Gokul WA and Hema Pass, while the
            // marks run from 40 to 43.
            r.findViewById(toggles[(i + 1) % 4]).performClick();
            for (int t = 0; t < 4; t++) {
                assertEquals(t == (i + 1) % 4, ((Checkable) r.findViewById(toggles[t])).isChecked());
            }
        }
        book.findViewById(R.id.btnAttendTest).performClick();
        waitUntil(book::isFinishing);
        assertEquals("Test Submitted", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Ezhil (ST5, II BSc CS) is T1's advisee: marked Fail with 40.
        menu.findViewById(R.id.btnAdvisory).performClick();
        AdvisoryActivity advisory = next(menu, AdvisoryActivity.class);
        ListView advisees = advisory.findViewById(R.id.listView_studentlist_advisory);
        rowView(advisees, "Ezhil").findViewById(R.id.testBtn).performClick();
        TestStudentCalendarActivity calendar = next(advisory, TestStudentCalendarActivity.class);
        GridView grid = calendar.findViewById(R.id.gv_calendar_test);
        // LocalDate.toString is zero padded yyyy-MM-dd, and the adapter holds yyyy/MM/dd, so only
        // the separators are swapped.
        int cell = TestCalendarAdapter.day_string.indexOf(day.replace('-', '/'));
        View cellView = grid.getAdapter().getView(cell, null, grid);
        // The cell's background resource is the only place the failed status shows before the cell
        // is tapped.
        assertEquals(R.drawable.rounded_calendar_fail, shadowOf(cellView.getBackground()).getCreatedFromResId());
        grid.performItemClick(cellView, cell, 0);
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.test_linear).getVisibility());
        assertEquals(day.replace('-', '/'), text(calendar, R.id.test_date));
        assertEquals("40", text(calendar, R.id.mark_per));
        assertEquals("Fail", text(calendar, R.id.status_per));
    }

    @Test
    public void tappedTestRowSendsItsOwnDates() throws Exception {
        MenuActivity menu = signIn("T1", "pass1");
        String topic = "Row dates " + System.nanoTime();
        // Both topics share the assignment text but have different questions and dates; opening
        // "first" must not send the later topic's dates.
        create(menu, "I BCA", 0, topic, topic + " first", "2024-1-2", "2024-1-9", "2024-1-16");
        create(menu, "I BCA", 0, topic, topic + " last", "2024-2-3", "2024-2-10", "2024-2-17");
        TestBookSubmitActivity book = openTest(menu, topic + " first");
        // The extras arrive zero padded, even though the dates were picked unpadded.
        assertEquals("2024-01-16", book.getIntent().getStringExtra("test_date"));
        assertEquals("2024-01-02", book.getIntent().getStringExtra("ass_creation_dt"));
    }

    @Test
    public void failedTestSubmitClosesItsDialog() throws Exception {
        MenuActivity menu = signIn("T1", "pass1");
        String topic = "Dialog " + System.nanoTime();
        create(menu, "I BCA", 2, "", topic, null, null, null);
        TestBookSubmitActivity book = openTest(menu, topic);
        // The default factory is process-wide, so it is saved here and put back in the finally
        // block to keep later tests from failing their requests.
        SSLSocketFactory usual = HttpsURLConnection.getDefaultSSLSocketFactory();
        try {
            // Trusting no certificate makes the request fail.
            KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null gives an empty key store, so the trust manager built from it
            // accepts no server certificate.
            none.load(null, null);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(none);
            SSLContext failing = SSLContext.getInstance("TLS");
            failing.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(failing.getSocketFactory());
            book.findViewById(R.id.btnAttendTest).performClick();
            waitUntil(() -> "Test Submmission Failed".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(usual);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Unlike the success path, which waits for isFinishing, the screen stays open after a
        // failed submit.
        assertFalse(book.isFinishing());
    }

    @Test
    public void failedClassListRequestShowsNoData() throws Exception {
        MenuActivity menu = signIn("T1", "pass1");
        String topic = "Offline " + System.nanoTime();
        create(menu, "I BCA", 0, topic, topic + " Q", "2024-5-1", "2024-5-8", "2024-5-15");
        ListView[] lists = {assignments(menu), tests(menu)};
        String[] rows = {topic, topic + " Q"};
        // online() sits in the finally block so that a failed assertion does not leave later tests
        // without the network.
        TestSupport.offline();
        try {
            for (int i = 0; i < 2; i++) {
                tap(lists[i], rows[i]);
                // Waits for the request's progress dialog to close before reading the toast.
                waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
                assertEquals("No Data Found !!!", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf((Activity) lists[i].getContext()).getNextStartedActivity());
            }
        } finally {
            TestSupport.online();
        }
    }

    @Test
    public void testScreenWithoutStudentsSubmitsWithoutCrashing() throws Exception {
        // Built without intent extras, so the screen has no students when submit is pressed.
        TestBookSubmitActivity book = Robolectric.buildActivity(TestBookSubmitActivity.class).setup().get();
        book.findViewById(R.id.btnAttendTest).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static AssignmentTestCreationActivity pairs(MenuActivity menu) throws Exception {
        menu.findViewById(R.id.ass_test).performClick();
        return next(menu, AssignmentTestCreationActivity.class);
    }

    private static AssignmentTestDetailActivity form(AssignmentTestCreationActivity pairs, String className)
            throws Exception {
        tap(pairs.findViewById(R.id.listView_assi_test), className);
        return next(pairs, AssignmentTestDetailActivity.class);
    }

    /** Fills the form, submits it and waits for the screen to close. */
    private static void submit(AssignmentTestDetailActivity form, int type, String assTopic, String testQuestion,
            String given, String due, String test) throws Exception {
        ((Spinner) form.findViewById(R.id.type_spi)).setSelection(type);
        // Runs the spinner callback so the fields shown for this type are settled before they are
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.unit_edt)).setText("2");
        ((EditText) form.findViewById(R.id.assi_topic)).setText(assTopic);
        ((EditText) form.findViewById(R.id.test_ques_edt)).setText(testQuestion);
        pick(form, R.id.assi_date_btn, given);
        pick(form, R.id.subm_date_btn, due);
        pick(form, R.id.test_date_btn, test);
        // Submit is found as the last child of the container holding the test question row, so it
        // depends on that layout order.
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.test_ques_linear).getParent();
        fields.getChildAt(fields.getChildCount() - 1).performClick(); // Submit
        // A successful submit closes the form; waiting here lets the caller reopen lists that
        // include the new topic.
        waitUntil(form::isFinishing);
    }

    private static void create(MenuActivity menu, String className, int type, String assTopic, String testQuestion,
            String given, String due, String test) throws Exception {
        submit(form(pairs(menu), className), type, assTopic, testQuestion, given, due, test);
    }

    /** Picks the date (y-m-d) through the button's date dialog; null leaves it unpicked. */
    private static void pick(AssignmentTestDetailActivity form, int button, String date) {
        if (date == null) {
            return;
        }
        form.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = date.split("-");
        // DatePickerDialog months are zero based, so "2024-3-5" becomes updateDate(2024, 2, 5).
        dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback that writes the text onto the button.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView assignments(MenuActivity menu) throws Exception {
        menu.findViewById(R.id.btnMenuAssignment).performClick();
        return next(menu, AssignmentActivity.class).findViewById(R.id.listView_assignment);
    }

    private static ListView tests(MenuActivity menu) throws Exception {
        menu.findViewById(R.id.btnTest).performClick();
        return next(menu, TestActivity.class).findViewById(R.id.listView_test);
    }

    private static TestBookSubmitActivity openTest(MenuActivity menu, String question) throws Exception {
        ListView tests = tests(menu);
        tap(tests, question);
        // The list's context is the TestActivity it belongs to, which next() uses to find the
        // screen started from it.
        return next((TestActivity) tests.getContext(), TestBookSubmitActivity.class);
    }

    /** The first row the adapter draws showing this text, or -1. */
    private static int position(ListView list, String text) {
        // Each row is drawn fresh with a null convertView, so rows that are not on screen are also
        // checked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (showsText(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    private static View rowView(ListView list, String text) {
        int at = position(list, text);
        // Fails with the missing text in the message instead of passing -1 on to getView.
        assertTrue("no row shows " + text, at >= 0);
        return list.getAdapter().getView(at, null, list);
    }

    private static void tap(ListView list, String text) {
        list.performItemClick(rowView(list, text), position(list, text), 0);
    }

    /** The row on screen that shows this text, scrolled into view. */
    private static View shownRow(ListView list, String text) {
        int at = position(list, text);
        // setSelection scrolls the row into view, and the idle lets the list lay out its children
        // before they are read.
        list.setSelection(at);
        shadowOf(Looper.getMainLooper()).idle();
        // The child index is the adapter position minus the first visible position; for example,
        // at 5 with 3 first visible, this gives child 2.
        View row = list.getChildAt(at - list.getFirstVisiblePosition());
        assertTrue(showsText(row, text));
        return row;
    }

    private static int times(View row) {
        // Reads the number before the first "-" in the times text; for example, "3-5" gives 3.
        return Integer.parseInt(((TextView) row.findViewById(R.id.times)).getText().toString().split("-")[0]);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
