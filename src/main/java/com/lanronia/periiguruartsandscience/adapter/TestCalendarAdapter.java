/*
 * Builds the same Sunday-aligned month grid as AttandanceCalendarAdapter, here colouring cells by
 * test results. refreshDays fills the static day_string list, and getCount, getItem and getView
 * read it. setEventView and setSelected pick a drawable from the status code of the record whose
 * date matches a cell. getPositionList writes the mark and status word of the matching test into
 * TestStudentCalendarActivity's static views.
 */
package com.lanronia.periiguruartsandscience.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanronia.periiguruartsandscience.R;
import com.lanronia.periiguruartsandscience.TestStudentCalendarActivity;
import com.lanronia.periiguruartsandscience.Utils.TestCalendarCollection;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TestCalendarAdapter extends BaseAdapter {
    /**
     * Shared by all instances; each constructor call replaces it, so every adapter reads the grid
     * built last.
     */
    public static List<String> day_string;
    String itemvalue, curentDateString;
    DateFormat df;
    public ArrayList<TestCalendarCollection> test_collection_arr;
    public GregorianCalendar pmonth;
    public GregorianCalendar pmonthmaxset;
    int firstDay, maxWeeknumber, maxP, calMaxP, lastWeekDay, leftDays, mnthlength;
    private View previousView;
    private ArrayList<String> items;
    private Context context;
    private Calendar month;
    private GregorianCalendar selectedDate;

    /**
     * The caller's calendar is moved to day 1 in place; selectedDate is cloned first, so
     * curentDateString keeps the original day in yyyy/MM/dd form.
     */
    public TestCalendarAdapter(Context context, GregorianCalendar monthCalendar, ArrayList<TestCalendarCollection> collection) {
        test_collection_arr = collection;
        TestCalendarAdapter.day_string = new ArrayList<>();
        // Sets the default locale for the whole process.
        Locale.setDefault(Locale.US);
        month = monthCalendar;
        selectedDate = (GregorianCalendar) monthCalendar.clone();
        this.context = context;
        month.set(Calendar.DAY_OF_MONTH, 1);
        this.items = new ArrayList<>();
        df = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        curentDateString = df.format(selectedDate.getTime());
        refreshDays();
    }

    /**
     * Pads one-character entries in place, so "7" becomes "07", and keeps the caller's list.
     */
    public void setItems(ArrayList<String> items) {
        for (int i = 0; i != items.size(); i++) {
            if (items.get(i).length() == 1) {
                items.set(i, "0" + items.get(i));
            }
        }
        this.items = items;
    }

    public int getCount() {
        return day_string.size();
    }

    public Object getItem(int position) {
        return day_string.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new view for each item referenced by the Adapter
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        TextView dayView;
        if (convertView == null) { // if it's not recycled, initialize some attributes
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.cal_item, null);
        }
        dayView = v.findViewById(R.id.date);
        // separates daystring into parts.
        String date = day_string.get(position);
        // Gives year, month and day; the stripped day, such as "9" from "09", is shown and parsed
        // below.
        String[] separatedTime = date.split("/");
        // taking last part of date. ie; 2 from 2012/12/02.
        String gridvalue = separatedTime[2].replaceFirst("^0*", "");
        // checking whether the day is in current month or not.
        if (Integer.parseInt(gridvalue) > 1 && position < firstDay) {
            // setting offdays to gray color.
            dayView.setTextColor(Color.GRAY);
            // Previous-month cell: the 1st is at position firstDay-1, so earlier cells with a day
            // above 1 belong to the previous month.
            dayView.setClickable(false);
            dayView.setFocusable(false);
        } else if (Integer.parseInt(gridvalue) < 7 && position > 28) {
            // Next-month cell: past position 28, current-month days are at least 24, while spilled
            // days are at most 6.
            dayView.setTextColor(Color.GRAY);
            dayView.setClickable(false);
            dayView.setFocusable(false);
        } else {
            // setting curent month's days in black color.
            dayView.setTextColor(Color.BLACK);
        }
        // Every cell gets a white background reset, clearing a recycled view's drawable before
        // setEventView runs.
        if (day_string.get(position).equals(curentDateString)) {
            dayView.setTextColor(Color.RED);
        }
        // Set after the today check; setEventView runs afterwards, so a matching record's drawable
        // and white text win.
        v.setBackgroundColor(Color.parseColor("#ffffff"));
        dayView.setText(gridvalue);
        // create date string for comparison
        String mm;
        date = day_string.get(position);
        if (date.length() == 1) {
            date = "0" + date;
        }
        mm = "" + (month.get(Calendar.MONTH) + 1);
        if (mm.length() == 1) {
            mm = "0" + mm;
        }
        setEventView(v, position, dayView);
        return v;
    }

    /**
     * Paints view for records whose date equals date, unless position is outside the grid or is
     * today's cell. Exceptions are printed and ignored.
     */
    public View setSelected(String date, View view, int position) {
        if (previousView != null) {
            previousView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        try {
            int len = TestCalendarCollection.test_collection_arr.size();
            int len1 = day_string.size();
            if (len1 > position &&!day_string.get(position).equals(curentDateString)) {
                for (int i = 0; i < len; i++) {
                    TestCalendarCollection testCalendarCollection = TestCalendarCollection.test_collection_arr.get(i);
                    String date1 = testCalendarCollection.date;
                    if (day_string.size() > position) {
                        if (date.equals(date1)) {
                            view.setBackgroundColor(Color.parseColor("#ffffff"));
                            // Stays as the drawable when the status is not P, A, F or W (compared
                            // without case).
                            view.setBackgroundResource(R.drawable.rounded_calender_item);
                            if (testCalendarCollection.status.equalsIgnoreCase("P")) {
                                view.setBackgroundResource(R.drawable.rounded_calendar_present);
                            } else if (testCalendarCollection.status.equalsIgnoreCase("A")) {
                                view.setBackgroundResource(R.drawable.rounded_calendar_absent);
                            } else if (testCalendarCollection.status.equalsIgnoreCase("F")) {
                                view.setBackgroundResource(R.drawable.rounded_calendar_fail);
                            }
                            else if (testCalendarCollection.status.equalsIgnoreCase("W")) {
                                view.setBackgroundResource(R.drawable.rounded_calendar_w);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Fills day_string with weeks times 7 dates from firstDay-1 days before the 1st. When the 1st
     * is a Sunday, day maxP+1 rolls to the 1st itself, so the grid has no leading days.
     */
    public void refreshDays() {
        // clear items
        items.clear();
        day_string.clear();
        Locale.setDefault(Locale.US);
        pmonth = (GregorianCalendar) month.clone();
        //day of the first day of the moth.
        firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
        //determining the number of weeks to create grids.
        maxWeeknumber = month.getActualMaximum(Calendar.WEEK_OF_MONTH);
        mnthlength = maxWeeknumber * 7;
        maxP = getMaxP();// previous month maximum day ( 31,30)
        calMaxP = maxP - (firstDay - 1);// calendar offday starting 24,25 ...
        // pmonth now sits in the previous month on day 1, so setting calMaxP+1 lands on the first
        // grid date.
        pmonthmaxset = (GregorianCalendar) pmonth.clone();
        /**setting the start date as previous month's required date.*/
        pmonthmaxset.set(Calendar.DAY_OF_MONTH, calMaxP + 1);
        /**filling calendar gridview.*/
        for (int n = 0; n < mnthlength; n++) {
            itemvalue = df.format(pmonthmaxset.getTime());
            pmonthmaxset.add(Calendar.DATE, 1);
            day_string.add(itemvalue);
        }
    }

    /**
     * Returns the previous month's length, treating January as December of the year before; for
     * example, March gives February's 28 or 29.
     */
    private int getMaxP() {
        int maxP;
        if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
            pmonth.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            pmonth.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
        }
        maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        return maxP;
    }

    /**
     * Checks every record and never stops early, so the last record matching the cell's date sets
     * the drawable: P, A, F or W, each compared without case.
     */
    public void setEventView(View view, int pos, TextView txt) {
        int len = TestCalendarCollection.test_collection_arr.size();
        for (int i = 0; i < len; i++) {
            TestCalendarCollection testCalendarCollection = TestCalendarCollection.test_collection_arr.get(i);
            String date = testCalendarCollection.date;
            if (day_string.size() > pos) {
                if (day_string.get(pos).equals(date)) {
                    view.setBackgroundResource(R.drawable.rounded_calender_item);
                    txt.setTextColor(Color.WHITE);
                    if (testCalendarCollection.status.equalsIgnoreCase("P")) {
                        view.setBackgroundResource(R.drawable.rounded_calendar_present);
                    } else if (testCalendarCollection.status.equalsIgnoreCase("A")) {
                        view.setBackgroundResource(R.drawable.rounded_calendar_absent);
                    } else if (testCalendarCollection.status.equalsIgnoreCase("F")) {
                        view.setBackgroundResource(R.drawable.rounded_calendar_fail);
                    }
                    else if (testCalendarCollection.status.equalsIgnoreCase("W")) {
                        view.setBackgroundResource(R.drawable.rounded_calendar_w);
                    }
                }
            }
        }
    }

    /**
     * Shows the detail panel for the first record dated date, setting the mark text as given.
     * Status P shows Pass, F shows Fail, A shows Absent and W shows Waived; any other code leaves
     * status_per's earlier text, and no match leaves the panel unchanged.
     */
    public void getPositionList(String date, final Activity act) {
        int len = TestCalendarCollection.test_collection_arr.size();
        for (int i = 0; i < len; i++) {
            final TestCalendarCollection testCalendarCollection = TestCalendarCollection.test_collection_arr.get(i);
            String date1 = testCalendarCollection.date;
            if (date.equals(date1)) {
                TestStudentCalendarActivity.test_linear.setVisibility(View.VISIBLE);
                TestStudentCalendarActivity.testDate.setText(testCalendarCollection.date);
                TestStudentCalendarActivity.mark_per.setText(testCalendarCollection.mark);
                if (testCalendarCollection.status.equalsIgnoreCase("P")) {
                   TestStudentCalendarActivity.status_per.setText("Pass");
                } else if (testCalendarCollection.status.equalsIgnoreCase("F")) {
                    TestStudentCalendarActivity.status_per.setText("Fail");
                } else if (testCalendarCollection.status.equalsIgnoreCase("A")) {
                    TestStudentCalendarActivity.status_per.setText("Absent");
                }
                else if (testCalendarCollection.status.equalsIgnoreCase("W")) {
                    TestStudentCalendarActivity.status_per.setText("Waived");
                }
                // Only the first record with this date is shown.
                break;
            }
        }
    }
}
