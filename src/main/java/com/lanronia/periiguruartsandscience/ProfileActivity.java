/*
 * Shows the profile layout and nothing more; no views are looked up and no data is loaded.
 */
package com.lanronia.periiguruartsandscience;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }
}
