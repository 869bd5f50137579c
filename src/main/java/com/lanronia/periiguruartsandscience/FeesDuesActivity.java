/*
 * Lists fee payments from a JSON array string passed as the result intent extra. onCreate builds a
 * StudentFeesDuesAdapter only when that extra is present; the adapter's constructor parses the
 * array into the activity's feesList, and getView renders one row per entry from that list.
 * Because the list is shared with the activity, it is cleared just before the adapter is made.
 */
package com.lanronia.periiguruartsandscience;

import android.content.Context;
import android.content.Intent;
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

public class FeesDuesActivity extends AppCompatActivity {

    String result = null;
    ListView listView_student_fees;
    /**
     * Filled by the adapter constructor and read by getCount and getView, so it is complete before
     * the list view asks for rows.
     */
    List<StudentDetailFeesDue> feesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_fees_dues);

        Toolbar toolbar = findViewById(R.id.toolbar_fee);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle("Fees Dues");
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Intent dues_intent = getIntent();
        result = dues_intent.getStringExtra("result");

        listView_student_fees = findViewById(R.id.listView_studentlist_fee);
        // With no result extra the list view gets no adapter and stays empty.
        if (result != null) {
            feesList.clear();
            listView_student_fees.setAdapter(null);
            StudentFeesDuesAdapter myAdapter = new StudentFeesDuesAdapter(this);
            listView_student_fees.setAdapter(myAdapter);
        }
    }

    /**
     * Parses result eagerly in its constructor, so the row count is fixed once the adapter is set.
     */
    private class StudentFeesDuesAdapter extends BaseAdapter {

        Context context;

        public StudentFeesDuesAdapter(Context context) {
            this.context = context;

            try {
                JSONObject jObj;
                JSONArray jArray;

                jObj = new JSONObject();
                // result must be a JSON array of objects carrying amount, receiptno, paid_date,
                // mode and status keys.
                jArray = new JSONArray(result);
                Log.e("length of array",""+jArray.length());
                for (int i = 0; i < jArray.length(); i++) {
                    // Each element is turned into text and parsed again as an object; an element
                    // that is not an object throws.
                    jObj = new JSONObject("" + jArray.get(i));
                    String stud_amt  = jObj.getString("amount") ; //getting from Json Array values
                    String stud_resp_no  = jObj.getString("receiptno") ;
                    String stud_paidon  = jObj.getString("paid_date") ;
                    // Keeps the text before the first run of whitespace, so a value with a time
                    // after a space shows only its date part; a value with no space is kept whole.
                    stud_paidon = stud_paidon.split("\\s+")[0]; // Split space after date and before time
                    String stud_paymode  = jObj.getString("mode") ;
                    String stud_status  = jObj.getString("status") ;

                    feesList.add( new StudentDetailFeesDue(stud_amt, stud_resp_no,stud_paidon,stud_paymode, stud_status) );
                }

                Log.d("json Arrayyyyy", String.valueOf(feesList.size()));

            } catch (Exception e) {
                Log.e("json Arrayyyyy", "exception");
            }
        }

        @Override
        public int getCount() {
            return feesList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the fee entry; row data is read from feesList by
            // position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new custom_feesdue row and fills it from the feesList entry at
            // the same position.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View studentView = layoutInflater.inflate(R.layout.custom_feesdue, parent, false);

            TextView textView_amt = studentView.findViewById(R.id.textView_amt);
            TextView textView_resp_no = studentView.findViewById(R.id.textView_resp_no);
            TextView textView_paid_date = studentView.findViewById(R.id.textView_paid_date);
            TextView textView_paymode = studentView.findViewById(R.id.textView_pay_mode);
            TextView textView_status = studentView.findViewById(R.id.textView_status);

            StudentDetailFeesDue feesList_Object = feesList.get(position);

            // The amount is prefixed with the rs string resource and a space.
            textView_amt.setText(getResources().getString(R.string.rs) + " " + feesList_Object.amount);
            textView_resp_no.setText("Receipt No : " + feesList_Object.receiptno);
            textView_paid_date.setText("Paid On : " + feesList_Object.paid_date);
            textView_paymode.setText("Payment Mode : " + feesList_Object.mode);
            textView_status.setText("Status : " + feesList_Object.status);

            return studentView;
        }
    }

    /**
     * One payment row's values, all kept as the strings received.
     */
    private class StudentDetailFeesDue {
        String amount;
        String receiptno;
        String paid_date;
        String mode;
        String status;

        StudentDetailFeesDue(String amount, String receiptno, String paid_date, String mode, String status) {
            this.amount = amount;
            this.receiptno = receiptno;
            this.paid_date = paid_date;
            this.mode = mode;
            this.status = status;
        }
    }
}
