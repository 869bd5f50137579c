/*
 * Robolectric tests drive the dashboard, a MenuActivity returned by TestSupport.signIn, through
 * its drawer rows, its buttons, its idle-session timer and its connectivity snackbar. Most checks
 * tap a view and pass the result to outcome, which reduces it to either the simple name of the
 * activity started or the text of the new toast. expect then matches that string against one or
 * more allowed results separated by '|'. row finds a drawer entry by its visible label. Toast
 * counts and the started-activity queue are read before and after each tap, so that each tap is
 * judged only by what it caused.
 */
package com.lanronia.periiguruartsandscience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Snackbar text that the tests expect whenever the device has no connection.
     */
    private static final String OFFLINE = "Sorry! Not connected to internet";

    @Test
    public void oldAttendanceFlagReachesAttendanceScreen() throws Exception {
        MenuActivity menu = TestSupport.signIn("T1", "pass1");
        // The flag set at sign-in must reach the dashboard's intent and then be passed on to the
        // attendance screen.
        assertEquals("Y", menu.getIntent().getStringExtra("old_attendance"));
        menu.findViewById(R.id.btnMenuAttendance).performClick();
        AttendanceActivity attendance = TestSupport.next(menu, AttendanceActivity.class);
        assertEquals("Y", attendance.getIntent().getStringExtra("old_attendance"));

        ((Toolbar) attendance.findViewById(R.id.toolbar_attd)).getMenu()
                .performIdentifierAction(R.id.menu_calendar, 0);
        // The calendar action on the attendance toolbar must open a date picker.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void drawerHeaderAndItemsOpenWhatTheMenuSays() throws Exception {
        MenuActivity menu = TestSupport.signIn("T1", "pass1");
        View drawer = menu.findViewById(R.id.drawer);
        assertTrue(TestSupport.showsText(drawer, "Ravi Kumar"));
        // Each entry pairs a drawer label with its allowed outcomes. '|' separates alternatives,
        // so that either the screen or its no-data toast counts as a pass.
        String[][] rows = {
                {"Attendance", "AttendanceActivity"},
                {"Assignment", "AssignmentActivity|No Data Found on Assignment!!!"},
                {"Test", "TestActivity|No Data Found on Test!!!"},
                {"Support", "Coming Soon !!!"},
                {"Advisory", "AdvisoryActivity"},
                {"Active Students", "ActiveStudentActivity"},
                {"Assignment/Test", "AssignmentTestCreationActivity"},
                {"Placement", "Coming soon !!!"}};
        for (String[] row : rows) {
            // row finds the drawer entry, outcome taps it and reduces the result to a class name
            // or toast text, and expect checks that result against the table.
            expect(row[1], outcome(menu, row(drawer, row[0])));
        }

        row(drawer, "Change Password").performClick();
        ChangePasswordActivity change = TestSupport.next(menu, ChangePasswordActivity.class);
        assertTrue(TestSupport.showsText(change.findViewById(android.R.id.content), "Change Password"));
        // The toast count is taken before Profile is tapped, so that the next assertion can prove
        // the tap shows no toast and starts no activity.
        int toasts = ShadowToast.shownToastCount();
        row(drawer, "Profile").performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(toasts, ShadowToast.shownToastCount());
        row(drawer, "Exit").performClick();
        assertTrue(menu.isFinishing());

        // Plain staff: no placement, no class, no advisees.
        MenuActivity staff = TestSupport.signIn("T2", "pass2");
        View staffDrawer = staff.findViewById(R.id.drawer);
        assertTrue(TestSupport.showsText(staffDrawer, "Meena Devi"));
        // The second account is refused or given no data where the first account gets screens.
        expect("Not Allowed!!!", outcome(staff, row(staffDrawer, "Placement")));
        expect("No Data Found !!!", outcome(staff, row(staffDrawer, "Active Students")));
        expect("No Data Found on Adviosry!!!", outcome(staff, row(staffDrawer, "Advisory")));
    }

    @Test
    public void dashboardButtonsDoWhatTheirDrawerItemsDo() throws Exception {
        MenuActivity menu = TestSupport.signIn("T1", "pass1");
        // Dashboard buttons are matched against the same outcomes as their drawer twins. The
        // Faculty button appears only in this table.
        Object[][] buttons = {
                {R.id.btnMenuAttendance, "AttendanceActivity"},
                {R.id.btnMenuAssignment, "AssignmentActivity|No Data Found on Assignment!!!"},
                {R.id.btnTest, "TestActivity|No Data Found on Test!!!"},
                {R.id.btnAdvisory, "AdvisoryActivity"},
                {R.id.btnActiveStud, "ActiveStudentActivity"},
                {R.id.ass_test, "AssignmentTestCreationActivity"},
                {R.id.btnPlacement, "Coming soon !!!"},
                {R.id.btnFaculty, "FacultyActivityReport"}};
        for (Object[] button : buttons) {
            expect((String) button[1], outcome(menu, menu.findViewById((Integer) button[0])));
        }
    }

    @Test
    public void failedRequestsShowNoDataAndOpenNothing() throws Exception {
        MenuActivity menu = TestSupport.signIn("T1", "pass1");
        Object[][] buttons = {
                {R.id.btnMenuAttendance, "No Data Found !!!"},
                {R.id.btnMenuAssignment, "No Data Found on Assignment!!!"},
                {R.id.btnTest, "No Data Found on Test!!!"},
                {R.id.btnAdvisory, "No Data Found on Adviosry!!!"},
                {R.id.ass_test, "No Data Found !!!"},
                {R.id.btnFaculty, "No Data Found !!!"}};
        // Going offline is wrapped in try/finally so that connectivity is restored even if an
        // assertion fails partway through.
        TestSupport.offline();
        try {
            for (Object[] button : buttons) {
                expect((String) button[1], outcome(menu, menu.findViewById((Integer) button[0])));
                // After each failed request, the latest dialog, which would be a progress dialog,
                // must already be closed.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            TestSupport.online();
        }
    }

    @Test
    public void idleDashboardAsksThenClosesTheSession() throws Exception {
        MenuActivity menu = TestSupport.signIn("T1", "pass1");
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Five idle minutes on the main looper are what brings up the timeout prompt.
        main.idleFor(Duration.ofMinutes(5));
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Session Timeout!", ask.getTitleText());
        // Answering Yes keeps the session open: 31 more seconds pass and the activity is still not
        // finishing.
        ask.findViewById(R.id.confirm_button).performClick(); // Yes !
        main.idleFor(Duration.ofSeconds(31));
        assertFalse(menu.isFinishing());

        // A touch restarts the countdown; unanswered, the dialog closes the task 30 s later.
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN touch at (0,0) counts as user activity and restarts the five-minute
        // countdown.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        main.idleFor(Duration.ofMinutes(5));
        // The second prompt must be a new dialog, not the one that was already answered.
        assertTrue(ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
        main.idleFor(Duration.ofSeconds(30));
        // The toast text differs in case from the dialog title, and the check uses the exact toast
        // text.
        assertEquals("Session TimeOut!", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());

        // A new dashboard is built from the same intent to test the No answer on a live activity.
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class, menu.getIntent()).setup().get();
        main.idleFor(Duration.ofMinutes(5));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick(); // No !
        assertTrue(again.isFinishing());
    }

    @Test
    public void connectionChangesShowSnackbarAndOfflineButtonsStartNothing() throws Exception {
        MenuActivity menu = TestSupport.signIn("T1", "pass1");
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // The connected NetworkInfo is kept so that it can be restored at the end of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        View root = menu.getWindow().getDecorView();

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The broadcast only reaches the receiver once the main looper is idled.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        main.idle();
        assertTrue(TestSupport.showsText(root, OFFLINE));

        int dialogs = ShadowDialog.getShownDialogs().size();
        View drawer = menu.findViewById(R.id.drawer);
        View[] checked = {menu.findViewById(R.id.btnMenuAttendance), menu.findViewById(R.id.btnMenuAssignment),
                menu.findViewById(R.id.btnTest), menu.findViewById(R.id.btnPlacement), row(drawer, "Attendance"),
                row(drawer, "Assignment"), row(drawer, "Test"), row(drawer, "Placement")};
        for (View view : checked) {
            // Waiting five seconds lets the previous snackbar disappear, so that each tap must
            // bring it back on its own.
            main.idleFor(Duration.ofSeconds(5));
            assertFalse(TestSupport.showsText(root, OFFLINE));
            view.performClick();
            main.idle();
            assertTrue(TestSupport.showsText(root, OFFLINE));
        }
        // The dialog count is unchanged and no activity is queued, so no offline tap sent a
        // request or opened a screen.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(menu).getNextStartedActivity());

        network.setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        main.idleFor(Duration.ofSeconds(1)); // the offline snackbar makes way first
        assertTrue(TestSupport.showsText(root, "Good! Connected to Internet"));
    }

    /** Taps the view; returns the simple name of the activity the dashboard starts, or the new toast. */
    private static String outcome(final MenuActivity menu, View view) throws Exception {
        // The count is taken before the tap so that a toast left over from an earlier step does
        // not count.
        final int toasts = ShadowToast.shownToastCount();
        view.performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can consume it and the
        // next tap does not see a stale start.
        TestSupport.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null
                || ShadowToast.shownToastCount() > toasts);
        Intent started = shadowOf(menu).getNextStartedActivity();
        if (started == null) {
            // No activity was started, so the toast that ended the wait is the outcome.
            return ShadowToast.getTextOfLatestToast();
        }
        String name = started.getComponent().getClassName();
        // Drops the package, so a class name ending in ".TestActivity" becomes "TestActivity". A
        // name with no dot gives index -1 + 1 = 0 and is kept whole.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** Either of the '|'-separated outcomes. */
    private static void expect(String allowed, String actual) {
        // The pipe is escaped because split takes a regex. For example, "TestActivity|No Data
        // Found on Test!!!" allows two values, while a string without '|' allows only itself.
        assertTrue(actual + " is not " + allowed, Arrays.asList(allowed.split("\\|")).contains(actual));
    }

    /** The drawer row whose text is this label. */
    private static View row(View root, String label) {
        // The label text must match exactly. The parent is returned because the clickable drawer
        // row is assumed to hold the label.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            // Searches depth first in child order and returns the first match, or null if no
            // TextView carries the label.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
