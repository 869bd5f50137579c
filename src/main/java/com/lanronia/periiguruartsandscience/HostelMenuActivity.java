/*
 * Shows the hostel menu layout as a screen, with no further setup or logic.
 */
package com.lanronia.periiguruartsandscience;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HostelMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hostel_menu);
    }
}
