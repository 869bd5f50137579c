/*
 * Lists a student's semester exams and opens a chart of marks for the one tapped. onCreate splits
 * the comma-separated "exam_id" and "exam_name" extras into Exams rows, keeping only names that
 * contain "Semester", and shows them through MyAdapterExam. A tap records the exam name and runs
 * MyAsyncMarksTask with the student ID, exam ID and app type "staff". The task posts these as JSON
 * over HTTPS while a non-cancelable progress dialog is shown. onPostExecute dismisses the dialog
 * and either shows a toast or passes the JSON to ReturnThreadResult, which reads the shared
 * examName field.
 */
package com.lanronia.periiguruartsandscience;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class UnivaersityExamActivity extends AppCompatActivity {
    ListView examListView;
    /**
     * output is written by the background task and returned as its result; it is reset to null at
     * the start of each request.
     */
    String result = null, output;
    String studID = null, examID = null, examName = null;
    /**
     * Filled only by fetchListSemesterData; the adapter and the click listener both index this
     * filtered list by position, so a tapped row always maps to the exam it shows.
     */
    List<Exams> examsList = new ArrayList<Exams>();
    Context context = null;
    ProgressDialog pDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_univaersity_exam);
        context = this;
        examListView = (ListView) findViewById(R.id.listView_marks);

        Toolbar toolbarView = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarView);
        getSupportActionBar().setTitle("University Exams");
        // Show the up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        result = intent.getStringExtra("result");
        studID = intent.getStringExtra("student_id");
        examID = intent.getStringExtra("exam_id");
        examName = intent.getStringExtra("exam_name");
        // Without exam_id the list gets no adapter and stays empty; when exam_id is present
        // exam_name must be too, since both are split.
        if (examID != null)
            fetchListSemesterData();
        examListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Exams exam = examsList.get(position);
                // examName is overwritten here so ReturnThreadResult labels the chart with the
                // tapped exam rather than the original extra.
                String mark_ex_id = exam.exam_id.toString();
                examName = exam.exam_name.toString();
                new MyAsyncMarksTask().execute(studID, mark_ex_id, "staff");
            }
        });
    }

    /**
     * IDs and names are paired by index, so exam_name needs at least as many comma-separated parts
     * as exam_id. Example: IDs "4,7" with names "Internal,Semester I" give one row, 7 with
     * "Semester I". The match is case-sensitive.
     */
    private void fetchListSemesterData() {
        examsList.clear();
        String[] examIds = examID.split(",");
        String[] exam_names = examName.split(",");
        for (int i = 0; i < examIds.length; i++) {
            if (exam_names[i].contains("Semester")) {
                examsList.add(new Exams(examIds[i], exam_names[i]));
            }
        }
        examListView.setAdapter(new MyAdapterExam(this));
    }

    public class MyAdapterExam extends BaseAdapter {
        Context context;
        Exams exams;

        MyAdapterExam(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            return examsList.size();
        }

        @Override
        public Object getItem(int position) {
            return examsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated on every call and convertView is not reused; each card gets a
         * white background and its exam's name.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            // create a new view of my layout and inflate it in the row
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_exam_bookview, parent, false);

            CardView card_view = (CardView) convertView.findViewById(R.id.card_view);
            TextView exam_name = (TextView) convertView.findViewById(R.id.textView_exams);
            card_view.setCardBackgroundColor(Color.parseColor("#FFFFFF"));
            exam_name.setText(examsList.get(position).exam_name);
            return convertView;
        }
    }

    /**
     * Reached only with a non-null response other than "[]"; the dialog is dismissed before
     * MarkChartActivity starts with the raw marks JSON and the exam name.
     */
    private void ReturnThreadResult(String result) {
        pDialog.dismiss();
        if (!result.equalsIgnoreCase("null")) {
            Intent mark = new Intent(UnivaersityExamActivity.this, MarkChartActivity.class);
            mark.putExtra("mark_results", result);
            mark.putExtra("exam_name", examName);
            startActivity(mark);
        }
    }

    private class MyAsyncMarksTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(UnivaersityExamActivity.this);
            pDialog.setMessage("Processing...");
            pDialog.show();
            pDialog.setCancelable(false);

            // Installs a TLS socket factory, built with the platform's default key and trust
            // managers, as the process-wide default for every later HttpsURLConnection; on failure
            // the error is only printed and the existing default stays.
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                try {
                    sc.init(null, null, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... args) {
            output = null;
            HttpsURLConnection conn = null;
            try {
                URL url = new URL("https://app.college.example/app_service/artsandscience/students_corner/marks.php");
                conn = (HttpsURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();
                // Arguments are positional: student ID, exam ID, then app type. The connection is
                // already open when the body is written.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("student_id", args[0]);
                jsonParam.put("exam_id", args[1]);
                jsonParam.put("app_type", args[2]);
                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.writeBytes(jsonParam.toString());
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Response lines are joined without separators, so a multi-line reply becomes one
                // string.
                StringBuilder sb = new StringBuilder();
                try {
                    while ((output = in.readLine()) != null) {
                        sb.append(output);
                    }
                } catch (IOException e) {
                    output = null;
                    throw e;
                }
                output = sb.toString();
                os.flush();
                os.close();
            } catch (MalformedURLException e) {
                Log.e("malformed", "malformed");

            } catch (ProtocolException e) {
                Log.e("protocol", "protocol");

            } catch (IOException e) {
                Log.e("ioexception", "ioexception");

            } catch (JSONException e) {
                Log.e("jsonexception", "jsonexception");

            } finally {
                if (conn != null) conn.disconnect();
            }
            // A failed request leaves output null.
            return output;
        }

        @Override
        protected void onPostExecute(String jSONresponse) {
            // There are three outcomes. "[]" means no marks, a null result (failed request) or a
            // literal "null" is shown as invalid credentials, and anything else is passed on as
            // the marks JSON.
            if ("[]".equalsIgnoreCase(jSONresponse)) {
                pDialog.dismiss();
                Toast.makeText(UnivaersityExamActivity.this, "No data found !", Toast.LENGTH_SHORT).show();
            } else if (jSONresponse != null && !jSONresponse.equalsIgnoreCase("null")) {
                ReturnThreadResult(jSONresponse);
            } else {
                pDialog.dismiss();
                Toast.makeText(UnivaersityExamActivity.this, "Invalid Credentials !", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
