/*
 * Shows a list of assignment topics parsed from a JSON string handed over by the launching screen.
 * When a row is tapped, it posts that row's class, subject, staff and date to a server and opens
 * AssignmentBookSubmitActivity with the reply. onCreate reads the extras before building the
 * adapter, whose constructor fills the shared listOfSubject. The click listener copies the row's
 * values into activity fields that AssignmentTask.onPostExecute later reads to build the next
 * Intent. An idle timer on Utils.disconnectHandler is restarted on every user interaction and on
 * resume, and removed on stop; when it fires, a dialog asks whether to continue, and a 30-second
 * timer finishes the activities if nobody answers.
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
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentActivity extends AppCompatActivity {

    /**
     * user is forwarded unchanged as "userInfo"; result is the raw JSON that the adapter
     * constructor parses, so it must be set before the adapter is built.
     */
    String user, result;
    ListView assignmentListView;
    /**
     * Set from the tapped row in the click listener and read by onPostExecute; asn_date and
     * submission_date are also written by the adapter constructor while it parses, so before any
     * tap they hold the last parsed row's dates.
     */
    String classId, subID, staffID, assDate, topicID, asn_date, submission_date, topic_id;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //To change portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment);
        //get assignment result from the previous activity
        Intent intent = getIntent();
        user = intent.getStringExtra("userInfo");
        result = intent.getStringExtra("ass_res");
        //init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_assignment);
        setSupportActionBar(toolbar);
        // The toolbar arrow goes through onBackPressed, so it behaves like the device back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle("Assignment");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        //init list view
        assignmentListView = (ListView) findViewById(R.id.listView_assignment);
        // Built after result is read, because the constructor parses that string immediately.
        AssignmentAdapter assignmentAdapter = new AssignmentAdapter(AssignmentActivity.this);
        assignmentListView.setAdapter(assignmentAdapter);
        assignmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes listOfSubject directly, the same list getView draws from, so
                // the tapped row and the copied values match.
                Assignment assignment1 = listOfSubject.get(position);
                classId = assignment1.class_id;
                subID = assignment1.sub_id;
                staffID = assignment1.staff_id;
                assDate = assignment1.ass_submission_date;
                topicID = assignment1.topic_id;
                asn_date = assignment1.ass_date;
                submission_date = assignment1.ass_submission_date;
                AssignmentTask assignmentTask = new AssignmentTask();
                // The argument order matters: doInBackground reads params[0..3] as class_id,
                // sub_id, staff_id and ass_date.
                assignmentTask.execute(classId, subID, staffID, assDate);
            }
        });

    }

    //Init assignment class
    public class Assignment {
        /**
         * Every field is a string copied from one JSON entry; ass_date and ass_submission_date
         * keep only the text before the first whitespace.
         */
        String topic_id, class_id, class_name, sub_id, sub_name, ass_topic, ass_submission_date, test_topic, test_date, ass_date, staff_id, unit_no;
    }

    //Init list of subjects
    List<Assignment> listOfSubject = new ArrayList<Assignment>();

    //Init Assignment Adapter To perform list
    private class AssignmentAdapter extends BaseAdapter {
        Context context;
        AssignmentActivity assignmentActivity;
        Assignment assignment;

        /**
         * Clears the list, then expects an object whose "assignment_topics" holds the entries.
         * getString returns an array's JSON text, so the key may hold either an array or a string
         * containing one. A missing key or bad entry ends the loop at that entry, and the rows
         * added before it stay in the list.
         */
        public AssignmentAdapter(Context context) {
            this.context = context;
            assignmentActivity = (AssignmentActivity) context;
            listOfSubject.clear();
            JSONObject jsonObject;
            JSONObject jsonObject1;
            JSONArray jsonArray;
            try {
                jsonObject = new JSONObject(assignmentActivity.result);
                jsonArray = new JSONArray(jsonObject.getString("assignment_topics"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    assignment = new Assignment();
                    // Each element is turned into text and parsed again as an object, so an
                    // element that is not an object throws and ends the loop.
                    jsonObject1 = new JSONObject(jsonArray.get(i) + "");
                    // topic_id here is the activity's field, so it ends up holding the last parsed
                    // row's id.
                    topic_id = jsonObject1.getString("topic_id");
                    assignment.topic_id = topic_id;
                    assignment.sub_id = jsonObject1.getString("sub_id");
                    assignment.sub_name = jsonObject1.getString("sub_name");
                    assignment.class_id = jsonObject1.getString("class_id");
                    assignment.class_name = jsonObject1.getString("class_name");
                    assignment.staff_id = jsonObject1.getString("staff_id");
                    assignment.unit_no = jsonObject1.getString("unit_no");
                    assignment.ass_topic = jsonObject1.getString("ass_topic");
                    // Splitting on whitespace runs keeps the first token, e.g. "a b" gives "a"; a
                    // value that starts with whitespace yields an empty first token, so the stored
                    // date is "".
                    asn_date = jsonObject1.getString("ass_date").split("\\s+")[0];
                    assignment.ass_date = asn_date;
                    submission_date = jsonObject1.getString("ass_submission_date").split("\\s+")[0];
                    assignment.ass_submission_date = submission_date;
                    assignment.test_topic = jsonObject1.getString("test_topic");
                    assignment.test_date = jsonObject1.getString("test_date");
                    listOfSubject.add(assignment);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public int getCount() {
            // The count comes from the shared list, so rows appear only for the entries that
            // parsed before any error.
            return listOfSubject.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the Assignment, so callers read
            // listOfSubject instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a new card.
            LayoutInflater assignmentInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View assignmentView = assignmentInflater.inflate(R.layout.custom_cardview_assignment, parent, false);
            TextView class_texxt = (TextView) assignmentView.findViewById(R.id.assign_class);
            TextView sub_text = (TextView) assignmentView.findViewById(R.id.assign_subject);
            TextView topic = (TextView) assignmentView.findViewById(R.id.assign_assi_topic);
            TextView assi_date = (TextView) assignmentView.findViewById(R.id.test_ass_date);
            TextView sub_date = (TextView) assignmentView.findViewById(R.id.assign_ass_submission_date);

            Assignment assignment = listOfSubject.get(position);
            // Also kept in the adapter's field, which then always holds the row drawn most
            // recently.
            this.assignment = listOfSubject.get(position);
            class_texxt.setText(assignment.class_name);
            sub_text.setText(assignment.sub_name);
            topic.setText(assignment.ass_topic);
            assi_date.setText("Gvn Date: " + assignment.ass_date);
            sub_date.setText("Sub Date: " + assignment.ass_submission_date);
            return assignmentView;
        }

    }

    /**
     * Both stay null until the idle prompt has been shown once.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;


    /**
     * Posted on Utils.disconnectHandler by resetDisconnectTimer and runs once the idle delay
     * passes without interaction.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            // Ask the user whether to continue the session
            new SweetAlertDialog(AssignmentActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Finishing with affinity closes this activity and the ones beneath it
                            // in the task.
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
                            // pdCanceller is not null here, because run() assigns it on the main
                            // thread before any dialog click can be handled; this removes the
                            // pending 30-second close.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();
            // Close the app if the user does not answer within 30 seconds
            progressRunnable = new Runnable() {
                @Override
                public void run()
                {
                    Toast.makeText(AssignmentActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };
            pdCanceller = new Handler();
            // 30000 ms is 30 seconds. Each prompt makes a new Handler and Runnable, which replace
            // the fields, so only the newest pair can be cancelled by Yes.
            pdCanceller.postDelayed(progressRunnable, 30000);
        }
    };

    public void resetDisconnectTimer(){
        // Removing first keeps at most one idle callback queued, however often the timer is reset.
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        // Any pending timeout is removed first so only one is queued; DISCONNECT_TIMEOUT means five
        // idle minutes before the prompt.
        Utils.disconnectHandler.postDelayed(disconnectCallback, AppConstants.DISCONNECT_TIMEOUT);
    }

    public void stopDisconnectTimer(){
        // Only the idle callback is removed; a 30-second close that an open prompt has already
        // posted stays queued.
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public void onUserInteraction() {
        // Every touch or key press restarts the idle countdown from zero.
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The timer is stopped while the screen is not visible; onResume starts it again.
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
     * Posts the four strings as a JSON body and returns the trimmed reply, or "" when the request
     * fails before the reply is read.
     */
    private class AssignmentTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in an activity field so onPostExecute can dismiss it; making it non-cancelable
            // stops the user from closing it while the request runs.
            progressDialog = new ProgressDialog(AssignmentActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            String inputLine = "", result = "";
            HttpsURLConnection urlConnection = null;
            DataOutputStream outputStream;
            try {
                url = new URL("https://school.example/app_service/artsandscience/ass_class_list.php");
                urlConnection = (HttpsURLConnection) url.openConnection();
                // Output must be enabled for the POST body to be written.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();
                // JSONException, caught below, can come from these put calls.
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("class_id", params[0]);
                jsonParam.put("sub_id", params[1]);
                jsonParam.put("staff_id", params[2]);
                jsonParam.put("ass_date", params[3]);

                outputStream = new DataOutputStream(urlConnection.getOutputStream());
                // writeBytes writes only the low eight bits of each char, so the body matches the
                // JSON text only when the values are ASCII.
                outputStream.writeBytes(jsonParam.toString());
                // Reading the input stream completes the request; the lines are joined without
                // newlines.
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    // A read error is rethrown, so the lines read so far are not kept.
                    while ((inputLine = br.readLine()) != null) {
                        sb.append(inputLine);
                    }
                } catch (IOException e) {
                    throw e;
                }
                // For a body like "cb(1){...}", the trim below keeps "{...}"; with no ')',
                // lastIndexOf gives -1 and substring(0) keeps the whole body.
                result = sb.toString();
                // Keep only the part after the last ')'
                result = result.substring(result.lastIndexOf(')') + 1);
                Log.e(" data for atten", result);
                outputStream.flush();
                outputStream.close();
                urlConnection.disconnect();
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
                // Runs on every path, so the connection is released even when an exception skips
                // the disconnect call above.
                if (urlConnection != null) urlConnection.disconnect();
            }
            // After a caught exception, result is still "" unless the body was already read, which
            // onPostExecute treats as no data.
            return result;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // Dismissed before either branch, so the dialog closes whether or not data came back.
            progressDialog.dismiss();
            // An empty string from a failed request and this exact body count as empty.
            if (r.isEmpty() || r.equalsIgnoreCase("{\"student\":[]}")) {
                Toast.makeText(AssignmentActivity.this, "No Data Found !!!", Toast.LENGTH_SHORT).show();
            } else {
                // The next screen gets the reply along with the ids and dates the click listener
                // stored in the activity's fields.
                Intent intent = new Intent(AssignmentActivity.this, AssignmentBookSubmitActivity.class);
                intent.putExtra("class_id", classId);
                intent.putExtra("sub_id", subID);
                intent.putExtra("userInfo", user);
                intent.putExtra("result", r);
                intent.putExtra("topic_id", topicID);
                intent.putExtra("ass_creation_dt", asn_date);
                intent.putExtra("subm_date", submission_date);
                startActivity(intent);
            }
        }
    }

}
