/*
 * Serves as the main menu for a signed-in staff member. It reads the login reply and profile
 * details from the starting intent, then builds a navigation drawer and a grid of buttons that
 * lead to the same actions. Several actions first recheck connectivity, then run an AsyncTask that
 * posts a small JSON body over HTTPS, keeps only the text after the last ')' of the reply, and
 * passes that text to the next activity as an intent extra. All tasks share one progress dialog
 * field, and the attendance task reads two boolean flags, set just before it starts, to choose its
 * target screen. An inactivity timer on a shared handler is restarted on every touch and on
 * resume, and removed on stop. When it fires, a dialog asks whether to continue, and the app's
 * activities are finished if the user declines or does not answer within thirty seconds.
 */
package com.lanronia.periiguruartsandscience;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.heinrichreimersoftware.materialdrawer.DrawerView;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerItem;
import com.heinrichreimersoftware.materialdrawer.structure.DrawerProfile;
import com.lanronia.periiguruartsandscience.Utils.AppConstants;
import com.lanronia.periiguruartsandscience.Utils.UtilConstants;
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
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own button click listener, so Ids registers this instance on each button. It is also
 * the connectivity listener, so MyApplication can report network changes to
 * onNetworkConnectionChanged once onResume registers it.
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    ImageButton btnFaculty, btnAtt, btnAdvisory, btnAssignment, btnTest, btnActiveStud, btnSettings, btnPlacement, btnAssiTest, btnOutPass, btnHold, btnLivetest;

    RelativeLayout atte_rel, assig_rel, test_rel, change_pass_rel, hold_rel, placement_rel;

    /**
     * Raw login reply from the starting screen. onCreate parses the class and photo fields from
     * it, and it is forwarded unchanged to the active-student and profile screens.
     */
    String result;
    /**
     * The staff id goes into the body of every request the menu starts. The user type is only
     * forwarded to the faculty report screen.
     */
    String staffID, staffName, userType;
    /**
     * date holds today's date as year, month and day joined by hyphens, sent with the faculty
     * request. placement gates drawer item 7, and only the exact value "Y" passes. old_attendance
     * is passed through to the attendance screen.
     */
    String date, placement, old_attendance;

    UtilConstants utilConstants;
    /**
     * Request code attached to the fine location permission request.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private Context context;
    DrawerLayout drawerLayout;
    private DrawerView drawer;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Set by MyRFIDTask to the URL it downloads from.
     */
    URL perirfidurl = null;
    /**
     * Static handle to the most recently created menu instance, assigned in onCreate.
     */
    public static Activity menuActi;
    Bitmap bmp;
    /**
     * Starts empty. MyRFIDTask replaces it with the PNG bytes of a downloaded image.
     */
    byte[] byteArray = new byte[0];

    /**
     * Filled from the login reply in onCreate. Each stays null if parsing stops before reaching
     * it.
     */
    String classID = null;
    String className = null;
    String profile_photo = null;
    String outpass;
    /**
     * These flags decide where AttendanceTask sends its reply. They are set just before each such
     * task starts but read only when the reply arrives, so the values at completion time choose
     * the target screen.
     */
    Boolean Attendence = false, AssignmentTestCreate = false;

    Bitmap myBitmap;
    /**
     * Shared by all tasks. Each onPreExecute, or the advisor caller, replaces it with a new
     * dialog, so a dismiss always acts on the most recently created one.
     */
    private ProgressDialog progressDialog;

    /**
     * Last connectivity result, refreshed before each action that needs the network.
     */
    boolean internet = false;

    /**
     * Both are created only when the timeout dialog appears and stay null until then.
     */
    Runnable progressRunnable = null;
    Handler pdCanceller = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Ids runs right after setContentView because it looks views up in the inflated layout.
        // The listeners it registers need utilConstants only when clicked, which happens after
        // onCreate returns.
        Ids();
        menuActi = this;
        context = this;

        // Formatted once per creation. FacultyActivityTask sends this exact string as its date.
        date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        utilConstants = new UtilConstants(context);
        // Initial connectivity state. Each online action calls checkConnection again instead of
        // relying on this value.
        internet = utilConstants.checkConnection();

        // The location callback, request and settings request are prepared on the helper once per
        // creation, in this order.
        utilConstants.createLocationCallback();
        utilConstants.createLocationRequest();
        utilConstants.buildLocationSettingsRequest();

        Intent intent = getIntent();
        result = intent.getStringExtra(HomeActivity.RESULT);
        staffID = intent.getStringExtra(HomeActivity.USER);
        staffName = intent.getStringExtra(HomeActivity.STAFFNAME);
        userType = intent.getStringExtra("user_type");
        placement = intent.getStringExtra(HomeActivity.PLACEMENT);
        old_attendance = intent.getStringExtra("old_attendance");

        // The three getString calls run in order, and each throws if its key is absent. A missing
        // key therefore leaves that field and every later one null. The broad second catch keeps
        // onCreate going on any other exception.
        try {
            JSONObject jsonObject = new JSONObject(result);
            classID = jsonObject.getString("class_id_hod");
            className = jsonObject.getString("class_name_hod");
            profile_photo = jsonObject.getString("photo_url");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Optional encoded image bytes from the caller. decodeByteArray returns null for data it
        // cannot decode, so bmp may stay null even when bytes are present.
        byte[] bytes = getIntent().getByteArrayExtra("bitmap");
        if (bytes != null) {
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawer = (DrawerView) findViewById(R.id.drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Ties the toolbar's navigation icon to the drawer. The two overrides only call through to
        // the toggle's own handling.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.setStatusBarBackgroundColor(ContextCompat.getColor(MenuActivity.this, R.color.violet));
        drawerLayout.addDrawerListener(drawerToggle);
        // The drawer is closed at creation, so the menu grid is what shows first.
        drawerLayout.closeDrawer(drawer);

        // Drawer items are numbered from zero in the order they are added, and the click listener
        // below compares against that position: attendance 0, assignment 1, test 2, support 3,
        // advisor 4, active students 5, assignment/test creation 6, placement 7. Inserting or
        // reordering an item shifts every later branch.
        drawer.addItem(new DrawerItem()
                .setImage(ContextCompat.getDrawable(MenuActivity.this, R.drawable.ic_attendence_black))
                .setTextPrimary(getString(R.string.attendence)));
        drawer.addItem(new DrawerItem()
                .setImage(ContextCompat.getDrawable(MenuActivity.this, R.drawable.ic_assignment_black))
                .setTextPrimary(getString(R.string.assignment)));
        drawer.addItem(new DrawerItem()
                .setImage(ContextCompat.getDrawable(MenuActivity.this, R.drawable.ic_test_balck))
                .setTextPrimary(getString(R.string.test)));
        drawer.addItem(new DrawerItem()
                .setImage(ContextCompat.getDrawable(MenuActivity.this, R.drawable.ic_support))
                .setTextPrimary(getString(R.string.support)));
        drawer.addItem(new DrawerItem()
                .setImage(ContextCompat.getDrawable(MenuActivity.this, R.drawable.ic_adv_icon_bl))
                .setTextPrimary(getString(R.string.advisor)));
        drawer.addItem(new DrawerItem()
                .setImage(ContextCompat.getDrawable(MenuActivity.this, R.drawable.ic_active_student))
                .setTextPrimary(getString(R.string.activeStud)));
        drawer.addItem(new DrawerItem()
                .setImage(ContextCompat.getDrawable(MenuActivity.this, R.drawable.ic_test_creation_bl))
                .setTextPrimary(getString(R.string.assig_test)));
        drawer.addItem(new DrawerItem()
                .setImage(ContextCompat.getDrawable(MenuActivity.this, R.drawable.ic_placement_bl))
                .setTextPrimary(getString(R.string.placement)));

        drawer.setOnItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, long id, int position) {
                // Online items recheck connectivity at click time and show the offline snackbar if
                // it fails. The attendance branch sets the flags so that AttendanceTask opens the
                // attendance screen.
                if (position == 0) {
                    internet = utilConstants.checkConnection();
                    if (!internet) {
                        showSnack(internet);
                    } else {
                        Attendence = true;
                        AssignmentTestCreate = false;
                        drawerLayout.closeDrawer(drawer);
                        new AttendanceTask().execute(staffID);
                    }
                } else if (position == 1) {
                    internet = utilConstants.checkConnection();
                    if (!internet) {
                        showSnack(internet);
                    } else {
                        drawerLayout.closeDrawer(drawer);
                        new AssignmentTask().execute(staffID);
                    }
                } else if (position == 2) {
                    internet = utilConstants.checkConnection();
                    if (!internet) {
                        showSnack(internet);
                    } else {
                        drawerLayout.closeDrawer(drawer);
                        new TestTask().execute(staffID);
                    }
                } else if (position == 3) {
                    drawerLayout.closeDrawer(drawer);
                    Toast.makeText(MenuActivity.this, "Coming Soon !!!", Toast.LENGTH_LONG).show();
                } else if (position == 4) {
                    drawerLayout.closeDrawer(drawer);
                    // AdvisorTask does not create its own dialog, so the caller shows one here.
                    // The task's onPostExecute dismisses it through onLoadingComplete.
                    progressDialog = new ProgressDialog(MenuActivity.this);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                    new AdvisorTask().execute(staffID);
                } else if (position == 5) {
                    drawerLayout.closeDrawer(drawer);
                    // Opens the student list only when the login reply held a non-empty class id,
                    // passing the raw reply on.
                    if (!classID.equalsIgnoreCase("")) {
                        Intent intent = new Intent(MenuActivity.this, ActiveStudentActivity.class);
                        intent.putExtra("result", result);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MenuActivity.this, "No Data Found !!!", Toast.LENGTH_LONG).show();
                    }
                } else if (position == 6) {
                    drawerLayout.closeDrawer(drawer);
                    // Item 6 reuses the attendance request but flips the flags, so the reply opens
                    // the assignment and test creation screen. No connectivity check runs here;
                    // offline, the request fails and the null reply ends in the "No Data Found"
                    // toast.
                    AssignmentTestCreate = true;
                    Attendence = false;
                    new AttendanceTask().execute(staffID);
                } else if (position == 7) {
                    drawerLayout.closeDrawer(drawer);
                    // A null placement value does nothing beyond closing the drawer. "Y" is
                    // matched case-sensitively, so a lower-case value gets the "Not Allowed"
                    // toast.
                    if (placement != null) {
                        if (placement.equals("Y")) {
                            internet = utilConstants.checkConnection();
                            if (!internet) {
                                showSnack(internet);
                            } else {
                                Toast.makeText(MenuActivity.this, "Coming soon !!!", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(MenuActivity.this, "Not Allowed!!!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // Fixed items keep their own numbering, separate from the main list: change password 0,
        // profile 1, exit 2.
        drawer.addFixedItem(new DrawerItem()
                .setImage(ContextCompat.getDrawable(MenuActivity.this, R.drawable.ic_settings_black))
                .setTextPrimary(getString(R.string.change_pass)));
        drawer.addFixedItem(new DrawerItem()
                .setImage(ContextCompat.getDrawable(MenuActivity.this, R.drawable.user_profile))
                .setTextPrimary(getString(R.string.profile)));
        drawer.addFixedItem(new DrawerItem()
                .setImage(ContextCompat.getDrawable(MenuActivity.this, R.drawable.ic_exit_to_app_black_24dp))
                .setTextPrimary(getString(R.string.exit)));

        drawer.setOnFixedItemClickListener(new DrawerItem.OnItemClickListener() {
            @Override
            public void onClick(DrawerItem item, long id, int position) {
                if (position == 0) {
                    drawerLayout.closeDrawer(drawer);
                    Intent intent = new Intent(MenuActivity.this, ChangePasswordActivity.class);
                    startActivity(intent);
                } else if (position == 1) {
                    // The profile entry only closes the drawer.
                    drawerLayout.closeDrawer(drawer);
                } else if (position == 2) {
                    drawerLayout.closeDrawer(drawer);
                    // Exit goes through onBackPressed, so it behaves exactly like the back key on
                    // this screen.
                    onBackPressed();
                }
            }
        });

        // The header shows the staff name taken from the intent with a fixed description string.
        drawer.addProfile(new DrawerProfile()
                .setId(1)
                .setBackground(ContextCompat.getDrawable(MenuActivity.this, R.drawable.bck_google))
                .setName(staffName)
                .setDescription(getString(R.string.periartssci)));
    }

    /**
     * Called on every touch through onUserInteraction and again on resume, so the timeout always
     * counts from the most recent interaction.
     */
    public void resetDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
        // DISCONNECT_TIMEOUT is five minutes without touch input before the timeout dialog
        // appears. The callback is removed first so that only one timeout is ever pending.
        Utils.disconnectHandler.postDelayed(disconnectCallback, AppConstants.DISCONNECT_TIMEOUT);
    }

    /**
     * Called from onStop, so no timeout dialog is raised while the screen is hidden. onResume arms
     * the timer again.
     */
    public void stopDisconnectTimer() {
        Utils.disconnectHandler.removeCallbacks(disconnectCallback);
    }

    @Override
    public void onUserInteraction() {
        resetDisconnectTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopDisconnectTimer();
    }


    /**
     * Runs when the inactivity delay passes. It shows a yes/no dialog and then, in the same run,
     * arms a second 30000 ms deadline. If the user neither confirms nor cancels before that
     * deadline, the app's activities are finished.
     */
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            // Show timeout screen
            new SweetAlertDialog(MenuActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Session Timeout!")
                    .setContentText("You want to continue!")
                    .setCancelText("No !")
                    .setConfirmText("Yes !")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Declining relabels the dialog and then calls finishAffinity. That
                            // finishes this activity and the ones beneath it in the task that
                            // share its affinity, before the dialog is dismissed.
                            sDialog.setTitleText("Cancelled!")
                                    .setContentText("Cancelled :)")
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setCancelClickListener(null)
                                    .setConfirmClickListener(null)
                                    .changeAlertType(SweetAlertDialog.ERROR_TYPE);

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

                            // Confirming cancels the pending thirty-second deadline and keeps the
                            // session open. The inactivity timer is armed again by later touches
                            // on this screen or by onResume.
                            pdCanceller.removeCallbacks(progressRunnable);

                        }
                    })
                    .show();


            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MenuActivity.this, "Session TimeOut!", Toast.LENGTH_SHORT).show();
                    finishAffinity();
                }
            };

            // new Handler binds to the Looper of the thread running this callback. The 30000 ms
            // delay is the thirty seconds the user has to answer.
            pdCanceller = new Handler();
            pdCanceller.postDelayed(progressRunnable, 30000);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        resetDisconnectTimer();
        // Asks for location permission on each resume where the helper reports it missing.
        if (!utilConstants.checkPermissions()) {
            requestPermission();
        }

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(MenuActivity.this);
    }

    /**
     * Requests fine location only when Android says no rationale is needed, which holds on the
     * first request and after the user has chosen not to be asked again. When a rationale is
     * expected, nothing is requested.
     */
    private void requestPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(MenuActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(MenuActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Downloads an image from the URL given as its only argument, then opens the profile screen
     * with the login reply and the decoded Bitmap as a Parcelable extra. The profile screen opens
     * even when the download or decoding fails and the bitmap is null.
     */
    private class MyRFIDTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Use the platform's default trust managers
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                try {
                    sslContext.init(null, null, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }

                // init with null managers uses the platform's default key and trust material.
                // setDefaultSSLSocketFactory is process-wide, so it applies to every
                // HttpsURLConnection the app opens afterwards, not only this task's. If
                // getInstance throws, the earlier default stays in place.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            HttpsURLConnection connection;
            try {
                perirfidurl = new URL(strings[0]);
                connection = (HttpsURLConnection) perirfidurl.openConnection();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the body is not a decodable image, so a null
                // result covers both bad data and a failed download.
                myBitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
                myBitmap = null;
            }
            return myBitmap;
        }

        @SuppressLint("WrongThread")
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect. The bytes are stored in
                // byteArray, while the intent below carries the Bitmap object.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();
            }

            Intent i = new Intent(MenuActivity.this, ProfileActivity.class);
            i.putExtra("result", result);
            i.putExtra("bitmap", bitmap);
            startActivity(i);
        }
    }


    /**
     * Looks up the menu buttons and tile layouts in the inflated layout and sends clicks from
     * eight buttons to onClick. It must run after setContentView.
     */
    private void Ids() {
        btnAssignment = findViewById(R.id.btnMenuAssignment);
        btnAtt = findViewById(R.id.btnMenuAttendance);
        btnFaculty = findViewById(R.id.btnFaculty);
        btnTest = findViewById(R.id.btnTest);
        btnAdvisory = findViewById(R.id.btnAdvisory);
        btnActiveStud = findViewById(R.id.btnActiveStud);
        btnPlacement = findViewById(R.id.btnPlacement);
        btnAssiTest = findViewById(R.id.ass_test);

        atte_rel = findViewById(R.id.attendence_rel);
        assig_rel = findViewById(R.id.assignment_rel);
        test_rel = findViewById(R.id.test_rel);
        placement_rel = findViewById(R.id.placement_rel);

        btnAtt.setOnClickListener(this);
        btnAssignment.setOnClickListener(this);
        btnFaculty.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        btnActiveStud.setOnClickListener(this);
        btnPlacement.setOnClickListener(this);
        btnAssiTest.setOnClickListener(this);
        btnAdvisory.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Mirrors the drawer actions by view id, but no drawer is closed on these paths. The
        // faculty action exists only here and sends the staff id together with today's date.
        switch (view.getId()) {
            case R.id.btnMenuAttendance:
                internet = utilConstants.checkConnection();
                if (!internet) {
                    showSnack(internet);
                } else {
                    Attendence = true;
                    AssignmentTestCreate = false;
                    new AttendanceTask().execute(staffID);
                }
                break;

            case R.id.btnMenuAssignment:
                internet = utilConstants.checkConnection();
                if (!internet) {
                    showSnack(internet);
                } else {
                    new AssignmentTask().execute(staffID);
                }
                break;

            case R.id.btnTest:
                internet = utilConstants.checkConnection();
                if (!internet) {
                    showSnack(internet);
                } else {
                    new TestTask().execute(staffID);
                }
                break;

            case R.id.btnFaculty:
                new FacultyActivityTask().execute(staffID, date);
                break;

            case R.id.btnActiveStud:
                // The student screen opens for any non-empty class id. Both remaining branches
                // show the same toast.
                if (!classID.equalsIgnoreCase("")) {
                    Intent intent = new Intent(MenuActivity.this, ActiveStudentActivity.class);
                    intent.putExtra("result", result);
                    startActivity(intent);
                } else if (classID.equalsIgnoreCase("null")) {
                    Toast.makeText(MenuActivity.this, "No Data Found !!!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MenuActivity.this, "No Data Found !!!", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.btnPlacement:
                internet = utilConstants.checkConnection();
                if (!internet) {
                    showSnack(internet);
                } else {
                    Toast.makeText(MenuActivity.this, "Coming soon !!!", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ass_test:
                AssignmentTestCreate = true;
                Attendence = false;
                new AttendanceTask().execute(staffID);
                break;

            case R.id.btnAdvisory:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Processing...");
                progressDialog.show();
                new AdvisorTask().execute(staffID);
                break;
        }

    }

    /**
     * Posts the staff id as uid to the class endpoint. When the reply arrives, it goes to
     * whichever screen the Attendence and AssignmentTestCreate flags select. A null reply, from
     * any failed step, shows a toast instead.
     */
    private class AttendanceTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before the request starts and made non-cancelable, so the user waits until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);

            // Use the platform's default trust managers
            SSLContext sslcontext = null;
            try {
                sslcontext = SSLContext.getInstance("TLS");
                try {
                    sslcontext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // Same process-wide TLS default as in MyRFIDTask, installed again before every
                // request.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
                        .getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpsURLConnection con = null;
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();
            String result = null;

            try {

                //Connect
                con = (HttpsURLConnection) new URL("https://portal.campus.example/app_service/artsandscience/class.php").openConnection();
                // setDoOutput lets the connection carry a request body. Together with POST and the
                // JSON content type, this is the request form every task here uses.
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.connect();

                //Write
                JSONObject jsonObject = new JSONObject();
                // The body is a single-key object. For a staff id S12 it is {"uid":"S12"}.
                jsonObject.put("uid", strings[0]);

                DataOutputStream os = new DataOutputStream(con.getOutputStream());
                // writeBytes keeps only the low eight bits of each character, so one byte is sent
                // per character. No explicit flush precedes the read, because getInputStream
                // completes the request itself.
                os.writeBytes(jsonObject.toString());


                //Now read the response
                br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line = null;
                sb = new StringBuilder();

                // A read error partway through fails the whole request. The line breaks themselves
                // are dropped when lines are joined.
                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    throw e;
                }
                result = sb.toString();
                // Keeps only the text after the last ')'. For "abc)def", lastIndexOf gives 3 and
                // the result is "def". With no ')', it gives -1, the start index becomes 0, and
                // the whole reply is kept.
                result = result.substring(result.lastIndexOf(')') + 1);
                os.flush();
                os.close();
                con.disconnect();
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
                // Disconnects on every path, including failures thrown before the normal
                // disconnect above.
                if (con != null) con.disconnect();
            }

            Log.e("log atten", String.valueOf(result));
            return result;

        }

        @Override
        protected void onPostExecute(String attresult) {
            Log.e("attendance  ", String.valueOf(attresult));
            progressDialog.dismiss();

            // Only a null reply counts as no data here. An empty string or an empty list still
            // opens the chosen screen.
            if (attresult == null) {
                Toast.makeText(MenuActivity.this, "No Data Found !!!", Toast.LENGTH_SHORT).show();
            } else if (Attendence) {
                Intent intent = new Intent(MenuActivity.this, AttendanceActivity.class);
                intent.putExtra("userInfo", staffID);
                intent.putExtra("att_res", attresult);
                intent.putExtra("old_attendance", old_attendance);
                startActivity(intent);
            } else if (AssignmentTestCreate) {
                progressDialog.dismiss();
                Intent intent = new Intent(MenuActivity.this, AssignmentTestCreationActivity.class);
                intent.putExtra("staff_name", staffName);
                intent.putExtra("staff_id", staffID);
                intent.putExtra("att_res", attresult);
                startActivity(intent);
            }
        }
    }

    /**
     * Posts the staff id under staff_id to the assignment master endpoint. The reply is trimmed as
     * in AttendanceTask and opens the assignment screen.
     */
    private class AssignmentTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);

            // Use the platform's default trust managers
            SSLContext sslcontext = null;
            try {
                sslcontext = SSLContext.getInstance("TLS");
                try {
                    sslcontext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
                        .getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpsURLConnection con = null;
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();
            String result = null;

            try {
                con = (HttpsURLConnection) new URL("https://portal.campus.example/app_service/artsandscience/ass_master.php").openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.connect();

                // Write
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("staff_id", strings[0]);

                DataOutputStream os = new DataOutputStream(con.getOutputStream());
                os.writeBytes(jsonObject.toString());

                // Now read the response
                br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line = null;
                sb = new StringBuilder();

                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    throw e;
                }
                result = sb.toString();
                result = result.substring(result.lastIndexOf(')') + 1);
                os.flush();
                os.close();
                con.disconnect();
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
                if (con != null) con.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String assresult) {
            Log.e("assignment ", String.valueOf(assresult));
            onLoadingComplete();

            // Treats exactly {"assignment_topics":[]} as an empty list, ignoring letter case only.
            // The same list written with extra spaces does not match and opens the screen.
            if (assresult == null || assresult.equalsIgnoreCase("{\"assignment_topics\":[]}")) {
                Toast.makeText(MenuActivity.this, "No Data Found on Assignment!!!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(MenuActivity.this, AssignmentActivity.class);
                intent.putExtra("userInfo", staffID);
                intent.putExtra("ass_res", assresult);
                startActivity(intent);
            }
        }
    }

    /**
     * Same request shape as AssignmentTask against the test master endpoint. The trimmed reply
     * opens the test screen.
     */
    private class TestTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);

            // Use the platform's default trust managers
            SSLContext sslcontext = null;
            try {
                sslcontext = SSLContext.getInstance("TLS");
                try {
                    sslcontext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
                        .getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpsURLConnection con = null;
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();
            String result = null;

            try {
                con = (HttpsURLConnection) new URL("https://portal.campus.example/app_service/artsandscience/test_master.php").openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.connect();

                // Write
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("staff_id", strings[0]);

                DataOutputStream os = new DataOutputStream(con.getOutputStream());
                os.writeBytes(jsonObject.toString());

                // Now read the response
                br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line = null;
                sb = new StringBuilder();

                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    throw e;
                }
                result = sb.toString();
                result = result.substring(result.lastIndexOf(')') + 1);
                os.flush();
                os.close();
                con.disconnect();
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
                if (con != null) con.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String assresult) {
            Log.e("assignment ", String.valueOf(assresult));
            onLoadingComplete();

            // Uses the same empty-list text as the assignment reply, so only a test reply in
            // exactly that form counts as empty.
            if (assresult == null || assresult.equalsIgnoreCase("{\"assignment_topics\":[]}")) {
                Toast.makeText(MenuActivity.this, "No Data Found on Test!!!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(MenuActivity.this, TestActivity.class);
                intent.putExtra("userInfo", staffID);
                intent.putExtra("ass_res", assresult);
                startActivity(intent);
            }
        }
    }

    /**
     * Posts the staff id to the advisor list endpoint. Its progress dialog is created by the
     * caller, so onPreExecute only installs the TLS default.
     */
    private class AdvisorTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Use the platform's default trust managers
            SSLContext sslcontext = null;
            try {
                sslcontext = SSLContext.getInstance("TLS");
                try {
                    sslcontext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
                        .getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpsURLConnection con = null;
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();
            String result = null;

            try {

                //Connect
                con = (HttpsURLConnection) new URL("https://portal.campus.example/app_service/artsandscience/advisorlist.php").openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.connect();

                //Write
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("staff_id", strings[0]);

                DataOutputStream os = new DataOutputStream(con.getOutputStream());
                os.writeBytes(jsonObject.toString());


                //Now read the response
                br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line = null;
                sb = new StringBuilder();

                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    throw e;
                }
                result = sb.toString();
                result = result.substring(result.lastIndexOf(')') + 1);
                os.flush();
                os.close();
                con.disconnect();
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
                if (con != null) con.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String advidata) {
            Log.e("Adviosry ", String.valueOf(advidata));
            onLoadingComplete();
            // A reply of exactly {"student":[]}, letter case aside, counts as having no advisees.
            if (advidata == null || advidata.equalsIgnoreCase("{\"student\":[]}")) {
                Toast.makeText(MenuActivity.this, "No Data Found on Adviosry!!!", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(MenuActivity.this, AdvisoryActivity.class);
                intent.putExtra("result", advidata);
                startActivity(intent);
            }
        }
    }

    /**
     * Takes two arguments, staff id then date, and sends them as uid and date. It is started only
     * from the faculty button.
     */
    private class FacultyActivityTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MenuActivity.this);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            progressDialog.setCancelable(false);

            // Use the platform's default trust managers
            SSLContext sslcontext = null;
            try {
                sslcontext = SSLContext.getInstance("TLS");
                try {
                    sslcontext.init(null, null, new java.security.SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
                        .getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpsURLConnection con = null;
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();
            String result = null;

            try {

                //Connect
                con = (HttpsURLConnection) new URL("https://portal.campus.example/app_service/artsandscience/faculty_activity.php").openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.connect();

                //Write
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uid", strings[0]);
                jsonObject.put("date", strings[1]);

                DataOutputStream os = new DataOutputStream(con.getOutputStream());
                os.writeBytes(jsonObject.toString());


                //Now read the response
                br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line = null;
                sb = new StringBuilder();

                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    throw e;
                }
                result = sb.toString();
                result = result.substring(result.lastIndexOf(')') + 1);
                os.flush();
                os.close();
                con.disconnect();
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
                if (con != null) con.disconnect();
            }

            Log.e("log atten", String.valueOf(result));
            return result;

        }

        @Override
        protected void onPostExecute(String facultydata) {
            Log.e("Faculty  ", String.valueOf(facultydata));
            onLoadingComplete();
            if (facultydata == null) {
                Toast.makeText(MenuActivity.this, "No Data Found !!!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Any reply opens the report screen, whatever its body holds. It also gets the staff id
            // and user type from the intent.
            Intent intent = new Intent(MenuActivity.this, FacultyActivityReport.class);
            intent.putExtra("result", facultydata);
            intent.putExtra("staff_id", staffID);
            intent.putExtra("user_type", userType);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle must see configuration changes to keep its drawer icon in step with the new
        // configuration.
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after onRestoreInstanceState, so the toolbar icon matches the drawer's
        // restored open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called by the connectivity receiver once onResume registers this activity. It reports
        // both gaining and losing the network.
        showSnack(isConnected);
    }

    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Losing the connection also dismisses the current progress dialog, so it does not stay up
        // while offline. A running task still finishes and calls dismiss again.
        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;
        } else {
            message = "Sorry! Not connected to internet";
            color = Color.RED;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.drawerLayout), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        // The snackbar's text view is found by the design library's own id, so the message color
        // can be set: white when connected, red when offline.
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }

    /**
     * Dismisses whichever dialog the shared field holds last, which may belong to a later task
     * than the one finishing.
     */
    private void onLoadingComplete() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
