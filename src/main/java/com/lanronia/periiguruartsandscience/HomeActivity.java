/*
 * Shows the sign-in form and, when the login button is tapped, checks that both fields are filled
 * and that UtilConstants reports a connection before starting a LoginTask. LoginTask shows a
 * non-cancelable progress dialog and installs a TLS socket factory as the process-wide HTTPS
 * default. It then posts the credentials as a JSON body and reads the whole reply into one string
 * off the main thread. Back on the main thread, a null reply gives a retry toast, and a reply
 * equal to "fail" in any case gives an invalid-credentials toast. Any other reply must parse as a
 * JSON object carrying six string fields before VerifyDeviceActivity is started.
 */
package com.lanronia.periiguruartsandscience;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanronia.periiguruartsandscience.Utils.AppConstants;
import com.lanronia.periiguruartsandscience.Utils.UtilConstants;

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

/**
 * Launcher and sign-in screen. The staff id and password are posted to AppConstants.LOGIN; on
 * success VerifyDeviceActivity opens with the login JSON and the values copied out of it.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent keys read by VerifyDeviceActivity and MenuActivity. Their values differ from the
     * literal keys put on the same intents ("user_type", "out_pass", "old_attendance", "bitmap").
     */
    public static final String RESULT = "login_result";
    public static final String USER = "login_user";
    public static final String STAFFNAME = "login_staff_name";
    public static final String PLACEMENT = "login_placement";

    EditText edtStaffId, edtPassword;
    Button btnLogin;

    Context context;
    UtilConstants utilConstants;
    /**
     * Holds only the result of the latest check made in onClick; nothing else in this class reads
     * it afterwards.
     */
    boolean internet = false;
    /**
     * Written by LoginTask.onPreExecute and dismissed by onPostExecute; being an activity field,
     * it is shared by every LoginTask started from this screen.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is fixed so that a rotation does not recreate the activity while a running
        // LoginTask still holds its dialog and context.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;
        // Built once per activity; checkConnection is called on it again for every tap, so each
        // attempt sees the current state.
        utilConstants = new UtilConstants(context);

        edtStaffId = (EditText) findViewById(R.id.edt_staff_id);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        btnLogin = (Button) findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Only the staff id is trimmed: a password with leading or trailing spaces is sent
                // exactly as typed.
                String user = edtStaffId.getText().toString().trim();
                String password = edtPassword.getText().toString();

                // An empty field sends no request.
                if (user.length() == 0 || password.length() == 0) {
                    Toast.makeText(context, "Please enter Staff ID and Password", Toast.LENGTH_SHORT).show();
                    break;
                }

                internet = utilConstants.checkConnection();
                if (!internet) {
                    Toast.makeText(context, "Sorry! Not connected to internet", Toast.LENGTH_SHORT).show();
                } else {
                    // The staff id goes in at index 0 and the password at index 1, which is the
                    // order doInBackground reads them. A new task is built per tap because an
                    // AsyncTask instance can be executed only once.
                    new LoginTask().execute(user, password);
                }
                break;
        }
    }

    /**
     * The String result is the raw reply body, or null when one of the caught exceptions ends
     * doInBackground before result is assigned; the progress type is unused.
     */
    private class LoginTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
            // Once it is not cancelable, the back key cannot close the dialog, so only
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);

            // Use the platform's default trust managers
            SSLContext sslcontext = null;
            try {
                sslcontext = SSLContext.getInstance("TLS");
                try {
                    // Null key managers mean no client certificate is offered.
                    sslcontext.init(null, null, new SecureRandom());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }
                // This default is static and applies to every HttpsURLConnection opened afterwards
                // anywhere in the process, not just this login request;
                // failedTestSubmitClosesItsDialog relies on being able to replace it.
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
            // Stays null unless the request and read both get through, which onPostExecute treats
            // as a failed request.
            String result = null;

            try {

                //Connect
                con = (HttpsURLConnection) new URL(AppConstants.LOGIN).openConnection();
                // Output must be enabled before getOutputStream is called for the POST body.
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.connect();

                //Write
                JSONObject jsonObject = new JSONObject();
                // The body becomes {"user": staff id, "password": password}, built from the two
                // execute arguments.
                jsonObject.put("user", strings[0]);
                jsonObject.put("password", strings[1]);

                DataOutputStream os = new DataOutputStream(con.getOutputStream());
                os.writeBytes(jsonObject.toString());

                //Now read the response
                br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line = null;
                sb = new StringBuilder();

                // An exception during the read keeps the lines already appended. result then holds
                // a partial reply, which usually fails JSON parsing later and shows the
                // invalid-credentials toast.
                try {
                    while ((line = br.readLine()) != null) {
                        // readLine strips line breaks, so a reply of "fail" followed by a newline
                        // still arrives as exactly "fail".
                        sb.append(line);
                    }
                } catch (Exception e) {

                }
                result = sb.toString();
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
            }
            return result;
        }

        @Override
        protected void onPostExecute(String loginresult) {
            // The dialog is dismissed before any branch below, so it closes on every return path.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // No reply at all (the request failed): nothing to parse.
            if (loginresult == null) {
                Toast.makeText(context, "Login Failed, Try Again !", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.e("login ", loginresult);

            // The comparison is against the whole body: "FAIL" matches, but "fail: bad password"
            // falls through to JSON parsing and fails there.
            if (loginresult.equalsIgnoreCase("fail")) {
                Toast.makeText(context, "Invalid Credentials !", Toast.LENGTH_SHORT).show();
                return;
            }

            // The whole login JSON goes on as RESULT; the other extras are copied out of it.
            try {
                // A non-JSON reply, or one missing any of the six keys read below, throws
                // JSONException and ends in the same invalid-credentials toast as "fail".
                JSONObject jsonObject = new JSONObject(loginresult);
                Intent intent = new Intent(HomeActivity.this, VerifyDeviceActivity.class);
                intent.putExtra(RESULT, loginresult);
                intent.putExtra(USER, jsonObject.getString("staff_id"));
                intent.putExtra(STAFFNAME, jsonObject.getString("staff_name"));
                intent.putExtra("user_type", jsonObject.getString("user_type"));
                intent.putExtra("out_pass", jsonObject.getString("out_pass"));
                intent.putExtra(PLACEMENT, jsonObject.getString("placement"));
                intent.putExtra("old_attendance", jsonObject.getString("old_attendance"));
                // HomeActivity is not finished, so it stays on the back stack under
                // VerifyDeviceActivity.
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "Invalid Credentials !", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
