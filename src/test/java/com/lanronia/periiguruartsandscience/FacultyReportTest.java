/*
 * Tests of the faculty activity report screen, opened from the dashboard through the Faculty
 * button. The static helpers find each hour's spinner, each remark field and each radio group by
 * id. assertOffers compares every hour spinner's list with a string-array resource, and the list
 * differs by account. The tests fill in the form, submit it and reopen it to see the saved state.
 * They also build extra report activities from modified copies of the screen's own intent to reach
 * validation, failure and default cases.
 */
package com.lanronia.periiguruartsandscience;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The faculty daily activity report. Only the first test saves a report (for T2, today); the other
 * leaves T1's day unsaved, so the two run in any order.
 */
@RunWith(RobolectricTestRunner.class)
public class FacultyReportTest {
    /**
     * HOURS and REMARKS are parallel: index h holds the spinner and the remark field for hour h+1.
     */
    static final int[] HOURS = {R.id.desc_spinner_hour1, R.id.desc_spinner_hour2, R.id.desc_spinner_hour3,
            R.id.desc_spinner_hour4, R.id.desc_spinner_hour5};
    static final int[] REMARKS = {R.id.edDescHour1, R.id.edDescHour2, R.id.edDescHour3, R.id.edDescHour4,
            R.id.edDescHour5};

    /** Taps Faculty on the dashboard. */
    static FacultyActivityReport open(MenuActivity menu) throws Exception {
        menu.findViewById(R.id.btnFaculty).performClick();
        return TestSupport.next(menu, FacultyActivityReport.class);
    }

    static Spinner spinner(FacultyActivityReport r, int id) {
        return (Spinner) r.findViewById(id);
    }

    static EditText edit(FacultyActivityReport r, int id) {
        return (EditText) r.findViewById(id);
    }

    static int checked(FacultyActivityReport r, int group) {
        return ((RadioGroup) r.findViewById(group)).getCheckedRadioButtonId();
    }

    /**
     * All five hour spinners must show exactly the resource array, in order, each item compared
     * through toString.
     */
    static void assertOffers(FacultyActivityReport r, int arrayId) {
        String[] expected = r.getResources().getStringArray(arrayId);
        for (int id : HOURS) {
            SpinnerAdapter a = spinner(r, id).getAdapter();
            String[] shown = new String[a.getCount()];
            for (int i = 0; i < shown.length; i++) {
                shown[i] = a.getItem(i).toString();
            }
            assertArrayEquals(expected, shown);
        }
    }

