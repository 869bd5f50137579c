/*
 * Shows one student's attendance as a month calendar. The JSON array passed in the "result" extra
 * is parsed into AttandanceCalendarCollection records, each tagged with a present, absent or NA
 * status, in the static list atta_collection_arr. The calendar adapter is given that list and the
 * shared cal_month object. The prev and next buttons, and taps on greyed days from a neighbouring
 * month, change cal_month in place and then call refreshCalendar to rebuild the grid and its
 * header. The list must be reset and filled before the adapter is built. Connectivity callbacks
 * swap the whole screen for an offline animation and back.
 */
package com.lanronia.periiguruartsandscience;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lanronia.periiguruartsandscience.Utils.AttandanceCalendarCollection;
import com.lanronia.periiguruartsandscience.Utils.UtilConstants;
import com.lanronia.periiguruartsandscience.adapter.AttandanceCalendarAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendenceStudentActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    /**
     * cal_month is the month on display and is handed to the adapter as the same object, so the
     * month setters below change what refreshDays rebuilds.
     */
    public GregorianCalendar cal_month, cal_month_copy;
    private AttandanceCalendarAdapter attandance_cal_adapter;
    private TextView tv_month, selectedDateTv;
    private TextView title_header;


    /**
     * Public static, so other code can reach these views without a reference to the activity; each
     * onCreate points them at the newest instance's views.
     */
    public static TextView attaDate , attaFirstH, attaSecH , attaThirdH , attaFourthH, attaFivthH,
            attaSixthH , attaSeventhH , attaEightH, attaNinethH, attaTenthH, attd_per;

    public static LinearLayout atta_linear, linear_seventh, linear_eigth, linear_nineth,  linear_tenth;
    /**
     * Raw JSON text of the attendance records, taken from the intent; left null when the extra is
     * absent.
     */
    String result = null;
    UtilConstants utilConstants;
    LinearLayout linear_main;
    LottieAnimationView animationView;
    FrameLayout frameLayout;
     boolean internet;
     Typeface face ;
     /**
      * Scratch value for fetchingAttandanceListData; every branch there assigns it before a record
      * is stored, so no status carries over from the previous record.
      */
     String status ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and never reparses the
        // data.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_attendence_student);

        utilConstants = new UtilConstants(this);

        linear_main = (LinearLayout) findViewById(R.id.main_linear);

        animationView  = (LottieAnimationView)findViewById(R.id.animation_view_attd);

        frameLayout = (FrameLayout)findViewById(R.id.frame_attd);


        final Intent intent = getIntent();
        result = intent.getStringExtra("result");
        String studentId = intent.getStringExtra("student_id");
        String appNo = intent.getStringExtra("app_no");


        atta_linear = (LinearLayout) findViewById(R.id.atta_linear);

        attaDate = (TextView) findViewById(R.id.atta_date);
        attaFirstH = (TextView) findViewById(R.id.first_h);
        attaSecH= (TextView) findViewById(R.id.second_h);
        attaThirdH= (TextView) findViewById(R.id.third_h);
        attaFourthH= (TextView) findViewById(R.id.fourth_h);
        attaFivthH= (TextView) findViewById(R.id.fivth_h);
        attaSixthH= (TextView) findViewById(R.id.sixth_h);
        attaSeventhH= (TextView) findViewById(R.id.seventh_h);
        attaEightH= (TextView) findViewById(R.id.eigth_h);
        attaNinethH= (TextView) findViewById(R.id.nineth_h);
        attaTenthH= (TextView) findViewById(R.id.tenth_h);
        attd_per =  (TextView)findViewById(R.id.attd_per);
        linear_nineth = (LinearLayout) findViewById(R.id.linear_nineth);

        linear_tenth = (LinearLayout) findViewById(R.id.linear_tenth);


        Toolbar toolbar = (Toolbar) findViewById(R.id.list_view_tool_bar_attend);

        //Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            // Getting the actionbar rather than the toolbar
            getSupportActionBar().setTitle(studentId);
            getSupportActionBar().setSubtitle(appNo);

            //Displaying the home button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A fresh list on each create stops records from an earlier screen from showing up. This
        // has to happen before the adapter is constructed below, because the adapter receives this
        // exact list.
        AttandanceCalendarCollection.atta_collection_arr = new ArrayList<AttandanceCalendarCollection>();

        // With no result extra, the list stays empty: the calendar has no records and attd_per
        // keeps its layout text.
        if(result != null){
            fetchingAttandanceListData();
        }


        // Starts on the current month; the month setters and refreshCalendar change it later.
        cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
        cal_month_copy = (GregorianCalendar) cal_month.clone();

        attandance_cal_adapter = new AttandanceCalendarAdapter(this, cal_month, AttandanceCalendarCollection.atta_collection_arr);

        tv_month = (TextView) findViewById(R.id.tv_month);
        // The header shows the full month name and a four-digit year; refreshCalendar rewrites it
        // with the same pattern after each move.
        tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy", cal_month));



        ImageButton previous = (ImageButton) findViewById(R.id.ib_prev);

        previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The month must change before refreshCalendar, which rebuilds the days from
                // cal_month.
                setPreviousMonth();
                refreshCalendar();

            }
        });

        ImageButton next = (ImageButton) findViewById(R.id.Ib_next);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();

            }
        });

        GridView gridview = (GridView) findViewById(R.id.gv_calendar);
        gridview.setAdapter(attandance_cal_adapter);

        // A tap moves to the neighbouring month when it lands on one of its trailing days. In
        // every case the tapped date is then marked as selected and its details are requested from
        // the adapter, with this activity passed in.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The selected day string is split on "/", and its third part is the day of the
                // month. For example, a third part of "07" becomes "7" and then 7.
                String  selectedGridDate = AttandanceCalendarAdapter.day_string
                        .get(position);
                String[] separatedTime = selectedGridDate.split("/");

                String gridvalueString = separatedTime[2].replaceFirst("^0*","");// taking the day part of the date, without leading zeros.
                int gridvalue = Integer.parseInt(gridvalueString);
                // navigate to next or previous month on clicking offdays.
                if ((gridvalue > 10) && (position < 8)) {
                    // A day above 10 in the first eight cells can only belong to the previous
                    // month, since a month's first week holds days 1 to 7. For example, 29 at
                    // position 3 moves back one month.
                    setPreviousMonth();
                    refreshCalendar();
                } else if ((gridvalue < 7) && (position > 28)) {
                    // A day below 7 past position 28 is a leading day of the next month. For
                    // example, 2 at position 33 moves forward one month.
                    setNextMonth();
                    refreshCalendar();
                }
                ((AttandanceCalendarAdapter) parent.getAdapter()).setSelected(selectedGridDate,view,position);

                ((AttandanceCalendarAdapter) parent.getAdapter()).getPositionList(selectedGridDate,
                        AttendenceStudentActivity.this);



            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume, so connectivity callbacks reach whichever screen is in
        // front.
        MyApplication.getInstance().setConnectivityListener(this);

    }


    /**
     * Builds one calendar record per JSON element, then shows the attendance percentage.
     */
    private void fetchingAttandanceListData() {


        try {

            JSONObject jsonObject = new JSONObject();
            // getString throws JSONException for a missing key, which ends the whole loop; any
            // records added before that element stay in the list.
            JSONArray jsonArray = new JSONArray(result);

            Log.e("length of array", "" + jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = new JSONObject(jsonArray.get(i)+"");

            String firstHour = jsonObject.getString("first_hour");
            String secondHour = jsonObject.getString("second_hour");
            String thirdHour = jsonObject.getString("third_hour");
            String fourthHour = jsonObject.getString("fourth_hour");
            String fifthHour = jsonObject.getString("fifth_hour");
            String sixthHour = jsonObject.getString("sixth_hour");
            String seventhHour = jsonObject.getString("seventh_hour");
            String eightHour = jsonObject.getString("eighth_hour");
            String nineHour = jsonObject.getString("nineth_hour");
            String tenHour = jsonObject.getString("tenth_hour");
            String attDate = jsonObject.getString("att_date");
            String attPer = jsonObject.getString("att_per");
            // An empty or non-numeric class_hour is read as 0.
            int classHour = jsonObject.optInt("class_hour");

            // The last non-empty hour field decides how many hours count. If the tenth hour is
            // set, all ten count; otherwise, if the ninth is set, nine count; otherwise the first
            // eight count.
            if(!tenHour.equalsIgnoreCase("")){

                // Status is "present" only when every counted hour is "1" and "absent" only when
                // every counted hour is "2". Any mix or other code gives "NA". For example, eight
                // hours all "1" with the ninth and tenth empty gives present, and one "2" among
                // them gives NA.
                if (firstHour.equalsIgnoreCase("1") && secondHour.equalsIgnoreCase("1") &&
                        thirdHour.equalsIgnoreCase("1") && fourthHour.equalsIgnoreCase("1")
                        && fifthHour.equalsIgnoreCase("1")
                        && sixthHour.equalsIgnoreCase("1") && seventhHour.equalsIgnoreCase("1")
                        && eightHour.equalsIgnoreCase("1")
                        && nineHour.equalsIgnoreCase("1") && tenHour.equalsIgnoreCase("1") ) {
                    status = "present";
                } else if (firstHour.equalsIgnoreCase("2") && secondHour.equalsIgnoreCase("2") &&
                        thirdHour.equalsIgnoreCase("2") && fourthHour.equalsIgnoreCase("2")
                        && fifthHour.equalsIgnoreCase("2")
                        && sixthHour.equalsIgnoreCase("2") && seventhHour.equalsIgnoreCase("2")
                        && eightHour.equalsIgnoreCase("2")
                        && nineHour.equalsIgnoreCase("2") && tenHour.equalsIgnoreCase("2")) {
                    status = "absent";
                } else {
                    status = "NA";
                }

            }
            else if(!nineHour.equalsIgnoreCase("")){

                if (firstHour.equalsIgnoreCase("1") && secondHour.equalsIgnoreCase("1") &&
                        thirdHour.equalsIgnoreCase("1") && fourthHour.equalsIgnoreCase("1")
                        && fifthHour.equalsIgnoreCase("1")
                        && sixthHour.equalsIgnoreCase("1") && seventhHour.equalsIgnoreCase("1")
                        && eightHour.equalsIgnoreCase("1")
                        && nineHour.equalsIgnoreCase("1")) {
                    status = "present";
                } else if (firstHour.equalsIgnoreCase("2") && secondHour.equalsIgnoreCase("2") &&
                            thirdHour.equalsIgnoreCase("2") && fourthHour.equalsIgnoreCase("2")
                            && fifthHour.equalsIgnoreCase("2")
                            && sixthHour.equalsIgnoreCase("2") && seventhHour.equalsIgnoreCase("2")
                            && eightHour.equalsIgnoreCase("2")
                            && nineHour.equalsIgnoreCase("2")) {
                        status = "absent";
                    } else {
                        status = "NA";
                    }

            }
            else {

            if (firstHour.equalsIgnoreCase("1") && secondHour.equalsIgnoreCase("1") &&
                    thirdHour.equalsIgnoreCase("1") && fourthHour.equalsIgnoreCase("1")
                    && fifthHour.equalsIgnoreCase("1")
                    && sixthHour.equalsIgnoreCase("1") && seventhHour.equalsIgnoreCase("1")
                    && eightHour.equalsIgnoreCase("1")) {
                status = "present";
            } else if (firstHour.equalsIgnoreCase("2") && secondHour.equalsIgnoreCase("2") &&
                    thirdHour.equalsIgnoreCase("2") && fourthHour.equalsIgnoreCase("2")
                    && fifthHour.equalsIgnoreCase("2")
                    && sixthHour.equalsIgnoreCase("2") && seventhHour.equalsIgnoreCase("2")
                    && eightHour.equalsIgnoreCase("2")) {
                status = "absent";
            } else {
                status = "NA";
            }
        }

                // classHour comes from optInt, so a missing or non-numeric value is stored as 0.
                AttandanceCalendarCollection.atta_collection_arr.add(new AttandanceCalendarCollection(firstHour,secondHour,thirdHour,fourthHour,fifthHour,sixthHour,
                        seventhHour,eightHour,nineHour,tenHour,attDate,status,attPer,classHour));
            }

        // Only the first record's percentage is shown, with " %" appended; a value of "85" becomes
        // "85 %".
        if(AttandanceCalendarCollection.atta_collection_arr != null && !AttandanceCalendarCollection.atta_collection_arr.isEmpty()){
            AttandanceCalendarCollection attandanceCalendarCollection = AttandanceCalendarCollection.atta_collection_arr.get(0);
            attd_per.setText(attandanceCalendarCollection.att_percentage +" %");

        }

        } catch (JSONException e) {
            // A parse failure is only printed, so the screen still opens with whatever records
            // were added before it.
            e.printStackTrace();
        }
    }

    protected void setNextMonth() {
        // The detail panel is hidden because the selected day leaves the view when the month
        // changes.
        atta_linear.setVisibility(View.GONE);
        // Month and year are compared, so only the current month itself blocks the move forward.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int displayMonth = cal_month.get(Calendar.MONTH);

        // When December is shown (the month's maximum index), the view moves to January of the
        // next year on day 1 instead of incrementing the month.
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month
                .getActualMaximum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) + 1),
                    cal_month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            if (currentMonth != displayMonth || currentYear != cal_month.get(Calendar.YEAR)) {
                cal_month.set(GregorianCalendar.MONTH,
                        cal_month.get(GregorianCalendar.MONTH) + 1);
            }
        }


    }

    protected void setPreviousMonth() {
        // Hides the day-detail panel for the same reason as in setNextMonth.
        atta_linear.setVisibility(View.GONE);
        // When January is shown, the view moves to December of the previous year on day 1.
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) - 1),
                    cal_month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            // Only the month is changed; the adapter's constructor has already moved cal_month to
            // day 1, so the day cannot overflow into the following month.
            cal_month.set(GregorianCalendar.MONTH,
                    cal_month.get(GregorianCalendar.MONTH) - 1);
        }

    }

    public void refreshCalendar() {

        // refreshDays rebuilds the adapter's day list from cal_month, and notifyDataSetChanged
        // then makes the GridView redraw with it.
        attandance_cal_adapter.refreshDays();
        attandance_cal_adapter.notifyDataSetChanged();
        tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy", cal_month));

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the listener registered in onResume.
        showSnack(isConnected);
    }


    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // When connected, the calendar content comes back and the looping offline animation is
        // stopped so it no longer runs while hidden.
        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;

            linear_main.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);

            animationView.cancelAnimation();


        } else {
            message = "Sorry! Not connected to internet";
            color = Color.RED;

            // The animation JSON and its image assets are loaded from the app's assets before it
            // is played on a loop.
            animationView.setImageAssetsFolder("images/");
            animationView.setAnimation("antenna.json");
            animationView.loop(true);
            animationView.playAnimation();


            linear_main.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);


        }

        // Both states end in a long Snackbar whose text colour is white for connected and red for
        // disconnected.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.main_linear), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        // The text view is found through the support design library's snackbar_text id so its
        // colour can be changed.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }


}
