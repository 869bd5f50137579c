/*
 * Lets a staff member create an assignment, a test or both for one class and subject, then posts
 * the entry to a web service. Class, subject and staff values arrive as intent extras and are
 * shown in header text views, while a type spinner shows or hides the assignment and test rows.
 * Three date buttons share one date listener, and three boolean flags, set by whichever button was
 * pressed, decide which button receives the picked date. Submit copies every field into one
 * AssignmentTestDetail, and an AsyncTask sends it as JSON over HTTPS, closing the screen on any
 * reply other than "fail".
 */
package com.lanronia.periiguruartsandscience;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentTestDetailActivity extends AppCompatActivity {
    ImageView imageView;
    TextView class_name_tv,subject_tv,staff_res_tv;
    Spinner type_spinner;
    Button assi_date_btn,sub_date_btn,test_sub_btn;
    EditText unit_et,assi_topic_et,test_ques_et;
    ArrayList<AssignmentTestDetail> assiTestDetailUpload;
    /**
     * Filled once in onCreate from the current date; year, month and day are the starting date of
     * every picker, with month zero-based as Calendar returns it.
     */
    private Calendar calendar;
    private int year, month, day;
    LinearLayout assi_line,submi_line,test_line,assi_topic_line,test_ques_line;

    String staffName,staffId,className,classId,subjectName,subjectId;
    ProgressDialog progressDialog;
    /**
     * At most one flag is true, set by the last date button pressed; showDate tests them in the
     * order assign, submission, test.
     */
    boolean assignBoolean,submiBoolean,testBoolean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_assignment_test_detail);

        // Extras must be read before INITIDS, because INITIDS copies className, subjectName and
        // staffName into the header text views; a missing extra leaves its field null.
        Intent intent=getIntent();
        staffName=intent.getStringExtra("staff_name");
        staffId=intent.getStringExtra("staff_id");
        className=intent.getStringExtra("class_name");
        classId=intent.getStringExtra("class_id");
        subjectName=intent.getStringExtra("sub_name");
        subjectId=intent.getStringExtra("sub_id");

        INITIDS();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves like the system back key and leaves without submitting
        // anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("Assignment/Test Creation");
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);


        type_spinner = (Spinner) findViewById(R.id.type_spi);

        // The spinner position, not the item text, drives both the row visibility below and the
        // type value sent by Submit, so the array order must match the position codes.
        String[] typeItems = getResources().getStringArray(R.array.assign_type);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AssignmentTestDetailActivity.this, R.layout.my_spinner, typeItems);
        type_spinner.setAdapter(dataAdapter);

        // 0 = assignment and test, 1 = assignment only, 2 = test only
        type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Each branch sets all five rows, so switching types never leaves a row from the
                // previous choice showing. Hiding a row does not clear its input, and Submit still
                // reads every field.
                if (position == 0) {
                    assi_line.setVisibility(View.VISIBLE);
                    submi_line.setVisibility(View.VISIBLE);
                    assi_topic_line.setVisibility(View.VISIBLE);
                    test_line.setVisibility(View.VISIBLE);
                    test_ques_line.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    assi_line.setVisibility(View.VISIBLE);
                    submi_line.setVisibility(View.VISIBLE);
                    assi_topic_line.setVisibility(View.VISIBLE);
                    test_line.setVisibility(View.GONE);
                    test_ques_line.setVisibility(View.GONE);
                } else if (position == 2) {
                    assi_line.setVisibility(View.GONE);
                    submi_line.setVisibility(View.GONE);
                    assi_topic_line.setVisibility(View.GONE);
                    test_line.setVisibility(View.VISIBLE);
                    test_ques_line.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    /**
     * Binds the views and fills the header text views, which is why it runs after the extras are
     * read in onCreate.
     */
    private void INITIDS() {
        assi_line=(LinearLayout)findViewById(R.id.assi_linear);
        submi_line=(LinearLayout)findViewById(R.id.submi_linear);
        assi_topic_line=(LinearLayout)findViewById(R.id.assi_topic_linear);
        test_line=(LinearLayout)findViewById(R.id.test_linear);
        test_ques_line=(LinearLayout)findViewById(R.id.test_ques_linear);
        imageView=(ImageView)findViewById(R.id.backdrop);
        imageView.setBackgroundResource(R.drawable.coll1);
        class_name_tv=(TextView)findViewById(R.id.class_name);
        subject_tv=(TextView)findViewById(R.id.subject);
        staff_res_tv=(TextView)findViewById(R.id.staff_res);
        unit_et=(EditText)findViewById(R.id.unit_edt);
        assi_topic_et=(EditText)findViewById(R.id.assi_topic);
        test_ques_et=(EditText)findViewById(R.id.test_ques_edt);


        class_name_tv.setText(className);
        subject_tv.setText(subjectName);
        staff_res_tv.setText(staffName);
        assi_date_btn=(Button)findViewById(R.id.assi_date_btn);
        sub_date_btn=(Button) findViewById(R.id.subm_date_btn);
        test_sub_btn=(Button)findViewById(R.id.test_date_btn);
    }

    /**
     * showDialog only schedules the picker, so the flags set after it are already in place before
     * the user can choose a date.
     */
    public void setAssignDate(View view) {
        showDialog(999);
        assignBoolean=true;
        submiBoolean=false;
        testBoolean=false;
    }
    /**
     * Same as setAssignDate but routes the picked date to the submission date button.
     */
    public void setSubmissionDate(View view) {
        showDialog(1000);
        assignBoolean=false;
        submiBoolean=true;
        testBoolean=false;
    }
    /**
     * Same as setAssignDate but routes the picked date to the test date button.
     */
    public void setTestDate(View view) {
        showDialog(1001);
        assignBoolean=false;
        submiBoolean=false;
        testBoolean=true;
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // All three ids build the same picker at the stored date; separate ids give each button
        // its own dialog, while the flags, not the id, route the result.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }else if(id == 1000) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }else if(id == 1001) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker,
                                      int selectedYear, int selectedMonth, int selectedDay) {
                    // picker months are zero-based
                    showDate(selectedYear, selectedMonth+1, selectedDay);
                }
            };

    /**
     * Receives a one-based month and writes the date without zero padding, so a zero-based month 2
     * and day 7 show as year-3-7 on the chosen button. If no flag is set, nothing changes.
     */
    private void showDate(int year, int month, int day) {
        if(assignBoolean) {
            assi_date_btn.setText(new StringBuilder().append(year)
                    .append("-").append(month).append("-").append(day));
        }else if(submiBoolean) {
            sub_date_btn.setText(new StringBuilder().append(year).append("-")
                    .append(month).append("-").append(day));
        }else if(testBoolean) {
            test_sub_btn.setText(new StringBuilder().append(year).append("-")
                    .append(month).append("-").append(day));
        }
    }



    /**
     * Collects whatever the fields hold, including those in hidden rows, and starts the upload; no
     * field is required, so empty strings are sent as they are.
     */
    public void Submit(View view) {
        String unitNo=unit_et.getText().toString();
        String assigTopic=assi_topic_et.getText().toString();
        String testQuest=test_ques_et.getText().toString();

        String assigDate=assi_date_btn.getText().toString();
        // A button still showing "Pick Date" in any letter case means no date was chosen, so an
        // empty string is sent instead of the label.
        assigDate=assigDate.equalsIgnoreCase("Pick Date")?"":assigDate;
        String submiDate=sub_date_btn.getText().toString();
        submiDate=submiDate.equalsIgnoreCase("Pick Date")?"":submiDate;
        String testDate=test_sub_btn.getText().toString();
        testDate=testDate.equalsIgnoreCase("Pick Date")?"":testDate;

        assiTestDetailUpload=new ArrayList<>();
        AssignmentTestDetail detail=new AssignmentTestDetail();
        detail.class_id=classId;
        detail.class_name=className;
        detail.subject_id=subjectId;
        detail.subject=subjectName;
        detail.staff_id=staffId;
        detail.staff_resp=staffName;
        // Sends the position as a string, so "0", "1" or "2" matches the visibility rules set in
        // the spinner listener.
        detail.type=String.valueOf(type_spinner.getSelectedItemPosition());
        detail.unit_no=unitNo;
        detail.assig_date=assigDate;
        detail.submi_date=submiDate;
        detail.assig_topic=assigTopic;
        detail.test_date=testDate;
        detail.test_quest=testQuest;

        assiTestDetailUpload.add(detail);
        // The list always holds exactly one detail here, though the task serialises however many
        // it is given.
        new MyAsssignmentTestTask().execute(assiTestDetailUpload);

    }

    /**
     * Plain holder for one submission; every value is a string, and an unset extra stays null.
     */
    public class AssignmentTestDetail {
        String class_id,class_name,subject_id,subject,staff_id,staff_resp,type,unit_no;
        String assig_date,submi_date,assig_topic,test_date,test_quest;
    }

    /**
     * Runs the upload off the main thread: onPreExecute and onPostExecute run on the UI thread
     * around doInBackground, which returns the reply text or "fail".
     */
    private class MyAsssignmentTestTask extends AsyncTask<ArrayList<AssignmentTestDetail>, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is made non-cancelable so the user cannot leave or resubmit while the
            // request runs; onPostExecute dismisses it on every path.
            progressDialog = new ProgressDialog(AssignmentTestDetailActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(ArrayList<AssignmentTestDetail>... params) {
            String result ="";
            HttpsURLConnection con = null;
            try {

                // The request is a POST with a JSON body, so output is enabled and the content
                // type set before the body is written.
                URL url = new URL("https://school-portal.example/app_service/artsandscience/ass_create.php");
                con = (HttpsURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.connect();
                ArrayList<AssignmentTestDetail> detailList = params[0];
                JSONObject outer = null; JSONArray arr = null;

                // Builds a body of the form {"data":[{...}]}, one object per detail, so the server
                // always gets an array even for one entry.
                arr = new JSONArray();
                for (int i = 0; i < detailList.size(); i ++) {
                    JSONObject result1 = new JSONObject();
                    AssignmentTestDetail detail = detailList.get(i);
                    result1.put("class_id", detail.class_id);
                    result1.put("class_name", detail.class_name);
                    result1.put("subject_id", detail.subject_id);
                    result1.put("subject", detail.subject);
                    result1.put("staff_id", detail.staff_id);
                    result1.put("staff_resp",  detail.staff_resp);
                    result1.put("type", detail.type);
                    result1.put("unit_no", detail.unit_no);
                    // Several JSON keys differ from the field names: assig_date goes out as
                    // assignment_date, submi_date as submission_date, assig_topic as
                    // assignment_topic and test_quest as test_question.
                    result1.put("assignment_date", detail.assig_date);
                    result1.put("submission_date", detail.submi_date);
                    result1.put("assignment_topic", detail.assig_topic);
                    result1.put("test_date", detail.test_date);
                    result1.put("test_question", detail.test_quest);
                    arr.put(result1);
                }
                outer = new JSONObject();
                outer.put("data", arr);

                Log.e("All datas ", outer + "");
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(outer.toString());
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // A read error partway through is rethrown, so a partial reply becomes "fail".
                try {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (Exception e) {
                    throw e;
                }

                // If the reply is "abc(1)ok", lastIndexOf gives 5 and the result becomes "ok";
                // with no ')' it returns -1, so the substring starts at 0 and the whole reply is
                // kept.
                result = sb.toString();

                // keep only the text after the last ')'
                result = result.substring(result.lastIndexOf(')') + 1);

                wr.flush();
                wr.close();
                con.disconnect();
            } catch (Exception e) {
                // Any failure in connecting, building JSON, writing or reading ends up here, so
                // the caller only ever sees the reply text or "fail".
                result= "fail";
            } finally {
                if (con != null) con.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if(result!=null) {
                // Only the exact text "fail", in any case, counts as failure; any other reply,
                // even an empty one, closes the screen as a success.
                if(result.equalsIgnoreCase("fail")) {
                    Toast.makeText(AssignmentTestDetailActivity.this, "Detail Submmission Failed", Toast.LENGTH_LONG).show();
                }else {
                    finish();
                    Toast.makeText(AssignmentTestDetailActivity.this, "Detail Submitted", Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(AssignmentTestDetailActivity.this, "Detail Submmission Failed", Toast.LENGTH_LONG).show();
            }

        }
    }



}
