/*
 * Lists test entries parsed from the "ass_res" extra. When one is tapped, it posts that entry's
 * class, subject, staff and assignment date to the server, then opens TestBookSubmitActivity with
 * the reply. TestAdapter's constructor does the parsing into listOfSubjectTest, which the click
 * listener indexes by position. TestInfoTask runs the request off the main thread and reads the
 * selected row's values from activity fields that the listener sets just before executing it. A
 * separate inactivity timer on Utils.disconnectHandler is restarted on resume and on every user
 * interaction, removed on stop, and raises a session timeout dialog when it fires.
 */
package com.lanronia.periiguruartsandscience;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanronia.periiguruartsandscience.Utils.AppConstants;
import com.lanronia.periiguruartsandscience.Utils.Utils;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends AppCompatActivity {
    ListView testListView;
    /**
     * Filled once, in TestAdapter's constructor, and shared by the adapter and the item click
     * listener.
     */
    List<Test> listOfSubjectTest = new ArrayList<Test>();
    String result;
    String classId;
    String subID;
    String staffID;
    String assDate;
    /**
     * asn_date and test_date are written both by the adapter while parsing and by the click
     * listener. onPostExecute sends the clicked row's values as the "ass_creation_dt" and
     * "test_date" extras.
     */
    String asn_date;
    String test_date;
    String topicID;
    ProgressDialog progressDialog;
    String user, topic_id;
    /**
     * Set only when the session dialog appears; the confirm button cancels the pending close
     * through pdCanceller.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_test);
        Intent intent = getIntent();
        // user is passed on unchanged to TestBookSubmitActivity as "userInfo".
        user = intent.getStringExtra("userInfo");
        result = intent.getStringExtra("ass_res");

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_test);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Test");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        testListView = (ListView) findViewById(R.id.listView_test);
        // Creating the adapter parses result, so result must already be read from the intent
        // before this line.
        testListView.setAdapter(new TestAdapter(this));

        testListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes listOfSubjectTest directly, in the same order the adapter draws
                // rows; getItem is not used here.
                Test test = listOfSubjectTest.get(position);
                classId = test.class_id;
                subID = test.sub_id;
                staffID = test.staff_id;
                assDate = test.ass_date;
                topicID = test.topic_id;
                asn_date = test.ass_date;
                test_date = test.test_date;
                // The argument order must match params[0] to params[3] in doInBackground: class,
                // subject, staff, assignment date. The progress dialog shown in onPreExecute is
                // modal and not cancelable, so these fields stay those of this row until
                // onPostExecute reads them.
                new TestInfoTask().execute(classId, subID, staffID, assDate);

            }
        });

    }

    /**
     * Runs when the inactivity delay elapses with no interaction. It asks whether to continue and
     * starts a second, shorter timer that closes the activities if the dialog goes unanswered.
     */
    private Runnable disconnectCallback = new Runnable() {

        @Override
        public void run() {
            new SweetAlertDialog(TestActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Choosing "No" closes this activity and those below it in the task
                            // with the same affinity.
                            TestActivity.this.finishAffinity();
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
                            // pdCanceller is already set at this point, because it is assigned on
                            // the main thread right after show(), before any click can be handled.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();

            // Close the app if the user does not answer within 30 seconds
            progressRunnable = new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(TestActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    TestActivity.this.finishAffinity();
                }
            };
            // A new Handler is made each time the dialog appears, so pdCanceller always refers to
            // the one holding the latest progressRunnable.
            pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 30000);

        }
    };

    public void resetDisconnectTimer() {
        // Removing the callback before posting it keeps a single pending timeout,
        // DISCONNECT_TIMEOUT (five minutes) after the latest touch.
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, AppConstants.DISCONNECT_TIMEOUT);
    }

    /**
     * Only disconnectCallback is removed; a 30-second close timer that has already been posted
     * keeps running.
     */
    public void stopDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    /**
     * Every touch, key or trackball event restarts the inactivity countdown.
     */
    @Override
    public void onUserInteraction() {
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopDisconnectTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the countdown on return, since onStop removed it.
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
     * One entry from "assignment_topics". Its date fields hold only the part before the first
     * whitespace.
     */
    private class Test {

        String class_id;
        String class_name;
        String sub_id;
        String sub_name;
        String staff_id;
        String unit_no;
        String ass_topic;
        String ass_date;
        String topic_id;
        String ass_submission_date;
        String test_topic;
        String test_date;
    }

    private class TestAdapter extends BaseAdapter {
        Test test;
        TestActivity testActivity;
        Context context;

        /**
         * Parses the whole list once, here, so it must run after result is set; the rows are never
         * reloaded later.
         */
        public TestAdapter(Context context) {
            this.context = context;
            // The cast assumes the adapter is always built with a TestActivity, as onCreate does.
            testActivity = (TestActivity) this.context;

            // Any exception in this block, such as a missing key or an element that is not an
            // object, is swallowed below. Rows added before the failure stay in the list.
            JSONObject dataJsonObject = null;
            try {
                dataJsonObject = new JSONObject(testActivity.result);

                // The array comes from re-parsing the text of the "assignment_topics" value, so a
                // missing key ends parsing with no rows.
                JSONArray assignmentArray = new JSONArray("" + dataJsonObject.get("assignment_topics"));
                for (int i = 0; i < assignmentArray.length(); i++) {
                    test = new Test();

                    JSONObject assignMentObject = new JSONObject("" + assignmentArray.get(i));
                    // topic_id is the activity field, so after the loop it holds the last row's
                    // topic id.
                    topic_id = assignMentObject.getString("topic_id");
                    test.topic_id = topic_id;
                    test.sub_id = assignMentObject.getString("sub_id");
                    test.sub_name = assignMentObject.getString("sub_name");
                    test.class_id = assignMentObject.getString("class_id");
                    test.class_name = assignMentObject.getString("class_name");
                    test.staff_id = assignMentObject.getString("staff_id");
                    test.unit_no = assignMentObject.getString("unit_no");
                    test.ass_topic = assignMentObject.getString("ass_topic");

                    // Dates come as "date time"; keep only the date part
                    asn_date = assignMentObject.getString("ass_date");
                    // For example, "A B" splits to ["A","B"] and keeps "A". A value with no
                    // whitespace is kept whole, while one that starts with whitespace yields an
                    // empty first element, so the date becomes empty.
                    String[] datetime = asn_date.split("\\s+");
                    // asn_date and test_date hold the last row's dates until an item is clicked.
                    asn_date = datetime[0];

                    test.ass_date = asn_date;
                    // The same date-only trimming is applied to the submission date.
                    String assSubmissionDate = assignMentObject.getString("ass_submission_date");
                    String assSubDate[] = assSubmissionDate.split("\\s+");
                    assSubmissionDate = assSubDate[0];
                    test.ass_submission_date = assSubmissionDate;

                    test.test_topic = assignMentObject.getString("test_topic");
                    // test_date, like asn_date, is trimmed to its date part and stored both on the
                    // row and in the activity field.
                    test_date = assignMentObject.getString("test_date");
                    String[] testdate = test_date.split("\\s+");
                    test_date = testdate[0];
                    test.test_date = test_date;

                    listOfSubjectTest.add(test);
                }
                Log.e("list:", String.valueOf(listOfSubjectTest.size()));
            } catch (Exception e) {

            }
        }

        @Override
        public int getCount() {
            return listOfSubjectTest.size();
        }

        /**
         * Returns the position itself rather than the Test; the click listener reads
         * listOfSubjectTest instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Inflates a fresh card for every row, ignoring convertView, and fills it with the class
         * name, subject name, test topic and test date. The TextView named assDate receives the
         * test date.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_cardview_test, parent, false);

            TextView class_name = (TextView) view.findViewById(R.id.test_class);
            TextView subject_name = (TextView) view.findViewById(R.id.test_subject);
            TextView assignTopic = (TextView) view.findViewById(R.id.test_assi_topic);
            TextView assDate = (TextView) view.findViewById(R.id.test_ass_submission_date);

            // Reuses the adapter's test field as scratch for the row being drawn.
            this.test = listOfSubjectTest.get(position);

            class_name.setText(this.test.class_name);
            subject_name.setText(this.test.sub_name);
            assignTopic.setText(this.test.test_topic);
            assDate.setText("Test Date: " + this.test.test_date);

            return view;
        }
    }


    /**
     * A three-stage request. onPreExecute shows a blocking progress dialog on the main thread, and
     * doInBackground posts the four values and returns the reply text. onPostExecute then
     * dismisses the dialog and either reports no data or opens the next screen.
     */
    private class TestInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TestActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);

            SSLContext sc;
            try {
                // Initialising with null key and trust managers uses the platform defaults. The
                // resulting factory becomes the default for every HttpsURLConnection opened
                // afterwards in the process, not just this one.
                sc = SSLContext.getInstance("TLS");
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
        protected String doInBackground(String... params) {

            String data = "";
            URL url;
            HttpsURLConnection httpsURLConnection = null;
            try {
                url = new URL("https://app-service.example/app_service/artsandscience/ass_class_list.php");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();

                // setDoOutput has to be called before connect() so the connection can carry the
                // JSON body.
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.connect();

                // Builds the request body; for example, execute("c","s","t","d") produces
                // {"class_id":"c","sub_id":"s","staff_id":"t","ass_date":"d"}.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("class_id", params[0]);
                jsonParam.put("sub_id", params[1]);
                jsonParam.put("staff_id", params[2]);
                jsonParam.put("ass_date", params[3]);

                DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());

                dataOutputStream.writeBytes(jsonParam.toString());

                // getInputStream completes the request and waits for the response. Lines are
                // joined with no separator, so line breaks in the reply are dropped.
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                String line = "";
                try {
                    // A read error mid-stream is rethrown, so a partial reply is not used.
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    throw e;
                }
                data = sb.toString();

                // Keep only the text after the last ')'
                data = data.substring(data.lastIndexOf(')') + 1);

                Log.e(" data for atten", data);


                // The output stream is flushed and closed only after the reply has been read. The
                // finally block disconnects again on every path, including errors.
                dataOutputStream.flush();
                dataOutputStream.close();
                httpsURLConnection.disconnect();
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
                if (httpsURLConnection != null) httpsURLConnection.disconnect();
            }


            // Returns "" on any network or JSON failure; onPostExecute then shows "No Data Found".
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog is dismissed before the check, so it closes on both outcomes.
            progressDialog.dismiss();
            // Only an empty reply (a failed request) or this exact empty-student response counts
            // as "no data"; a differently spaced empty result still opens the next screen.
            if (s.isEmpty() || s.equalsIgnoreCase("{\"student\":[]}")) {
                Toast.makeText(TestActivity.this, "No Data Found !!!", Toast.LENGTH_SHORT).show();
            } else {
                // The class, subject, topic and both dates come from the activity fields set by
                // the item click, not from the reply.
                Intent intent = new Intent(TestActivity.this, TestBookSubmitActivity.class);
                intent.putExtra("result", s);
                intent.putExtra("class_id", classId);
                intent.putExtra("sub_id", subID);
                intent.putExtra("userInfo", user);
                intent.putExtra("result", s);
                intent.putExtra("topic_id", topicID);
                intent.putExtra("ass_creation_dt", asn_date);
                intent.putExtra("test_date", test_date);
                startActivity(intent);
            }
        }
    }
}