    @Test
    public void staffSubmitsTodaysReportAndSeesItOnReopening() throws Exception {
        MenuActivity menu = TestSupport.signIn("T2", "pass2");
        FacultyActivityReport report = open(menu);
        // This account gets the plain faculty list rather than the head-of-department one.
        assertOffers(report, R.array.description_faculty);
        assertEquals(View.VISIBLE, report.findViewById(R.id.btn_submit).getVisibility());

        // Positions in the description_faculty list for hours 1 to 5. They are checked again after
        // reopening.
        int[] picks = {1, 10, 5, 11, 8};
        for (int h = 0; h < 5; h++) {
            spinner(report, HOURS[h]).setSelection(picks[h]);
        }
        // The surrounding spaces test trimming: the reopened form shows "Seminar".
        edit(report, R.id.edDescHour2).setText("  Seminar  ");
        edit(report, R.id.edDescHour4).setText("Sports meet");
        spinner(report, R.id.desc_spinner_stayback).setSelection(2);
        edit(report, R.id.edDescstayback).setText("Chemistry lab");
        ((RadioGroup) report.findViewById(R.id.morning_duty_radio)).check(R.id.morningduty_radio_yes);
        ((RadioGroup) report.findViewById(R.id.test_radio)).check(R.id.test_radio_yes);
        report.findViewById(R.id.btn_submit).performClick();
        // The screen closes itself after a successful submit, and only then is the toast checked.
        TestSupport.waitUntil(report::isFinishing);
        assertEquals("Detail Submitted", ShadowToast.getTextOfLatestToast());

        // Reopening the report for the same day loads the saved values into the form.
        FacultyActivityReport again = open(menu);
        for (int h = 0; h < 5; h++) {
            assertEquals(picks[h], spinner(again, HOURS[h]).getSelectedItemPosition());
        }
        // Hour 1 was given no remark, so its field stays empty.
        assertEquals("", edit(again, R.id.edDescHour1).getText().toString());
        assertEquals("Seminar", edit(again, R.id.edDescHour2).getText().toString());
        assertEquals("Sports meet", edit(again, R.id.edDescHour4).getText().toString());
        assertEquals(2, spinner(again, R.id.desc_spinner_stayback).getSelectedItemPosition());
        assertEquals("Chemistry lab", edit(again, R.id.edDescstayback).getText().toString());
        assertEquals(R.id.morningduty_radio_yes, checked(again, R.id.morning_duty_radio));
        // The pre-lunch group was never touched, so it is saved and reloaded as No.
        assertEquals(R.id.pre_lunch_radio_no, checked(again, R.id.pre_lunch_radio));
        assertEquals(R.id.test_radio_yes, checked(again, R.id.test_radio));
        // hour 1 is filled in, so the saved report is view-only
        assertEquals(View.GONE, again.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void headOfDepartmentFormOffersHodListAndRefusesIncompleteOrFailedReports() throws Exception {
        FacultyActivityReport report = open(TestSupport.signIn("T1", "pass1"));
        // This account is offered the head-of-department list instead.
        assertOffers(report, R.array.description_hod_faculty);
        for (int h = 0; h < 5; h++) {
            assertEquals(0, spinner(report, HOURS[h]).getSelectedItemPosition());
            assertEquals("", edit(report, REMARKS[h]).getText().toString());
        }
        assertEquals(R.id.morningduty_radio_no, checked(report, R.id.morning_duty_radio));
        assertEquals(View.VISIBLE, report.findViewById(R.id.btn_submit).getVisibility());

        // "On Duty" (10) and "Others" (11) need a remark; the entries next to them do not
        int[] picks = {10, 9, 1, 6, 11};
        // Positions 10 and 11 fall on hours 1 and 5, so those two remark fields are the ones
        // expected to show errors.
        for (int h = 0; h < 5; h++) {
            spinner(report, HOURS[h]).setSelection(picks[h]);
        }
        Dialog before = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.btn_submit).performClick();
        assertEquals("All activities are mandatory", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter Remarks", edit(report, R.id.edDescHour1).getError().toString());
        assertEquals("Enter Remarks", edit(report, R.id.edDescHour5).getError().toString());
        // Indexes 1 to 3 are hours 2 to 4, whose picks need no remark.
        for (int h = 1; h < 4; h++) {
            assertNull(edit(report, REMARKS[h]).getError());
        }
        // The latest dialog is unchanged, so no progress dialog opened and no request went out.
        assertSame("nothing is posted", before, ShadowDialog.getLatestDialog());
        assertFalse(report.isFinishing());

        // The server refuses a report without a staff id: the screen says so and stays open.
        Intent noStaff = new Intent(report.getIntent());
        // A copy of the intent without the staff id gives a separate screen whose submission the
        // server rejects.
        noStaff.removeExtra("staff_id");
        FacultyActivityReport orphan = Robolectric.buildActivity(FacultyActivityReport.class, noStaff).setup().get();
        orphan.findViewById(R.id.btn_submit).performClick();
        // Waits for this exact failure toast text as the screen shows it.
        TestSupport.waitUntil(() -> "Detail Submmission Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(orphan.isFinishing());

        // A saved report with an empty flag keeps the form's defaults.
        Intent emptyFlag = new Intent(report.getIntent());
        // Parses the saved-report JSON, sets its "test" field to an empty string and writes it
        // back as the extra.
        emptyFlag.putExtra("result", new JSONObject(emptyFlag.getStringExtra("result")).put("test", "").toString());
        FacultyActivityReport kept = Robolectric.buildActivity(FacultyActivityReport.class, emptyFlag).setup().get();
        // With an empty flag the test group stays at No and the form remains editable.
        assertEquals(R.id.test_radio_no, checked(kept, R.id.test_radio));
        assertEquals(View.VISIBLE, kept.findViewById(R.id.btn_submit).getVisibility());
    }
}
