/*
 * Checks this device with the server before a staff member reaches the menu. onCreate shows the
 * device's brand and device name, asks for READ_PHONE_STATE if needed, reads an identifier and
 * starts VerifyingDeviceTask. The identifier is the secure ANDROID_ID on SDK levels above 28 and
 * the telephony device ID otherwise. The task posts the staff ID, identifier and device name as
 * JSON over HTTPS. Only a reply whose text after the last ')' is exactly "Success" stores the
 * staff ID and user type, forwards the login extras to MenuActivity and finishes this screen; any
 * other reply leaves the animation running.
 */
package com.lanronia.periiguruartsandscience;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.lanronia.periiguruartsandscience.Utils.Shared_preference;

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

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDeviceActivity extends AppCompatActivity {
    Context context;
    /**
     * Login extras from the previous screen, passed unchanged to MenuActivity on success.
     */
    String fcm_reg_id, staffID, staffName, userType, outpass, oldAttendance, deviceName;
    private View nextFab;
    TextView text_device;
    TelephonyManager telephonyManager;
    /**
     * Tags the permission request so onRequestPermissionsResult can recognise its answer.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    String IMEI = null, resultIds, placement;

    LottieAnimationView animationView;
    /**
     * Image bytes from the "bitmap" extra, forwarded to MenuActivity as received.
     */
    byte[] byteArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_verify_device);
        context = this;
        animationView = findViewById(R.id.animation_view);
        animationView.setImageAssetsFolder("images/");
        animationView.setAnimation("mobile_app.json");
        animationView.loop(true);
        animationView.playAnimation();
        text_device = (TextView) findViewById(R.id.text_device);
        // Brand and device code joined by a single space; this text is shown and also sent as
        // device_name.
        deviceName = Build.BRAND + " " + Build.DEVICE;
        text_device.setText(deviceName);

        Intent intent = getIntent();
        resultIds = intent.getStringExtra(HomeActivity.RESULT);
        staffID = intent.getStringExtra(HomeActivity.USER);
        staffName = intent.getStringExtra(HomeActivity.STAFFNAME);
        userType = intent.getStringExtra("user_type");
        outpass = intent.getStringExtra("out_pass");
        oldAttendance = intent.getStringExtra("old_attendance");
        placement = intent.getStringExtra(HomeActivity.PLACEMENT);
        byteArray = getIntent().getByteArrayExtra("bitmap");
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Without READ_PHONE_STATE, the permission is requested and IMEI stays null, so the
        // "Access Denied" toast shows; the check is sent once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSIONS_REQUEST_CODE);
        } else {
            // SDK levels above 28 read the secure ANDROID_ID setting instead of the telephony
            // device ID.
            if (Build.VERSION.SDK_INT > 28) {
                IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    IMEI = telephonyManager.getDeviceId();
                } else {
                    IMEI = telephonyManager.getDeviceId();
                }
            }
        }
        if (IMEI != null) {
            new VerifyingDeviceTask().execute(staffID, IMEI, fcm_reg_id,deviceName);
        } else
            Toast.makeText(this, "Access Denied!!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If the user denies, nothing further happens and no check is sent.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once READ_PHONE_STATE is granted, onCreate runs again and sends the check.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    private class VerifyingDeviceTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Installs a TLS socket factory with default key and trust managers as the
            // process-wide HttpsURLConnection default; a failure is only printed.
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

            // Arguments are staff ID, identifier, fcm_reg_id and device name; the third is not
            // written into the request body.
            String output = null;
            HttpsURLConnection conn = null;
            try {
                URL url = new URL("https://app.college.example/app_service/artsandscience/verify_device.php");
                conn = (HttpsURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("staff_id", args[0]);
                jsonParam.put("imei", args[1]);
                jsonParam.put("device_name", args[3]);

                DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                os.writeBytes(jsonParam.toString());
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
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

                // Keeps only the text after the last ')'; e.g. "abc)Success" becomes "Success",
                // and with no ')' lastIndexOf gives -1, so the whole reply is kept.
                output = output.substring(output.lastIndexOf(')') + 1);
                os.flush();
                os.close();
                conn.disconnect();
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
                if (conn != null) conn.disconnect();
            }
            // Logs "null" when the request failed.
            Log.e("log sub", String.valueOf(output));
            return output;
        }

        @Override
        protected void onPostExecute(String jSONresponse) {
            // Open the menu once the device has been verified

            if ("Success".equals(jSONresponse)) {
                Intent intent = new Intent(VerifyDeviceActivity.this.getApplicationContext(), MenuActivity.class);
                // The staff ID and user type are handed to Shared_preference before the menu
                // starts, so they are kept beyond these extras.
                Shared_preference.setStaffID(VerifyDeviceActivity.this, staffID);
                Shared_preference.setUserType(VerifyDeviceActivity.this, userType);
                intent.putExtra(HomeActivity.USER, staffID);
                intent.putExtra(HomeActivity.RESULT, resultIds);
                intent.putExtra(HomeActivity.STAFFNAME, staffName);
                intent.putExtra("user_type", userType);
                intent.putExtra("out_pass", outpass);
                intent.putExtra("old_attendance", oldAttendance);
                intent.putExtra(HomeActivity.PLACEMENT, placement);
                intent.putExtra("bitmap", byteArray);
                startActivity(intent);
                // finish removes this screen, so going back from the menu does not return to
                // verification.
                finish();
            }
        }
    }
}
