/*
 * Shows a month grid of a student's tests and lets the user step between months. onCreate parses
 * the "result" extra, a JSON array of date, status and mark entries, into the static
 * TestCalendarCollection list. It then hands that list and the cal_month calendar to a
 * TestCalendarAdapter behind a GridView. The previous and next buttons, and taps on spill-over
 * cells from neighbouring months, change cal_month and then call refreshCalendar so the adapter
 * rebuilds its days and the header follows. Connectivity changes swap the calendar layout for a
 * looping offline animation.
 */
package com.lanronia.periiguruartsandscience;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.lanronia.periiguruartsandscience.Utils.TestCalendarCollection;
import com.lanronia.periiguruartsandscience.Utils.UtilConstants;
import com.lanronia.periiguruartsandscience.adapter.TestCalendarAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestStudentCalendarActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * cal_month is the month on screen and is handed to the adapter at construction; setNextMonth
     * and setPreviousMonth change it in place before refreshCalendar runs.
     */
    public GregorianCalendar cal_month, cal_month_copy;
    private TestCalendarAdapter test_cal_adapter;
    private TextView tv_month, title_header;
    LinearLayout linear_main;
    LottieAnimationView animationView;
    FrameLayout frameLayout;
    UtilConstants utilConstants;
    /**
     * These are public static, so code outside this activity can reach the test detail panel and
     * its three text views; every month change hides the panel.
     */
    public static  LinearLayout test_linear;
    public static TextView status_per,testDate,mark_per;
    /**
     * Raw JSON text from the "result" extra; when the extra is absent it stays null and the test
     * list stays empty.
     */
    String result = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_test_student_calendar);

        utilConstants = new UtilConstants(this);
        linear_main = findViewById(R.id.main_linear);
        animationView = (LottieAnimationView) findViewById(R.id.animation_view_attd);
        frameLayout = findViewById(R.id.frame_attd);
        test_linear = findViewById(R.id.test_linear);

        status_per = findViewById(R.id.status_per);
        testDate = findViewById(R.id.test_date);
        mark_per = findViewById(R.id.mark_per);
        Intent intent = getIntent();
        result = intent.getStringExtra("result");
        String mem_name = intent.getStringExtra("student_id");
        String mem_appno = intent.getStringExtra("app_no");

        // Set the toolbar as the action bar
        Toolbar toolbarView = (Toolbar) findViewById(R.id.list_view_tool_bar_test);
        setSupportActionBar(toolbarView);
        toolbarView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mem_name);
            getSupportActionBar().setSubtitle(mem_appno);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A fresh list is assigned on every creation so entries from an earlier launch do not
        // carry over; it must exist before fetchingTestListData adds to it and before the adapter
        // is built with it.
        TestCalendarCollection.test_collection_arr = new ArrayList<TestCalendarCollection>();
        if(result!=null){
            fetchingTestListData();
        }

        cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
        cal_month_copy = (GregorianCalendar) cal_month.clone();
        // Built after parsing, so the adapter starts with the loaded tests and with today's month.
        test_cal_adapter = new TestCalendarAdapter(this, cal_month, TestCalendarCollection.test_collection_arr);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy", cal_month));

        ImageButton previous = (ImageButton) findViewById(R.id.ib_prev);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        GridView gridView = (GridView) findViewById(R.id.gv_calendar_test);
        gridView.setAdapter(test_cal_adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The cell's date string must split on '/' into at least three parts, with the day
                // third; leading zeros are stripped so "07" parses as 7.
                String selectedGridDate = TestCalendarAdapter.day_string.get(position);
                String[] separatedTime = selectedGridDate.split("/");
                String gridvalueString = separatedTime[2].replaceFirst("^0*","");// taking the last part of the date, without leading zeros.
                int gridvalue = Integer.parseInt(gridvalueString);
                // navigate to next or previous month on clicking offdays.
                if ((gridvalue > 10) && (position < 8)) {
                    // A day above 10 in the first eight cells, e.g. day 29 at position 2, can only
                    // be a trailing day of the previous month.
                    setPreviousMonth();
                    refreshCalendar();
                } else if ((gridvalue < 7) && (position > 28)) {
                    // A day below 7 past cell 28, e.g. day 3 at position 33, is a leading day of
                    // the next month; setNextMonth may still leave the month unchanged when
                    // today's month is shown.
                    setNextMonth();
                    refreshCalendar();
                }
                ((TestCalendarAdapter) parent.getAdapter()).setSelected(selectedGridDate,v,position);
                ((TestCalendarAdapter) parent.getAdapter()).getPositionList(selectedGridDate, TestStudentCalendarActivity.this);
            }

        });
    }
    /**
     * Each element must be an object with test_date, test_status and test_mark; a missing key or
     * malformed text throws JSONException, which ends the loop and keeps only the entries added
     * before it.
     */
    private void fetchingTestListData(){
        try {
            JSONObject jsonObj=new JSONObject();
            JSONArray jarry=new JSONArray(result);
            Log.e("length of array", "" + jarry.length());
            for (int i=0;i<jarry.length();i++){
                jsonObj =new JSONObject(""+jarry.get(i));
                String testDate = jsonObj.getString("test_date");
                String testStatus = jsonObj.getString("test_status");
                String testMark = jsonObj.getString("test_mark");
                TestCalendarCollection.test_collection_arr.add(new TestCalendarCollection(testDate,testStatus,testMark));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Registering on every resume makes this activity the one that receives
     * onNetworkConnectionChanged after it returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
    }
    protected void setNextMonth() {
        test_linear.setVisibility(View.GONE);
        // Apart from December, the shown month only moves forward while it differs from today's
        // month and year. For example, in June 2024 with June 2024 shown, next does nothing.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int dispayMonth = cal_month.get(Calendar.MONTH);
        // From December the date becomes the 1st of January of the following year.
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month.getActualMaximum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) + 1), cal_month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            if(currentMonth!=dispayMonth || currentYear!=cal_month.get(Calendar.YEAR))
            cal_month.set(GregorianCalendar.MONTH, cal_month.get(GregorianCalendar.MONTH) + 1);
        }
    }
    /**
     * Moves back with no lower limit; in January it becomes the 1st of December of the previous
     * year, otherwise only the month field drops by one.
     */
    protected void setPreviousMonth() {
        test_linear.setVisibility(View.GONE);
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month.getActualMinimum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) - 1), cal_month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            cal_month.set(GregorianCalendar.MONTH, cal_month.get(GregorianCalendar.MONTH) - 1);
        }
    }
    /**
     * The adapter recomputes its cells from cal_month before the grid is told to redraw, and the
     * header is relabelled with the full month name and four-digit year.
     */
    public void refreshCalendar() {
        test_cal_adapter.refreshDays();
        test_cal_adapter.notifyDataSetChanged();
        tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy", cal_month));
    }
    /**
     * Callback will be called when there is change
     * in network connectivity
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }
    /**
     * Online, the calendar layout returns, the offline frame hides and the animation stops;
     * offline, the looping antenna animation from the images/ assets plays while the calendar is
     * hidden. A long Snackbar on main_linear reports the state, white when online and red when
     * offline.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;
            linear_main.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
            animationView.cancelAnimation();
        } else {
            message = "Sorry! Not connected to internet";
            color = Color.RED;
            animationView.setImageAssetsFolder("images/");
            animationView.setAnimation("antenna.json");
            animationView.loop(true);
            animationView.playAnimation();
            linear_main.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.main_linear), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }
}
