/*
 * Drives the attendance screens under Robolectric from TestSupport.signIn through the menu's
 * attendance button. It covers the subject list, lab batch choice, earlier dates, per-hour
 * marking, the advisee calendar and the bus and hostel items. openSubject taps a subject, and a
 * batch button for a lab, then returns the AttendanceSubmit it opens. selectHour waits for the
 * reloads an hour change queues on AsyncTask's serial executor. row, toggle and assertChecked look
 * only at on-screen children, matched by register number. settle advances the main looper by 100
 * ms, so posted work has run before each assertion.
 */
package com.lanronia.periiguruartsandscience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanronia.periiguruartsandscience.adapter.AttandanceCalendarAdapter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Test
    public void classListOpensTheoryDirectlyAndLabAfterBatch() throws Exception {
        AttendanceActivity att = openAttendance(TestSupport.signIn("T1", "pass1"));
        ListView subjects = att.findViewById(R.id.listView);
        // T1 has four subjects; row 1 is the I BCA Java Lab practical.
        assertEquals(4, subjects.getAdapter().getCount());
        View row = subjects.getAdapter().getView(1, null, subjects);
        assertTrue(TestSupport.showsText(row, "I BCA") && TestSupport.showsText(row, "Java Lab"));

        // Position 0 is a theory subject, so a batchButton of 0 opens it without a batch dialog,
        // and batch_id arrives as "0".
        AttendanceSubmit theory = openSubject(att, 0, 0);
        assertEquals("0", theory.getIntent().getStringExtra("batch_id"));
        assertEquals(4, list(theory).getAdapter().getCount());

        tapSubject(att, 1);
        // Batch 3 has no students, so the result is a toast and no screen is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.batch_btn3).performClick();
        TestSupport.waitUntil(() -> "No Data Found !!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(att).getNextStartedActivity());

        AttendanceSubmit lab = openSubject(att, 1, R.id.batch_btn2);
        assertEquals("2", lab.getIntent().getStringExtra("batch_id"));
        assertEquals(2, list(lab).getAdapter().getCount()); // Bala and Dinesh
    }

    @Test
    public void earlierDateOnlyWithOldAttendance() throws Exception {
        AttendanceActivity att = openAttendance(TestSupport.signIn("T1", "pass1"));
        // earlierDay(1, 5) is the 5th of last month.
        Calendar day = earlierDay(1, 5);
        DatePickerDialog picker = pickDate(att, day);
        // The picker's maximum date is not in the future, so only today or earlier can be chosen.
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        // dmy is unpadded; for example, 5 April 2024 becomes "5-4-2024".
        String text = dmy(day);
        assertEquals(text, ((TextView) att.findViewById(R.id.dateTxt)).getText().toString());
        assertEquals(View.VISIBLE, att.findViewById(R.id.date_linear).getVisibility());
        AttendanceSubmit submit = openSubject(att, 0, 0);
        assertEquals(text, submit.getIntent().getStringExtra("date"));
        assertEquals(text, ((TextView) submit.findViewById(R.id.calenderTxt)).getText().toString());

        AttendanceActivity other = openAttendance(TestSupport.signIn("T2", "pass2"));
        Dialog before = ShadowDialog.getLatestDialog();
        menu(other, R.id.menu_calendar);
        assertEquals("Date Not Allowed", ShadowToast.getTextOfLatestToast());
        // T2 is refused, and no new dialog is created, so the latest dialog is still the same
        // object.
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    /** I BCA Java, hour 4 of an earlier day only this test uses: Anu absent, Bala OD. */
    @Test
    public void submittedAttendanceIsShownAgainAndInTheStudentCalendar() throws Exception {
        MenuActivity menu = TestSupport.signIn("T1", "pass1");
        AttendanceActivity att = openAttendance(menu);
        Calendar day = earlierDay(2, 23);
        pickDate(att, day);
        AttendanceSubmit submit = openSubject(att, 0, 0);
        // The hour spinner offers eight hours.
        assertEquals(8, ((Spinner) submit.findViewById(R.id.npStudHour)).getAdapter().getCount());
        selectHour(submit, 4);
        toggle(submit, "REG1", R.id.tgAttAb);
        toggle(submit, "REG2", R.id.tgAttOD);
        assertChecked(submit, "REG1", R.id.tgAttAb);

        submit.findViewById(R.id.assignBtnAttend).performClick();
        // The first tap only shows this toast; after the list is scrolled to its last row
        // (position 3), the same button submits.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have checked "));
        list(submit).setSelection(3);
        settle();
        submit.findViewById(R.id.assignBtnAttend).performClick();
        TestSupport.waitUntil(() -> "Attendance Submitted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(submit.isFinishing());

        AttendanceSubmit again = openSubject(att, 0, 0);
        assertChecked(again, "REG1", R.id.tgAttPresent); // hour 1 was not submitted
        selectHour(again, 4);
        assertChecked(again, "REG1", R.id.tgAttAb);
        assertChecked(again, "REG2", R.id.tgAttOD);
        selectHour(again, 2);
        assertChecked(again, "REG1", R.id.tgAttPresent);
        again.findViewById(R.id.assignBtnAttend).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Hour 2 belongs to another staff member, so submitting asks for confirmation first; the
        // negative button must not go on to "Ok Proceed".
        assertEquals("Hour 2 belongs to", shadowOf(confirm).getTitle().toString());
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Staff : Meena Devi\nSubject : Maths"));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse("Ok Proceed".equals(ShadowToast.getTextOfLatestToast()));

        menu.findViewById(R.id.btnAdvisory).performClick();
        AdvisoryActivity advisory = TestSupport.next(menu, AdvisoryActivity.class);
        ListView advisees = advisory.findViewById(R.id.listView_studentlist_advisory);
        View anu = advisees.getAdapter().getView(0, null, advisees);
        assertTrue(TestSupport.showsText(anu, "Anu"));
        anu.findViewById(R.id.attBtn).performClick();
        AttendenceStudentActivity calendar = TestSupport.next(advisory, AttendenceStudentActivity.class);
        // Two taps go back two months to the month earlierDay(2, 23) picked.
        calendar.findViewById(R.id.ib_prev).performClick();
        calendar.findViewById(R.id.ib_prev).performClick();
        String cell = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(day.getTime());
        int pos = AttandanceCalendarAdapter.day_string.indexOf(cell);
        GridView grid = calendar.findViewById(R.id.gv_calendar);
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
        assertEquals(cell, ((TextView) calendar.findViewById(R.id.atta_date)).getText().toString());
        // Only hour 4 was submitted for that day, so the fourth hour reads Absent and the first
        // reads NA.
        assertEquals("Absent", ((TextView) calendar.findViewById(R.id.fourth_h)).getText().toString());
        assertEquals("NA", ((TextView) calendar.findViewById(R.id.first_h)).getText().toString());
    }

    @Test
    public void rowsStartFromTheirStatusAndRollOutRowsAreLocked() throws Exception {
        AttendanceSubmit submit = openSubject(openAttendance(TestSupport.signIn("T1", "pass1")), 0, 0);
        ListView list = list(submit);
        View dinesh = list.getAdapter().getView(0, null, list); // no register number: sorted first
        assertTrue(TestSupport.showsText(dinesh, "APP4") && TestSupport.showsText(dinesh, "Medical leave"));
        // A medical leave row is locked on Ab: only that button is checked and enabled.
        assertLocked(dinesh, R.id.tgAttAb);
        View charu = list.getAdapter().getView(3, null, list);
        assertTrue(TestSupport.showsText(charu, "REG3") && TestSupport.showsText(charu, "OD"));
        assertLocked(charu, R.id.tgAttOD);
        View bala = list.getAdapter().getView(2, null, list);
        // A fees-due row stays editable, unlike the leave and OD rows.
        assertTrue(TestSupport.showsText(bala, "Fees Due"));
        assertTrue(bala.findViewById(R.id.tgAttAb).isEnabled());

        toggle(submit, "REG1", R.id.tgAttLate);
        assertChecked(submit, "REG1", R.id.tgAttLate);
        toggle(submit, "REG1", R.id.tgAttPresent);
        assertChecked(submit, "REG1", R.id.tgAttPresent);
    }

    /** The hour reload finds no students (here: the batch has none) and keeps the list shown. */
    @Test
    public void emptyHourReloadKeepsTheList() throws Exception {
        AttendanceActivity att = openAttendance(TestSupport.signIn("T1", "pass1"));
        tapSubject(att, 0);
        TestSupport.waitUntil(() -> shadowOf(att).peekNextStartedActivity() != null);
        // Replaces the batch with "3", which has no students, while keeping the other extras of
        // the real intent.
        Intent intent = shadowOf(att).getNextStartedActivity().putExtra("batch_id", "3");
        AttendanceSubmit submit = Robolectric.buildActivity(AttendanceSubmit.class, intent).setup().get();
        settle();
        selectHour(submit, 2);
        assertEquals("Data Sync failed!!!", ShadowToast.getTextOfLatestToast());
        // The list keeps the four students loaded earlier instead of emptying.
        assertEquals(4, list(submit).getAdapter().getCount());
    }

    @Test
    public void busAndHostelOnlyForTheirStaff() throws Exception {
        AttendanceActivity att = openAttendance(TestSupport.signIn("T1", "pass1"));
        ShadowLocationManager gps = shadowOf((LocationManager) att.getSystemService(Context.LOCATION_SERVICE));
        // Bus needs both the fine-location permission and GPS enabled; the steps below try denied
        // permission, then GPS off, then both allowed.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(att.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        menu(att, R.id.menu_bus);
        assertNull(shadowOf(att).getNextStartedActivity());
        shadowOf(att.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        menu(att, R.id.menu_bus);
        assertNull(shadowOf(att).getNextStartedActivity());
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        menu(att, R.id.menu_bus);
        assertTrue(TestSupport.showsText(TestSupport.next(att, BusActivity.class).getWindow().getDecorView(), "Bus"));
        menu(att, R.id.menu_hostel);
        HostelMenuActivity hostel = TestSupport.next(att, HostelMenuActivity.class);
        // The hostel type comes from T1's class reply.
        assertEquals("boys", hostel.getIntent().getStringExtra("hostelType"));
        assertTrue(TestSupport.showsText(hostel.getWindow().getDecorView(), "Hostel Menu"));

        AttendanceActivity other = openAttendance(TestSupport.signIn("T2", "pass2"));
        menu(other, R.id.menu_bus);
        // T2's reply has no bus or hostel, so both items only show a toast.
        assertEquals("Not Allowed !", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        menu(other, R.id.menu_hostel);
        assertEquals("Not Allowed !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    /** A class reply without bus and hostel, or with a null bus, is refused like staff without them. */
    @Test
    public void busAndHostelRefusedWhenTheClassReplyLacksThem() throws Exception {
        MenuActivity menu = TestSupport.signIn("T1", "pass1");
        menu.findViewById(R.id.btnMenuAttendance).performClick();
        TestSupport.waitUntil(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        JSONObject reply = new JSONObject(intent.getStringExtra("att_res"));
        JSONObject staff = reply.getJSONArray("staff_details").getJSONObject(0);
        // Both keys are removed from the staff entry, and the edited reply is fed into a fresh
        // AttendanceActivity.
        staff.remove("hostel_type");
        staff.remove("bus_no");
        AttendanceActivity lacking = Robolectric.buildActivity(AttendanceActivity.class,
                new Intent(intent).putExtra("att_res", reply.toString())).setup().get();
        menu(lacking, R.id.menu_bus);
        assertEquals("Not Allowed !", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        menu(lacking, R.id.menu_hostel);
        assertEquals("Not Allowed !", ShadowToast.getTextOfLatestToast());

        // A hostel type is present again, but a JSON null bus number still refuses bus.
        staff.put("hostel_type", "boys").put("bus_no", JSONObject.NULL);
        AttendanceActivity noBus = Robolectric.buildActivity(AttendanceActivity.class,
                new Intent(intent).putExtra("att_res", reply.toString())).setup().get();
        ShadowToast.reset();
        menu(noBus, R.id.menu_bus);
        assertEquals("Not Allowed !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noBus).getNextStartedActivity());
    }

    /** Without the network, a subject opens nothing and an hour reload keeps the list shown. */
    @Test
    public void failedStudentRequestsOpenNothingAndKeepTheList() throws Exception {
        AttendanceActivity att = openAttendance(TestSupport.signIn("T1", "pass1"));
        AttendanceSubmit submit = openSubject(att, 0, 0);
        TestSupport.offline();
        try {
            tapSubject(att, 0);
            // Waits for either outcome so that a started screen fails the assertion below instead
            // of hanging.
            TestSupport.waitUntil(() -> "No Data Found !!!".equals(ShadowToast.getTextOfLatestToast())
                    || shadowOf(att).peekNextStartedActivity() != null);
            assertNull(shadowOf(att).getNextStartedActivity());
            selectHour(submit, 2);
        } finally {
            TestSupport.online();
        }
        // The hour reload was made while offline, and its toast is read after online() has been
        // restored.
        assertEquals("Data Sync failed!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(4, list(submit).getAdapter().getCount());
    }

    private static AttendanceActivity openAttendance(MenuActivity menu) throws Exception {
        menu.findViewById(R.id.btnMenuAttendance).performClick();
        return TestSupport.next(menu, AttendanceActivity.class);
    }

    private static void menu(AttendanceActivity att, int item) {
        ((Toolbar) att.findViewById(R.id.toolbar_attd)).getMenu().performIdentifierAction(item, 0);
    }

    /** A day some months back (never a day other tests submit for). */
    private static Calendar earlierDay(int monthsBack, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Example: on 2024-03-31, earlierDay(1, 5) sets 2024-03-01, goes back to 2024-02-01, and
        // then sets 2024-02-05.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return c;
    }

    private static String dmy(Calendar c) {
        // The month has 1 added because Calendar months are zero based; nothing is padded.
        return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    }

    private static DatePickerDialog pickDate(AttendanceActivity att, Calendar day) {
        menu(att, R.id.menu_calendar);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH and updateDate are both zero based, so no adjustment is needed.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return picker;
    }

    private static void tapSubject(AttendanceActivity att, int position) {
        ListView subjects = att.findViewById(R.id.listView);
        // The position is passed as both the position and the row id.
        subjects.performItemClick(subjects.getAdapter().getView(position, null, subjects), position, position);
    }

    /** Taps a subject (and the batch button, for a lab) and returns the AttendanceSubmit it opens. */
    private static AttendanceSubmit openSubject(AttendanceActivity att, int position, int batchButton)
            throws Exception {
        tapSubject(att, position);
        // Zero means a theory subject, for which no batch dialog appears.
        if (batchButton != 0) {
            ShadowDialog.getLatestDialog().findViewById(batchButton).performClick();
        }
        AttendanceSubmit submit = TestSupport.next(att, AttendanceSubmit.class);
        settle();
        return submit;
    }

    private static ListView list(AttendanceSubmit submit) {
        return submit.findViewById(R.id.listView_attendence_book);
    }

    private static void settle() {
        // 100 ms is enough for the looper to run the posted list and spinner work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks the hour and waits for every reload it started (under Robolectric one pick fires two). */
    private static void selectHour(AttendanceSubmit submit, int hour) throws Exception {
        ((Spinner) submit.findViewById(R.id.npStudHour)).setSelection(hour - 1);
        settle();
        final AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true)); // runs after the queued tasks
        TestSupport.waitUntil(done::get);
        settle();
    }

    /** The on-screen row whose register number is shown. */
    private static View row(AttendanceSubmit submit, String regNo) {
        ListView list = list(submit);
        // Only children currently on screen are searched, so a row that has been scrolled away is
        // reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.showsText(list.getChildAt(i), regNo)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + regNo);
    }

    private static void toggle(AttendanceSubmit submit, String regNo, int button) {
        row(submit, regNo).findViewById(button).performClick();
    }

    private static void assertLocked(View row, int checked) {
        for (int id : new int[]{R.id.tgAttPresent, R.id.tgAttOD, R.id.tgAttAb, R.id.tgAttLate}) {
            assertEquals(id == checked, ((Checkable) row.findViewById(id)).isChecked());
            // A locked row has only the given button checked, and only that button enabled; every
            // other button is unchecked and disabled.
            assertEquals(id == checked, row.findViewById(id).isEnabled());
        }
    }

    private static void assertChecked(AttendanceSubmit submit, String regNo, int button) {
        View row = row(submit, regNo);
        for (int id : new int[]{R.id.tgAttPresent, R.id.tgAttOD, R.id.tgAttAb, R.id.tgAttLate}) {
            // The message names the register number and the button's resource name, so a failure
            // shows which toggle was wrong.
            assertEquals(regNo + " " + submit.getResources().getResourceEntryName(id), id == button,
                    ((Checkable) row.findViewById(id)).isChecked());
        }
    }
}
