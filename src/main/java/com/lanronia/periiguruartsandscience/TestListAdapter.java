/*
 * Builds one row per student for the test-entry ListView, showing a name, a registration or
 * application number, a marks box and four toggles for P, F, A and W, of which one shows as
 * checked. Each row is inflated fresh and reads from three shared places by position: testItems,
 * TestBookSubmitActivity.studentList for the status and StudentMarkList for the mark. Edits flow
 * back the same way: typed marks go into StudentMarkList and the row's Test item, and toggle
 * clicks set stud_status on the TestStudentDetail that submitTest later sends.
 */
package com.lanronia.periiguruartsandscience;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lanronia.periiguruartsandscience.Model.Test;

import java.util.ArrayList;

import net.colindodd.toggleimagebutton.ToggleImageButton;

class TestListAdapter extends ArrayAdapter<Test> {
    /**
     * Replaced in the constructor by the passed list, which is the activity's static testItems.
     */
    ArrayList<Test> testItems = new ArrayList<>();
    Context mContext;
    LayoutInflater inflater;

    public TestListAdapter(TestBookSubmitActivity testBookSubmitActivity, int resource, ArrayList<Test> objects) {
        super(testBookSubmitActivity, resource, objects);

        mContext = testBookSubmitActivity;
        this.testItems=objects;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public android.view.View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // The same position indexes studentList, testItems and StudentMarkList, so all three must
        // hold the same students in the same order.
        final TestBookSubmitActivity.TestStudentDetail testStudentDetail = TestBookSubmitActivity.studentList.get(position);

        // Every call inflates a new row and ignores convertView. Each row therefore gets its own
        // holder and listeners, and no state from another position carries over.
        final View aView = inflater.inflate(R.layout.custom_test_bookview, null);

        holder = new ViewHolder();
        holder.student_name_text = (TextView) aView.findViewById(R.id.stud_name_test);
        holder.student_applNo_text = (TextView) aView.findViewById(R.id.stud_id_test);
        holder.tgPass = (ToggleImageButton) aView.findViewById(R.id.tgTestPass);
        holder.tgFail = (ToggleImageButton) aView.findViewById(R.id.tgTestFail);
        holder.tgAbsent = (ToggleImageButton) aView.findViewById(R.id.tgTestAB);
        holder.tgWaided = (ToggleImageButton) aView.findViewById(R.id.tgTestWA);
        holder.studentMarks = (EditText) aView.findViewById(R.id.marks);

        // Added before the setText call below, so filling the box also fires it and writes the
        // current value back unchanged. onTextChanged stores the text in the row's Test item
        // through the tag. afterTextChanged stores it in StudentMarkList at this row's position,
        // the copy that gets submitted. Text is stored as typed, so an emptied box sends an empty
        // mark.
        holder.studentMarks.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Test test = (Test) holder.studentMarks.getTag();
                test.setMarks(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                TestBookSubmitActivity.StudentMarkList.set(position, s.toString());
            }
        });

        holder.student_name_text.setTag(testItems.get(position));
        holder.student_applNo_text.setTag(testItems.get(position));
        holder.studentMarks.setTag(testItems.get(position));

        aView.setTag(holder);

        final ViewHolder viewHolder = (ViewHolder) aView.getTag();
        viewHolder.student_name_text.setText(testItems.get(position).getStudentName());

        // Shows the registration number when it is present and falls back to the application
        // number when it is empty. For example, "" and "A123" shows "A123".
        if(testItems.get(position).getAnnauniverNo().length() == 0) {
            viewHolder.student_applNo_text.setText(testItems.get(position).getApplicationNo());
        }
        else{
            viewHolder.student_applNo_text.setText(testItems.get(position).getAnnauniverNo());
        }
        viewHolder.studentMarks.setText(TestBookSubmitActivity.StudentMarkList.get(position));
        // Pass is preset and the other toggles cleared, then the branch applies the stored status.
        // An unrecognised status shows Pass without changing stud_status.
        viewHolder.tgPass.setChecked(true);

        viewHolder.tgAbsent.setChecked(false);
        viewHolder.tgFail.setChecked(false);
        viewHolder.tgWaided.setChecked(false);
        if (TestBookSubmitActivity.studentList.get(position).stud_status.equals("P")) {
            viewHolder.tgPass.setChecked(true);
        } else if (TestBookSubmitActivity.studentList.get(position).stud_status.equals("F")) {
            viewHolder.tgFail.setChecked(true);
            viewHolder.tgPass.setChecked(false);
            viewHolder.tgAbsent.setChecked(false);
            viewHolder.tgWaided.setChecked(false);
        } else if (TestBookSubmitActivity.studentList.get(position).stud_status.equals("A")){
            viewHolder.tgAbsent.setChecked(true);
            viewHolder.tgPass.setChecked(false);
            viewHolder.tgFail.setChecked(false);
            viewHolder.tgWaided.setChecked(false);
        } else if (TestBookSubmitActivity.studentList.get(position).stud_status.equals("W")){
            viewHolder.tgAbsent.setChecked(false);
            viewHolder.tgPass.setChecked(false);
            viewHolder.tgFail.setChecked(false);
            viewHolder.tgWaided.setChecked(true);
        }  else {
            viewHolder.tgFail.setChecked(false);
            viewHolder.tgPass.setChecked(true);
        }

        // Each click checks its own toggle and clears the other three. It then writes the status
        // letter to the captured TestStudentDetail, the same object the activity's studList holds.
        viewHolder.tgPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.tgPass.setChecked(true);
                viewHolder.tgAbsent.setChecked(false);
                viewHolder.tgFail.setChecked(false);
                viewHolder.tgWaided.setChecked(false);

                Log.e("clicked id ","" + v.getId());
                testStudentDetail.stud_status = "P";
            }
        });
        viewHolder.tgFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.tgPass.setChecked(false);
                viewHolder.tgAbsent.setChecked(false);
                viewHolder.tgFail.setChecked(true);
                viewHolder.tgWaided.setChecked(false);

                testStudentDetail.stud_status = "F";
            }
        });
        viewHolder.tgAbsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.tgPass.setChecked(false);
                viewHolder.tgAbsent.setChecked(true);
                viewHolder.tgFail.setChecked(false);
                viewHolder.tgWaided.setChecked(false);

                testStudentDetail.stud_status = "A";
            }
        });

        viewHolder.tgWaided.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.tgPass.setChecked(false);
                viewHolder.tgAbsent.setChecked(false);
                viewHolder.tgFail.setChecked(false);
                viewHolder.tgWaided.setChecked(true);

                testStudentDetail.stud_status = "W";
            }
        });

        return (aView);
    }

    /**
     * Holds one row's views. It is stored as the row's tag but used only within the same getView
     * call, because rows are never reused.
     */
    static class ViewHolder{
        protected TextView student_name_text;
        protected TextView student_applNo_text;
        protected ToggleImageButton tgPass;
        protected ToggleImageButton tgFail;
        protected ToggleImageButton tgAbsent;
        protected ToggleImageButton tgWaided;
        protected EditText studentMarks;
    }

}
