/*
 * Shows one exam's per-subject marks in a list. The exam name from the launching intent becomes
 * the toolbar title, and the "mark_results" JSON array text is parsed into marksList. onCreate
 * attaches MyAdapterMark to the list, and onResume then refills marksList, which the adapter reads
 * directly by position. Each row shows the subject name with its id and the mark, coloured by
 * whether the mark is one of the listed failing codes.
 */
package com.lanronia.periiguruartsandscience;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MarkChartActivity extends AppCompatActivity {

    ListView marksListView;

    /**
     * Raw JSON array text from the "mark_results" extra. It is null when the extra is absent, in
     * which case onResume skips parsing and the list stays empty.
     */
    String result = null;
    String examName=null;
    /**
     * Backing list shared with MyAdapterMark: fetchingMarks clears and refills it, and getCount
     * and getView read it by index.
     */
    List<MarksDetail> marksList = new ArrayList<MarksDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_mark_chart);
        Intent intent = getIntent();
        result = intent.getStringExtra("mark_results");
        examName=intent.getStringExtra("exam_name");


        marksListView = (ListView) findViewById(R.id.listView_marks_details);


        Toolbar toolbar = (Toolbar) findViewById(R.id.list_view_tool_bar_mark);
        setSupportActionBar(toolbar);
        // Relies on setSupportActionBar just above having installed the toolbar; a missing
        // "exam_name" extra passes a null title.
        getSupportActionBar().setTitle(examName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The adapter keeps no copy of the rows; it reads marksList, which onResume fills after
        // this point.
        marksListView.setAdapter(new MyAdapterMark(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (result != null) {
            fetchingMarks();
        }


    }

    private void fetchingMarks() {
        // Clearing first means each resume rebuilds the rows from result instead of appending
        // duplicates. If parsing fails part way, the rows parsed before the bad element stay in
        // the list.
        marksList.clear();
        try {
            JSONArray dataJsonArray = new JSONArray(result);
            Log.e("length of array", "" + dataJsonArray.length());
            for (int i = 0; i < dataJsonArray.length(); i++) {
                // Each element is turned into text and re-parsed as an object, so an element that
                // is not an object throws JSONException and stops the loop.
                JSONObject eachObject = new JSONObject("" + dataJsonArray.get(i));
                MarksDetail marksDetail;

                // getString throws JSONException when any of these five keys is missing, which
                // ends parsing at this element.
                String subID = eachObject.getString("subject_id");
                String subName = eachObject.getString("subject_name");
                String subtype = eachObject.getString("subject_type");
                String mark = eachObject.getString("mark");
                String subjectReg = eachObject.getString("subject_reg");

                marksDetail = new MarksDetail(subID, subName, subtype, mark, subjectReg);
                marksList.add(marksDetail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * One parsed row; the adapter reads only sub_name, sub_id and mark.
     */
    private class MarksDetail {
        String sub_name;
        String sub_id;
        String sub_type;
        String mark;
        String subject_reg;

        MarksDetail(String sub_id, String sub_name, String sub_type, String mark, String subject_reg) {
            this.sub_id = sub_id;
            this.sub_name = sub_name;
            this.sub_type = sub_type;
            this.mark = mark;
            this.subject_reg = subject_reg;
        }
    }

    public class MyAdapterMark extends BaseAdapter {

        Context context;
        Exams exams;
        MyAdapterMark(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return marksList.size();
        }

        @Override
        public Object getItem(int position) {
            return marksList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call rather than reusing convertView. Because of this, a red
         * colour set on one row never carries over to another, and the passing branch can leave
         * the subject name in its layout colour.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.custom_marks_bookview, parent, false);

            TextView subjectNameTxt = (TextView) view.findViewById(R.id.sub1_txt);
            TextView markTxt = (TextView) view.findViewById(R.id.mark1_txt);

            MarksDetail marksDetail = marksList.get(position);


            // For example, subject "Maths" with id "M1" is shown as "Maths (M1)".
            subjectNameTxt.setText(marksDetail.sub_name + " (" + marksDetail.sub_id + ")");
            markTxt.setText(marksDetail.mark);
            // Failing / absent grades are shown in red, passing marks in green
            if (marksDetail.mark.equalsIgnoreCase("U") ||
                    marksDetail.mark.equalsIgnoreCase("RA") ||
                    marksDetail.mark.equalsIgnoreCase("SA") ||
                    marksDetail.mark.equalsIgnoreCase("W")) {
                subjectNameTxt.setTextColor(Color.RED);
                markTxt.setTextColor(Color.RED);
            } else {
                // For a passing mark only the mark text is recoloured; the subject name keeps the
                // colour the layout gives it.
                markTxt.setTextColor(Color.parseColor("#67a042"));
            }

            return view;
        }


    }


}
