/*
 * Shows one student's profile from a JSON string and photo bytes passed in by the launching
 * intent, and offers six menu buttons that each post the student's identifiers to a web endpoint
 * and open a detail screen with the reply. onCreate binds the views through IDS, decodes the
 * photo, and parses the JSON into static fields that the click handlers later read as request
 * parameters. Each click shows a non-cancelable progress dialog held in a shared field and starts
 * an AsyncTask. The task's onPostExecute dismisses that dialog, then either starts the next
 * activity with the reply as its "result" extra or shows a toast. A collapsing app bar callback
 * shrinks the photo once the bar has scrolled past a threshold and restores it when the bar
 * expands again.
 */
package com.lanronia.periiguruartsandscience;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing both listener interfaces makes the six menu buttons and the app bar offset changes
 * report to this activity.
 */
public class ActiveStudentProfileActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * Threshold in whole percent of the app bar's total scroll range. At or above it the photo is
     * scaled away, and below it the photo is scaled back.
     */
    private static final int PERCENTAGE_TO_SHOW_IMAGE = 20;
    /**
     * Holds the same view as rfidImg, assigned in IDS, so the scroll animation acts on the student
     * photo.
     */
    private View mFab;
    /**
     * Cached total scroll range of the app bar. Zero means it has not been read yet, and the first
     * offset callback fills it.
     */
    private int mMaxScrollSize;
    /**
     * Records whether the photo is currently scaled down, so each crossing of the threshold starts
     * one animation and not one per offset callback.
     */
    private boolean mIsImageHidden;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ImageView rfidImg;
    TextView student_name, class_name, application_id, annaUniverNo, dateofbirth, contact, bloodGp, address, email, father_Name, mother_Name, fatherMob, motherMob;
    ImageButton btnMenuAttend, btnMenuUniverExam, btnMenuCatExams, btnMenuFeesDues, btnMenuDiscipActions, btnMenuCommun;
    /**
     * These are static, so every instance of this activity shares them. onCreate overwrites them
     * from the intent's JSON, and the click handlers and tasks read them later as request fields
     * and extras.
     */
    static String stud_id, studentName, applicationNo, annuniNo, gender, studentContactNo, emailId, className, fatherName, fatherNo, motherName, motherNo, bloodGroup, dofb, addr,
            exam_type_id, exam_type_name;
    EditText school_name, school_search, address_edt, email_edt;
    Button DOB_btn;
    CardView busCardView;
    /**
     * result is the raw JSON profile text taken from the launching intent.
     */
    String photoURL, result;
    TextView year_sec, dept_name, guardian_Name, guardianMob;
    private Context context;
    private Calendar calendar;
    private int day, month, year;

    /**
     * Each menu click replaces this with a new dialog. A finishing task dismisses whichever dialog
     * the field holds at that moment.
     */
    ProgressDialog progressDialog = null;
    /**
     * The two exam buttons set this before MarksTask starts. It is read only in
     * MarksTask.onPostExecute, which lets one shared request choose between the university screen
     * and the CAT screen.
     */
    boolean UniversityClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation fixed, rotating the device does not rebuild the activity and its
        // views.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_active_student_profile);

        context = this;
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.flexible_example_collapsing);
        // The expanded title uses the dark pink resource colour and a serif face. The collapsed
        // title switches to white.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.darkpink));
        collapsingToolbarLayout.setExpandedTitleTypeface(Typeface.SERIF);
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));


        Toolbar toolbar = (Toolbar) findViewById(R.id.flexible_example_toolbar);
        // The toolbar's navigation icon behaves the same as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.flexible_example_appbar);
        // Registering here lets onOffsetChanged shrink or restore the photo as the user scrolls.
        appBarLayout.addOnOffsetChangedListener(this);
        // Views must be bound at this point, before the intent data is read, because the code
        // below writes into them.
        IDS();

        result = getIntent().getStringExtra("result");

        // The launcher passes the photo as encoded image bytes under the "bitmap" extra.
        byte[] byteArray = getIntent().getByteArrayExtra("bitmap");

        // An empty array skips decoding. decodeByteArray returns null for bytes it cannot decode,
        // and in that case the image view keeps its layout default.
        if (byteArray.length > 0) {
            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            if (bmp != null) {
                rfidImg.setImageBitmap(bmp);

            }
        }
        try {
            // Every key is read before any view is filled. If one getString throws for a missing
            // key, the catch is reached with no text view set. Static fields read before that key
            // already hold the new values, while later ones keep what an earlier instance stored.
            JSONObject jsonObject = new JSONObject(result);
            // get is used here instead of getString, and String.valueOf turns whatever value the
            // key holds into text.
            photoURL = String.valueOf(jsonObject.get("photo_url"));
            stud_id = String.valueOf(jsonObject.getString("student_id"));
            studentName = String.valueOf(jsonObject.getString("student_name"));
            applicationNo = String.valueOf(jsonObject.getString("applicationnumber"));
            annuniNo = String.valueOf(jsonObject.getString("annauniv_regno"));
            gender = String.valueOf(jsonObject.getString("gender"));
            studentContactNo = String.valueOf(jsonObject.getString("stud_contact_no"));
            emailId = String.valueOf(jsonObject.getString("email_id"));
            className = String.valueOf(jsonObject.getString("class_name"));
            fatherName = String.valueOf(jsonObject.getString("father_name"));
            fatherNo = String.valueOf(jsonObject.getString("father_number"));
            motherName = String.valueOf(jsonObject.getString("mother_name"));
            motherNo = String.valueOf(jsonObject.getString("mother_number"));
            bloodGroup = String.valueOf(jsonObject.getString("blood_group"));
            dofb = String.valueOf(jsonObject.getString("dateofbirth"));
            addr = String.valueOf(jsonObject.getString("address"));
            // The exam type id and name are not shown on screen. MarksTask hands them on to
            // whichever exam screen it opens.
            exam_type_id = String.valueOf(jsonObject.getString("exam_type_id"));
            exam_type_name = String.valueOf(jsonObject.getString("exam_type_name"));


            // applicationNo is shown here and is later sent under the "stud_id" request key.
            application_id.setText(applicationNo);
            annaUniverNo.setText(annuniNo);
            student_name.setText(studentName);
            class_name.setText(className);
            contact.setText(studentContactNo);
            email.setText(emailId);
            father_Name.setText(fatherName);
            fatherMob.setText(fatherNo);
            mother_Name.setText(motherName);
            motherMob.setText(motherNo);
            bloodGp.setText(bloodGroup);
            if (dofb.equals("")) {
                dateofbirth.setText("");
            } else {
                dateofbirth.setText(dofb);
            }

            address.setText(addr);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binds every view the screen uses and registers this activity as the click listener on all
     * six menu buttons. onClick therefore receives every menu click and tells them apart by view
     * id.
     */
    private void IDS() {
        rfidImg = (ImageView) findViewById(R.id.img_rfid);
        mFab = rfidImg;
        student_name = (TextView) findViewById(R.id.stud_name);
        // The class_name view is bound to the layout id year_sec.
        class_name = (TextView) findViewById(R.id.year_sec);
        application_id = (TextView) findViewById(R.id.app_no);
        annaUniverNo = (TextView) findViewById(R.id.anna_univ);
        dateofbirth = (TextView) findViewById(R.id.dob);
        contact = (TextView) findViewById(R.id.mob);
        bloodGp = (TextView) findViewById(R.id.blood_gp);
        address = (TextView) findViewById(R.id.address);
        email = (TextView) findViewById(R.id.email);
        father_Name = (TextView) findViewById(R.id.father_name);
        mother_Name = (TextView) findViewById(R.id.mother_name);
        fatherMob = (TextView) findViewById(R.id.father_number);
        motherMob = (TextView) findViewById(R.id.mother_number);
        btnMenuUniverExam = (ImageButton) findViewById(R.id.btnMenuUniversity_exam);
        btnMenuCatExams = (ImageButton) findViewById(R.id.btnMenuCat_exams);
        btnMenuCommun = (ImageButton) findViewById(R.id.btnMenuCommunication);
        btnMenuAttend = (ImageButton) findViewById(R.id.btnMenuAttend);
        btnMenuDiscipActions = (ImageButton) findViewById(R.id.btnMenuDisciplinaryActions);
        btnMenuFeesDues = (ImageButton) findViewById(R.id.btnMenuFees_dues);

        btnMenuUniverExam.setOnClickListener(this);
        btnMenuCatExams.setOnClickListener(this);
        btnMenuCommun.setOnClickListener(this);
        btnMenuAttend.setOnClickListener(this);
        btnMenuDiscipActions.setOnClickListener(this);
        btnMenuFeesDues.setOnClickListener(this);

    }

    /**
     * Turns the app bar offset into a percentage of its scroll range. verticalOffset is zero when
     * the bar is fully expanded and becomes more negative as it collapses. For example, a range of
     * 300 and an offset of -60 give 60*100/300 = 20, which hides the photo. An offset of -57 gives
     * 5700/300 = 19 by integer division, which shows it.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The range is read once and cached, so a later change to the range is not picked up.
        if (mMaxScrollSize == 0)
            mMaxScrollSize = appBarLayout.getTotalScrollRange();

        int currentScrollPercentage = (Math.abs(verticalOffset)) * 100
                / mMaxScrollSize;

        // The photo is hidden only on the change into the hidden state, because the flag stops
        // repeated callbacks from restarting the animation.
        if (currentScrollPercentage >= PERCENTAGE_TO_SHOW_IMAGE) {
            if (!mIsImageHidden) {
                mIsImageHidden = true;

                // Scaling both axes to 0 shrinks the photo about its pivot without changing its
                // visibility, so it still takes up layout space.
                ViewCompat.animate(mFab).scaleY(0).scaleX(0).start();
            }
        }

        if (currentScrollPercentage < PERCENTAGE_TO_SHOW_IMAGE) {
            if (mIsImageHidden) {
                mIsImageHidden = false;
                // Returns the photo to full size once the bar has expanded back below the
                // threshold.
                ViewCompat.animate(mFab).scaleY(1).scaleX(1).start();
            }
        }
    }

    /**
     * Every branch shows a progress dialog and then starts a background request. The request body
     * maps stud_id to "student_id", applicationNo to "stud_id", the fixed text "staff" to
     * "app_type" and annuniNo to "reg_no".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMenuAttend:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                // With cancelling turned off, the back key cannot close the dialog. It goes away
                // only when the task's onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                // Only three arguments are passed here, because the attendance task builds its
                // body without a registration number.
                new AttandanceCalendarTask().execute(stud_id, applicationNo, "staff");
                break;

            case R.id.btnMenuCat_exams:
                // The flag has to be set before execute, because onPostExecute reads it after the
                // reply arrives and uses it to choose the CAT screen.
                UniversityClick = false;
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                new MarksTask().execute(stud_id, applicationNo, "staff", annuniNo);
                break;
            case R.id.btnMenuCommunication:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                new CommunicationTask().execute(stud_id, applicationNo, "staff", annuniNo);
                break;
            case R.id.btnMenuDisciplinaryActions:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                new DiciplinaryTask().execute(stud_id, applicationNo, "staff", annuniNo);
                break;
            case R.id.btnMenuFees_dues:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                new FeesDuesTask().execute(stud_id, applicationNo, "staff", annuniNo);
                break;
            case R.id.btnMenuUniversity_exam:
                // This sends the same request as the CAT button. Only this flag being true routes
                // the reply to the university exam screen.
                UniversityClick = true;
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                progressDialog.setCancelable(false);
                new MarksTask().execute(stud_id, applicationNo, "staff", annuniNo);

                break;
        }
    }

    /**
     * *******************Fees Dues**********************
     */
    private class FeesDuesTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. It posts the four arguments as a JSON body to the fee endpoint
         * and returns the full response text, or null when a caught exception happened before the
         * text was assigned.
         */
        @Override
        protected String doInBackground(String... args) {
            String line = null;

            //declare URL
            URL url = null;
            HttpsURLConnection httpsURLConnection = null;
            try {
                url = new URL("https://portal.example/app_service/artsandscience/students_corner/student_fee.php");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                // setDoOutput allows a request body. The method and content type must be set
                // before connect opens the connection, or the connection rejects them.
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.connect();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("student_id", args[0]);
                jsonObject.put("stud_id", args[1]);
                jsonObject.put("app_type", args[2]);
                jsonObject.put("reg_no", args[3]);

                // writeBytes writes only the low byte of each char, so only characters up to
                // U+00FF reach the server unchanged.
                DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
                dataOutputStream.writeBytes(jsonObject.toString());

                // Requesting the input stream sends the written body and waits for the reply. An
                // HTTP error status of 400 or above raises an IOException here, which the catch
                // below handles.
                InputStream inputStream = httpsURLConnection.getInputStream();
                // With no charset given, InputStreamReader decodes using the platform default
                // charset, which is UTF-8 on Android.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    // readLine strips line breaks, so a multi-line response is joined into one
                    // string. A read error goes to the IOException catch below.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } catch (Exception e) {
                    line = null;
                    throw e;
                }
                // An empty response body produces "" here, not null, and "" passes the check in
                // onPostExecute.
                line = stringBuilder.toString();

                // The body stream is flushed and closed only after the whole response has been
                // read.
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
                // The finally block disconnects on every path, including after an exception. On
                // success, disconnect has already been called once above.
                if (httpsURLConnection != null) httpsURLConnection.disconnect();
            }
            // line is null here on any caught failure that happened before the joined response
            // text was assigned.
            Log.e("log sub", String.valueOf(line));
            return line;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("subjects  ", String.valueOf(s));
            // onPostExecute runs on the main thread, which is why it can dismiss the dialog, show
            // toasts and start activities.
            progressDialog.dismiss();

            // A bare "[]", the text "null" or no reply shows the toast. Any other text is handed to
            // the detail screen as "result".
            if (s != null && !s.equals("[]") && !s.equals("null")) {
                Intent intent = new Intent(ActiveStudentProfileActivity.this, FeesDuesActivity.class);
                // The fee screen receives the raw reply text under the "result" extra.
                intent.putExtra("result", s);
                startActivity(intent);
            } else if ("null".equals(s)) {
                Toast.makeText(ActiveStudentProfileActivity.this, "No Data Found on FeesDue!!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ActiveStudentProfileActivity.this, "No Data Found on FeesDue!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * ****************Diciplinary********************
     */
    private class DiciplinaryTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends the same request shape as the fee task, to the disciplinary endpoint, and returns
         * the reply text or null in the same cases.
         */
        @Override
        protected String doInBackground(String... args) {
            String line = null;

            //declare URL
            URL url = null;
            HttpsURLConnection httpsURLConnection = null;
            try {
                url = new URL("https://portal.example/app_service/artsandscience/students_corner/student_disp.php");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.connect();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("student_id", args[0]);
                jsonObject.put("stud_id", args[1]);
                jsonObject.put("app_type", args[2]);
                jsonObject.put("reg_no", args[3]);

                DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
                dataOutputStream.writeBytes(jsonObject.toString());

                InputStream inputStream = httpsURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } catch (Exception e) {
                    // Clearing line before the rethrow makes a failed read return null. Only
                    // readLine can throw inside this try, so the rethrow counts as an IOException.
                    line = null;
                    throw e;
                }
                line = stringBuilder.toString();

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
            Log.e("log sub", String.valueOf(line));
            return line;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("subjects  ", String.valueOf(s));
            progressDialog.dismiss();

            // This uses the same rule as the fees task: only "[]", "null" or no reply counts as no
            // data.
            if (s != null && !s.equals("[]") && !s.equals("null")) {
                Intent intent = new Intent(ActiveStudentProfileActivity.this, DisciplinaryActivity.class);
                // The disciplinary screen receives the raw reply text under the "result" extra.
                intent.putExtra("result", s);
                startActivity(intent);
            } else if ("null".equals(s)) {
                Toast.makeText(ActiveStudentProfileActivity.this, "No Data Found on Diciplinary!!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ActiveStudentProfileActivity.this, "No Data Found on Diciplinary!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * ****************Communication********************
     */
    private class CommunicationTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends the same four-key request as the fee task, to the communication endpoint.
         */
        @Override
        protected String doInBackground(String... args) {
            String line = null;

            //declare URL
            URL url = null;
            HttpsURLConnection httpsURLConnection = null;
            try {
                url = new URL("https://portal.example/app_service/artsandscience/students_corner/student_comm.php");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.connect();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("student_id", args[0]);
                jsonObject.put("stud_id", args[1]);
                jsonObject.put("app_type", args[2]);
                jsonObject.put("reg_no", args[3]);

                DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
                dataOutputStream.writeBytes(jsonObject.toString());

                InputStream inputStream = httpsURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } catch (Exception e) {
                    line = null;
                    throw e;
                }
                line = stringBuilder.toString();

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
            Log.e("log sub", String.valueOf(line));
            return line;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("subjects  ", String.valueOf(s));
            progressDialog.dismiss();


            // Only "[]", "null" or no reply counts as no data here. Anything else opens the
            // communication screen.
            if (s != null && !s.equals("[]") && !s.equals("null")) {
                Intent intent = new Intent(ActiveStudentProfileActivity.this, CommunicationActivity.class);
                // The communication screen receives the raw reply text under the "result" extra.
                intent.putExtra("result", s);
                startActivity(intent);
            } else if (!"null".equals(s)) {
                Toast.makeText(ActiveStudentProfileActivity.this, "No Data Found on Communication!!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ActiveStudentProfileActivity.this, "No Data Found on Communication!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Fetches attendance data for the student. Unlike the other tasks, it sends three keys and
     * passes the student name and application number as extras alongside the reply.
     */
    private class AttandanceCalendarTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String line = null;

            //declare URL
            URL url = null;
            HttpsURLConnection httpsURLConnection = null;
            try {
                url = new URL("https://portal.example/app_service/artsandscience/students_corner/attendance_cal.php");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.connect();

                JSONObject jsonObject = new JSONObject();
                // Only student_id, stud_id and app_type are sent, and args[3] is never read.
                jsonObject.put("student_id", args[0]);
                jsonObject.put("stud_id", args[1]);
                jsonObject.put("app_type", args[2]);

                DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
                dataOutputStream.writeBytes(jsonObject.toString());

                InputStream inputStream = httpsURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } catch (Exception e) {
                    line = null;
                    throw e;
                }
                line = stringBuilder.toString();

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
            Log.e("log sub", String.valueOf(line));
            return line;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("subjects  ", String.valueOf(s));
            progressDialog.dismiss();

            // "[]" is tested first, so an empty array goes straight to the toast. Calling
            // equalsIgnoreCase on the literal returns false for a null reply, which then falls
            // through to the later branches.
            if ("[]".equalsIgnoreCase(s)) {
                Toast.makeText(ActiveStudentProfileActivity.this, "No Data Found on Attendence!!!", Toast.LENGTH_SHORT).show();
            } else if (s != null && !s.equals("null")) {
                Intent intent = new Intent(ActiveStudentProfileActivity.this, AttendenceStudentActivity.class);
                intent.putExtra("result", s);
                // The extra named "student_id" carries the student's name, not the id.
                intent.putExtra("student_id", studentName);
                intent.putExtra("app_no", applicationNo);
                startActivity(intent);
            } else {
                Toast.makeText(ActiveStudentProfileActivity.this, "No Data Found on Attendence!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shared by both exam buttons. The request is identical for each, and UniversityClick decides
     * which screen opens.
     */
    private class MarksTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            String line = null;

            //declare URL
            URL url = null;
            HttpsURLConnection httpsURLConnection = null;
            try {
                // Both exam buttons post to this single endpoint with the same four fields.
                url = new URL("https://portal.example/app_service/artsandscience/students_corner/arrear_details.php");
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json");
                httpsURLConnection.connect();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("student_id", args[0]);
                jsonObject.put("stud_id", args[1]);
                jsonObject.put("app_type", args[2]);
                // reg_no carries annuniNo, the value read from "annauniv_regno" in the profile
                // JSON.
                jsonObject.put("reg_no", args[3]);

                DataOutputStream dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
                dataOutputStream.writeBytes(jsonObject.toString());

                InputStream inputStream = httpsURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } catch (Exception e) {
                    line = null;
                    throw e;
                }
                line = stringBuilder.toString();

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
            Log.e("log sub", String.valueOf(line));
            return line;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("subjects  ", String.valueOf(s));
            progressDialog.dismiss();

            // Only the literal text "null" or no reply is treated as no marks. Every other response,
            // including an empty array, opens an exam screen.
            if (s != null && !s.equals("null")) {
                if (UniversityClick) {
                    Intent intent = new Intent(ActiveStudentProfileActivity.this, UnivaersityExamActivity.class);
                    intent.putExtra("result", s);
                    // Both exam screens receive the student id together with the exam type id and
                    // name read from the profile JSON in onCreate.
                    intent.putExtra("student_id", stud_id);
                    intent.putExtra("exam_id", exam_type_id);
                    intent.putExtra("exam_name", exam_type_name);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ActiveStudentProfileActivity.this, CATModelExamActivity.class);
                    intent.putExtra("result", s);
                    intent.putExtra("student_id", stud_id);
                    intent.putExtra("exam_id", exam_type_id);
                    intent.putExtra("exam_name", exam_type_name);
                    startActivity(intent);
                }
            } else {
                // A null reply covers every caught network or JSON failure in doInBackground, so
                // those failures end in this toast too.
                Toast.makeText(ActiveStudentProfileActivity.this, "No Data Found on Marks!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
