/*
 * Builds a month calendar grid for an Android grid view and colours each cell by attendance
 * records. The constructor fixes the month calendar on day 1 and calls refreshDays. refreshDays
 * fills the static day_string list with "yyyy/MM/dd" strings, in whole weeks, starting on the
 * Sunday column before the 1st. getCount, getItem and getView all read that list. getView greys
 * days outside the month and marks today red, then setEventView lays a status drawable over any
 * cell whose string matches a record date. getPositionList fills AttendenceStudentActivity's
 * detail panel for one date, turning each hour's code into a word.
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

import com.lanronia.periiguruartsandscience.AttendenceStudentActivity;
import com.lanronia.periiguruartsandscience.R;
import com.lanronia.periiguruartsandscience.Utils.AttandanceCalendarCollection;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class AttandanceCalendarAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares one grid list; each constructor call replaces it and
     * refreshDays refills it, so all instances read the grid built last.
     */
    public static List<String> day_string;
    String itemvalue, curentDateString;
    DateFormat df;
    /**
     * Set by the constructor, but the lookups below read the static
     * AttandanceCalendarCollection.atta_collection_arr instead.
     */
    public ArrayList<AttandanceCalendarCollection> atta_collection_arr;
    public GregorianCalendar pmonth;
    public GregorianCalendar pmonthmaxset;
    /**
     * firstDay is the DAY_OF_WEEK of the 1st (Sunday is 1), which getView also uses as a position
     * bound; mnthlength is the week count times 7.
     */
    int firstDay, maxWeeknumber, maxP, calMaxP, lastWeekDay, leftDays, mnthlength;
    private View previousView;
    private ArrayList<String> items;
    private Context context;
    private Calendar month;
    private GregorianCalendar selectedDate;

    /**
     * The caller's calendar is stored, not copied, and is moved to day 1, so the caller sees that
     * change. selectedDate is cloned first, so a calendar on 2024/06/15 yields curentDateString
     * "2024/06/15" while month becomes 2024/06/01.
     */
    public AttandanceCalendarAdapter(Context context, GregorianCalendar monthCalendar, ArrayList<AttandanceCalendarCollection> collection) {
        atta_collection_arr = collection;
        AttandanceCalendarAdapter.day_string = new ArrayList<>();
        // Changes the default locale for the whole process, not only for this adapter.
        Locale.setDefault(Locale.US);
        month = monthCalendar;
        selectedDate = (GregorianCalendar) monthCalendar.clone();
        this.context = context;
        month.set(Calendar.DAY_OF_MONTH, 1);
        this.items = new ArrayList<>();
        df = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        curentDateString = df.format(selectedDate.getTime());
        // Must stay last, because refreshDays reads month, df and items, which are set above.
        refreshDays();
    }

    /**
     * Pads one-character entries in the caller's own list, so "5" becomes "05", and then keeps
     * that list; refreshDays later clears this same list.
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
        // Strings come from df, so split gives year, month and day; stripping the zeros turns "02"
        // into "2", which is both shown and parsed below.
        String[] separatedTime = date.split("/");
        // taking last part of date. ie; 2 from 2012/12/02.
        String gridvalue = separatedTime[2].replaceFirst("^0*", "");
        // checking whether the day is in current month or not.
        if (Integer.parseInt(gridvalue) > 1 && position < firstDay) {
            // setting offdays to gray color.
            dayView.setTextColor(Color.GRAY);
            // Leading cells: the 1st sits at position firstDay-1, so earlier positions hold
            // previous-month days above 1. For June 2024 (firstDay 7), positions 0-5 show May
            // 26-31. Grey cells are also made unclickable.
            dayView.setClickable(false);
            dayView.setFocusable(false);
        } else if (Integer.parseInt(gridvalue) < 7 && position > 28) {
            // Trailing cells: a current-month day at position 29 or later is at least day 24
            // (position 29 with firstDay 7), while at most six next-month days spill over. So a
            // day below 7 past position 28 belongs to the next month.
            dayView.setTextColor(Color.GRAY);
            dayView.setClickable(false);
            dayView.setFocusable(false);
        } else {
            // setting curent month's days in black color.
            dayView.setTextColor(Color.BLACK);
        }
        // Today's cell also gets red text. Every cell is reset to a white background first, so a
        // recycled view does not keep an old status drawable before setEventView runs.
        if (day_string.get(position).equals(curentDateString)) {
            // Overrides the grey or black set above; setEventView later turns the text white if a
            // record matches, so red stays only on a today cell without a record.
            dayView.setTextColor(Color.RED);
        }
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
        // Runs last so that a matching record's drawable replaces the white background; cells with
        // no match stay white.
        setEventView(v, position, dayView);
        return v;
    }

    /**
     * Paints view with the status drawable of each record whose date equals date. Nothing is
     * painted when position is past the grid or its cell is today. Any exception is printed and
     * swallowed, and the same view is returned.
     */
    public View setSelected(String date, View view, int position) {
        if (previousView != null) {
            previousView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        try {
            int len = AttandanceCalendarCollection.atta_collection_arr.size();
            int len1 = day_string.size();
            // The size check comes before get, so an out-of-range position skips the loop instead
            // of throwing.
            if (len1 > position &&!day_string.get(position).equals(curentDateString)) {
                for (int i = 0; i < len; i++) {
                    AttandanceCalendarCollection attandanceCalendarCollection = AttandanceCalendarCollection.atta_collection_arr.get(i);
                    String date1 = attandanceCalendarCollection.date;
                    if (day_string.size() > position) {
                        if (date.equals(date1)) {
                            view.setBackgroundColor(Color.parseColor("#ffffff"));
                            // Base drawable for a matched record; a status other than present,
                            // absent or NA (compared without case) keeps it.
                            view.setBackgroundResource(R.drawable.rounded_calender_item);
                            if (attandanceCalendarCollection.status.equalsIgnoreCase("present")) {
                                view.setBackgroundResource(R.drawable.rounded_calendar_present);
                            } else if (attandanceCalendarCollection.status.equalsIgnoreCase("absent")) {
                                view.setBackgroundResource(R.drawable.rounded_calendar_absent);
                            } else if (attandanceCalendarCollection.status.equalsIgnoreCase("NA")) {
                                view.setBackgroundResource(R.drawable.rounded_calendar_yellow);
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
     * Rebuilds day_string as mnthlength consecutive dates starting firstDay-1 days before the 1st.
     * With Sunday-first weeks, June 2024 gives firstDay 7, May's 31 days and calMaxP 25, so the 42
     * cells run from May 26 to July 6.
     */
    public void refreshDays() {
        // clear items
        items.clear();
        day_string.clear();
        Locale.setDefault(Locale.US);
        // A copy of month on day 1, which getMaxP then moves back one month.
        pmonth = (GregorianCalendar) month.clone();
        //day of the first day of the moth.
        firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
        //determining the number of weeks to create grids.
        maxWeeknumber = month.getActualMaximum(Calendar.WEEK_OF_MONTH);
        mnthlength = maxWeeknumber * 7;
        maxP = getMaxP();// previous month maximum day ( 31,30)
        calMaxP = maxP - (firstDay - 1);// calendar offday starting 24,25 ...
        // When the 1st is a Sunday, calMaxP equals maxP, and setting day maxP+1 rolls leniently to
        // the 1st of month, so the grid has no leading days.
        pmonthmaxset = (GregorianCalendar) pmonth.clone();
        /**setting the start date as previous month's required date.*/
        pmonthmaxset.set(Calendar.DAY_OF_MONTH, calMaxP + 1);
        /**filling calendar gridview.*/
        for (int n = 0; n < mnthlength; n++) {
            // Formats each date before stepping one day, so cell 0 is the start date; add carries
            // across month and year ends.
            itemvalue = df.format(pmonthmaxset.getTime());
            pmonthmaxset.add(Calendar.DATE, 1);
            day_string.add(itemvalue);
        }
    }

    /**
     * Moves pmonth to the month before month and returns that month's length. January is set to
     * December of the previous year, so January 2024 gives 31. pmonth is on day 1, so the month
     * change never overflows.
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
     * Checks every record against this cell's string and gives each match white text and a status
     * drawable. The loop never stops early, so a later record with the same date overrides an
     * earlier one. A status other than present, absent or NA keeps rounded_calender_item.
     */
    public void setEventView(View view, int pos, TextView txt) {
        int len = AttandanceCalendarCollection.atta_collection_arr.size();
        for (int i = 0; i < len; i++) {
            AttandanceCalendarCollection attandanceCalendarCollection = AttandanceCalendarCollection.atta_collection_arr.get(i);
            String date = attandanceCalendarCollection.date;
            if (day_string.size() > pos) {
                if (day_string.get(pos).equals(date)) {
                    view.setBackgroundResource(R.drawable.rounded_calender_item);
                    txt.setTextColor(Color.WHITE);
                    if (attandanceCalendarCollection.status.equalsIgnoreCase("present")) {
                        view.setBackgroundResource(R.drawable.rounded_calendar_present);
                    } else if (attandanceCalendarCollection.status.equalsIgnoreCase("absent")) {
                        view.setBackgroundResource(R.drawable.rounded_calendar_absent);
                    } else if (attandanceCalendarCollection.status.equalsIgnoreCase("NA")) {
                        view.setBackgroundResource(R.drawable.rounded_calendar_yellow);
                    }
                }
            }
        }
    }

    /**
     * Finds the first record whose date equals date and fills AttendenceStudentActivity's static
     * detail views; with no match, those views are left unchanged. Each hour maps "1" to Present,
     * "2" to Absent, "3" to OD and "4" to Late; any other value, including empty, shows NA.
     */
    public void getPositionList(String date, final Activity act) {
        int len = AttandanceCalendarCollection.atta_collection_arr.size();
        for (int i = 0; i < len; i++) {
            final AttandanceCalendarCollection attandanceCalendarCollection = AttandanceCalendarCollection.atta_collection_arr.get(i);
            String date1 = attandanceCalendarCollection.date;
            if (date.equals(date1)) {
                AttendenceStudentActivity.atta_linear.setVisibility(View.VISIBLE);
                AttendenceStudentActivity.attaDate.setText(attandanceCalendarCollection.date);
                if (attandanceCalendarCollection.first_h.equals("1")) {
                    AttendenceStudentActivity.attaFirstH.setText("Present");
                } else if (attandanceCalendarCollection.first_h.equals("2")) {
                    AttendenceStudentActivity.attaFirstH.setText("Absent");
                } else if (attandanceCalendarCollection.first_h.equals("3")) {
                    AttendenceStudentActivity.attaFirstH.setText("OD");
                }
                else if(attandanceCalendarCollection.first_h.equals("4"))
                {
                    AttendenceStudentActivity.attaFirstH.setText("Late");
                }
                else {
                    AttendenceStudentActivity.attaFirstH.setText("NA");
                }
                if (attandanceCalendarCollection.second_h.equals("1")) {
                    AttendenceStudentActivity.attaSecH.setText("Present");
                } else if (attandanceCalendarCollection.second_h.equals("2")) {
                    AttendenceStudentActivity.attaSecH.setText("Absent");
                } else if (attandanceCalendarCollection.second_h.equals("3")) {
                    AttendenceStudentActivity.attaSecH.setText("OD");
                }
                else if(attandanceCalendarCollection.second_h.equals("4"))
                {
                    AttendenceStudentActivity.attaSecH.setText("Late");
                }
                else {
                    AttendenceStudentActivity.attaSecH.setText("NA");
                }
                if (attandanceCalendarCollection.third_h.equals("1")) {
                    AttendenceStudentActivity.attaThirdH.setText("Present");
                } else if (attandanceCalendarCollection.third_h.equals("2")) {
                    AttendenceStudentActivity.attaThirdH.setText("Absent");
                } else if (attandanceCalendarCollection.third_h.equals("3")) {
                    AttendenceStudentActivity.attaThirdH.setText("OD");
                }
                else if(attandanceCalendarCollection.third_h.equals("4"))
                {
                    AttendenceStudentActivity.attaThirdH.setText("Late");
                }
                else {
                    AttendenceStudentActivity.attaThirdH.setText("NA");
                }
                if (attandanceCalendarCollection.fourth_h.equals("1")) {
                    AttendenceStudentActivity.attaFourthH.setText("Present");
                } else if (attandanceCalendarCollection.fourth_h.equals("2")) {
                    AttendenceStudentActivity.attaFourthH.setText("Absent");
                } else if(attandanceCalendarCollection.fourth_h.equals("3")) {
                    AttendenceStudentActivity.attaFourthH.setText("OD");
                }
                else if(attandanceCalendarCollection.fourth_h.equals("4"))
                {
                    AttendenceStudentActivity.attaFourthH.setText("Late");
                }
                else {
                    AttendenceStudentActivity.attaFourthH.setText("NA");
                }
                if (attandanceCalendarCollection.fiveth_h.equals("1")) {
                    AttendenceStudentActivity.attaFivthH.setText("Present");
                } else if (attandanceCalendarCollection.fiveth_h.equals("2")) {
                    AttendenceStudentActivity.attaFivthH.setText("Absent");
                } else if (attandanceCalendarCollection.fiveth_h.equals("3")) {
                    AttendenceStudentActivity.attaFivthH.setText("OD");
                }
                else if(attandanceCalendarCollection.fiveth_h.equals("4"))
                {
                    AttendenceStudentActivity.attaFivthH.setText("Late");
                }
                else {
                    AttendenceStudentActivity.attaFivthH.setText("NA");
                }
                if (attandanceCalendarCollection.sixth_h.equals("1")) {
                    AttendenceStudentActivity.attaSixthH.setText("Present");
                } else if (attandanceCalendarCollection.sixth_h.equals("2")) {
                    AttendenceStudentActivity.attaSixthH.setText("Absent");
                } else if (attandanceCalendarCollection.sixth_h.equals("3")) {
                    AttendenceStudentActivity.attaSixthH.setText("OD");
                }
                else if(attandanceCalendarCollection.sixth_h.equals("4"))
                {
                    AttendenceStudentActivity.attaSixthH.setText("Late");
                }
                else {
                    AttendenceStudentActivity.attaSixthH.setText("NA");
                }
                if (attandanceCalendarCollection.seventh_h.equals("1")) {
                    AttendenceStudentActivity.attaSeventhH.setText("Present");
                } else if (attandanceCalendarCollection.seventh_h.equals("2")) {
                    AttendenceStudentActivity.attaSeventhH.setText("Absent");
                } else if (attandanceCalendarCollection.seventh_h.equals("3")) {
                    AttendenceStudentActivity.attaSeventhH.setText("OD");
                }
                else if(attandanceCalendarCollection.seventh_h.equals("4"))
                {
                    AttendenceStudentActivity.attaSeventhH.setText("Late");
                }
                else {
                    AttendenceStudentActivity.attaSeventhH.setText("NA");
                }
                if (attandanceCalendarCollection.eighth_h.equals("1")) {
                    AttendenceStudentActivity.attaEightH.setText("Present");
                } else if (attandanceCalendarCollection.eighth_h.equals("2")) {
                    AttendenceStudentActivity.attaEightH.setText("Absent");
                } else if (attandanceCalendarCollection.eighth_h.equals("3")) {
                    AttendenceStudentActivity.attaEightH.setText("OD");
                }
                else if(attandanceCalendarCollection.eighth_h.equals("4"))
                {
                    AttendenceStudentActivity.attaEightH.setText("Late");
                }
                else {
                    AttendenceStudentActivity.attaEightH.setText("NA");
                }
                // The ninth and tenth rows are shown only for a non-empty value and hidden
                // otherwise, so a row left visible by an earlier date is hidden again.
                if (!attandanceCalendarCollection.nineth_h.equalsIgnoreCase("")){
                    AttendenceStudentActivity.linear_nineth.setVisibility(View.VISIBLE);
                    if (attandanceCalendarCollection.nineth_h.equals("1")) {
                        AttendenceStudentActivity.attaNinethH.setText("Present");
                    } else if (attandanceCalendarCollection.nineth_h.equals("2")) {
                        AttendenceStudentActivity.attaNinethH.setText("Absent");
                    } else if(attandanceCalendarCollection.nineth_h.equals("3")) {
                        AttendenceStudentActivity.attaNinethH.setText("OD");
                    }
                    else if(attandanceCalendarCollection.nineth_h.equals("4"))
                    {
                        AttendenceStudentActivity.attaNinethH.setText("Late");
                    }
                    else {
                        AttendenceStudentActivity.attaNinethH.setText("NA");
                    }
                }else{
                    AttendenceStudentActivity.linear_nineth.setVisibility(View.GONE);
                }
                if (!attandanceCalendarCollection.tenth_h.equalsIgnoreCase("")){
                    AttendenceStudentActivity.linear_tenth.setVisibility(View.VISIBLE);
                    if (attandanceCalendarCollection.tenth_h.equals("1")) {
                        AttendenceStudentActivity.attaTenthH.setText("Present");
                    } else if (attandanceCalendarCollection.tenth_h.equals("2")) {
                        AttendenceStudentActivity.attaTenthH.setText("Absent");
                    } else if(attandanceCalendarCollection.tenth_h.equals("3")) {
                        AttendenceStudentActivity.attaTenthH.setText("OD");
                    }
                    else if(attandanceCalendarCollection.tenth_h.equals("4"))
                    {
                        AttendenceStudentActivity.attaTenthH.setText("Late");
                    }
                    else {
                        AttendenceStudentActivity.attaTenthH.setText("NA");
                    }
                }else{
                    AttendenceStudentActivity.linear_tenth.setVisibility(View.GONE);
                }
                // Stops at the first match, unlike setEventView, which lets the last matching
                // record decide the drawable.
                break;
            }
        }
    }
}
