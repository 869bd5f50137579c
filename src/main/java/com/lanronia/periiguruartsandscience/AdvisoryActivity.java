/*
 * Shows a list of students parsed from a JSON string that arrives in the launching intent under
 * "result", and lets staff fetch each student's attendance or test calendar from a remote service.
 * The adapter parses the JSON once in its constructor into studList, which getCount and getView
 * then read. Tapping a row's button stores that student's name and application number in studName
 * and appNo, shows a blocking progress dialog, and starts a background POST task. When the task
 * finishes, its onPostExecute dismisses that dialog and either shows a toast or opens the matching
 * calendar screen, passing the reply along with studName and appNo.
 */
package com.lanronia.periiguruartsandscience;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvisoryActivity extends AppCompatActivity {
    /**
     * Holds the raw JSON text from the "result" extra; if the extra is absent it stays null, no
     * adapter is set and the list stays empty.
     */
    String result = null;
    /**
     * Created on each button tap and dismissed in onPostExecute of both tasks, so a task must only
     * be started after this field is assigned.
     */
    ProgressDialog progressDialog;
    ListView listView_student_advisory;
    /**
     * Written by a row's button just before its task starts and read back in onPostExecute,
     * because the task's result carries only the server reply.
     */
    String studName = null;
    String appNo = null;
    /**
     * Filled once by the adapter constructor; getCount and getView index into it, so row positions
     * follow the order of the JSON array.
     */
    List<StudentDetailAdvisory> studList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_advisory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_advisory);

        // The toolbar's navigation icon acts like the system back button and closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Advisory Student List");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        result = getIntent().getStringExtra("result");
        listView_student_advisory=(ListView) findViewById(R.id.listView_studentlist_advisory);

        if(result!=null) {

            listView_student_advisory.setAdapter(null);
            listView_student_advisory.setAdapter(new StudentAdvisoryAdapter(AdvisoryActivity.this));
        }
    }

    /**
     * Holds the four string fields read from one element of the "student" array.
     */
    private class StudentDetailAdvisory {
        String student_id;
        String student_name;
        String applicationnumber;
        String annauniv_regno;


        StudentDetailAdvisory(String student_id, String student_name, String applicationnumber, String annauniv_regno){
            this.student_id = student_id;
            this.student_name = student_name;
            this.applicationnumber = applicationnumber;
            this.annauniv_regno = annauniv_regno;
        }
    }



    private class StudentAdvisoryAdapter extends BaseAdapter{

        Context context;


        /**
         * Expects an object whose "student" key holds an array of objects, each with student_id,
         * student_name, applicationnumber and annauniv_regno. Bad JSON or a missing key throws, is
         * caught below and logged, and rows added before the failure are kept: with three elements
         * where the second lacks applicationnumber, studList ends up with one row.
         */
        public StudentAdvisoryAdapter(Context context) {

            this.context = context;

            try {

                JSONObject object = new JSONObject(result);

                // If the "student" key is missing, get throws JSONException and no rows are added.
                JSONArray arr = new JSONArray(object.get("student") + "");

                Log.e("length of array", arr.length() + "");

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject ob = new JSONObject(arr.get(i) + "");

                    String studid = ob.getString("student_id");
                    String studname = ob.getString("student_name");
                    String appno = ob.getString("applicationnumber");
                    String annaRegno = ob.getString("annauniv_regno");

                    StudentDetailAdvisory studentDetail = new StudentDetailAdvisory(studid,studname,appno,annaRegno);

                    studList.add(studentDetail);
                }

                Log.d("json Arrayyyyy",String.valueOf(studList.size()));
            }
            catch (Exception e){Log.e("json Arrayyyyy","exception");}
        }

        @Override
        public int getCount() {
            return studList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = li.inflate(R.layout.custom_fragment, parent, false);

            TextView studentId = (TextView) rowView.findViewById(R.id.stud_id);
            TextView studentName = (TextView) rowView.findViewById(R.id.stud_name);
            Button att_btn = (Button)rowView.findViewById(R.id.attBtn);
            Button test_btn = (Button) rowView.findViewById(R.id.testBtn);
            // Declared final so the click listeners below can capture this row's record.
            final StudentDetailAdvisory studentDetail = studList.get(position);

            studentId.setText(studentDetail.applicationnumber);
            studentName.setText(studentDetail.student_name);
            att_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    studName = studentDetail.student_name;
                    appNo = studentDetail.applicationnumber;
                    // The dialog is made non-cancelable, so back cannot dismiss it; it stays up
                    // until the task's onPostExecute dismisses it.
                    progressDialog = new ProgressDialog(AdvisoryActivity.this);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    // Arguments map in order: student_id goes out as "student_id",
                    // applicationnumber as "stud_id", and "staff" as "app_type".
                    new AttandanceAdvisoryCalendarTask().execute(studentDetail.student_id,studentDetail.applicationnumber, "staff");
                }
            });
            test_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    studName = studentDetail.student_name;
                    appNo = studentDetail.applicationnumber;
                    progressDialog = new ProgressDialog(AdvisoryActivity.this);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    // Mirrors the attendance button but starts the test task, whose reply opens
                    // the test calendar screen.
                    new TestAdvisoryCalendarTask().execute(studentDetail.student_id,studentDetail.applicationnumber, "staff");
                }
            });


            return rowView;
        }
    }


    /**
     * Posts a JSON body to the attendance calendar service off the main thread and hands the raw
     * reply text to onPostExecute, which chooses between a toast and opening
     * AttendenceStudentActivity.
     */
    private class AttandanceAdvisoryCalendarTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... strings) {

            String response = null;
            HttpsURLConnection connection = null;

            try {
                URL url = new URL("https://portal.example/app_service/artsandscience/students_corner/attendance_cal.php");

                connection = (HttpsURLConnection) url.openConnection();

                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                // connect opens the link; the body is written afterwards through getOutputStream,
                // and the response is awaited when getInputStream is called.
                connection.connect();

                // For arguments 7, A12 and staff, the body is
                // {"student_id":"7","stud_id":"A12","app_type":"staff"}, although org.json does
                // not fix key order.
                JSONObject obpayload = new JSONObject();
                obpayload.put("student_id", strings[0]);
                obpayload.put("stud_id", strings[1]);
                obpayload.put("app_type", strings[2]);

                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());

                // writeBytes sends only the low eight bits of each char, so characters outside
                // that range are not sent as typed.
                wr.writeBytes(obpayload.toString());
                // getInputStream throws IOException for an HTTP error status; the outer catch logs
                // it and response stays null.
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Lines are joined without separators, so a multi-line reply arrives as a single
                // line. A read error part way leaves response null.
                try { while((line = rd.readLine()) != null) { sb.append(line); } }
                catch (IOException e) {
                    throw e;
                }
                response = sb.toString();
                wr.flush();
                wr.close();
                connection.disconnect();
            } catch (MalformedURLException e) {
                Log.e("malformed","malformed");
            } catch (ProtocolException e) {
                Log.e("protocol","protocol");
            } catch (IOException e) {
                Log.e("ioexception","ioexception");
                e.printStackTrace();
            }
            catch (JSONException e) {
                Log.e("jsonexception","jsonexception");
            } finally {
                // Runs on every path, so the connection is released even when writing or reading
                // failed.
                if (connection != null) connection.disconnect();
            }

            Log.e("log sub", "" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.e("subjects  ", "" + response);
            progressDialog.dismiss();
            // a failed request leaves response null
            if (response == null || response.equalsIgnoreCase("[]")) {
                Toast.makeText(AdvisoryActivity.this, "No Data Found on Attendance!!!", Toast.LENGTH_SHORT).show();
            } else if (!response.equals("null")) {
                Intent intent = new Intent(AdvisoryActivity.this, AttendenceStudentActivity.class);
                intent.putExtra("result", response);
                // The extra named student_id carries the student's name from studName, and app_no
                // carries the application number captured when the button was tapped.
                intent.putExtra("student_id",studName);
                intent.putExtra("app_no",appNo);
                startActivity(intent);

            } else {
                Toast.makeText(AdvisoryActivity.this, "No Data Found on Attendance!!!", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Same request and reply handling as the attendance task, but sent to the test calendar
     * service; its reply opens TestStudentCalendarActivity.
     */
    private class TestAdvisoryCalendarTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... strings) {

            String response = null;
            HttpsURLConnection connection = null;

            try {
                URL url = new URL("https://portal.example/app_service/artsandscience/students_corner/test_cal.php");

                connection = (HttpsURLConnection) url.openConnection();

                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.connect();

                JSONObject obpayload = new JSONObject();
                obpayload.put("student_id", strings[0]);
                obpayload.put("stud_id", strings[1]);
                obpayload.put("app_type", strings[2]);

                DataOutputStream wr = new DataOutputStream(
                        connection.getOutputStream());

                // As in the attendance task, the body goes out one byte per char and is sent
                // before the reply is read.
                wr.writeBytes(obpayload.toString());
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                try { while((line = rd.readLine()) != null) { sb.append(line); } }
                catch (IOException e) {
                    throw e;
                }
                response = sb.toString();
                wr.flush();
                wr.close();
                connection.disconnect();
            } catch (MalformedURLException e) {
                Log.e("malformed","malformed");
            } catch (ProtocolException e) {
                Log.e("protocol","protocol");
            } catch (IOException e) {
                Log.e("ioexception","ioexception");
                e.printStackTrace();
            }
            catch (JSONException e) {
                Log.e("jsonexception","jsonexception");
            } finally {
                if (connection != null) connection.disconnect();
            }

            Log.e("log sub", "" + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.e("subjects  ", "" + response);
            progressDialog.dismiss();
            // a failed request leaves response null
            if (response == null || response.equalsIgnoreCase("[]")) {
                Toast.makeText(AdvisoryActivity.this, "No Data Found on Test!!!", Toast.LENGTH_SHORT).show();
            } else if (!response.equals("null")) {
                Intent intent = new Intent(AdvisoryActivity.this, TestStudentCalendarActivity.class);
                intent.putExtra("result", response);
                intent.putExtra("student_id",studName);
                intent.putExtra("app_no",appNo);
                startActivity(intent);

            } else {
                Toast.makeText(AdvisoryActivity.this, "No Data Found on Test!!!", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
