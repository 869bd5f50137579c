/*
 * Lets staff mark attendance for each student of one class, date and hour, then posts all marks to
 * a server in one request. onCreate reads the intent extras and parses the `result` JSON three
 * ways: `class_hour` fills the hour spinner, the `hour` array fills hoursList, and
 * AttendanceAdapter builds the student rows and publishes them as studList. Picking an hour runs
 * AttendanceCheckTask, which fetches students for that hour, replaces `result` and rebuilds the
 * adapter. The row toggles write status codes into the shared StudentDetail objects, which
 * AttedanceAction copies into StudentAttendance records for AttendanceTaskSubmit. An inactivity
 * timer, restarted on every user interaction, raises a session-timeout dialog.
 */
package com.lanronia.periiguruartsandscience;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import net.colindodd.toggleimagebutton.ToggleImageButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceSubmit extends AppCompatActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    String class_id;
    /**
     * `date` is shown as typed; when it is the empty string, AttedanceAction stamps records with
     * today's date instead.
     */
    String message,date;
    Spinner npHour;
    /**
     * JSON text that onCreate and every AttendanceAdapter constructor parse; AttendanceCheckTask
     * overwrites it with each non-empty server response.
     */
    String result;
    ListView attendenceBookList;
    Button button;
    String subject_id;
    String user, batch_id;
    /**
     * Stays 0 if `class_hour` cannot be read, which leaves the hour spinner empty.
     */
    int class_hour;
    /**
     * Always the same list instance as the newest AttendanceAdapter's `list`, so status changes
     * made by the row toggles are visible here when submitting.
     */
    List<StudentDetail> studList;
    ArrayList<StudentAttendance> studAtten;
    Button assignBtnAttend;
    TextView calenderTxt;
    List<HoursDetail> hoursList= new ArrayList<>();
    String resultAttend;
    /**
     * 1-based hour number; set by the spinner listener and recomputed in AttedanceAction from the
     * spinner position.
     */
    int hour=0;
    /**
     * Count of rows from the top through the last visible row, as reported by the latest onScroll;
     * shown to the user when submission is refused.
     */
    int lastItem;
    private int mOffset = 0;
    private ProgressDialog progressDialog;

    private int preLast;
    /**
     * False until an hour other than 1 is picked, so the spinner's initial report of hour 1 does
     * not trigger a fetch; after that, picking hour 1 again does fetch.
     */
    boolean hourCheckStatus=false;
    /**
     * Set once the list has been scrolled to its final row and never set back to false within this
     * class; AttedanceAction submits only while it is true.
     */
    boolean studCount=false;


    /**
     * Flat record for one student's mark; every field is sent as a string under a JSON key of the
     * same name, except feesDue, which is sent as `fees_due`.
     */
    public class StudentAttendance{
        String batch_id,sub_id,class_id,class_date,stud_status,staff_id,stud_id,stud_degree,class_hour,feesDue;
        String stud_appln_no;
        StudentAttendance(String batch_id,String sub_id,String class_id,String class_date,String stud_status,
        String staff_id,String stud_id,String stud_degree,String class_hour,String stud_appln_no,String feesDue){
            this.batch_id=batch_id;
            this.sub_id=sub_id;
            this.class_id=class_id;
            this.class_date=class_date;
            this.stud_status=stud_status;
            this.staff_id=staff_id;
            this.stud_id=stud_id;
            this.stud_degree=stud_degree;
            this.class_hour=class_hour;
            this.stud_appln_no=stud_appln_no;
            this.feesDue=feesDue;

        }

        /**
         * Used by AttedanceAction, which fills the fields directly.
         */
        StudentAttendance(){

        }
    }




    /**
     * One timetable slot; onClick treats the slot at index n as hour n+1, so hoursList must stay
     * in the order of the JSON `hour` array. compareTo orders by subject_id, but hoursList is
     * never sorted here.
     */
    public class HoursDetail implements Comparable<HoursDetail> {
        String subject_id,subject_name,staff_id,staff_name,type;

        @Override
        public int compareTo(HoursDetail hoursDetail) {
            return this.subject_id.compareTo(hoursDetail.subject_id);
        }

        HoursDetail(String subject_id,String subject_name,String staff_id,String staff_name,String type){
            this.subject_id=subject_id;
            this.subject_name=subject_name;
            this.staff_id=staff_id;
            this.staff_name=staff_name;
            this.type=type;

        }

    }

    /**
     * One student row; stud_status is mutable and is rewritten by getView and the row toggles with
     * codes "1", "2", "3" or "4".
     */
    public class StudentDetail  implements Comparable<StudentDetail>{
        String student_id,student_name,applicationnumber,annauniv_regno,rollno,classid,batch,gender,stud_status;
        String roll_out_reason;
        String fees_due,roll_out_allowed;

        @Override
        public int compareTo(StudentDetail o) {
            // The adapter sorts by university register number; students with an empty number sort
            // ahead of the rest.
            return this.annauniv_regno.compareTo(o.annauniv_regno);
        }

        StudentDetail(String student_id,String student_name,String applicationnumber,String annauniv_regno,String rollno,String classid,
        String batch,String gender,String stud_status,String  roll_out_reason,String  fees_due,String roll_out_allowed){
            this.student_id=student_id;
            this.student_name=student_name;
            this.applicationnumber=applicationnumber;
            this.annauniv_regno=annauniv_regno;
            this.rollno=rollno;
            this.classid=classid;
            this.batch=batch;
            this.gender=gender;
            this.stud_status=stud_status;
            this.roll_out_reason=roll_out_reason;
            this.fees_due=fees_due;
            this.roll_out_allowed=roll_out_allowed;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate so the activity starts in portrait.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_submit);
        Intent i = getIntent();
        class_id = i.getStringExtra("class_id");
        // Receives the same `class_id` extra as class_id.
        message = i.getStringExtra("class_id");
        subject_id = i.getStringExtra("sub_id");
        user=i.getStringExtra("userInfo");
        batch_id=i.getStringExtra("batch_id");
        date=i.getStringExtra("date");
        result = i.getStringExtra("result");
        assignBtnAttend=(Button)findViewById(R.id.assignBtnAttend);
        assignBtnAttend.setOnClickListener(this);
        calenderTxt=(TextView)findViewById(R.id.calenderTxt);
        calenderTxt.setText(date);
        //attendenceBook : ListaView Declaring
        attendenceBookList=(ListView)findViewById(R.id.listView_attendence_book);
        npHour=(Spinner)findViewById(R.id.npStudHour);
        // Any JSONException leaves class_hour at 0.
        try {
            JSONObject jsonObject = new JSONObject(result);
            class_hour=Integer.parseInt(jsonObject.getString("class_hour"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For class_hour 6 the spinner gets "1" through "6"; for 0 the list is empty and no hour
        // can be picked.
        if(class_hour>=0){
            List<String> item = new ArrayList<String>();

            for(int k=1;k<=class_hour;k++){
                item.add(String.valueOf(k));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner,item);
            npHour.setAdapter(dataAdapter);
        }

        ImageButton backBtn = (ImageButton) findViewById(R.id.imb_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceSubmit.this.onBackPressed();
            }
        });


        // A Spinner reports its initial selection too, so this runs once with position 0 just
        // after setup.
        npHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Reads the hour from the item text, which equals position + 1.
                hour=Integer.parseInt(parent.getItemAtPosition(position).toString());
                if(hour==1){
                    Toast.makeText(parent.getContext(), hour+" st hour", Toast.LENGTH_LONG).show();

                    if(hourCheckStatus){
                        new AttendanceCheckTask().execute(class_id,batch_id,String.valueOf(hour),date);
                    }
                }else if(hour==2){
                    hourCheckStatus=true;
                    Toast.makeText(parent.getContext(), hour+" nd hour", Toast.LENGTH_LONG).show();
                    new AttendanceCheckTask().execute(class_id,batch_id,String.valueOf(hour),date);
                }else if(hour==3){
                    hourCheckStatus=true;
                    Toast.makeText(parent.getContext(), hour+" rd hour", Toast.LENGTH_LONG).show();
                    new AttendanceCheckTask().execute(class_id,batch_id,String.valueOf(hour),date);
                }else if(hour==4 || hour==5 || hour==6||hour==7||hour==8||hour==9){
                    hourCheckStatus=true;
                    Toast.makeText(parent.getContext(), hour+" th hour", Toast.LENGTH_LONG).show();
                    new AttendanceCheckTask().execute(class_id,batch_id,String.valueOf(hour),date);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Time table : JsonArray
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The `hour` array is read in order; its element j is the timetable slot for hour j+1.
            JSONArray jsonMainNode = new JSONArray(""+jsonObject.get("hour"));
            Log.e("length of hours",""+jsonMainNode.length());
            for (int j = 0; j < jsonMainNode.length(); j++) {

                JSONObject jsonChildNode = new JSONObject(""+jsonMainNode.get(j));
                String subject_id = jsonChildNode.getString("subject_id");
                String subject_name = jsonChildNode.getString("subject_name");
                String staff_id = jsonChildNode.getString("staff_id");
                String staff_name = jsonChildNode.getString("staff_name");
                String type = jsonChildNode.getString("type");

                HoursDetail hoursDetail = new HoursDetail(subject_id,subject_name,staff_id,staff_name,type);
                hoursList.add(hoursDetail);
            }
        }catch(Exception e){
            // On failure hoursList keeps only the entries parsed so far, and when none were parsed
            // onClick reports that no timetable is assigned.
            Log.e("json Arrayyyyy","exception");}


        //studentlist json
        AttendanceAdapter attendanceAdapter = new AttendanceAdapter(this);
        // Building the adapter parses the students out of `result` and publishes them as studList;
        // this activity is registered as the scroll listener so onScroll can tell when every row
        // has been seen.
        attendenceBookList.setAdapter(attendanceAdapter);
        attendenceBookList.setOnScrollListener(this);
    }

    /**
     * Both are created only when the timeout dialog appears, and stay null until then.
     */
    Runnable progressRunnable=null;
    Handler pdCanceller=null;
    /**
     * Removing before posting keeps a single pending timeout on the handler held by Utils, so each
     * call restarts the full DISCONNECT_TIMEOUT wait.
     */
    public void resetDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, AppConstants.DISCONNECT_TIMEOUT);
    }
    /**
     * Called from onStop so the timeout cannot fire while the activity is not visible.
     */
    public void stopDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    /**
     * When inactivity runs out, asks whether to continue and starts a 30-second countdown;
     * choosing No or letting the countdown expire calls finishAffinity, and choosing Yes cancels
     * the countdown.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            new SweetAlertDialog(AttendanceSubmit.this, SweetAlertDialog.WARNING_TYPE)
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

                            // pdCanceller is assigned later in this same run, right after show(),
                            // so it is set by the time the user can press the button.
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();


            progressRunnable= new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(AttendanceSubmit.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };
            pdCanceller = new Handler();
            // 30 * 1000 milliseconds gives the user 30 seconds to answer before the session ends
            // on its own.
            pdCanceller.postDelayed(progressRunnable, 30 * 1000);
        }
    };



    @Override
    public void onUserInteraction() {
        // Any touch or key event restarts the inactivity wait.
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
        // Starts the wait again whenever the activity returns to the foreground.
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
     * Submit button handler: looks up the timetable slot for the chosen hour, where hour 3 reads
     * hoursList.get(2). If that slot's subject differs from the subject this screen was opened
     * for, the user must confirm first. Any exception, such as an hour with no slot, is only
     * printed, so the click then does nothing.
     */
    @Override
    public void onClick(View view) {

        try {
            if(!hoursList.isEmpty()){

                HoursDetail detail=hoursList.get(hour-1);
                final String  subject_id=detail.subject_id;
                String subject_name=detail.subject_name;
                final String staff_name=detail.staff_name;

                // The local subject_id shadows the field, so the subject from the intent is
                // reached through this.
                if(!this.subject_id.equalsIgnoreCase(subject_id)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle("Hour "+String.valueOf(hour)+" belongs to" );
                    builder.setMessage("Staff : "+staff_name+"\nSubject : "+subject_name+"\n\nYou want to continue!" );

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user accepted marking an hour that the timetable gives to
                            // another subject.
                            AttedanceAction();
                        }
                    });

                    // Cancel only closes the dialog; nothing is submitted.
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.create().show();




                }else{
                    AttedanceAction();
                }
            }else{
                Toast.makeText(this, "TimeTable Not Assigned!", Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }



    /**
     * Builds one StudentAttendance per row of studList and submits them, but only after the whole
     * list has been scrolled through.
     */
    private void AttedanceAction(){
        studAtten = new ArrayList<>();

        int selectedPosition=npHour.getSelectedItemPosition();
        // Both branches give position + 1; for example, position 2 gives hour 3.
        if(selectedPosition==0){
            hour=1;
        }else{
            hour=selectedPosition+1;
        }


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Copies each StudentDetail, whose stud_status already holds the code chosen with the row
        // toggles.
        for (int i = 0; i < studList.size(); i++) {
            StudentDetail stuObject = studList.get(i);
            StudentAttendance studentAttendanceObject = new StudentAttendance();
            studentAttendanceObject.batch_id = batch_id;
            studentAttendanceObject.sub_id = subject_id;
            studentAttendanceObject.class_id = stuObject.classid;
            // With an empty date the record carries today's date, formatted yyyy-MM-dd.
            if(date.equalsIgnoreCase("")){
                studentAttendanceObject.class_date = sdf.format(new Date());
            }else{
                studentAttendanceObject.class_date=date.toString();
            }
            studentAttendanceObject.stud_status = stuObject.stud_status;
            // The staff id is the `userInfo` intent extra.
            studentAttendanceObject.staff_id = user;
            studentAttendanceObject.stud_id = stuObject.student_id;
            studentAttendanceObject.stud_degree = "";
            studentAttendanceObject.class_hour = "" + hour;
            studentAttendanceObject.stud_appln_no = stuObject.applicationnumber;
            studentAttendanceObject.feesDue=stuObject.fees_due;
            studAtten.add(studentAttendanceObject);
        }
        if(studCount){
            Toast.makeText(this, "Ok Proceed", Toast.LENGTH_SHORT).show();
            // The task runs before the dialog below exists, but onPostExecute runs on the main
            // thread after this method returns, so progressDialog is set by then.
            new  AttendanceTaskSubmit().execute(studAtten);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Processing");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }else{

            // Reports lastItem, the number of rows reached so far, to show how far short of the
            // full list the user stopped.
            Toast.makeText(this, "You have checked "+String.valueOf(lastItem) +" students only, verify all students!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Tracks how far down the user has looked: with firstVisibleItem 10 and visibleItemCount 8,
     * lastItem is 18, and if studList holds 18 students studCount becomes true. A list that fits
     * on one screen meets this on the first report.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItem = firstVisibleItem + visibleItemCount;
        if(lastItem==studList.size()){
            studCount=true;
        }
        if(lastItem == totalItemCount)
        {
            // preLast remembers the last value logged, so reaching the bottom again with the same
            // count does not log again.
            if(this.preLast!=lastItem){ //to avoid multiple calls for last item
                Log.d("Last", "Last");
                this.preLast = lastItem;
            }
        }
    }

    /**
     * Posts the whole batch of marks as one JSON request and returns the response text, or "fail"
     * on any exception.
     */
    private class AttendanceTaskSubmit extends AsyncTask<ArrayList<StudentAttendance>,String,String>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ArrayList<StudentAttendance>... peritSTStudents) {
            String line="";
            HttpsURLConnection connection = null;
            try{
                URL url = new URL("https://attendance.example/app_service/artsandscience/db_insert.php");
                connection = (HttpsURLConnection)url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type","application/json");
                connection.connect();

                // Only the first list argument is sent.
                ArrayList<StudentAttendance> studentsOjt = peritSTStudents[0];
                JSONArray array = new JSONArray();
                for(int i=0;i<studentsOjt.size();i++)
                {
                    JSONObject object = new JSONObject();

                    StudentAttendance std = studentsOjt.get(i);
                    object.put("batch_id",std.batch_id);
                    object.put("sub_id",std.sub_id);
                    object.put("class_id",std.class_id);
                    object.put("class_date",std.class_date);
                    object.put("stud_status",std.stud_status);
                    object.put("staff_id",std.staff_id);
                    object.put("stud_id",std.stud_id);
                    object.put("stud_degree",std.stud_degree);
                    object.put("class_hour",std.class_hour);
                    object.put("stud_appln_no",std.stud_appln_no);
                    object.put("fees_due",std.feesDue);
                    array.put(object);
                }

                // The request body has the form {"data":[ ... one object per student ... ]}.
                JSONObject object = new JSONObject();
                object.put("data",array);
                Log.e("All datas ",""+object);

                // The body is written before the response is read; reading the input stream
                // completes the request.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream ());
                wr.writeBytes(object.toString());

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                try {
                    String line1;
                    while ((line1 = reader.readLine()) != null) {
                        sb.append(line1);
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }
                line = sb.toString();
                // Keeps only the text after the last ')'; "abc)OK" becomes "OK", and text with no
                // ')' is kept whole, since lastIndexOf returns -1.
                line = line.substring(line.lastIndexOf(')')+1);

                wr.flush();
                wr.close();
                connection.disconnect();


            }
            catch (Exception e)
            {
                // Any exception, including a failed write or read, ends with "fail", the only
                // value onPostExecute treats as an error.
                line = "fail";
            }
            finally
            {
                if (connection != null) connection.disconnect();
            }
            return line;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            // Every other response, even an empty one, counts as submitted and closes the screen.
            if(s.equals("fail"))
            {
                Toast.makeText(AttendanceSubmit.this, "Something went wrong!!!", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(AttendanceSubmit.this, "Attendance Submitted", Toast.LENGTH_LONG).show();

                finish();
            }
        }

        protected void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Fetches the student list for one hour; the arguments are class_id, batch_id, hour and date,
     * in that order.
     */
    private class AttendanceCheckTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared progressDialog field; onLoadingComplete dismisses whichever
            // dialog was stored there last.
            progressDialog = new ProgressDialog(AttendanceSubmit.this);
            progressDialog.setMessage("Processing");
            progressDialog.show();
            progressDialog.setCancelable(false);
        }


        @Override
        protected String doInBackground(String... arg0) {

            String line = "";
            // The hour is parsed back to an int so it is sent as a JSON number.
            int hourAtt=Integer.parseInt(arg0[2]);
            String date=arg0[3];


            HttpsURLConnection connection = null;
            try {
                URL url = new URL("https://attendance.example/app_service/artsandscience/students.php");

                connection = (HttpsURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.connect();

                // The request body carries the keys class_id, batch, hour and date.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("class_id", arg0[0]);
                jsonObject.put("batch", arg0[1]);
                jsonObject.put("hour", hourAtt);
                jsonObject.put("date", date);

                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(jsonObject.toString());

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                try {
                    String line1;
                    while ((line1 = reader.readLine()) != null) {
                        sb.append(line1);
                    }
                } catch (IOException e) {
                    throw e;
                }
                // On any caught exception, line stays "" and onPostExecute keeps the current list.
                line = sb.toString();
                Log.e(" data for atten",line);

                wr.flush();
                wr.close();
                connection.disconnect();
            } catch (MalformedURLException me) {
                Log.e("malformed", "malformed");

            } catch (ProtocolException pe) {
                Log.e("protocol", "protocol");

            } catch (IOException ie) {
                Log.e("ioexception", "ioexception");
                ie.printStackTrace();

            } catch (JSONException je) {
                Log.e("jsonexception", "jsonexception");

            } finally {
                if (connection != null) connection.disconnect();
            }
            return line;
        }

        @Override
        protected void onPostExecute(String result) {
            onLoadingComplete();
            // An empty student array in the fresh response, or no response, keeps the current list.
            if(result.length()==0 || "{\"student\":[]}".equalsIgnoreCase(result)){
                Toast.makeText(AttendanceSubmit.this, "Data Sync failed!!!", Toast.LENGTH_SHORT).show();
            }else{
                // The new text must be stored before the adapter is built, because the adapter
                // constructor parses `result`. The new adapter also replaces studList, so toggles
                // set before the hour change are dropped in favour of the fetched att_status
                // values.
                AttendanceSubmit.this.result=result;


                AttendanceAdapter studStudentAdapter = new AttendanceAdapter(AttendanceSubmit.this);
                attendenceBookList.setAdapter(studStudentAdapter);

                studStudentAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Null-guarded because the field is set only after a task starts.
     */
    private void onLoadingComplete()
    {

        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
    }
    public void setOJTDate(View v){

    }

    /**
     * Each instance parses the activity's current `result` once, in its constructor; a new
     * instance is built for each fetched response instead of refreshing this one.
     */
    public class AttendanceAdapter extends BaseAdapter
    {
        List<StudentDetail> list;
        Context context;
        /**
         * The list is handed to the activity's studList before parsing, so even when parsing fails
         * studList is a new empty list and no longer the previous one.
         */
        AttendanceAdapter(Context context){
            this.list=new ArrayList<>();
            this.context=context;
            ((AttendanceSubmit) context).studList=list;

            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws when a key is missing, which stops the loop; rows added before
                // that stay in the list, but the sort below is skipped.
                JSONArray studentArray = new JSONArray(""+jsonObject.get("student"));
                Log.e("length of array",""+studentArray.length());
                for (int i = 0; i < studentArray.length(); i++) {

                    JSONObject jsonMainNode = new JSONObject(""+studentArray.get(i));
                    String student_id = jsonMainNode.getString("student_id");
                    String student_name = jsonMainNode.getString("student_name");
                    String applicationnumber = jsonMainNode.getString("applicationnumber");
                    String annauniv_regno = jsonMainNode.getString("annauniv_regno");
                    String rollno = jsonMainNode.getString("rollno");
                    String classid = jsonMainNode.getString("classid");
                    String batch = jsonMainNode.getString("batch");
                    String gender = jsonMainNode.getString("gender");
                    String roll_out_reason = jsonMainNode.getString("roll_out_reason");
                    String fees_due = jsonMainNode.getString("fees_due");
                    String roll_out_allowed = jsonMainNode.getString("roll_out_allowed");
                    // The server's att_status becomes the starting stud_status, which getView maps
                    // to a toggle.
                    String stud_status = jsonMainNode.getString("att_status");

                    list.add(new StudentDetail(student_id,student_name,applicationnumber,annauniv_regno,rollno,classid,batch,gender,
                            stud_status,roll_out_reason,fees_due,roll_out_allowed));
                }
                // Sorted by annauniv_regno, so position n is the nth student by register number.
                Collections.sort(list);

            }catch(Exception e){
                Log.e("json Arrayyyyy","exception");}

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position.
            return i;
        }

        /**
         * Inflates a fresh row on every call, ignoring the recycled view, and binds the toggles to
         * the StudentDetail at this position. Rules applied in order: a fees-due mark, then the
         * roll-out reason, then the stored status.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.custom_atte_bookview, viewGroup, false);

            CardView cardView=(CardView)v.findViewById(R.id.card_view);
            final TextView studId = (TextView)v.findViewById(R.id.stud_id);
            TextView studName = (TextView)v.findViewById(R.id.stud_name);
            TextView rollout = (TextView)v.findViewById(R.id.rollout);

            final ToggleImageButton tgPresent = (ToggleImageButton)v.findViewById(R.id.tgAttPresent);
            final ToggleImageButton tgOD = (ToggleImageButton)v.findViewById(R.id.tgAttOD);
            final ToggleImageButton tgAbsent = (ToggleImageButton)v.findViewById(R.id.tgAttAb);
            final ToggleImageButton tgLate = (ToggleImageButton)v.findViewById(R.id.tgAttLate);

            // Present is checked by default; the status branches below clear it when another code
            // applies.
            tgPresent.setChecked(true);
            tgAbsent.setChecked(false);
            tgOD.setChecked(false);
            tgLate.setChecked(false);

            // Students marked as fees due get the message shown and the card highlighted, but
            // their toggles stay usable.
            if(list.get(position).fees_due.equalsIgnoreCase("Fees Due")){
                rollout.setVisibility(View.VISIBLE);
                rollout.setText(list.get(position).fees_due);
                rollout.setTextColor(Color.parseColor("#C70039"));
                cardView.setBackgroundColor(Color.parseColor("#d39ab0"));
                cardView.setRadius(3);
                cardView.setCardElevation(2);
            }


            // A roll-out reason other than OD: when roll-out is allowed ("Yes"), only the reason
            // is shown; otherwise the student is forced to absent ("2") and the Present, OD and
            // Late toggles are disabled.
            if(list.get(position).roll_out_reason.length()!=0&&
                    !list.get(position).roll_out_reason.equalsIgnoreCase("OD")){
                if(list.get(position).roll_out_allowed.equals("Yes")){
                    rollout.setVisibility(View.VISIBLE);
                    rollout.setText(list.get(position).roll_out_reason);
                    rollout.setTextColor(Color.parseColor("#C70039"));
                    cardView.setBackgroundColor(Color.parseColor("#ABB2B9"));
                    cardView.setRadius(3);
                }else{
                    tgAbsent.setChecked(true);
                    tgPresent.setEnabled(false);
                    tgOD.setEnabled(false);
                    tgLate.setEnabled(false);
                    list.get(position).stud_status="2";
                    rollout.setVisibility(View.VISIBLE);
                    rollout.setText(list.get(position).roll_out_reason);
                    rollout.setTextColor(Color.parseColor("#C70039"));
                    cardView.setBackgroundColor(Color.parseColor("#ABB2B9"));
                    cardView.setRadius(3);
                }

            }

            // An OD reason forces status "3" and disables Present, Late and Absent.
            if(list.get(position).roll_out_reason.equalsIgnoreCase("OD")){
                tgOD.setChecked(true);
                tgPresent.setEnabled(false);
                tgLate.setEnabled(false);
                tgAbsent.setEnabled(false);
                list.get(position).stud_status="3";
                rollout.setVisibility(View.VISIBLE);
                rollout.setText(list.get(position).roll_out_reason);
                cardView.setBackgroundColor(Color.parseColor("#ABB2B9"));
                cardView.setRadius(3);
            }

            // Maps the status code to a toggle: "1" Present, "3" OD, "2" Absent, and any other
            // value, "4" included, Late.
            if(list.get(position).stud_status.equals("1")){
                tgPresent.setChecked(true);
            }else if(list.get(position).stud_status.equals("3")){
                tgOD.setChecked(true);
                tgPresent.setChecked(false);


            }else if(list.get(position).stud_status.equals("2")){
                tgAbsent.setChecked(true);
                tgPresent.setChecked(false);
            }else {
                tgLate.setChecked(true);
                tgPresent.setChecked(false);
            }

            final StudentDetail studentDetail = list.get(position);
            // An empty register number falls back to the application number.
            if(studentDetail.annauniv_regno.length()==0){
                studId.setText(studentDetail.applicationnumber);
            }else{
                studId.setText(studentDetail.annauniv_regno);
            }

            studName.setText(studentDetail.student_name);

            // The four toggles act as one choice: each click checks its own toggle, clears the
            // other three and writes its code into the shared StudentDetail, which AttedanceAction
            // later reads.
            tgPresent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    tgPresent.setChecked(true);
                    tgAbsent.setChecked(false);
                    tgOD.setChecked(false);
                    tgLate.setChecked(false);
                    Log.e("clicked id ", "" + view.getId());

                    studentDetail.stud_status="1";


                }
            });
            // OD writes status "3".
            tgOD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tgPresent.setChecked(false);
                    tgAbsent.setChecked(false);

                    tgOD.setChecked(true);
                    tgLate.setChecked(false);

                    studentDetail.stud_status="3";

                }
            });

            // Absent writes status "2".
            tgAbsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    tgPresent.setChecked(false);
                    tgLate.setChecked(false);
                    tgOD.setChecked(false);
                    tgAbsent.setChecked(true);
                    studentDetail.stud_status="2";

                }
            });

            // Late writes status "4".
            tgLate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    tgPresent.setChecked(false);
                    tgAbsent.setChecked(false);
                    tgOD.setChecked(false);
                    tgLate.setChecked(true);
                    studentDetail.stud_status="4";

                }
            });



            return v;
        }
        public void onListItemClick(int position){


        }
    }
}
