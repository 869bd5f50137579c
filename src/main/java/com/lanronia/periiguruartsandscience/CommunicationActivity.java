/*
 * Shows a portrait-only screen listing communication entries that arrive as a JSON array string in
 * the intent extra "result". onCreate sets up the toolbar with a back action and reads the extra.
 * Only when the extra is present does it attach a StudentCommunicationAdapter. The adapter's
 * constructor parses the array into the activity's shared commList, and getCount and getView then
 * read that same list, so the list is filled before the ListView asks for rows. Each row shows
 * category, date, the sender prefixed with "Faculty : ", and the message.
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

public class CommunicationActivity extends AppCompatActivity {
    /**
     * Raw JSON array text from the launching intent; it stays null when the extra is absent, in
     * which case no adapter is attached and the list shows nothing.
     */
    String result = null;
    ListView listView_student_comm;

    /**
     * Filled by the adapter constructor and read by getCount and getView; the adapter is an inner
     * class, so it reaches this list directly.
     */
    List<StudentDetailCommunication> commList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_communication);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_comm);
        setSupportActionBar(toolbar);
        // The navigation icon behaves like the back button and closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Communication");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        result = getIntent().getStringExtra("result");
        listView_student_comm = (ListView) findViewById(R.id.listView_studentlist_comm);
        if (result != null) {
            // Clearing comes first because the adapter constructor appends to commList rather than
            // replacing it; without this, building a second adapter would repeat every row.
            commList.clear();
            listView_student_comm.setAdapter(null);
            listView_student_comm.setAdapter(new StudentCommunicationAdapter(this));
        }
    }

    private class StudentDetailCommunication {

        String comm_on, message, by, category;

        StudentDetailCommunication(String comm_on, String message, String by, String category) {

            this.comm_on = comm_on;
            this.message = message;
            this.by = by;
            this.category = category;
        }
    }

    private class StudentCommunicationAdapter extends BaseAdapter {
        Context context;

        public StudentCommunicationAdapter(Context context) {
            this.context = context;

            try {


                JSONObject jsonObj = new JSONObject();
                // Any exception, from malformed JSON or a missing key, stops parsing at that
                // element and is swallowed after logging; rows added before it stay, so an array
                // whose third element fails shows 2 rows.
                JSONArray array = new JSONArray(result);
                Log.e("length of array", "" + array.length());
                for (int i = 0; i < array.length(); i++) {
                    // Each element is turned to text and reparsed, so it must be a JSON object,
                    // and each of the five keys, dateandtime included, must be present or
                    // getString throws.
                    jsonObj = new JSONObject("" + array.get(i));
                    String dateandtime = jsonObj.getString("dateandtime");
                    String comm_on = jsonObj.getString("comm_on");
                    String message = jsonObj.getString("message");
                    String by = jsonObj.getString("by");
                    String category = jsonObj.getString("category");
                    commList.add(new StudentDetailCommunication(comm_on, message, by, category));
                }
                Log.d("json Arrayyyyy", String.valueOf(commList.size()));
            } catch (Exception e) {
                Log.e("json Arrayyyyy", "exception");
            }
        }

        @Override
        public int getCount() {
            // Row count follows commList, so it is zero when result holds an empty array or the
            // first element fails to parse.
            return commList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; getView looks up the entry in commList by that same
            // index.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and the passed convertView is replaced, so no
            // values carry over from an earlier row.
            convertView = inflater.inflate(R.layout.custom_communication, parent, false);
            TextView category = (TextView) convertView.findViewById(R.id.textView_category);
            TextView comm_on = (TextView) convertView.findViewById(R.id.textView_comm_on_date);
            TextView by = (TextView) convertView.findViewById(R.id.textView_by);
            TextView msg = (TextView) convertView.findViewById(R.id.textView_msg);

            // position runs from 0 to getCount() - 1, which matches the indices of commList.
            StudentDetailCommunication commList_obj = commList.get(position);

            category.setText(commList_obj.category);
            by.setText("Faculty : " + commList_obj.by);
            comm_on.setText(commList_obj.comm_on);
            msg.setText(commList_obj.message);

            return convertView;
        }
    }
}
