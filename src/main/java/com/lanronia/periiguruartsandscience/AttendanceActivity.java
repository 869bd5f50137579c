/*
 * Shows the staff member's classes and subjects so attendance can be taken, then opens the student
 * list for the chosen one. onCreate reads the user info, the attendance JSON and an old-attendance
 * flag from the launching intent. It takes the hostel type and bus number from the first
 * staff_details entry, and MyAdapter builds the list from the same JSON. Picking a subject, and
 * for some subject types a batch as well, starts AttendanceTask; it posts class, batch and date
 * and opens AttendanceSubmit with the response. Toolbar items gate a date picker, the bus screen
 * and the hostel screen. An inactivity timer on Utils.disconnectHandler asks whether to continue
 * and can close the app.
 */
package com.lanronia.periiguruartsandscience;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanronia.periiguruartsandscience.Utils.AppConstants;
import com.lanronia.periiguruartsandscience.Utils.UtilConstants;
import com.lanronia.periiguruartsandscience.Utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives connectivity changes through MyApplication and date picks from the dialog that
 * calendarPichup opens. The fields below are shared by the toolbar handlers, the list click
 * handler and AttendanceTask.
 */
public class AttendanceActivity extends AppCompatActivity
        implements ConnectivityReceiver.ConnectivityReceiverListener,
        DatePickerDialog.OnDateSetListener {

    /**
     * Built in onCreate, where its location callback, request and settings request are set up
     * before the bus menu can be used; onResume also asks it whether permissions are held.
     */
    private UtilConstants utilConstants;
    /**
     * The same request code goes with every fine-location request from this screen, both from the
     * rationale snackbar and from requestPermission.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Only the dialog from onCreateDialog uses this listener; calendarPichup passes the activity
     * itself, whose onDateSet does the same month shift.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int pickedYear, int pickedMonth, int pickedDay) {
            picker.setMaxDate(System.currentTimeMillis());
            // DatePicker months are zero-based, so a pickedMonth of 2 is shown as 3.
            showDate(pickedYear, pickedMonth + 1, pickedDay);
        }
    };
    /**
     * Today's date is captured once here and is the starting selection for every picker opened
     * later; picking a date changes only dateTxt, never these fields.
     */
    private Calendar calendar;
    private int year, month, day;

    RelativeLayout attendence_main_Layout;
    /**
     * Both stay empty until onCreate parses the staff details. The hostel and bus menu items test
     * these values, so an empty value blocks both.
     */
    String hostel_type = "", bus_no = "";
    ListView subjectList;
    RelativeLayout hostel_rel, bus_rel;
    TextView textview3_busvalue;
    TextView hostel;
    Context context;
    /**
     * class_id, sub_id and sub_name come from the tapped subject, and batch_id from the batch
     * choice, just before AttendanceTask runs. onPostExecute forwards whatever values these fields
     * hold when the task finishes.
     */
    String message,result, class_id, sub_id, sub_name, oldAttendance, batch_id = "0";
    LinearLayout date_linear;
    TextView dateTxt;
    /**
     * Both are created by disconnectCallback each time the timeout alert shows; the alert's
     * confirm button cancels progressRunnable on pdCanceller.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance);


        // Kept so requestPermission can cast it back to Activity and calendarPichup can pass it to
        // the date picker.
        context = AttendanceActivity.this;

        utilConstants = new UtilConstants(context);
        // These three setup calls run once here, before the bus menu can call
        // startLocationUpdates.
        utilConstants.createLocationCallback();
        utilConstants.createLocationRequest();
        utilConstants.buildLocationSettingsRequest();

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar_attd);
        // The menu is inflated straight into the toolbar, so its item clicks reach the listener
        // set below rather than onOptionsItemSelected.
        toolbar.inflateMenu(R.menu.main);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle("Attendance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // The date picker opens only when the intent sent old_attendance equal to Y in any
                // case; a missing extra or any other value shows Date Not Allowed.
                if (itemId == R.id.menu_calendar) {
                    if (oldAttendance != null) {
                        if (oldAttendance.equalsIgnoreCase("Y")) {
                            calendarPichup();
                        }
                        else {
                            Toast.makeText(AttendanceActivity.this, "Date Not Allowed", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(AttendanceActivity.this, "Date Not Allowed", Toast.LENGTH_SHORT).show();
                    }
                }

                if (itemId == R.id.menu_bus) {
                    // bus_no holds whatever the server sent, turned into a string. Only digits
                    // reach parseInt; an empty or other value is not allowed.
                    if (bus_no.matches("[0-9]+")) {
                    // A bus number of zero, such as "0" or "000", is refused the same way as a
                    // non-numeric one.
                    if (Integer.parseInt("" + bus_no) > 0) {
                        // Without fine-location permission, a snackbar shows the rationale and its
                        // OK action asks for the permission. The bus screen is not opened on that
                        // tap, so the menu must be tapped again after granting.
                        if (ContextCompat.checkSelfPermission(AttendanceActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            showSnackbar(R.string.permission_rationale,
                                    android.R.string.ok, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ActivityCompat.requestPermissions(AttendanceActivity.this,
                                                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                                        }
                                    });
                        } else {
                            // With GPS on, location updates start and BusActivity gets the bus
                            // number and user info. With GPS off, only the updates are started and
                            // no screen opens.
                            if (utilConstants.CheckGpsStatus()) {
                                UtilConstants.startLocationUpdates();
                                UtilConstants.updateLocationUI();
                                Intent busIntent = new Intent(AttendanceActivity.this, BusActivity.class);
                                busIntent.putExtra("bus_no", bus_no);
                                busIntent.putExtra("userInfo", message);
                                startActivity(busIntent);
                            }
                            else {
                                UtilConstants.startLocationUpdates();
                            }
                        }
                    }
                    else {
                        Toast.makeText(AttendanceActivity.this, "Not Allowed !", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(AttendanceActivity.this, "Not Allowed !", Toast.LENGTH_SHORT).show();
                }

                return true;
                }
                if (itemId == R.id.menu_hostel) {
                    // Only the exact lowercase values girls or boys open HostelMenuActivity, which
                    // receives the user info and the hostel type.
                    if (hostel_type.equals("girls")||hostel_type.equals("boys")){

                        Intent hostelIntent = new Intent(AttendanceActivity.this, HostelMenuActivity.class);
                        hostelIntent.putExtra("userInfo", message);
                        hostelIntent.putExtra("hostelType", hostel_type);
                        startActivity(hostelIntent);
                    }
                    else {
                        Toast.makeText(AttendanceActivity.this, "Not Allowed !", Toast.LENGTH_SHORT).show();

                    }
                    return true;
                }
                return true;
            }
        });

        attendence_main_Layout = (RelativeLayout) findViewById(R.id.atten_main_rel);

        date_linear =(LinearLayout)findViewById(R.id.date_linear);
        dateTxt =(TextView)findViewById(R.id.dateTxt);

        // A zero-length alpha animation with fillAfter holds the main layout at 0.9 opacity for as
        // long as the view is shown.
        AlphaAnimation animation = new AlphaAnimation(0.9f, 0.9f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        attendence_main_Layout.startAnimation(animation);

        subjectList = (ListView) findViewById(R.id.listView);
        Intent intent = getIntent();
        // userInfo is passed on to every screen opened from here. att_res is the JSON that both
        // the parse below and MyAdapter read. old_attendance gates the date picker.
        message = intent.getStringExtra("userInfo");
        result = intent.getStringExtra("att_res");
        oldAttendance = intent.getStringExtra("old_attendance");

        // Any parse failure leaves hostel_type and bus_no empty, so the bus and hostel menus then
        // answer "Not Allowed !".
        try {
            JSONObject jObj = new JSONObject(result);

            // staff_details is read back through its string form, and only its first element is
            // used.
            JSONArray jArray = new JSONArray("" + jObj.get("staff_details"));
            JSONObject jObj1 = new JSONObject("" + jArray.get(0));

            hostel_type = "" + jObj1.get("hostel_type");
            bus_no = "" + jObj1.get("bus_no");
            onLoadingComplete();
        }

        catch (Exception e) {
        }
        // MyAdapter reads result from this activity in its constructor, so result must already be
        // set when this line runs.
        subjectList.setAdapter(new MyAdapter(this));



        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The adapter returns Subject objects, so this cast holds for every row.
                Subject subj = (Subject) parent.getAdapter().getItem(position);

                class_id = subj.class_id;
                sub_id = subj.subject_id;
                sub_name = subj.subject_name;

                // A subject_type containing 0 anywhere skips the batch dialog and sends batch 0;
                // any other type asks for batch 1, 2 or 3 first. For example, a type of "10"
                // contains 0 and goes straight to the request.
                if (subj.subject_type.contains("0")) {
                    batch_id = "0";
                    progressDialog = new ProgressDialog(AttendanceActivity.this);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                    // The date sent is whatever dateTxt shows, trimmed; until a date is picked,
                    // that is the layout's starting text.
                    new AttendanceTask().execute(class_id, batch_id, dateTxt.getText().toString().trim());
                } else{
                    // Each batch button closes the dialog, records its batch number and starts the
                    // same request as the no-batch path. Closing the dialog any other way sends
                    // nothing.
                    final Dialog dialog = new Dialog(AttendanceActivity.this);
                    dialog.setContentView(R.layout.batch_dialog);
                    Button batch1 = (Button) dialog.findViewById(R.id.batch_btn1);
                    Button batch2 = (Button) dialog.findViewById(R.id.batch_btn2);
                    Button batch3 = (Button) dialog.findViewById(R.id.batch_btn3);

                    batch1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            batch_id = "1";
                            progressDialog = new ProgressDialog(AttendanceActivity.this);
                            progressDialog.setMessage("Processing...");
                            progressDialog.show();
                            new AttendanceTask().execute(class_id, batch_id, dateTxt.getText().toString().trim());
                        }
                    });

                    batch2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            batch_id = "2";
                            progressDialog = new ProgressDialog(AttendanceActivity.this);
                            progressDialog.setMessage("Processing...");
                            progressDialog.show();
                            new AttendanceTask().execute(class_id, batch_id, dateTxt.getText().toString().trim());
                        }
                    });

                    batch3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            batch_id = "3";
                            progressDialog = new ProgressDialog(AttendanceActivity.this);
                            progressDialog.setMessage("Processing...");
                            progressDialog.show();
                            new AttendanceTask().execute(class_id, batch_id, dateTxt.getText().toString().trim());
                        }
                    });

                    dialog.show();
                }

            }
        });

    }

    private void calendarPichup() {
        // The activity is the listener, so its onDateSet writes the chosen date. The picker opens
        // on the date captured in onCreate, not on the last date picked.
        DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);
        dialog.show();
        // The cap is set on the picker after show, and it keeps dates after the current moment
        // from being chosen.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    @SuppressWarnings("deprecation")

    @Override
    protected Dialog onCreateDialog(int id) {
        // Serves the deprecated showDialog path: only id 999 builds a picker, wired to
        // myDateListener, and any other id gets no dialog.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month,
                    day);
        }
        return null;
    }

    /**
     * One list row. Its five fields are parallel entries taken from the same index of each
     * comma-separated string in staff_details; subject_type decides both the batch dialog and the
     * row colour.
     */
    public class Subject {
        String class_name, subject_name, class_id, subject_id, subject_type;

        public Subject(String cn, String sn, String st, String cid, String sid) {

            class_name = cn;
            subject_name = sn;
            subject_type = st;
            class_id = cid;
            subject_id = sid;

        }
    }

    /**
     * Builds its whole list once, in the constructor, from the activity's result JSON and never
     * reloads it. getItem hands Subject objects to the activity's click handler.
     */
    public class MyAdapter extends BaseAdapter {
        List<Subject> list = new ArrayList<Subject>();
        Context context;
        AttendanceActivity ac;

        MyAdapter(Context c) {
            context = c;
            // The context must be an AttendanceActivity, because the cast is how the adapter
            // reaches result.
            ac = (AttendanceActivity) c;
            Log.e("myadapter", ac.result);

            try {
                JSONObject jObj = new JSONObject(ac.result);
                JSONArray jArray = new JSONArray("" + jObj.get("staff_details"));
                JSONObject jObj1 = new JSONObject("" + jArray.get(0));

                String class_names = "" + jObj1.get("class_name");

                String subject_names = "" + jObj1.get("subject_name");
                String class_ids = "" + jObj1.get("class_id");
                String subject_ids = jObj1.getString("subject_id");
                String subject_type = jObj1.getString("subject_type");

                // The loop runs over the class names, so every other list needs at least as many
                // comma-separated entries. For example, class_name "A,B" with subject_id "7" makes
                // one Subject, then index 1 throws, and the catch keeps only the row already
                // added.
                String split_class_names[] = class_names.split(",");
                String split_subject_names[] = subject_names.split(",");
                String split_class_ids[] = class_ids.split(",");
                String split_subject_ids[] = subject_ids.split(",");
                String split_subject_type[] = subject_type.split(",");

                for (int i = 0; i < split_class_names.length; i++) {
                    list.add(new Subject(split_class_names[i], split_subject_names[i], split_subject_type[i], split_class_ids[i], split_subject_ids[i]));
                }

            } catch (Exception e) {
                Log.e("json Arrayyyyy", "exception");

            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row position doubles as the item id.
            return position;
        }

        Subject sub1;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row;
            LayoutInflater inflater;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new card row is inflated on each call and filled with the class and subject names
            // of that position.
            row = inflater.inflate(R.layout.custom_cardview, parent, false);
            TextView classTxt = (TextView) row.findViewById(R.id.textView_class);
            TextView subjectTxt = (TextView) row.findViewById(R.id.textView2_subject);

            Subject sub = list.get(position);
            sub1 = list.get(position);

            classTxt.setText(sub.class_name);
            subjectTxt.setText(sub.subject_name);

                // Rows whose subject_type contains 1 get black text; other rows keep the layout's
                // text colour.
                if (sub.subject_type.contains("1")) {
                    classTxt.setTextColor(Color.parseColor("#000000"));
                    subjectTxt.setTextColor(Color.parseColor("#000000"));
                }

            return row;
        }

    }

    /**
     * A new dialog is created before each AttendanceTask and dismissed through onLoadingComplete
     * when the task posts its result.
     */
    ProgressDialog progressDialog;

    /**
     * Expects a one-based month. The text is day-month-year without zero padding, so the 5th of
     * month 3 shows as 5-3 followed by the year.
     */
    private void showDate(int year, int month, int day) {
        date_linear.setVisibility(View.VISIBLE);
        dateTxt.setText(new StringBuilder().append(day).append("-")
                .append(month).append("-").append(year));

    }

    private void onLoadingComplete() {
        if (progressDialog != null) {
            progressDialog.dismiss();

        }
    }

    /**
     * Runs after AppConstants.DISCONNECT_TIMEOUT with no user interaction, showing a warning alert
     * and starting a 30-second fallback. No closes the activities in this task, Yes turns the
     * alert into a success message and cancels the fallback, and no answer within 30 seconds shows
     * a toast and closes them.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {


            new SweetAlertDialog(AttendanceActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // finishAffinity finishes this activity and the ones below it in the
                            // same task.
                            finishAffinity();
                            sDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.setTitleText("Success !")
                                    .setContentText("Ok Continue :)")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            // Cancelling here is what stops the 30-second close. pdCanceller is
                            // already set by the time this button can be tapped, since it is
                            // created in the same run right after show.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();


            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AttendanceActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };
            pdCanceller = new Handler();
            // 30000 ms is the grace period the user has to answer before every activity in the
            // task is finished.
            pdCanceller.postDelayed(progressRunnable, 30000);
        }


    };

    /**
     * Called on each user interaction and on resume. It drops any pending timeout and schedules a
     * new one, so the alert appears only after a full quiet period.
     */
    public void resetDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, AppConstants.DISCONNECT_TIMEOUT);
    }

    public void stopDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public void onUserInteraction(){
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the callback on stop keeps the alert from firing while the screen is hidden;
        // onResume starts the count again.
        stopDisconnectTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    @Override
    protected void onResume() {
        super.onResume();

        resetDisconnectTimer();
        try {

            // Permission state is checked on every resume, so it is asked for again each time the
            // screen returns while it is still missing.
            if (!utilConstants.checkPermissions()) {
                requestPermission();
            }

            // register connection status listener
            MyApplication.getInstance().setConnectivityListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPermission() {

        // The system dialog is requested only when no rationale is due; when one is due nothing
        // happens here, and the bus menu's snackbar asks instead.
        if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();


    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through the listener that onResume registers with MyApplication.
        showSnack(isConnected);
    }

    /**
     * Shows white text when connected and red text when not, on a long snackbar anchored to the
     * main layout.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;
        } else {
            message = "Sorry! Not connected to internet";
            color = Color.RED;
        }

        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.atten_main_rel), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        // The text view is found by the support library's snackbar id so its colour can be
        // changed.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        // An indefinite length keeps the rationale on screen until its action is tapped.
        Snackbar.make(findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    /**
     * Takes class_id, batch and date as its three string params, in that order. It runs the
     * request off the main thread and returns the raw response text, or an empty string when the
     * request fails.
     */
    public class AttendanceTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            HttpsURLConnection connection = null;
            try {

                URL url = new URL("https://school-portal.example/app_service/artsandscience/students.php");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");

                connection.connect();

                // The body is a JSON object with class_id, batch and date, where date keeps the
                // day-month-year text from dateTxt.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("class_id", params[0]);
                jsonParam.put("batch", params[1]);
                jsonParam.put("date",params[2]);



                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(jsonParam.toString());

                BufferedReader responseStreamReader;
                // Reading the input stream sends the request and waits for the reply. Lines are
                // joined without separators, which leaves the JSON text intact.
                responseStreamReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = responseStreamReader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e1) {
                    throw e1;
                }
                response = sb.toString();
                Log.e(" data for atten", response);

                wr.flush();
                wr.close();

                connection.disconnect();
            } catch (MalformedURLException e) {
                Log.e("malformed", "malformed");
            } catch (ProtocolException e) {
                Log.e("protocol", "protocol");

            } catch (IOException e) {
                Log.e("ioexception", "ioexception");
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e("jsonexception", "jsonexception");

            } finally {
                // Disconnects on every path, including after an exception.
                if (connection != null) connection.disconnect();
            }
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is closed before the result is checked, so it goes away on
            // success and on failure alike.
            onLoadingComplete();
            try {
                JSONObject jo = new JSONObject(result);

                JSONArray ja = new JSONArray(""+jo.get("student"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only this exact compact text counts as "no students"; the same empty list with extra
            // whitespace or another key order still opens AttendanceSubmit. An empty response from
            // a failed request is treated the same way.
            if(result.length()==0 || result.equalsIgnoreCase("{\"student\":[]}")){
                Toast.makeText(AttendanceActivity.this, "No Data Found !!!", Toast.LENGTH_SHORT).show();
            } else {

                // AttendanceSubmit gets the raw response plus the class, subject, batch, date and
                // user info held by this activity when the task finishes.
                Intent i = new Intent(AttendanceActivity.this, AttendanceSubmit.class);
                i.putExtra("class_id", class_id);
                i.putExtra("sub_id", sub_id);
                i.putExtra("userInfo", message);
                i.putExtra("result", result);
                i.putExtra("batch_id", batch_id);
                i.putExtra("date",dateTxt.getText().toString().trim());
                startActivity(i);
            }

        }

    }
    @Override
    public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
        showDate(mYear, mMonth + 1, mDay);
    }



}
