/*
 * Shows a portrait-only screen listing disciplinary records that arrive as a JSON array string in
 * the intent extra "result". onCreate sets up the toolbar with a back action and reads the extra.
 * Only when the extra is present does it attach a StudentDisciplinaryAdapter. The adapter's
 * constructor parses the array into the activity's shared discipList, which getCount and getView
 * then read by index. Each row shows the action type, the date it occurred, the faculty member
 * prefixed with "Faculty : ", and the reason.
 */
package com.lanronia.periiguruartsandscience;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisciplinaryActivity extends AppCompatActivity {
    /**
     * JSON array text taken from the launching intent; when it is null, no adapter is set and the
     * list stays empty.
     */
    String result = null;
    ListView listView_student_disci;

    /**
     * Populated by the adapter constructor and read by getCount and getView; because the adapter
     * is an inner class, it shares this list with the activity.
     */
    List<StudentDetailDisciplinary> discipList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_diciplinary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_dici);
        setSupportActionBar(toolbar);
        // Tapping the navigation icon runs the normal back behaviour, leaving this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Disciplinary Action");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        result = getIntent().getStringExtra("result");
        listView_student_disci = (ListView) findViewById(R.id.listView_studentlist_dici);
        if (result != null) {
            // Needed before creating the adapter, since its constructor adds to discipList and
            // does not reset it; otherwise a second adapter would show each record twice.
            discipList.clear();
            listView_student_disci.setAdapter(null);
            listView_student_disci.setAdapter(new StudentDisciplinaryAdapter(this));
        }
    }

    private class StudentDetailDisciplinary {

        String date_occured, reason, by, disp_type;

        StudentDetailDisciplinary(String date_occured, String reason, String by, String disp_type) {

            this.date_occured = date_occured;
            this.reason = reason;
            this.by = by;
            this.disp_type = disp_type;
        }
    }

    private class StudentDisciplinaryAdapter extends BaseAdapter {
        Context context;

        public StudentDisciplinaryAdapter(Context context) {
            this.context = context;

            try {


                JSONObject jsonObj = new JSONObject();
                // A parse error or a missing key throws, and the catch below only logs it; records
                // added before the failure remain, so a four-element array that fails on its
                // second element shows 1 row.
                JSONArray array = new JSONArray(result);
                Log.e("length of array", "" + array.length());
                for (int i = 0; i < array.length(); i++) {
                    // The element is converted to text and parsed again, so it must be a JSON
                    // object holding all four keys; getString throws if any of them is missing.
                    jsonObj = new JSONObject("" + array.get(i));
                    String date_occured = jsonObj.getString("date_occured");
                    String reason = jsonObj.getString("reason");
                    String by = jsonObj.getString("by");
                    String disp_type = jsonObj.getString("disp_type");
                    discipList.add(new StudentDetailDisciplinary(date_occured, reason, by, disp_type));
                }
                Log.d("json Arrayyyyy", String.valueOf(discipList.size()));
            } catch (Exception e) {
                Log.e("json Arrayyyyy", "exception");
            }
        }

        @Override
        public int getCount() {
            // Equals the number of records parsed, so it is zero for an empty array or when the
            // first element fails.
            return discipList.size();
        }

        @Override
        public Object getItem(int i) {
            // The position is returned as the item; getView reads the record from discipList at
            // that index.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each call inflates a new row instead of reusing convertView, so every field is set
            // fresh from the record.
            convertView = inflater.inflate(R.layout.custom_discplinary, parent, false);
            TextView disp_type = (TextView) convertView.findViewById(R.id.textView_discp_type);
            TextView date_occured = (TextView) convertView.findViewById(R.id.textView_date_on);
            TextView by = (TextView) convertView.findViewById(R.id.textView_by);
            TextView reason = (TextView) convertView.findViewById(R.id.textView_msg);

            // position lies between 0 and getCount() - 1, so it always indexes a parsed record.
            StudentDetailDisciplinary discipList_obj = discipList.get(position);

            disp_type.setText(discipList_obj.disp_type);
            by.setText("Faculty : " + discipList_obj.by);
            date_occured.setText(discipList_obj.date_occured);
            reason.setText(discipList_obj.reason);

            return convertView;
        }
    }
}
