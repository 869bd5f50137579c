/*
 * Lets staff record a mark and a P, F, A or W status for each student of a class test, then post
 * them to a server. onCreate reads the class, subject, topic, dates and a JSON student roster from
 * the Intent. TestAdapterCallng parses the roster into the static studentList plus parallel name,
 * number and mark lists, and binds them to TestListAdapter. The adapter writes edits back into
 * studentList statuses and StudentMarkList. submitTest(View) pairs those lists by index into
 * StudentAssignment rows, and TestSubmitTask POSTs the rows as JSON off the main thread. An
 * inactivity timer, reset on every touch and on resume, asks whether to continue the session and
 * otherwise closes the app's task stack.
 */
package com.lanronia.periiguruartsandscience;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanronia.periiguruartsandscience.Model.Test;
import com.lanronia.periiguruartsandscience.Utils.AppConstants;
import com.lanronia.periiguruartsandscience.Utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestBookSubmitActivity extends AppCompatActivity {
    Button testBtn;
    ListView testStudentList;
    private Context context;

    /**
     * Static parallel lists indexed by student position: entry i of each belongs to the i-th
     * student parsed in TestAdapterCallng. TestListAdapter reads and writes them by ListView
     * position, so all of them must keep the same length and order.
     */
    public static List<String> StudentNameList = new ArrayList<String>();
    public static List<String> StudentApplNoList = new ArrayList<String>();
    public static List<String> StudentAnnaUniNoList = new ArrayList<String>();
    public static List<String> StudentMarkList = new ArrayList<String>();
    public static List<String> StudentMark = new ArrayList<String>();
    public static ArrayList<Test> testItems = new ArrayList<>();
    /**
     * Static so TestListAdapter can reach it through the class name; it holds the objects whose
     * stud_status the toggle buttons change.
     */
    static List<TestStudentDetail> studentList = new ArrayList<TestStudentDetail>();

    TestStudentDetail testStudentDetail;

    String result = null;
    String message;
    String subject_id;
    String user;
    String topicID;
    String testCreatDate, testDate;
    boolean scroll = false;

    List<TestStudentDetail> studList = new ArrayList<TestStudentDetail>();
    TestListAdapter testList_Adapter;
    ProgressDialog progressDialog;
    ArrayList<StudentAssignment> studAssignAtten;

    /**
     * Created anew by disconnectCallback each time the timeout dialog opens. The dialog's confirm
     * button removes progressRunnable from pdCanceller so the forced close does not fire.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;
    static int posi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_test_book_submit);

        context = this;

        testBtn = (Button) findViewById(R.id.btnAttendTest);
        testStudentList = (ListView) findViewById(R.id.listView_test_stud);

        //Get Parse values from Previous Activity
        Intent getData = this.getIntent();
        // result holds the JSON student roster. The other extras are copied unchanged into every
        // row that submitTest builds, and any missing extra becomes null in those rows.
        result = getData.getStringExtra("result");
        message = getData.getStringExtra("class_id");
        subject_id = getData.getStringExtra("sub_id");
        user = getData.getStringExtra("userInfo");
        topicID = getData.getStringExtra("topic_id");
        testCreatDate = getData.getStringExtra("ass_creation_dt");
        testDate = getData.getStringExtra("test_date");

        // Without a "result" extra the list stays empty and studList stays an empty list, so
        // submitTest posts no rows.
        if(result != null) {
            TestAdapterCallng(result);
        }
    }

    /**
     * Expects JSON like {"student":[{student_id, student_name, applicationnumber, annauniv_regno,
     * rollno, classid, times}, ...]}. A missing key makes getString throw, and the catch only
     * logs, leaving the lists with the students parsed so far and no adapter on the ListView. Each
     * student starts with status "P" and mark "0".
     */
    private void TestAdapterCallng(String studentResult){
        // Clearing first matters because these lists are static and keep their contents from an
        // earlier opening of this screen.
        studentList.clear();
        StudentNameList.clear();
        StudentApplNoList.clear();
        StudentAnnaUniNoList.clear();
        StudentMarkList.clear();
        testItems.clear();

        try {
            JSONObject value = new JSONObject(studentResult);

            // Converting the value to a string and reparsing it accepts either a JSON array or a
            // string that contains one.
            JSONArray jsonarray = new JSONArray("" + value.get("student"));
            Log.e("length of array", "" + jsonarray.length());

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject json = new JSONObject("" + jsonarray.get(i));

                String sid = json.getString("student_id");
                String sname = json.getString("student_name");
                String appNo = json.getString("applicationnumber");
                String annNo = json.getString("annauniv_regno");
                String rollNo = json.getString("rollno");
                String csid = json.getString("classid");
                String timesRet = json.getString("times");

                String status = "P";
                String grade = "0";

                //Add values into Array List
                studentList.add(new TestStudentDetail(sid,sname,appNo,annNo,rollNo,csid,status,grade,timesRet));

                StudentNameList.add(sname);
                StudentApplNoList.add(appNo);
                StudentAnnaUniNoList.add(annNo);
                StudentMarkList.add(grade);
            }
            // This aliases the static list rather than copying it, so status changes made through
            // the adapter are what submitTest later reads from studList.
            studList = studentList;

            // The adapter receives testItems itself, so clearing testItems at the top of this
            // method also empties the adapter's data.
            for(int i=0;i<StudentNameList.size();i++) {
                Test testItem = new Test(StudentNameList.get(i), StudentApplNoList.get(i), StudentAnnaUniNoList.get(i));
                testItems.add(testItem);
            }

            testList_Adapter = new TestListAdapter(TestBookSubmitActivity.this, R.layout.custom_test_bookview, testItems);
            testStudentList.setAdapter(testList_Adapter);

        }
        catch (Exception e){
            Log.e("json Arrayyyyy", "exception");
        }
    }

    // Reset the Disconnected timer
    public void resetDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, AppConstants.DISCONNECT_TIMEOUT);

    }

    // Stopping the Disconnect Handler
    public void stopDisconnectTimer(){
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    //runnable for the disconnected timer
    private Runnable disconnectCallback = new Runnable() {
        @Override public void run() {



            // Perform any required operation on disconnect
            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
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

                            // paused on user choice
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();

            // Assigned before any dialog button can be clicked, because clicks run later on the
            // same main thread, so the confirm listener finds pdCanceller non-null.
            progressRunnable = new Runnable() {
                @Override public void run() {
                    Toast.makeText(context,"Session TimeOut!",Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };
            pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 30000);



        }};

    // User Interaction with the application
    @Override
    public void onUserInteraction(){
        resetDisconnectTimer();
    }

    // On stop no more disconnecting needed as onUserInteraction
    @Override
    public void onStop() {
        super.onStop();
        stopDisconnectTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // reseting on resume as onUserInteraction
    @Override
    protected void onResume() {
        super.onResume();
        resetDisconnectTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Row j takes its student from studList.get(j) and its mark from StudentMarkList.get(j), which
     * relies on both being filled in the same order by TestAdapterCallng. Every row gets ass_times
     * "-1" and an empty day_id. With an empty studList the task still runs and posts an empty data
     * array.
     */
    public void submitTest(View v) {
        studAssignAtten = new ArrayList<>();

        for (int k = 0; k < StudentMarkList.size(); k++) {
            Log.d("", "Student Mark List: " + StudentMarkList.get(k));
        }
        for (int j = 0; j < studList.size(); j++) {
            TestStudentDetail s = studList.get(j);
            StudentAssignment studentAssign = new StudentAssignment();
            studentAssign.stud_mark =  StudentMarkList.get(j);
            studentAssign.ass_times = "-1";
            studentAssign.topic_id = topicID;
            studentAssign.stud_id = s.student_id;
            studentAssign.sub_id = subject_id;
            studentAssign.day_id = "";
            studentAssign.ass_date = testDate;
            studentAssign.ass_creation_date = testCreatDate;
            studentAssign.class_id = s.classid;
            studentAssign.staff_id = user;
            studentAssign.stud_status = s.stud_status;
            studentAssign.stud_appln_no = s.applicationnumber;
            studAssignAtten.add(studentAssign);
        }
        TestSubmitTask testSubmitTask = new TestSubmitTask();
        testSubmitTask.execute(studAssignAtten);
    }

    /**
     * Returns the server's reply on success, or "fail" on any exception. That includes an HTTP
     * error status, because getInputStream throws for 4xx and 5xx responses.
     */
    private class TestSubmitTask extends AsyncTask<ArrayList<StudentAssignment>, String,String> {
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing");
            progressDialog.show();
            // The dialog cannot be dismissed by back press while the request runs.
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(ArrayList<StudentAssignment>... params) {
            {
                URL url = null;
                String response1 = null;
                HttpsURLConnection connection1 = null;

                try {

                    String strURL = "https://school-portal.example/app_service/artsandscience/db_assignment_update.php";

                    url = new URL(strURL);

                    connection1 = (HttpsURLConnection) url.openConnection();
                    connection1.setDoOutput(true);
                    connection1.setRequestMethod("POST");
                    connection1.setRequestProperty("Content-Type", "application/json");

                    connection1.connect();
                    ArrayList<StudentAssignment> studentAssignArray = params[0];
                    JSONObject json = null;
                    JSONArray result = null;

                    result = new JSONArray();

                    // Each row becomes one JSON object whose keys mirror the StudentAssignment
                    // fields, and the body sent is {"data":[row, row, ...]}.
                    for (int i = 0; i < studentAssignArray.size(); i++) {

                        json = new JSONObject();

                        StudentAssignment assign = studentAssignArray.get(i);
                        json.put("stud_mark", assign.stud_mark);
                        json.put("ass_times", assign.ass_times);
                        json.put("topic_id", assign.topic_id);
                        json.put("stud_id", assign.stud_id);
                        json.put("sub_id", assign.sub_id);
                        json.put("day_id", assign.day_id);
                        json.put("ass_date", assign.ass_date);
                        json.put("ass_creation_date", assign.ass_creation_date);
                        json.put("class_id", assign.class_id);
                        json.put("staff_id", assign.staff_id);
                        json.put("stud_status", assign.stud_status);
                        json.put("stud_appln_no", assign.stud_appln_no);

                        result.put(json);
                    }
                    JSONObject json1 = new JSONObject();
                    json1.put("data", result);

                    Log.e("All datas ", "" + json1);


                    //send the POST out
                    DataOutputStream out = new DataOutputStream(connection1.getOutputStream());
                    out.writeBytes(json1.toString());

                    //get the response
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection1.getInputStream()));
                    String line;
                    StringBuilder response2 = new StringBuilder();
                    // A read error part-way is rethrown, so a partial reply becomes "fail".
                    try {
                        while ((line = in.readLine()) != null) {
                            response2.append(line);
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                    response1 = response2.toString();

                    out.flush();
                    out.close();

                    connection1.disconnect();


                } catch (Exception e) {
                    // Every failure collapses to the literal "fail", which onPostExecute treats
                    // the same as a server reply of "fail".
                    response1 = "fail";
                } finally {
                    if (connection1 != null) connection1.disconnect();
                }
                return response1;
            }
        }

        /**
         * Runs on the main thread and dismisses the dialog first. Null, or "fail" in any case such
         * as "FAIL", counts as failure and keeps the screen open for another try. Any other reply,
         * even an empty one, counts as success and finishes the activity.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            onLoadingComplete();

            if (response != null) {
                if (response.equalsIgnoreCase("fail")) {
                    Toast.makeText(context, "Test Submmission Failed", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Test Submitted", Toast.LENGTH_LONG).show();
                    TestBookSubmitActivity.this.finish();
                }
            } else {
                Toast.makeText(context, "Test Submmission Failed", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Depends on progressDialog having been created in onPreExecute of the same task.
     */
    private void onLoadingComplete(){
        progressDialog.dismiss();
    }

    /**
     * One roster entry. The adapter's toggle buttons change stud_status after construction. marks
     * is set to "0", but the mark actually submitted comes from StudentMarkList.
     */
    public  class  TestStudentDetail implements Comparable<TestStudentDetail>{
        String student_id;
        String student_name;
        String applicationnumber;
        String annauniv_regno;
        String rollno;
        String classid;
        String stud_status;
        String marks;
        String times;

        @Override
        public int compareTo(@NonNull TestStudentDetail o) {
            // Compares registration numbers as plain strings, so "10" sorts before "9".
            return annauniv_regno.compareTo(o.annauniv_regno);
        }

        TestStudentDetail(String sid, String sname, String appNo, String anNo, String rollNo, String clsid, String status,String grade,String times){
            this.student_id = sid;
            this.student_name = sname;
            this.applicationnumber = appNo;
            this.annauniv_regno = anNo;
            this.rollno = rollNo;
            this.classid = clsid;
            this.stud_status = status;
            this.marks = grade;
            this.times = times;
        }
    }

}
