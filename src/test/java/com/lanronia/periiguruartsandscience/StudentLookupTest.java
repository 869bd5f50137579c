/*
 * Walks the student screens reached from the staff dashboard and checks what they show against
 * seeded server data. Some cases instead start an activity from a hand-built Intent carrying the
 * extras its caller would pass. Most tests chain helpers: open clicks a button and returns the
 * started screen, and profile goes from the dashboard through the class spinner to a student row.
 * The list helpers build each adapter row afresh with getView and read one TextView from it. Extra
 * data goes to the service through post as JSON over HTTPS, with writeAttendance building
 * attendance rows. Network loss is switched with TestSupport.offline/online or setOnline, and each
 * offline stretch is undone in a finally block.
 */
package com.lanronia.periiguruartsandscience;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import java.io.OutputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.Function;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Student look-up (class list, profile, attendance, exams, fees, disciplinary, communication) and advisees. */
@RunWith(RobolectricTestRunner.class)
public class StudentLookupTest {
    /**
     * Calendar cells, tapped-day labels and test_cal replies all use this year/month/day text with
     * zero-padded month and day. cell() finds a day by comparing this string with each grid item.
     */
    static final DateTimeFormatter CELL = DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.US);
    /**
     * The text colour the mark sheet gives a passing mark; a failing mark is red instead.
     */
    static final int GREEN = Color.parseColor("#67a042");

    @Test
    public void activeStudentsListClassAndOpenProfileWithPhoto() throws Exception {
        // The class spinner lists a "Select" entry first, then the class names.
        ActiveStudentActivity active = open(TestSupport.signIn("T1", "pass1"), R.id.btnActiveStud, ActiveStudentActivity.class);
        Spinner spinner = active.findViewById(R.id.spClass);
        List<Object> classes = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            classes.add(spinner.getItemAtPosition(i));
        }
        assertEquals(asList("Select", "I BCA", "II BSc CS"), classes);

        ListView list = pickClass(active, "I BCA");
        // The expected order is neither by name nor by application number, so it is checked
        // exactly as the rows come.
        assertEquals(asList("Dinesh", "Anu", "Bala", "Charu"), texts(list, R.id.stud_name));
        assertEquals(asList("APP4", "APP1", "APP2", "APP3"), texts(list, R.id.stud_id));

        // Opens the second row's student and checks that the profile fields hold that student's
        // record, in layout order.
        ActiveStudentProfileActivity p = openStudent(active, list, "Anu");
        assertEquals(asList("Anu", "I BCA", "APP1", "REG1", "2005-06-01", "O+", "Babu", "9000000003"),
                asList(text(p, R.id.stud_name), text(p, R.id.year_sec), text(p, R.id.app_no), text(p, R.id.anna_univ),
                        text(p, R.id.dob), text(p, R.id.blood_gp), text(p, R.id.father_name),
                        text(p, R.id.mother_number)));
        ImageView photo = p.findViewById(R.id.img_rfid);
        // The photo must be a BitmapDrawable whose bitmap is 48 pixels wide; a drawable of another
        // type fails the cast.
        assertEquals(48, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()); // the stand-in's photo
    }

    @Test
    public void attendanceCalendarColoursDaysMovesMonthsAndShowsHours() throws Exception {
        // The first day of last month, so one press of ib_prev from the opening month shows the
        // written days.
        LocalDate prev = LocalDate.now().withDayOfMonth(1).minusMonths(1);
        // Each string holds one code per hour for eight hours. Per the assertions below, an all-1
        // day is coloured present and an all-2 day absent. A mix such as 12341111 is yellow,
        // showing hours as Present, Absent, OD, Late, then Present.
        writeAttendance("ST8", "APP8", "C2", prev.withDayOfMonth(5), "11111111");
        writeAttendance("ST8", "APP8", "C2", prev.withDayOfMonth(6), "22222222");
        writeAttendance("ST8", "APP8", "C2", prev.withDayOfMonth(7), "12341111");
        // Reads the percentage from attendance_cal.php after the writes, so the header is compared
        // with what the server computes now rather than a fixed number.
        String per = new JSONArray(post("students_corner/attendance_cal.php", "{\"student_id\":\"ST8\"}"))
                .getJSONObject(0).getString("att_per");

        AttendenceStudentActivity cal = open(profile("II BSc CS", "Hema"), R.id.btnMenuAttend,
                AttendenceStudentActivity.class);
        assertEquals("Hema / APP8", cal.getSupportActionBar().getTitle() + " / "
                + cal.getSupportActionBar().getSubtitle());
        assertEquals(per + " %", text(cal, R.id.attd_per));
        String thisMonth = text(cal, R.id.tv_month);

        cal.findViewById(R.id.ib_prev).performClick();
        // Opening on the current month, one press must title the grid with last month as "MMMM
        // yyyy".
        assertEquals(prev.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)), text(cal, R.id.tv_month));
        AdapterView<?> grid = cal.findViewById(R.id.gv_calendar);
        assertEquals(R.drawable.rounded_calendar_present, background(grid, prev.withDayOfMonth(5)));
        assertEquals(R.drawable.rounded_calendar_absent, background(grid, prev.withDayOfMonth(6)));
        assertEquals(R.drawable.rounded_calendar_yellow, background(grid, prev.withDayOfMonth(7)));

        tap(grid, prev.withDayOfMonth(7));
        assertEquals(View.VISIBLE, cal.findViewById(R.id.atta_linear).getVisibility());
        assertEquals(prev.withDayOfMonth(7).format(CELL), text(cal, R.id.atta_date));
        assertEquals(asList("Present", "Absent", "OD", "Late", "Present"), asList(text(cal, R.id.first_h),
                text(cal, R.id.second_h), text(cal, R.id.third_h), text(cal, R.id.fourth_h), text(cal, R.id.fivth_h)));
        // Only eight hours were written, so the ninth-hour row stays hidden.
        assertEquals(View.GONE, cal.findViewById(R.id.linear_nineth).getVisibility());

        cal.findViewById(R.id.Ib_next).performClick();
        // One press forward returns to the month the screen opened on.
        assertEquals(thisMonth, text(cal, R.id.tv_month));
    }

    @Test
    public void universityAndCatExamsOpenMarksWithFailuresInRed() throws Exception {
        ActiveStudentProfileActivity profile = profile("I BCA", "Anu");
        UnivaersityExamActivity univ = open(profile, R.id.btnMenuUniversity_exam, UnivaersityExamActivity.class);
        ListView exams = univ.findViewById(R.id.listView_marks);
        assertEquals(asList("Semester 1"), texts(exams, R.id.textView_exams));
        // Tapping the only exam fetches its marks and opens MarkChartActivity titled with the exam
        // name.
        click(exams, 0);
        MarkChartActivity marks = TestSupport.next(univ, MarkChartActivity.class);
        assertEquals("Semester 1", String.valueOf(marks.getSupportActionBar().getTitle()));
        ListView sheet = marks.findViewById(R.id.listView_marks_details);
        assertEquals(asList("Java (SUB1)", "Maths (SUB3)", "English (SUB4)"), texts(sheet, R.id.sub1_txt));
        // "U" is the failing mark: its mark is red while the others are green.
        assertEquals(asList("78", "U", "65"), texts(sheet, R.id.mark1_txt));
        assertEquals(asList(GREEN, Color.RED, GREEN), rows(sheet, R.id.mark1_txt, TextView::getCurrentTextColor));
        // Row 1 is the subject with the "U" mark; its subject label turns red as well.
        assertEquals(Color.RED, (int) rows(sheet, R.id.sub1_txt, TextView::getCurrentTextColor).get(1));

        CATModelExamActivity cat = open(profile, R.id.btnMenuCat_exams, CATModelExamActivity.class);
        ListView catExams = cat.findViewById(R.id.listView_marks_cat);
        assertEquals(asList("CAT 1", "Model Exam"), texts(catExams, R.id.textView_exams));
        // Index 1 is the second entry, Model Exam, whose sheet holds a single mark.
        click(catExams, 1);
        marks = TestSupport.next(cat, MarkChartActivity.class);
        assertEquals("Model Exam", String.valueOf(marks.getSupportActionBar().getTitle()));
        assertEquals(asList("55"), texts(marks.findViewById(R.id.listView_marks_details), R.id.mark1_txt));
    }

    @Test
    public void examWithoutMarksShowsNoDataFound() throws Exception {
        // the extras the profile sends; ST5 has no marks
        for (Class<? extends Activity> type : asList(UnivaersityExamActivity.class, CATModelExamActivity.class)) {
            // exam_id and exam_name are comma-separated lists, and each screen lists only its own
            // kind. With "E1,E3" and "Semester 1,CAT 1", the university screen shows Semester 1
            // and the CAT screen shows CAT 1.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("result", "[]")
                    .putExtra("student_id", "ST5").putExtra("exam_id", "E1,E3")
                    .putExtra("exam_name", "Semester 1,CAT 1");
            Activity exams = Robolectric.buildActivity(type, intent).setup().get();
            boolean cat = type == CATModelExamActivity.class;
            ListView list = exams.findViewById(cat ? R.id.listView_marks_cat : R.id.listView_marks);
            assertEquals(asList(cat ? "CAT 1" : "Semester 1"), texts(list, R.id.textView_exams));
            // Clears toasts so the wait can only match one raised by this turn's tap, not one left
            // from the previous class.
            ShadowToast.reset();
            click(list, 0);
            TestSupport.waitUntil(() -> "No data found !".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(exams).getNextStartedActivity());
        }
    }

    @Test
    public void feesDisciplinaryAndCommunicationLists() throws Exception {
        ActiveStudentProfileActivity profile = profile("I BCA", "Anu");
        ListView fees = open(profile, R.id.btnMenuFees_dues, FeesDuesActivity.class)
                .findViewById(R.id.listView_studentlist_fee);
        // Fees come as two receipts, checked in order with their label prefixes.
        assertEquals(asList("Receipt No : R101", "Receipt No : R115"), texts(fees, R.id.textView_resp_no));
        assertEquals(asList("Paid On : 2024-01-05", "Paid On : 2024-06-12"), texts(fees, R.id.textView_paid_date));

        ListView disc = open(profile, R.id.btnMenuDisciplinaryActions, DisciplinaryActivity.class)
                .findViewById(R.id.listView_studentlist_dici);
        assertEquals(asList("Warning"), texts(disc, R.id.textView_discp_type));
        assertEquals(asList("Late to lab"), texts(disc, R.id.textView_msg));

        ListView comm = open(profile, R.id.btnMenuCommunication, CommunicationActivity.class)
                .findViewById(R.id.listView_studentlist_comm);
        assertEquals(asList("Parent"), texts(comm, R.id.textView_category));
        assertEquals(asList("Parent meeting"), texts(comm, R.id.textView_msg));
    }

    @Test
    public void studentWithoutRecordsGetsNoDataToasts() throws Exception {
        ActiveStudentProfileActivity profile = profile("II BSc CS", "Ezhil");
        // buttons and toasts are parallel: the i-th button with no records gives "No Data Found on
        // " + toasts[i] + "!!!", spelled as the app shows it.
        int[] buttons = {R.id.btnMenuFees_dues, R.id.btnMenuDisciplinaryActions, R.id.btnMenuCommunication};
        String[] toasts = {"FeesDue", "Diciplinary", "Communication"};
        for (int i = 0; i < buttons.length; i++) {
            String toast = "No Data Found on " + toasts[i] + "!!!";
            profile.findViewById(buttons[i]).performClick();
            // Each toast text differs, so the wait cannot pass on the previous button's toast.
            TestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(profile).getNextStartedActivity());
        }
    }

    @Test
    public void advisorListsAdviseesAndOpensTheirCalendars() throws Exception {
        // Day 20 of last month; one all-present day there lets the advisee's calendar be checked
        // after one ib_prev.
        LocalDate day = LocalDate.now().withDayOfMonth(1).minusMonths(1).withDayOfMonth(20);
        writeAttendance("ST5", "APP5", "C2", day, "11111111");
        // Whether test_cal.php returns an empty array for ST5 decides which outcome of the test
        // button is checked below.
        String tests = post("students_corner/test_cal.php", "{\"student_id\":\"ST5\"}");

        MenuActivity menu = TestSupport.signIn("T1", "pass1");
        AdvisoryActivity advisory = open(menu, R.id.btnAdvisory, AdvisoryActivity.class);
        ListView list = advisory.findViewById(R.id.listView_studentlist_advisory);
        assertEquals(asList("Anu", "Bala", "Ezhil"), texts(list, R.id.stud_name));
        assertEquals(asList("APP1", "APP2", "APP5"), texts(list, R.id.stud_id));

        // Index 2 is the third advisee in the asserted order. Its row is built with getView and
        // its buttons clicked directly rather than through the list.
        View ezhil = list.getAdapter().getView(2, null, list);
        ezhil.findViewById(R.id.attBtn).performClick();
        AttendenceStudentActivity att = TestSupport.next(advisory, AttendenceStudentActivity.class);
        assertEquals("Ezhil / APP5", att.getSupportActionBar().getTitle() + " / "
                + att.getSupportActionBar().getSubtitle());
        att.findViewById(R.id.ib_prev).performClick();
        assertEquals(R.drawable.rounded_calendar_present, background(att.findViewById(R.id.gv_calendar), day));

        ezhil.findViewById(R.id.testBtn).performClick();
        // An empty reply must give a toast and no screen; otherwise the test calendar opens,
        // titled with the student's name.
        if (tests.equals("[]")) { // no test results for ST5 (the seed has none)
            TestSupport.waitUntil(() -> "No Data Found on Test!!!".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(advisory).getNextStartedActivity());
        } else {
            TestStudentCalendarActivity cal = TestSupport.next(advisory, TestStudentCalendarActivity.class);
            assertEquals("Ezhil", String.valueOf(cal.getSupportActionBar().getTitle()));
        }
    }

    @Test
    public void staffWithoutAdviseesGetsToast() throws Exception {
        MenuActivity menu = TestSupport.signIn("T2", "pass2");
        menu.findViewById(R.id.btnAdvisory).performClick();
        // T2 has no advisees, so Advisory stays on the dashboard; "Adviosry" is spelled as the app
        // shows it.
        TestSupport.waitUntil(() -> "No Data Found on Adviosry!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void testCalendarColoursDaysByStatusAndShowsMarkAndStatus() throws Exception {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        List<String> codes = asList("P", "F", "A", "W");
        List<String> names = asList("Pass", "Fail", "Absent", "Waived");
        List<Integer> colours = asList(R.drawable.rounded_calendar_present, R.drawable.rounded_calendar_fail,
                R.drawable.rounded_calendar_absent, R.drawable.rounded_calendar_w);
        // Builds days 2 to 5 of the current month with statuses P, F, A and W and marks 10 down to
        // 7. For example, i = 0 gives day 2, status "P" and mark "10".
        JSONArray reply = new JSONArray(); // as test_cal.php sends it
        for (int i = 0; i < 4; i++) {
            reply.put(new JSONObject().put("test_date", first.plusDays(i + 1).format(CELL))
                    .put("test_status", codes.get(i)).put("test_mark", String.valueOf(10 - i)));
        }
        TestStudentCalendarActivity cal = calendar(TestStudentCalendarActivity.class, reply.toString());
        AdapterView<?> grid = cal.findViewById(R.id.gv_calendar_test);
        for (int i = 0; i < 4; i++) {
            LocalDate day = first.plusDays(i + 1);
            // The status code is the assertion message, so a failure names the day's status.
            assertEquals(codes.get(i), colours.get(i), (Integer) background(grid, day));
            tap(grid, day);
            assertEquals(View.VISIBLE, cal.findViewById(R.id.test_linear).getVisibility());
            // A tapped day shows its date, its mark and the status in words, such as "F" shown as
            // "Fail".
            assertEquals(asList(day.format(CELL), String.valueOf(10 - i), names.get(i)),
                    asList(text(cal, R.id.test_date), text(cal, R.id.mark_per), text(cal, R.id.status_per)));
        }
    }

    @Test
    public void calendarsShowAntennaOfflineAndGridOnline() throws Exception {
        for (Class<? extends Activity> type : asList(AttendenceStudentActivity.class,
                TestStudentCalendarActivity.class)) {
            // An empty reply is enough here, since only the offline and online views are checked.
            Activity cal = calendar(type, "[]");
            View grid = cal.findViewById(R.id.main_linear);
            View offline = cal.findViewById(R.id.frame_attd);
            List<String> events = new ArrayList<>();
            ((LottieAnimationView) cal.findViewById(R.id.animation_view_attd)).addAnimatorListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationRepeat(Animator a) {
                            events.add("repeat");
                        }

                        @Override
                        public void onAnimationCancel(Animator a) {
                            events.add("cancel");
                        }
                    });

            // Offline hides the grid (main_linear) and shows frame_attd with the looping
            // animation.
            setOnline(false);
            assertEquals(asList(View.GONE, View.VISIBLE), asList(grid.getVisibility(), offline.getVisibility()));
            // Robolectric runs an endless animation through one repeat (in real time, while idling)
            TestSupport.waitUntil(() -> events.contains("repeat"));

            setOnline(true);
            // Back online, the views swap again and the animation is cancelled. The exact event
            // list proves one repeat came before the cancel and nothing after it.
            assertEquals(asList(View.VISIBLE, View.GONE), asList(grid.getVisibility(), offline.getVisibility()));
            assertEquals(asList("repeat", "cancel"), events);
        }
    }

    @Test
    public void failedMarksRequestShowsToastAndNoMarks() throws Exception {
        for (Class<? extends Activity> type : asList(UnivaersityExamActivity.class, CATModelExamActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("result", "[]")
                    .putExtra("student_id", "ST1").putExtra("exam_id", "E1,E3")
                    .putExtra("exam_name", "Semester 1,CAT 1");
            Activity exams = Robolectric.buildActivity(type, intent).setup().get();
            ListView list = exams.findViewById(
                    type == CATModelExamActivity.class ? R.id.listView_marks_cat : R.id.listView_marks);
            // Offline, online, then offline again: the tap after a success must fail in the same
            // way and start nothing.
            for (boolean online : asList(false, true, false)) { // a first tap, and one after a success
                ShadowToast.reset();
                // Only the offline turns cut the network; finally restores it after every turn,
                // including a failed one.
                if (!online) {
                    TestSupport.offline();
                }
                try {
                    click(list, 0);
                    if (online) {
                        // Online, the tap must start MarkChartActivity, which also clears it from
                        // the queue before the next turn.
                        TestSupport.next(exams, MarkChartActivity.class);
                    } else {
                        TestSupport.waitUntil(() -> "Invalid Credentials !".equals(ShadowToast.getTextOfLatestToast()));
                        assertNull(shadowOf(exams).getNextStartedActivity());
                    }
                } finally {
                    TestSupport.online();
                }
            }
        }
    }

    @Test
    public void attendanceRecordWithoutClassHourIsShown() throws Exception {
        // Day 2 of the current month, so the calendar shows it without moving months.
        LocalDate day = LocalDate.now().withDayOfMonth(2);
        // class_hour and the ninth and tenth hours are empty strings while the eight hours are
        // "1". The day must still be drawn present, with "100 %" shown.
        JSONObject record = new JSONObject().put("att_date", day.format(CELL)).put("att_per", "100")
                .put("class_hour", "").put("nineth_hour", "").put("tenth_hour", "");
        for (String hour : asList("first", "second", "third", "fourth", "fifth", "sixth", "seventh", "eighth")) {
            record.put(hour + "_hour", "1");
        }
        AttendenceStudentActivity cal = calendar(AttendenceStudentActivity.class, new JSONArray().put(record).toString());
        assertEquals("100 %", text(cal, R.id.attd_per));
        assertEquals(R.drawable.rounded_calendar_present, background(cal.findViewById(R.id.gv_calendar), day));
    }

    @Test
    public void calendarsGoForwardFromThisMonthOfLastYear() throws Exception {
        DateTimeFormatter title = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US);
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        for (Class<? extends Activity> type : asList(AttendenceStudentActivity.class,
                TestStudentCalendarActivity.class)) {
            Activity cal = calendar(type, "[]");
            // Twelve presses back reach this month of last year, as asserted next.
            for (int i = 0; i < 12; i++) {
                cal.findViewById(R.id.ib_prev).performClick();
            }
            assertEquals(first.minusYears(1).format(title), text(cal, R.id.tv_month));
            // One press forward from there must give eleven months back.
            cal.findViewById(R.id.Ib_next).performClick();
            assertEquals(first.minusMonths(11).format(title), text(cal, R.id.tv_month));
        }
    }

    /** A calendar screen as the advisory list opens it, with a reply of the stand-in. */
    static <T extends Activity> T calendar(Class<T> type, String reply) {
        // The screen takes its data from the "result" extra, so any JSON array text can be passed;
        // "[]" gives a month with no records.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("result", reply)
                .putExtra("student_id", "Ezhil").putExtra("app_no", "APP5");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Changes the network and sends the broadcast MyApplication's ConnectivityReceiver listens for. */
    static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network reads as offline; online is a connected Wi-Fi NetworkInfo.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idles the main looper so the receiver has run and the views have changed before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- helpers ----

    /** Signs in; drops the dashboard's location permission request so next() sees the app's screens. */
    static <T extends Activity> T open(Activity from, int button, Class<T> type) throws Exception {
        // Works for any button that starts a screen; the result is whatever TestSupport.next gives
        // for the given type after the click.
        from.findViewById(button).performClick();
        return TestSupport.next(from, type);
    }

    /** T1's dashboard -> Active students -> the class -> the student's profile. */
    static ActiveStudentProfileActivity profile(String className, String studentName) throws Exception {
        // A fresh sign-in each time, so each test that calls this starts from T1's dashboard.
        ActiveStudentActivity active = open(TestSupport.signIn("T1", "pass1"), R.id.btnActiveStud, ActiveStudentActivity.class);
        return openStudent(active, pickClass(active, className), studentName);
    }

    static ListView pickClass(ActiveStudentActivity active, String className) throws Exception {
        Spinner spinner = active.findViewById(R.id.spClass);
        // Selects by the class name's position in the spinner's adapter; the cast assumes an
        // ArrayAdapter of strings.
        spinner.setSelection(((android.widget.ArrayAdapter<String>) spinner.getAdapter()).getPosition(className));
        ListView list = active.findViewById(R.id.listView_studentlist_book);
        // The list is filled by a request, so the wait ends only once it is visible and has an
        // adapter.
        TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        return list;
    }

    static ActiveStudentProfileActivity openStudent(ActiveStudentActivity active, ListView list, String name)
            throws Exception {
        // Finds the row among freshly built rows; indexOf takes the first match, so a name that
        // repeats in a class picks its first row.
        click(list, texts(list, R.id.stud_name).indexOf(name));
        return TestSupport.next(active, ActiveStudentProfileActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> texts(ListView list, int id) {
        return rows(list, id, t -> t.getText().toString());
    }

    /** f of the TextView id in each row the list's adapter makes. */
    static <T> List<T> rows(ListView list, int id, Function<TextView, T> f) {
        List<T> r = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built with a null convertView, so values come from the adapter's data,
            // not from what is on screen.
            r.add(f.apply(list.getAdapter().getView(i, null, list).findViewById(id)));
        }
        return r;
    }

    static void click(AdapterView<?> list, int row) {
        // Passes the row index as both position and id, along with a freshly built row view.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static int cell(AdapterView<?> grid, LocalDate day) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid items must be strings in CELL form; a day the grid lacks fails the test with an
            // AssertionError rather than returning -1.
            if (day.format(CELL).equals(grid.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    /** The drawable resource the calendar's adapter gives the day's cell. */
    static int background(AdapterView<?> grid, LocalDate day) {
        // Robolectric's drawable shadow records the resource a drawable was created from, which
        // identifies the cell's colour.
        return shadowOf(grid.getAdapter().getView(cell(grid, day), null, grid).getBackground()).getCreatedFromResId();
    }

    static void tap(AdapterView<?> grid, LocalDate day) {
        click(grid, cell(grid, day));
    }

    /** Posts one student's attendance for a day, one code per hour, as AttendanceSubmit does. */
    static void writeAttendance(String studId, String appNo, String classId, LocalDate day, String codes)
            throws Exception {
        JSONArray data = new JSONArray();
        // One JSON row per code character, with hours numbered from 1. class_date is
        // day-month-year without padding, so day 5 of month 6 gives "5-6-" followed by the year.
        for (int h = 1; h <= codes.length(); h++) {
            data.put(new JSONObject().put("batch_id", "0").put("sub_id", "SUB1").put("class_id", classId)
                    .put("class_date", day.getDayOfMonth() + "-" + day.getMonthValue() + "-" + day.getYear())
                    .put("stud_status", codes.substring(h - 1, h)).put("staff_id", "T1").put("stud_id", studId)
                    .put("stud_degree", "").put("class_hour", String.valueOf(h)).put("stud_appln_no", appNo)
                    .put("fees_due", ""));
        }
        // The insert must answer exactly "Success", or the test stops before any screen is opened.
        assertEquals("Success", post("db_insert.php", new JSONObject().put("data", data).toString()));
    }

    /** POSTs JSON to the stand-in, returns its reply. */
    static String post(String path, String json) throws Exception {
        // setDoOutput makes the connection send a body, which HttpURLConnection does as a POST.
        HttpsURLConnection c = (HttpsURLConnection) new URL(
                "https://portal.example/app_service/artsandscience/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            // The body is written as ASCII; the JSON built in these tests holds only ASCII
            // characters.
            os.write(json.getBytes("US-ASCII"));
        }
        // The \A delimiter makes the whole reply one token; an empty reply returns "".
        try (Scanner s = new Scanner(c.getInputStream(), "US-ASCII").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    @Test
    public void classOrStudentThatFailsToLoadAfterAnotherShowsNoStaleData() throws Exception {
        ActiveStudentActivity active = open(TestSupport.signIn("T1", "pass1"), R.id.btnActiveStud, ActiveStudentActivity.class);
        ListView list = pickClass(active, "I BCA");
        // A student is opened once first, so a later failed tap could wrongly reuse that profile.
        openStudent(active, list, "Anu");
        ShadowToast.reset();
        TestSupport.offline();
        try {
            click(list, texts(list, R.id.stud_name).indexOf("Bala"));
            TestSupport.waitUntil(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(active).getNextStartedActivity()); // not Anu's profile again

            ((Spinner) active.findViewById(R.id.spClass)).setSelection(2); // II BSc CS
            TestSupport.waitUntil(() -> "No Data Found !!!".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestSupport.online();
        }
        // Drains pending UI work after the network is back, so the count reflects the failed load.
        shadowOf(Looper.getMainLooper()).idle();
        // Both the adapter count and the laid-out children must be zero, leaving no rows from the
        // earlier class.
        assertEquals(asList(0, 0), asList(list.getCount(), list.getChildCount())); // I BCA's rows are gone
    }

    @Test
    public void profileMenusOfflineShowNoDataToasts() throws Exception {
        ActiveStudentProfileActivity profile = profile("I BCA", "Anu");
        int[] buttons = {R.id.btnMenuFees_dues, R.id.btnMenuDisciplinaryActions, R.id.btnMenuCommunication,
                R.id.btnMenuAttend, R.id.btnMenuUniversity_exam, R.id.btnMenuCat_exams};
        // The attendance button gives "Attendence", and both exam buttons give "Marks".
        String[] toasts = {"FeesDue", "Diciplinary", "Communication", "Attendence", "Marks", "Marks"};
        TestSupport.offline();
        try {
            for (int i = 0; i < buttons.length; i++) {
                String toast = "No Data Found on " + toasts[i] + "!!!";
                ShadowToast.reset();
                profile.findViewById(buttons[i]).performClick();
                TestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
                assertNull(shadowOf(profile).getNextStartedActivity());
            }
        } finally {
            TestSupport.online();
        }
    }
}
