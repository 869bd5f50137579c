/*
 * Shows a faculty member's daily activity report, pre-filled from a JSON string passed in the
 * launching intent, and posts an edited report to a web service. onCreate reads the staff_id,
 * user_type and result extras, binds five hour spinners and a stay-back spinner to string-array
 * adapters, sets default radio choices, then calls syncingData to fill the widgets from the JSON.
 * On submit, onFacultySubmit resolves the checked radio buttons, checks that hours needing remarks
 * have them, packs the values into one Faculty object and hands it to FacultySubmitTask. That task
 * sends the JSON by HTTPS POST off the main thread and closes the screen unless the reply is fail.
 */
package com.lanronia.periiguruartsandscience;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacultyActivityReport extends AppCompatActivity {

    /**
     * result holds the JSON text of the stored report and is read once, by syncingData.
     */
    String userType, staffID, result;
    Button btn_submit;
    Spinner desc_spinner_hour1, desc_spinner_hour2, desc_spinner_hour3, desc_spinner_hour4, desc_spinner_hour5, desc_spinner_stayback;

    EditText descHour_1, descHour_2, descHour_3, descHour_4, descHour_5, descStayback;
    /**
     * Cleared on each submit, so it carries only the one Faculty object that FacultySubmitTask
     * reads at index 0.
     */
    ArrayList<Faculty> facultiesList = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * One adapter is shared by all five hour spinners, so adapter.getPosition gives the index for
     * any hour's stored text.
     */
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> staybackAdapter;

    RadioGroup morningduty_RG, preLunch_RG, test_RG, hostelduty_RG;
    /**
     * Set by radioActions from each group's checked id; they must be refreshed before
     * onFacultySubmit reads their labels.
     */
    RadioButton morningRadio, preLunchRadio, testRadio, hostelRadio;
    int spinnerPosition1, spinnerPosition2, spinnerPosition3, spinnerPosition4, spinnerPosition5, spinnerPosition6, spinnerPosition7, spinnerPosition8, spinnerPosition9, spinnerPosition10;
    int spinnerPositionStayback;

    RelativeLayout rel_hour9, rel_hour10;

    CheckBox LunchBreak_yes_cb, LunchBreak_no_cb;
    CheckBox preLunchBreak_yes_cb, preLunchBreak_no_cb;
    CheckBox postLunchBreak_yes_cb, postLunchBreak_no_cb;
    CheckBox morningDuty_yes_cb, morningDuty_no_cb;
    CheckBox hostelDuty_yes_cb, hostelDuty_no_cb;

    /**
     * Parsed from the class_hour key in syncingData; a non-numeric value throws there and stops
     * the sync.
     */
    int class_hour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_faculty_report);

        Toolbar toolbar = findViewById(R.id.tool_bar_faculty);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {

            this.getSupportActionBar().setTitle("Faculty Activity Report");
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        // The extras are read before syncingData runs, since it parses result and the adapter
        // choice below depends on userType.
        final Intent intent = getIntent();
        staffID = intent.getStringExtra("staff_id");
        userType = intent.getStringExtra("user_type");
        result = intent.getStringExtra("result");


        btn_submit = findViewById(R.id.btn_submit);

        //Spinner from 1st to 5h hour
        desc_spinner_hour1 = findViewById(R.id.desc_spinner_hour1);
        desc_spinner_hour2 = findViewById(R.id.desc_spinner_hour2);
        desc_spinner_hour3 = findViewById(R.id.desc_spinner_hour3);
        desc_spinner_hour4 = findViewById(R.id.desc_spinner_hour4);
        desc_spinner_hour5 = findViewById(R.id.desc_spinner_hour5);

        //spinner for stay back
        desc_spinner_stayback = findViewById(R.id.desc_spinner_stayback);

        //Edittext for 1st-5th hour
        descHour_1 = findViewById(R.id.edDescHour1);
        descHour_2 = findViewById(R.id.edDescHour2);
        descHour_3 = findViewById(R.id.edDescHour3);
        descHour_4 = findViewById(R.id.edDescHour4);
        descHour_5 = findViewById(R.id.edDescHour5);

        //Edtiext for stay back
        descStayback = findViewById(R.id.edDescstayback);

        //Radiogroups for morning duty, pre lunch and test
        morningduty_RG = findViewById(R.id.morning_duty_radio);
        preLunch_RG = findViewById(R.id.pre_lunch_radio);
        test_RG = findViewById(R.id.test_radio);

        // Each group starts on its no button, so radioActions always finds a checked button even
        // when syncingData stops early.
        morningduty_RG.check(R.id.morningduty_radio_no);
        preLunch_RG.check(R.id.pre_lunch_radio_no);
        test_RG.check(R.id.test_radio_no);

        String[] staff = getResources().getStringArray(R.array.description_faculty);
        String[] hod = getResources().getStringArray(R.array.description_hod_faculty);
        String[] staybackArray = getResources().getStringArray(R.array.stayback_array);

        // A user_type of 3 picks the description_hod_faculty list and any other value picks
        // description_faculty; the index checks in onFacultySubmit apply to whichever list is
        // chosen here.
        if (userType.equalsIgnoreCase("3")) {
            adapter = new ArrayAdapter<>(this, R.layout.desc_spinner, hod);
        } else {
            adapter = new ArrayAdapter<>(this, R.layout.desc_spinner, staff);
        }
        //Spinner adapter for 1st to 5th hour
        desc_spinner_hour1.setAdapter(adapter);
        desc_spinner_hour2.setAdapter(adapter);
        desc_spinner_hour3.setAdapter(adapter);
        desc_spinner_hour4.setAdapter(adapter);
        desc_spinner_hour5.setAdapter(adapter);

        //spinner adapter for stay back
        staybackAdapter = new ArrayAdapter<>(this, R.layout.desc_spinner, staybackArray);
        desc_spinner_stayback.setAdapter(staybackAdapter);


        //View or get and set the syncing data
        syncingData();
    }

    /**
     * Fills the widgets from result in two phases: first every key is read and parsed, then the
     * widgets are set. Because a missing key or a non-numeric flag throws before any widget
     * changes, a bad record leaves every field at its onCreate default.
     */
    private void syncingData() {
        try {
            JSONObject jresult = new JSONObject(result);
            // The values are dropped, but a missing key still throws JSONException here and ends
            // the sync.
            jresult.getString("staff_id");
            jresult.getString("activity_date");
            class_hour = Integer.parseInt(jresult.getString("class_hour")) ;
            String desc_hour1 = jresult.getString("hour1") ;
            String desc_hour1_others = jresult.getString("hour1_desc") ;
            String desc_hour2 = jresult.getString("hour2") ;
            String desc_hour2_others = jresult.getString("hour2_desc") ;
            String desc_hour3 = jresult.getString("hour3") ;
            String desc_hour3_others = jresult.getString("hour3_desc") ;
            String desc_hour4 = jresult.getString("hour4") ;
            String desc_hour4_others = jresult.getString("hour4_desc") ;
            String desc_hour5 = jresult.getString("hour5") ;
            String desc_hour5_others = jresult.getString("hour5_desc") ;
            String desc_stayback = jresult.getString("stay_back") ;
            String desc_stayback_others = jresult.getString("stayback_desc") ;
            int morningDuty = Integer.parseInt(jresult.getString("morning_duty")) ;
            int preLunchBreak = Integer.parseInt(jresult.getString("pre_lunch")) ;
            int test_assignment = Integer.parseInt(jresult.getString("test")) ;
            // Parsed only for the exception: a non-numeric lunch or post_lunch value throws
            // NumberFormatException and skips all the widget updates below.
            Integer.parseInt(jresult.getString("lunch"));
            Integer.parseInt(jresult.getString("post_lunch"));


            // getPosition returns -1 when the stored text matches no entry in the chosen list.
            spinnerPosition1 = adapter.getPosition(desc_hour1);
            desc_spinner_hour1.setSelection(spinnerPosition1);

            // The submit button stays visible only when hour 1 resolves to the first entry (0) or
            // to no entry (-1); any other stored hour-1 value, e.g. position 3, hides it.
            if (spinnerPosition1 == 0 || spinnerPosition1 == -1){
                btn_submit.setVisibility(View.VISIBLE);
            }else {
                btn_submit.setVisibility(View.GONE);
            }

            spinnerPosition2 = adapter.getPosition(desc_hour2);
            desc_spinner_hour2.setSelection(spinnerPosition2);


            spinnerPosition3 = adapter.getPosition(desc_hour3);
            desc_spinner_hour3.setSelection(spinnerPosition3);


            spinnerPosition4 = adapter.getPosition(desc_hour4);
            desc_spinner_hour4.setSelection(spinnerPosition4);


            spinnerPosition5 = adapter.getPosition(desc_hour5);
            desc_spinner_hour5.setSelection(spinnerPosition5);

            spinnerPositionStayback = staybackAdapter.getPosition(desc_stayback);
            desc_spinner_stayback.setSelection(spinnerPositionStayback);



            // org.json hands back a JSON null as the text null, so that text (in any case) is
            // shown as an empty box instead of the word.
            if(desc_hour1_others.equalsIgnoreCase("null")){
                descHour_1.setText("");
            }else {
                descHour_1.setText(desc_hour1_others);
            }
            if(desc_hour2_others.equalsIgnoreCase("null")){
                descHour_2.setText("");
            }else {
                descHour_2.setText(desc_hour2_others);
            }
            if(desc_hour3_others.equalsIgnoreCase("null")){
                descHour_3.setText("");
            }else {
                descHour_3.setText(desc_hour3_others);
            }
            if(desc_hour4_others.equalsIgnoreCase("null")){
                descHour_4.setText("");
            }else {
                descHour_4.setText(desc_hour4_others);
            }
            if(desc_hour5_others.equalsIgnoreCase("null")){
                descHour_5.setText("");
            }else {
                descHour_5.setText(desc_hour5_others);
            }
            if(desc_stayback_others.equalsIgnoreCase("null")){
                descStayback.setText("");
            }else {
                descStayback.setText(desc_stayback_others);
            }
            // Only the value 1 selects yes; 0 or any other number selects no.
            if (morningDuty == 1){
                morningduty_RG.check(R.id.morningduty_radio_yes);
            }else {
                morningduty_RG.check(R.id.morningduty_radio_no);
            }

            if (preLunchBreak == 1){
                preLunch_RG.check(R.id.pre_lunch_radio_yes);
            }else {
                preLunch_RG.check(R.id.pre_lunch_radio_no);
            }
            if (test_assignment == 1){
                test_RG.check(R.id.test_radio_yes);
            }else {
                test_RG.check(R.id.test_radio_no);
            }

        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the five hour entries and only builds and sends the request when every check
     * passes.
     */
    public void onFacultySubmit(View view) {
        // Runs first so morningRadio, preLunchRadio and testRadio reflect the current checks
        // before their labels are read below.
        radioActions();

        boolean errors = false;
        // Emptying the list stops a repeated tap from sending an older entry, since the task reads
        // only index 0.
        facultiesList.clear();

        // The report date comes from the device clock at submit time, in year-month-day form, not
        // from activity_date in result.
        String facDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());


        // Entries at index 10 and 11 of the chosen list need remarks: e.g. index 10 with an empty
        // box shows Enter Remarks and sets errors; any other index clears the field's error.
        if (desc_spinner_hour1.getSelectedItemPosition() == 10 || desc_spinner_hour1.getSelectedItemPosition() == 11) {
            if (descHour_1.getText().length() <= 0) {
                descHour_1.setError("Enter Remarks");
                errors = true;
            }
        } else
            descHour_1.setError(null);
        if (desc_spinner_hour2.getSelectedItemPosition() == 10 || desc_spinner_hour2.getSelectedItemPosition() == 11) {
            if (descHour_2.getText().length() <= 0) {
                descHour_2.setError("Enter Remarks");
                errors = true;
            }
        } else
            descHour_2.setError(null);

        if (desc_spinner_hour3.getSelectedItemPosition() == 10 || desc_spinner_hour3.getSelectedItemPosition() == 11) {
            if (descHour_3.getText().length() <= 0) {
                descHour_3.setError("Enter Remarks");
                errors = true;
            }
        } else
            descHour_3.setError(null);
        if (desc_spinner_hour4.getSelectedItemPosition() == 10 || desc_spinner_hour4.getSelectedItemPosition() == 11) {
            if (descHour_4.getText().length() <= 0) {
                descHour_4.setError("Enter Remarks");
                errors = true;
            }
        } else
            descHour_4.setError(null);
        if (desc_spinner_hour5.getSelectedItemPosition() == 10 || desc_spinner_hour5.getSelectedItemPosition() == 11) {
            if (descHour_5.getText().length() <= 0) {
                descHour_5.setError("Enter Remarks");
                errors = true;
            }
        } else
            descHour_5.setError(null);
        // Each failing hour already shows its own field error; the toast is a single summary.
        if (errors) {
            Toast.makeText(this, "All activities are mandatory", Toast.LENGTH_SHORT).show();
        }
        else {
            try{
                Faculty facultyObj = new Faculty();
                facultyObj.staff_id = staffID;
                facultyObj.date = facDate;

                // The selected entry's text is sent, not its index.
                facultyObj.desc_hour_1 = desc_spinner_hour1.getSelectedItem().toString();
                facultyObj.desc_hour_2 = desc_spinner_hour2.getSelectedItem().toString();
                facultyObj.desc_hour_3 = desc_spinner_hour3.getSelectedItem().toString();
                facultyObj.desc_hour_4 = desc_spinner_hour4.getSelectedItem().toString();
                facultyObj.desc_hour_5 = desc_spinner_hour5.getSelectedItem().toString();
                facultyObj.desc_stayBack = desc_spinner_stayback.getSelectedItem().toString();

                // Remarks are sent trimmed of surrounding whitespace.
                facultyObj.remark_hour_1 = descHour_1.getText().toString().trim();
                facultyObj.remark_hour_2 = descHour_2.getText().toString().trim();
                facultyObj.remark_hour_3 = descHour_3.getText().toString().trim();
                facultyObj.remark_hour_4 = descHour_4.getText().toString().trim();
                facultyObj.remark_hour_5 = descHour_5.getText().toString().trim();
                facultyObj.remark_stayBack = descStayback.getText().toString().trim();

                // Each flag comes from the checked button's label: a label of Yes, in any case,
                // sends 1 and any other label sends 0.
                if (morningRadio.getText().toString().equalsIgnoreCase("Yes")){
                    facultyObj.morningDuty = "1";
                } else {
                    facultyObj.morningDuty = "0";
                }
                if (testRadio.getText().toString().equalsIgnoreCase("Yes")){
                    facultyObj.test_assignment = "1";
                } else {
                    facultyObj.test_assignment = "0";
                }
                if (preLunchRadio.getText().toString().equalsIgnoreCase("Yes")){
                    facultyObj.preLunchBreak = "1";
                } else {
                    facultyObj.preLunchBreak = "0";
                }


                facultiesList.add(facultyObj);

                // A new task is made for each submit, since an AsyncTask instance can be executed
                // only once.
                new FacultySubmitTask().execute(facultiesList);


            } catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    /**
     * Looks up each group's checked button by its id; onCreate's default checks mean each group
     * has one.
     */
    private void radioActions() {
        int selectedId_morning = morningduty_RG.getCheckedRadioButtonId();
        int preLunchId = preLunch_RG.getCheckedRadioButtonId();
        int testID = test_RG.getCheckedRadioButtonId();

        morningRadio = (RadioButton) findViewById(selectedId_morning);
        preLunchRadio = (RadioButton) findViewById(preLunchId);
        testRadio = (RadioButton) findViewById(testID);
    }

    /**
     * Holds one report's values as strings; the flag fields hold 1 or 0, and FacultySubmitTask
     * reads these fields to build the JSON body.
     */
    public class Faculty{
        String staff_id,morningDuty, hostelDuty, test_assignment, desc_hour_1, desc_hour_2, desc_hour_3, desc_hour_4, desc_hour_5, remark_hour_1, remark_hour_2, remark_hour_3, remark_hour_4, remark_hour_5, remark_stayBack,desc_stayBack, date, preLunchBreak;
    }


    /**
     * Posts the report off the main thread with a progress dialog shown for its whole run;
     * doInBackground returns fail when any exception occurs.
     */
    private class FacultySubmitTask extends AsyncTask<ArrayList<Faculty>, String, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = new ProgressDialog(FacultyActivityReport.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(ArrayList<Faculty>... params) {
            String respStr = "";
            HttpsURLConnection conn = null;
            try {
                String link = "https://portal.example/app_service/artsandscience/faculty_activity_process.php";
                URL url = new URL(link);
                conn = (HttpsURLConnection) url.openConnection();
                // setDoOutput(true) with POST lets the body be written through getOutputStream
                // below.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();
                // Only the first element is read; onFacultySubmit puts exactly one there.
                ArrayList<Faculty> facultyList = params[0];

                JSONArray faculty_array = new JSONArray();
                JSONObject faculty_object = new JSONObject();
                Faculty facultyObj = facultyList.get(0);

                faculty_object.put("staff_id", facultyObj.staff_id);
                faculty_object.put("date",facultyObj.date);
                faculty_object.put("desc_hour_1",facultyObj.desc_hour_1);
                faculty_object.put("desc_hour_2",facultyObj.desc_hour_2);
                faculty_object.put("desc_hour_3",facultyObj.desc_hour_3);
                faculty_object.put("desc_hour_4",facultyObj.desc_hour_4);
                faculty_object.put("desc_hour_5",facultyObj.desc_hour_5);
                faculty_object.put("desc_stayback",facultyObj.desc_stayBack);
                faculty_object.put("report_hour_1",facultyObj.remark_hour_1);
                faculty_object.put("report_hour_2",facultyObj.remark_hour_2);
                faculty_object.put("report_hour_3",facultyObj.remark_hour_3);
                faculty_object.put("report_hour_4",facultyObj.remark_hour_4);
                faculty_object.put("report_hour_5",facultyObj.remark_hour_5);
                faculty_object.put("report_stayback",facultyObj.remark_stayBack);
                faculty_object.put("morning_duty",facultyObj.morningDuty);
                faculty_object.put("pre_lunch",facultyObj.preLunchBreak);
                faculty_object.put("test",facultyObj.test_assignment);

                faculty_array.put(faculty_object);

                // The body has the form {"Faculty":[{...}]}, a one-element array under the key
                // Faculty.
                JSONObject faculty_json_object = new JSONObject();
                faculty_json_object.put("Faculty", faculty_array);
                Log.e("All datas ",""+faculty_json_object);
                DataOutputStream mDataOutputStream = new DataOutputStream(conn.getOutputStream());
                mDataOutputStream.writeBytes(faculty_json_object.toString());
                // Reading the input stream completes the request and waits for the server's reply;
                // its lines are joined with no separators.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    // A read error partway through is rethrown, so a partial reply becomes "fail".
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (Exception e) {
                    throw e;
                }
                respStr = sb.toString();
                // Keeps only the text after the last ')': e.g. abc)ok becomes ok. With no ')'
                // lastIndexOf gives -1, so substring(0) keeps the whole reply.
                respStr = respStr.substring(respStr.lastIndexOf(')')+1);
                mDataOutputStream.flush();
                mDataOutputStream.close();
                conn.disconnect();

            }catch (Exception e){
                respStr = "fail";
            } finally {
                // Runs on both success and failure, so the connection is released even when
                // writing or reading throws.
                if (conn != null) conn.disconnect();
            }
            return  respStr;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Any reply other than fail, including an empty one, counts as success and closes the
            // screen.
            if ( result != null) {
                if (result.equalsIgnoreCase("fail")) {
                    Toast.makeText(FacultyActivityReport.this, "Detail Submmission Failed", Toast.LENGTH_LONG).show();
                } else {
                    finish();
                    Toast.makeText(FacultyActivityReport.this, "Detail Submitted", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(FacultyActivityReport.this, "Detail Submmission Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

}
