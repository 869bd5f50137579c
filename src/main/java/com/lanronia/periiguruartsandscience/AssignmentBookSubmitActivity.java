/*
 * Lists the students of one assignment, taken from the JSON text passed in the launching intent,
 * lets staff mark each one as complete, incomplete, absent or waived, and posts all the marks as
 * one JSON body over HTTPS. The adapter's constructor fills a student list and hands that same
 * list to the activity as studList. Status changes made through the row toggles therefore land on
 * the same objects that submitAssignment later copies into StudentAssignment records.
 * AssignmentSubmitTask sends those records off the main thread and reports the outcome as a toast.
 * A shared inactivity timer restarts on every touch and on resume, and stops on stop; when it
 * fires it asks whether to continue and closes the task if nobody answers within 30 seconds.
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
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lanronia.periiguruartsandscience.Utils.AppConstants;
import com.lanronia.periiguruartsandscience.Utils.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import net.colindodd.toggleimagebutton.ToggleImageButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentBookSubmitActivity extends AppCompatActivity {
    /**
     * Both are set only when the timeout dialog opens; the dialog's confirm button uses
     * pdCanceller to cancel progressRunnable, so the app stays open.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;
    Button assignBtn;
    ListView assignStudentList;
    /**
     * Values copied from the launching intent's extras: message holds class_id and result holds
     * the JSON text with the student array. assignDate and assignCreatDate are copied unchanged
     * into every submitted record.
     */
    String message, subject_id, user, result, topicID, assignCreatDate, assignDate;
    /**
     * This is the same list object as the adapter's studentList, assigned in the adapter
     * constructor, so the toggles' stud_status edits are visible here without copying.
     */
    List<AssignmentStudentDetail> studList;
    private Context context;
    ProgressDialog progressDialog;
    ArrayList<StudentAssignment> studAssignAtten;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity. Recreation would
        // rebuild the adapter from result and reset every mark to "C".
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_assignment_book_submit);

        context = AssignmentBookSubmitActivity.this;
        assignBtn = (Button) findViewById(R.id.btnAttendAssign);
        assignStudentList = (ListView) findViewById(R.id.listView_assignment_submit);
        Intent intentResult = getIntent();
        message = intentResult.getStringExtra("class_id");
        subject_id = intentResult.getStringExtra("sub_id");
        user = intentResult.getStringExtra("userInfo");
        result = intentResult.getStringExtra("result");
        topicID = intentResult.getStringExtra("topic_id");
        assignCreatDate = intentResult.getStringExtra("ass_creation_dt");

        assignDate = intentResult.getStringExtra("subm_date");

        // This must come after result is read, because the adapter constructor parses result and
        // also sets studList, which submitAssignment depends on.
        AssignmenteAdapter adapter = new AssignmenteAdapter(AssignmentBookSubmitActivity.this);
        assignStudentList.setAdapter(adapter);
    }

    public void resetDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        // Each call removes any pending callback before posting a new one, which leaves only one
        // timeout queued. After DISCONNECT_TIMEOUT (five minutes) without interaction the timeout
        // dialog opens.
        Utils.disconnectHandler.postDelayed(disconnectCallback, AppConstants.DISCONNECT_TIMEOUT);
    }

    /**
     * This only removes a pending callback. A dialog already on screen, and its 30-second
     * auto-close, are not affected.
     */
    public void stopDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    /**
     * Runs on Utils.disconnectHandler once the activity has had no interaction for the timeout.
     * "No" closes every activity in the task through finishAffinity. "Yes" turns the dialog into a
     * success message and cancels the pending auto-close.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            new SweetAlertDialog(AssignmentBookSubmitActivity.this, SweetAlertDialog.WARNING_TYPE)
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
                            // Cancels the 30-second auto-close posted below, which is what lets
                            // the session continue.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();
            // If neither button is pressed within 30000 ms (30 seconds), a toast is shown and
            // every activity in the task is closed. A new Handler is created each time the timeout
            // fires.
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AssignmentBookSubmitActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };
            pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 30000);
        }
    };

    /**
     * Android calls this for every touch, key or trackball event, so any interaction pushes the
     * timeout back.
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
        // Restarts the timer when the activity returns, because onStop removed it.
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
     * Takes a View so it can serve as a click handler. It builds one StudentAssignment per entry
     * in studList, in sorted register-number order, reading each student's current stud_status.
     * stud_mark is always "NA" and day_id is always empty; for example, three listed students
     * produce three records with the same topic, subject, dates and staff id.
     */
    public void submitAssignment(View view) {
        studAssignAtten = new ArrayList<>();
        for (int i = 0; i < studList.size(); i++) {
            AssignmentStudentDetail stud = studList.get(i);
            StudentAssignment studentAssignAtten = new StudentAssignment();

            studentAssignAtten.stud_mark = "NA";
            studentAssignAtten.ass_times = stud.times;
            studentAssignAtten.topic_id = topicID;
            studentAssignAtten.stud_id = stud.student_id;
            studentAssignAtten.sub_id = subject_id;
            studentAssignAtten.day_id = "";
            studentAssignAtten.ass_date = assignDate;
            studentAssignAtten.ass_creation_date = assignCreatDate;
            studentAssignAtten.class_id = stud.classid;
            studentAssignAtten.staff_id = user;
            studentAssignAtten.stud_status = stud.stud_status;
            studentAssignAtten.stud_appln_no = stud.applicationnumber;

            studAssignAtten.add(studentAssignAtten);
        }
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once.
        new AssignmentSubmitTask().execute(studAssignAtten);
    }


    /**
     * The argument is the record list; the result is the server's reply body, or "fail" when any
     * step throws.
     */
    private class AssignmentSubmitTask extends AsyncTask<ArrayList<StudentAssignment>, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, which blocks further taps while the request runs;
            // onPostExecute dismisses it through onLoadingComplete.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(ArrayList<StudentAssignment>... arrayLists) {
            String data;
            HttpsURLConnection conn = null;
            try {
                URL url = new URL("https://app.school.example/app_service/artsandscience/db_assignment_update.php");
                conn = (HttpsURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();

                // Only the first vararg is read; submitAssignment passes exactly one list.
                ArrayList<StudentAssignment> get_assign = arrayLists[0];
                JSONArray jsArray = new JSONArray();

                for (int loop = 0; loop < get_assign.size(); loop++) {
                    JSONObject assignJson = new JSONObject();
                    StudentAssignment assign_rec = get_assign.get(loop);
                    assignJson.put("stud_mark", assign_rec.stud_mark);
                    assignJson.put("ass_times", assign_rec.ass_times);
                    assignJson.put("topic_id", assign_rec.topic_id);
                    assignJson.put("stud_id", assign_rec.stud_id);
                    assignJson.put("sub_id", assign_rec.sub_id);
                    assignJson.put("day_id", assign_rec.day_id);
                    assignJson.put("ass_date", assign_rec.ass_date);
                    assignJson.put("ass_creation_date", assign_rec.ass_creation_date);
                    assignJson.put("class_id", assign_rec.class_id);
                    assignJson.put("staff_id", assign_rec.staff_id);
                    assignJson.put("stud_status", assign_rec.stud_status);
                    assignJson.put("stud_appln_no", assign_rec.stud_appln_no);

                    jsArray.put(assignJson);
                }

                // Wraps the array under the "data" key; for example, two students give
                // {"data":[{...},{...}]}.
                JSONObject jsObj2 = new JSONObject();
                jsObj2.put("data", jsArray);
                Log.e("All datas ", "" + jsObj2);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(jsObj2.toString());

                // getInputStream completes the request and waits for the response. An HTTP error
                // status makes it throw an IOException, which the outer catch turns into "fail".
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // A read error partway through is rethrown, so a partial reply becomes "fail".
                try {
                    while ((line = rd.readLine()) != null)
                        sb.append(line);
                } catch (Exception ex) {
                    throw ex;
                }

                // readLine drops line breaks, so a reply spread over several lines is returned
                // joined into one string.
                data = sb.toString();
                wr.flush();
                wr.close();
                conn.disconnect();

            } catch (Exception e) {
                data = "fail";
            } finally {
                // Disconnects on both the success and failure paths; the earlier disconnect inside
                // the try does the same on success.
                if (conn != null) conn.disconnect();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            onLoadingComplete();
            if (s != null) {
                if (s.equalsIgnoreCase("fail")) {
                    Toast.makeText(context, "Assignment Submmission Failed", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Assignment Submitted", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "Assignment Submmission Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void onLoadingComplete() {
        progressDialog.dismiss();
    }


    /**
     * Its constructor parses result as {"student":[...]}. Each element must carry student_id,
     * student_name, applicationnumber, annauniv_regno, times and classid, and every student starts
     * with status "C". If parsing throws, the students already added stay in the list, unsorted.
     */
    private class AssignmenteAdapter extends BaseAdapter {
        List<AssignmentStudentDetail> studentList = new ArrayList<>();

        Context context;

        public AssignmenteAdapter(Context context) {
            this.context = context;
            ((AssignmentBookSubmitActivity) context).studList = studentList;

            try {
                JSONObject jsonObject = new JSONObject(result);
                // The "student" value is turned into a string and parsed again as an array; each
                // element below is handled the same way.
                JSONArray jsonArray = new JSONArray("" + jsonObject.get("student"));
                Log.e("length of array", "" + jsonArray.length());

                for (int arraycount = 0; arraycount < jsonArray.length(); arraycount++) {
                    JSONObject studentObj = new JSONObject("" + jsonArray.get(arraycount));
                    String student_id = studentObj.getString("student_id");
                    String student_name = studentObj.getString("student_name");
                    String applicationnumber = studentObj.getString("applicationnumber");
                    String annauniv_regno = studentObj.getString("annauniv_regno");
                    String times = studentObj.getString("times");
                    String classid = studentObj.getString("classid");
                    String stud_status = "C";

                    AssignmentStudentDetail studentDetail = new AssignmentStudentDetail(student_id, student_name, applicationnumber, annauniv_regno, times, classid, stud_status);

                    studentList.add(studentDetail);
                }
                // Sorts by annauniv_regno through plain string comparison, so "10" sorts before
                // "9".
                Collections.sort(studentList);
            } catch (Exception e) {
                Log.e("json Arrayyyyy", "exception");
            }
        }

        @Override
        public int getCount() {
            return studentList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the student; rows and listeners read the
            // student from studentList directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = inflater.inflate(R.layout.custom_assg_bookview, viewGroup, false);

            final CardView cardView = (CardView) myView.findViewById(R.id.card_view);
            final TextView regNo = (TextView) myView.findViewById(R.id.stud_id);
            final TextView stud_name = (TextView) myView.findViewById(R.id.stud_name);
            final TextView timesdone = (TextView) myView.findViewById(R.id.times);
            final ToggleImageButton tgComplete = (ToggleImageButton) myView.findViewById(R.id.tgAssgComplete);
            final ToggleImageButton tgInComplete = (ToggleImageButton) myView.findViewById(R.id.tgAssgIncomplete);
            final ToggleImageButton tgAbsent = (ToggleImageButton) myView.findViewById(R.id.tgAssgAB);
            final ToggleImageButton tgWaived = (ToggleImageButton) myView.findViewById(R.id.tgAssgWaived);

            // Defaults to Complete, and the chain below then applies the stored status. An unknown
            // letter shows as Complete but leaves stud_status unchanged.
            tgComplete.setChecked(true);
            tgAbsent.setChecked(false);
            tgInComplete.setChecked(false);
            tgWaived.setChecked(false);

            if(studentList.get(i).stud_status.equals("C"))
            {
                tgComplete.setChecked(true);
            }
            else if(studentList.get(i).stud_status.equals("I")){
                tgInComplete.setChecked(true);
                tgComplete.setChecked(false);
                tgAbsent.setChecked(false);
                tgWaived.setChecked(false);
            }
            else if(studentList.get(i).stud_status.equals("A")){
                tgAbsent.setChecked(true);
                tgComplete.setChecked(false);
                tgInComplete.setChecked(false);
                tgWaived.setChecked(false);

            }
            else if(studentList.get(i).stud_status.equals("W")){
                tgAbsent.setChecked(false);
                tgComplete.setChecked(false);
                tgInComplete.setChecked(false);
                tgWaived.setChecked(true);
            }
            else{
                tgInComplete.setChecked(false);
                tgComplete.setChecked(true);
            }


            final AssignmentStudentDetail thisStudent = studentList.get(i);
            // Shows the application number when the university register number is empty.
            if(thisStudent.annauniv_regno.length() == 0)
                regNo.setText(thisStudent.applicationnumber);
            else
                regNo.setText(thisStudent.annauniv_regno);

            stud_name.setText(thisStudent.student_name);
            // For example, times "2" is shown as "2- times".
            timesdone.setText("" + thisStudent.times + "- times");

            // The four toggles act as one choice: each click checks its own button, clears the
            // other three, and writes its letter (C, I, A or W) into the row's student object.
            tgComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tgComplete.setChecked(true);
                    tgAbsent.setChecked(false);
                    tgInComplete.setChecked(false);
                    tgWaived.setChecked(false);
                    Log.e("clicked id ", "" + view.getId());
                    thisStudent.stud_status = "C";
                }
            });

            tgInComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tgComplete.setChecked(false);
                    tgAbsent.setChecked(false);
                    tgInComplete.setChecked(true);
                    tgWaived.setChecked(false);
                    thisStudent.stud_status = "I";

                }
            });

            tgAbsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tgComplete.setChecked(false);
                    tgAbsent.setChecked(true);
                    tgInComplete.setChecked(false);
                    tgWaived.setChecked(false);
                    thisStudent.stud_status = "A";
                }
            });
            tgWaived.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tgComplete.setChecked(false);
                    tgAbsent.setChecked(false);
                    tgInComplete.setChecked(false);
                    tgWaived.setChecked(true);
                    thisStudent.stud_status = "W";
                }
            });

            return myView;
        }
    }

    /**
     * Holds one student row; stud_status is the only field changed after construction and is what
     * gets submitted.
     */
    private class AssignmentStudentDetail implements Comparable<AssignmentStudentDetail> {
        String student_id, student_name, applicationnumber, annauniv_regno, times, classid, stud_status;

        AssignmentStudentDetail(String student_id, String student_name, String applicationnumber, String annauniv_regno, String times, String classid, String status) {
            this.student_id = student_id;
            this.student_name = student_name;
            this.applicationnumber = applicationnumber;
            this.annauniv_regno = annauniv_regno;
            this.times = times;
            this.classid = classid;
            stud_status = status;
        }

        @Override
        public int compareTo(@NonNull AssignmentStudentDetail stdD) {
            // Ordering depends only on the register-number strings, so students with equal numbers
            // compare as equal.
            return this.annauniv_regno.compareTo(stdD.annauniv_regno);
        }
    }
}
