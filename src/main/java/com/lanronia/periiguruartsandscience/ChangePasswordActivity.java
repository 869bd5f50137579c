/*
 * Screen that only inflates the activity_change_password layout; no password handling is attached
 * here.
 */
package com.lanronia.periiguruartsandscience;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ChangePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
    }
}
