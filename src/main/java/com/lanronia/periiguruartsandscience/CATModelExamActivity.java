/*
 * Lists a student's CAT and model exams and opens the marks for the exam that is tapped. Exam ids
 * and names arrive as comma-separated strings in the intent and are paired by index into
 * examsList, which the inner adapter reads directly. A tap stores the exam name and starts
 * MyAsyncCATMarksTask. That task POSTs the student id, exam id and "staff" as JSON over HTTPS on a
 * background thread. onPostExecute dismisses the progress dialog opened in onPreExecute, then
 * either shows a toast or passes the raw response and the exam name to MarkChartActivity.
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
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CATModelExamActivity extends AppCompatActivity {

    String result = null, output, studID = null, examID = null;

    /**
     * Shared by the adapter and the tap listener, so a row position is also an index into this
     * list.
     */
    List<ExamsCAT> examsList = new ArrayList<>();

    Context context = null;
    /**
     * Created in onPreExecute and dismissed on every onPostExecute path.
     */
    ProgressDialog pDialog = null;
    ListView catExamListView;

    String examName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_catmodel_exam);

        context = this;

        catExamListView = (ListView) findViewById(R.id.listView_marks_cat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Setting toolbar as the ActionBar with setSupportActionBar() call
        setSupportActionBar(toolbar);

        // Getting the actionbar rather than the toolbar
        getSupportActionBar().setTitle("CAT Exams");
        //Displaying the home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // read the data passed in the intent
        final Intent i = getIntent();
        result = i.getStringExtra("result");
        studID = i.getStringExtra("student_id");
        // examID and examName hold comma-separated lists whose entries correspond by position.
        examID = i.getStringExtra("exam_id");
        examName = i.getStringExtra("exam_name");

        // add CAT and model exams to view
        if (examID != null) {
            fetchListSemesterData();
        }

        // exam list view listener
        catExamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A position maps straight to examsList because the adapter's getCount and getItem
                // read the same list.
                ExamsCAT exam_select = examsList.get(position);
                String examId = exam_select.exam_id.toString();
                // Overwriting examName here means ReturnThreadResult later forwards the tapped
                // exam's name, not the original comma-separated list.
                examName = exam_select.exam_name.toString();

                // add exam id, student Id to request
                MyAsyncCATMarksTask myAsyncMarksTask = new MyAsyncCATMarksTask();
                // Parameter order matters: doInBackground reads index 0 as student_id, 1 as
                // exam_id and 2 as app_type.
                myAsyncMarksTask.execute(studID, examId, "staff");
            }
        });




    }

    private void fetchListSemesterData() {

        // Cleared first so a repeated call does not append duplicates.
        examsList.clear();

        // split by comma
        String[] examIds = examID.split(",");
        // examNames is indexed by the examIds loop, so it must have at least as many entries as
        // examIds, or an ArrayIndexOutOfBoundsException is thrown.
        String[] examNames = examName.split(",");

        for (int i = 0; i < examIds.length; i++) {

            // The match is case-sensitive. For example, ids "4,7,9" with names "CAT
            // 1,Semester,Model" keep (4, CAT 1) and (9, Model).
            String name = examNames[i];

            // CAT and model exams select
            if (name.contains("CAT") || name.contains("Model"))
                examsList.add(new ExamsCAT(examIds[i], examNames[i]));

        }

        // Clearing the adapter first, then setting a new one, makes the list rebuild from the
        // refilled examsList.
        catExamListView.setAdapter(null);
        catExamListView.setAdapter(new MyAdapterExamCAT(this));

    }

    // list adapter for CAT exams
    public class MyAdapterExamCAT extends BaseAdapter {

        Context context;
        Exams exams;

        MyAdapterExamCAT(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            return examsList.size();
        }

        @Override
        public Object getItem(int i) {
            return examsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated for every call with a plain white card, showing only the exam
            // name.
            View row = inflater.inflate(R.layout.custom_exam_bookview, viewGroup, false);

            CardView card_view = (CardView) row.findViewById(R.id.card_view);

            TextView examNameView = (TextView) row.findViewById(R.id.textView_exams);

            card_view.setCardBackgroundColor(Color.parseColor("#FFFFFF"));

            examNameView.setText(examsList.get(i).exam_name);

            return row;
        }
    }

    private class MyAsyncCATMarksTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(CATModelExamActivity.this);
            pDialog.setMessage("Processing...");
            pDialog.show();
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {

            URL url;
            HttpsURLConnection conn = null;
            DataOutputStream wr;

            // Reset before each request, so a failure before the read finishes returns null.
            output = null;
            try {
                url = new URL("https://school-portal.example/app_service/artsandscience/students_corner/marks.php");

                conn = (HttpsURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                // After connect, getOutputStream sends the JSON body and getInputStream waits for
                // the server's reply.
                conn.connect();
                JSONObject jsonParam = new JSONObject();

                jsonParam.put("student_id", params[0]);
                jsonParam.put("exam_id", params[1]);
                jsonParam.put("app_type", params[2]);

                wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(jsonParam.toString());

                // Response from server will be stored in output.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();

                try {
                    // readLine drops line breaks, so a multi-line response is joined into one
                    // string without separators.
                    while ((output = reader.readLine()) != null)
                        sb.append(output);
                } catch (IOException e) {
                    output = null;
                    throw e;
                }

                // output is a field, cleared above, so if the request fails it stays null.
                output = sb.toString();

                wr.flush();
                wr.close();

            } catch (MalformedURLException ex) {
                // Each failure is only logged, and the null output is returned, which
                // onPostExecute reports as invalid credentials.
                Log.e("malformed", "malformed");
            } catch (ProtocolException ex) {
                Log.e("protocol", "protocol");
            } catch (IOException ex) {
                Log.e("ioexception", "ioexception");
            } catch (JSONException ex) {
                Log.e("jsonexception", "jsonexception");
            } finally {
                // Runs on success and on every caught failure, so the connection is always
                // released.
                if (conn != null) conn.disconnect();
            }

            return output;
        }

        @Override
        protected void onPostExecute(String result) {

            // A literal "[]" means the server found no marks and gets its own toast. The
            // comparison ignores case.
            if (result != null && result.equalsIgnoreCase("[]")) {

                pDialog.dismiss();

                Toast.makeText(CATModelExamActivity.this, "No data found !", Toast.LENGTH_SHORT).show();

            } else if (result != null && !result.equalsIgnoreCase("null")) {

                // Any other non-null text except "null" is handed on as mark data;
                // ReturnThreadResult dismisses the dialog itself.
                ReturnThreadResult(result);

            } else {
                // Reached for null, from a failed request, or for a literal "null" reply; both
                // show the same toast.
                pDialog.dismiss();

                Toast.makeText(CATModelExamActivity.this, "Invalid Credentials !", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void ReturnThreadResult(String result) {

        pDialog.dismiss();

        if (!result.equalsIgnoreCase("null")) {

            // MarkChartActivity receives the response text unparsed, along with the name of the
            // tapped exam.
            Intent inte = new Intent(this, MarkChartActivity.class);
            inte.putExtra("mark_results", result);
            inte.putExtra("exam_name", examName);
            startActivity(inte);

        }
    }
}
