/*
 * Lets a user pick a class, fetch that class's students from a web service, and open a profile
 * screen for a tapped student. The login JSON in the launching intent sets user_type and fills the
 * class spinner. Choosing a class runs StudentListTask, whose joined reply is kept in outputStud
 * and parsed into studList when ListAction builds the adapter. Tapping a row runs
 * MyAsyncStudentTask for that student's details, which chains into MyRFIDStudentTask to download
 * the photo before ActiveStudentProfileActivity starts with the reply and the image bytes. These
 * tasks and the UI thread share the fields, including the single progressDialog, and a five-minute
 * inactivity timer asks the user whether to continue or closes the app.
 */
package com.lanronia.periiguruartsandscience;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.lanronia.periiguruartsandscience.Utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class ActiveStudentActivity extends AppCompatActivity {
    LottieAnimationView animationView;
    CardView card_view;
    ImageButton imb_back;

    /**
     * Login JSON taken from the intent extra "result" and parsed once in gettingReadJson.
     */
    String result;
    /**
     * classList holds display names with a "Select" placeholder at index 0, while classListID
     * holds only ids, so spinner position p maps to classListID index p-1.
     */
    ArrayList<String> classList = new ArrayList<>();
    ArrayList<String> classListID = new ArrayList<>();
    Spinner spClass;
    /**
     * outputStud receives the student-list reply and is read by the adapter constructor;
     * studid_output and photoURL are filled by MyAsyncStudentTask and read by MyRFIDStudentTask.
     */
    String outputStud=null,studid_output=null,user_type,photoURL=null;
    ListView listView_studentlist_book;

    Bitmap myBitmap = null;
    URL perirfidurl=null;
    private StudentListAdapter mAdapter;
    /**
     * Backs the list adapter; its getCount is this size, so a row position is also an index here.
     */
    List<StudentDetail> studList = new ArrayList<>();
    TextView dept_txt;

    FrameLayout frameLayout;

    /**
     * One dialog shared by all three tasks: the list and detail tasks each replace it in
     * onPreExecute, and for a tapped student it stays open across both chained tasks until the
     * image task dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Both stay null until the timeout dialog first appears; the confirm button removes
     * progressRunnable from pdCanceller.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_active_student);

        // The intent JSON must be parsed before IDs runs, because IDs reads user_type and binds
        // classList to the spinner.
        result = getIntent().getStringExtra("result");
        gettingReadJson();
        IDs();

        // The looping hourglass and card_view act as the waiting view until ListAction hides them
        // after a non-empty reply.
        animationView.setImageAssetsFolder("images/");
        animationView.setAnimation("hourglass.json");
        animationView.loop(true);
        animationView.playAnimation();


        listView_studentlist_book.setVisibility(View.GONE);
        card_view.setVisibility(View.VISIBLE);

        spClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int position = spClass.getSelectedItemPosition();

                // position 0 is the "Select" placeholder
                if (position>=1){
                    // Clearing and notifying the old adapter removes stale rows before the new
                    // load; mAdapter is still null before the first load.
                    studList.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    // Skips the placeholder: for example, position 2 reads classListID.get(1), the
                    // second class id.
                    String class_id = classListID.get(position-1);
                    // The second argument goes to the server as the batch value.
                    new StudentListTask().execute(class_id,"0");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        listView_studentlist_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sends the internal student_id, not the application number shown in the row.
                String studid = studList.get(i).student_id;
                new MyAsyncStudentTask().execute(studid);
            }
        });


    }

    private static final long DISCONNECT_TIMEOUT = 300000; // 5 min = 300 * 1000 ms

    /**
     * Removing the pending callback before reposting keeps only one timeout queued, so each
     * interaction and each onResume restarts the full 300000 ms count.
     */
    public void resetDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        Utils.disconnectHandler.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT);
    }

    /**
     * Called from onStop, so the timeout cannot fire while the activity is stopped.
     */
    public void stopDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {

            new SweetAlertDialog(ActiveStudentActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // finishAffinity closes this activity and the ones below it in the
                            // same task.
                            finishAffinity();
                            sDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // The same dialog becomes a success notice with no listeners, and the
                            // 30-second auto-close is cancelled.
                            sDialog.setTitleText("Success !")
                                    .setContentText("Ok Continue :)")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                            pdCanceller.removeCallbacks(progressRunnable);
                        }
                    })
                    .show();
            // Closes the app if the dialog is not answered in time
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActiveStudentActivity.this,"Session TimeOut!", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };

            // A new Handler on the main thread; each timeout replaces the previous handler and
            // runnable, so closing the app after 30000 ms (30 s) applies only to the latest
            // dialog.
            pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 30000);
        }
    };

    @Override
    public void onUserInteraction() {
        // The framework calls this on each touch, key or trackball event sent to the activity, and
        // each such call restarts the inactivity timer.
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
        resetDisconnectTimer();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }




    /**
     * Binds the views and wires the back button to onBackPressed; the spinner adapter shows
     * whatever gettingReadJson already put into classList.
     */
    private void IDs() {
        animationView = findViewById(R.id.animation_view_active);
        card_view = findViewById(R.id.card_view);
        imb_back = findViewById(R.id.imb_back);
        imb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        spClass = findViewById(R.id.spClass);
        dept_txt = findViewById(R.id.dept_txt);
        listView_studentlist_book = findViewById(R.id.listView_studentlist_book);


        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(this, R.layout.my_spinner, classList);
        spClass.setAdapter(classAdapter);

        // Only user types "3", "4" and "5" get the class spinner, which is the only control in
        // this screen that starts a student fetch.
        if (user_type.equalsIgnoreCase("3") || user_type.equalsIgnoreCase("4")|| user_type.equalsIgnoreCase("5")) {
            spClass.setVisibility(View.VISIBLE);
            dept_txt.setVisibility(View.GONE);
        }else {
            // INVISIBLE keeps the spinner's layout space, while the department text takes its
            // place.
            spClass.setVisibility(View.INVISIBLE);
            dept_txt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads four keys from the login JSON. getString throws on a missing key, and the catch then
     * skips every key after it, so user_type may stay unset.
     */
    private void gettingReadJson() {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String staff_id = jsonObject.getString("staff_id");
            String class_id_hod = jsonObject.getString("class_id_hod");
            String class_name_hod = jsonObject.getString("class_name_hod");
            user_type = jsonObject.getString("user_type");

            if (user_type.equalsIgnoreCase("3") || user_type.equalsIgnoreCase("4")|| user_type.equalsIgnoreCase("5")) {
                // The two comma lists are paired by position. For example, ids "12,15" and names
                // "BSc,BCom" give classList [Select, BSc, BCom] and classListID [12, 15].
                String[] split_class_id_hod = class_id_hod.split(",");
                String[] split_class_name_hod = class_name_hod.split(",");
                classList.add("Select");
                // The loop runs over the id count, so the name list needs at least as many
                // entries.
                for (int i = 0; i < split_class_id_hod.length; i++) {
                    classList.add(split_class_name_hod[i]);
                    classListID.add(split_class_id_hod[i]);
                }
            }
        } catch (Exception jsonExp) {
            Log.e("json Arrayyyyy", "exception");
        }
    }

    /**
     * Must run after StudentListTask has set outputStud: the list is cleared, then the new
     * adapter's constructor refills it from that reply.
     */
    private void ListAction() {
            studList.clear();
            mAdapter = new StudentListAdapter(ActiveStudentActivity.this);
            mAdapter.notifyDataSetChanged();
            card_view.setVisibility(View.GONE);
            animationView.cancelAnimation();
            listView_studentlist_book.setVisibility(View.VISIBLE);
            listView_studentlist_book.setAdapter(mAdapter);
    }


    /**
     * Its constructor parses outputStud into the outer studList, and its rows read from that list.
     */
    private class StudentListAdapter extends BaseAdapter {
        Context context;

        public StudentListAdapter(Context context) {
            this.context = context;
            try {
                // Expects an object whose "student" key holds an array; the array is reparsed from
                // its string form.
                JSONObject jsonObjectStudent = new JSONObject(outputStud);
                JSONArray jsonArrayStudent = new JSONArray("" + jsonObjectStudent.get("student"));

                Log.e("length of array", "" + jsonArrayStudent.length());

                String student_id = null, student_name = null, applicationNumber = null, annauniv_regno = null;

                // Each element needs all four keys; a missing one ends the loop through the catch,
                // and the rows already added stay in the list.
                for (int z = 0; z < jsonArrayStudent.length(); z++) {
                    JSONObject jsonObjectDetails = new JSONObject("" + jsonArrayStudent.get(z));

                    student_id = jsonObjectDetails.getString("student_id");
                    student_name = jsonObjectDetails.getString("student_name");
                    applicationNumber = jsonObjectDetails.getString("applicationnumber");
                    annauniv_regno = jsonObjectDetails.getString("annauniv_regno");
                    studList.add(new StudentDetail(student_id, student_name, applicationNumber, annauniv_regno));
                }
                Log.d("json Arrayyyyy", String.valueOf(studList.size()));
            } catch (Exception jsonExp) {
                Log.e("json Arrayyyyy", "exception");
            }
        }

        @Override
        public int getCount() {
            return studList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the StudentDetail; the click handler reads studList
            // directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row view on every call.
            View vi = inflater.inflate(R.layout.custom_student_oupass_book, viewGroup, false);

            LinearLayout linear_issue = vi.findViewById(R.id.linear_issue);
            CardView card_view = vi.findViewById(R.id.card_view);
            TextView stud_id = vi.findViewById(R.id.stud_id);
            TextView stud_name = vi.findViewById(R.id.stud_name);

            final StudentDetail studentDetail = studList.get(i);


            // The view named stud_id shows the application number.
            stud_id.setText(studentDetail.applicationnumber);
            stud_name.setText(studentDetail.student_name);

            return vi;
        }
    }


    /**
     * Holds one parsed student row; student_id is what a tap sends to the detail task.
     */
    private class StudentDetail {
        String student_id, student_name, applicationnumber, annauniv_regno;

        StudentDetail(String student_id, String student_name, String applicationnumber, String annauniv_regno) {
            this.student_id = student_id;
            this.student_name = student_name;
            this.applicationnumber = applicationnumber;
            this.annauniv_regno = annauniv_regno;
        }
    }

    /**
     * strings[0] is the class id and strings[1] the batch. Returns the joined response body, or
     * null after an I/O failure.
     */
    private class StudentListTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Replaces the shared dialog; with setCancelable(false) the back key cannot dismiss it
            // while the request runs.
            progressDialog = new ProgressDialog(ActiveStudentActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);

            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                try {
                    // null trust managers: the platform's default certificate checks apply
                    sc.init(null, null, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // A static setting, so it applies to every later HttpsURLConnection in the
                // process; each task installs it again before its request.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL("https://portal.example/app_service/artsandscience/students.php");
                urlConnection = (HttpsURLConnection) url.openConnection();
                // Limits only connecting to 15 s; a connect timeout is an IOException and leaves
                // outputStud null.
                urlConnection.setConnectTimeout(15000 /*milliseconds*/);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // Connects before the body is written; getInputStream then sends the request and
                // waits for the reply.
                urlConnection.connect();
                // JSONObject Request to be send
                JSONObject jsonParam = new JSONObject();
                // Body example: {"class_id":"12","batch":"0"}.
                jsonParam.put("class_id", strings[0]);
                jsonParam.put("batch", strings[1]);
                // Send the request to the server
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                // Send the request as a String
                os.writeBytes(jsonParam.toString());
                // Read the response from the server
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder result = new StringBuilder();
                try {
                    // outputStud is used as the line buffer; the assignment after the loop replaces
                    // it with the joined body, and line breaks are dropped.
                    while ((outputStud = reader.readLine()) != null) {
                        result.append(outputStud);
                    }
                } catch (Exception ioexp) {
                    throw ioexp;
                }
                outputStud = result.toString();
                Log.e(" data for stud", outputStud);
                os.flush();
                // Close the output stream
                os.close();
                // Disconnect Connection
                urlConnection.disconnect();

            } catch (MalformedURLException murle) {
                Log.e("malformed", "malformed");
            } catch (ProtocolException pe) {
                Log.e("protocol", "protocol");
            } catch (IOException ioexcep) {
                // Only an I/O failure clears outputStud; the other catches leave whatever was last
                // assigned to it.
                Log.e("ioexception", "ioexception");
                ioexcep.printStackTrace();
                outputStud = null;
            } catch (JSONException jsone) {
                Log.e("jsonexception", "jsonexception");
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return outputStud;
        }

        @Override
        protected void onPostExecute(String s) {
            progressDialog.dismiss();
            // Only the exact compact empty-list text counts as empty (case-insensitive); any other
            // non-null reply goes to ListAction, where a parse failure gives an empty list.
            if (s == null || s.equalsIgnoreCase("{\"student\":[]}")) {
                Toast.makeText(ActiveStudentActivity.this, "No Data Found !!!", Toast.LENGTH_SHORT).show();
            } else {
                ListAction();
            }
        }
    }

    /**
     * strings[0] is a student_id. Returns the raw detail reply, which later becomes the profile
     * screen's "result" extra.
     */
    private class MyAsyncStudentTask extends AsyncTask<String, Object, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ActiveStudentActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);

            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                try {
                    // null trust managers: the platform's default certificate checks apply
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
        protected String doInBackground(String... strings) {
            // Clearing both first keeps values from an earlier tap from reaching this tap's image
            // download.
            studid_output = null;
            photoURL = null;
            HttpsURLConnection urlConnection = null;
            try {
                URL url = new URL("https://portal.example/app_service/artsandscience/rfid_info.php");
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.connect();
                // JSONObject Request to be send
                JSONObject jsonParam = new JSONObject();
                // Body example: {"student_id":"42"}.
                jsonParam.put("student_id", strings[0]);
                // Send the request to the server
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                // Send the request as a String
                os.writeBytes(jsonParam.toString());
                // Read the response from the server
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuilder result = new StringBuilder();
                try {
                    while ((studid_output = reader.readLine()) != null) {
                        result.append(studid_output);
                    }
                } catch (Exception ioexp) {
                    // Cleared on a read failure so that onPostExecute reports an error.
                    studid_output = null;
                    throw ioexp;
                }
                studid_output = result.toString();
                Log.e("studid_output details", studid_output);
                os.flush();
                // Close the output stream
                os.close();
                // Disconnect Connection
                urlConnection.disconnect();


                // Once it holds the joined body, studid_output is never null here, so an empty or
                // malformed body reaches the JSON parse and is caught as a JSONException.
                if (studid_output != null) {
                    JSONObject jsonObject=new JSONObject(studid_output);
                    // A JSON null photo_url becomes the text "null"; the image task cannot make a
                    // URL from it and sends empty bytes instead.
                    photoURL = String.valueOf(jsonObject.get("photo_url"));
                    String student_name=String.valueOf(jsonObject.getString("student_name"));
                }
                // A reply without photo_url ends the parse above and leaves photoURL null.
                Log.e("rfid url", photoURL);

            } catch (MalformedURLException murle) {
                Log.e("malformed", "malformed");
            } catch (ProtocolException pe) {
                Log.e("protocol", "protocol");
            } catch (IOException ioexcep) {
                Log.e("ioexception", "ioexception");
                ioexcep.printStackTrace();
            } catch (JSONException jsone) {
                Log.e("jsonexception", "jsonexception");
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return studid_output;
        }

        @Override
        protected void onPostExecute(String s) {


            // Null and the literal text "null" are treated as failure. A reply whose parse failed
            // still has its body here, so it goes on to the image step with photoURL null.
            if (s != null && !s.equalsIgnoreCase("null")) {
                LoadingStudentdetails();
            } else {
                // The dialog is dismissed here only on failure; on success it stays open until the
                // image task ends.
                progressDialog.dismiss();
                Toast.makeText(ActiveStudentActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * args[0] is the photo URL. Produces a Bitmap, or null when the URL, the download or the
     * decoding fails.
     */
    private class MyRFIDStudentTask extends AsyncTask<String, Void, Bitmap> {
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                try {
                    // null trust managers: the platform's default certificate checks apply
                    sc.init(null, null, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        protected Bitmap doInBackground(String... args) {

            HttpsURLConnection urlConnection = null;
            try {
                // A malformed URL is an IOException and is handled by the catch below.
                perirfidurl = new URL(args[0]);

                urlConnection = (HttpsURLConnection) perirfidurl.openConnection();
                InputStream in = urlConnection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image.
                myBitmap = BitmapFactory.decodeStream(in);

            } catch (IOException e) {
                e.printStackTrace();
                myBitmap = null;
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return myBitmap;
        }

        @SuppressLint("WrongThread")
        protected void onPostExecute(Bitmap myBitmap) {
            super.onPostExecute(myBitmap);
            // A zero-length array when there is no image, so the "bitmap" extra is always present.
            byte[] bytes = new byte[0];
            if (myBitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output.
                myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                //to convert Image to byte[]
                bytes = stream.toByteArray();
            }
            Intent i=new Intent(ActiveStudentActivity.this,ActiveStudentProfileActivity.class);
            // Passes the raw detail JSON from MyAsyncStudentTask, not the parsed fields.
            i.putExtra("result",studid_output);
            i.putExtra("bitmap", bytes);
            startActivity(i);
            // Closes the dialog that MyAsyncStudentTask opened, after the profile screen has been
            // started.
            progressDialog.dismiss();

        }
    }

    /**
     * Must run after MyAsyncStudentTask has set photoURL, which is why only that task's
     * onPostExecute calls it.
     */
    private void LoadingStudentdetails() {
        new MyRFIDStudentTask().execute(photoURL);
    }


}
