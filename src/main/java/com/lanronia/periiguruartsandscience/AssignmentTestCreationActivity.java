/*
 * Shows the subjects a staff member handles, taken from the JSON text passed as the att_res extra,
 * and opens AssignmentTestDetailActivity for the subject that is tapped. The adapter's constructor
 * reads the first staff_details entry, whose fields hold parallel comma-separated lists, and keeps
 * only the positions whose subject type is "0". The item click listener reads that
 * SubjectAssigTest back through getItem and forwards the staff, subject and class names and ids as
 * extras.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentTestCreationActivity extends AppCompatActivity {

    Context context;
    ListView listAssiTest;
    String staffName, staffId, result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait lock prevents rotation from recreating the activity and parsing result again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_assignment_test_creation);
        context = AssignmentTestCreationActivity.this;

        Toolbar toolbar=(Toolbar) findViewById(R.id.tool_bar_assignmentTest);
        setSupportActionBar(toolbar);
        // The navigation arrow behaves like the back key and returns to the previous screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setTitle("Assignment/Test");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        listAssiTest = (ListView) findViewById(R.id.listView_assi_test);
        Intent intent = getIntent();
        staffName = intent.getStringExtra("staff_name");
        staffId = intent.getStringExtra("staff_id");
        result = intent.getStringExtra("att_res");
        // The adapter parses result in its constructor, so this must come after the extras are
        // read.
        MyAdapterAssiTest adapterAssiTest = new MyAdapterAssiTest(context);
        listAssiTest.setAdapter(adapterAssiTest);

        listAssiTest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItem returns the SubjectAssigTest itself, so the cast gives the row's class
                // and subject values.
                SubjectAssigTest ass_sub = (SubjectAssigTest) adapterView.getAdapter().getItem(i);
                String subject_name = ass_sub.subject_name;
                String subject_id = ass_sub.subject_id;
                String class_name = ass_sub.class_name;
                String class_id = ass_sub.class_id;

                // These extras use the names sub_name, sub_id, class_name and class_id that the
                // detail screen receives.
                Intent assignment_test_list_intent = new Intent(AssignmentTestCreationActivity.this, AssignmentTestDetailActivity.class);
                assignment_test_list_intent.putExtra("staff_name", staffName);
                assignment_test_list_intent.putExtra("staff_id", staffId);
                assignment_test_list_intent.putExtra("sub_name", subject_name);
                assignment_test_list_intent.putExtra("sub_id", subject_id);
                assignment_test_list_intent.putExtra("class_name", class_name);
                assignment_test_list_intent.putExtra("class_id", class_id);

                startActivity(assignment_test_list_intent);
            }
        });
    }

    private class MyAdapterAssiTest extends BaseAdapter {
        SubjectAssigTest subjectAssigTest;
        List<SubjectAssigTest> list = new ArrayList<>();
        Context context;

        /**
         * Splits each staff_details field on commas and pairs entries by position. For example,
         * class_name "A,B,C" with subject_type "0,1,0" yields entries for positions 0 and 2 only.
         * The loop is bounded by the class name count, so a shorter list throws an index error;
         * the catch logs it and keeps the entries added so far.
         */
        MyAdapterAssiTest(Context context) {
            this.context = context;
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray staffDetailsArray = new JSONArray("" + jsonObject.get("staff_details"));
                // Only the first element of staff_details is used.
                JSONObject staffDetails = new JSONObject("" + staffDetailsArray.get(0));
                String class_name = "" + staffDetails.get("class_name");
                String subject_name = "" + staffDetails.get("subject_name");
                String subject_type = "" + staffDetails.get("subject_type");
                String class_id = "" + staffDetails.get("class_id");
                String subject_id = staffDetails.getString("subject_id");
                String[] class_name_split = class_name.split(",");
                String[] subject_name_split = subject_name.split(",");
                String[] subject_type_split = subject_type.split(",");
                String[] class_id_split = class_id.split(",");
                String[] subject_id_split = subject_id.split(",");


                for(int i=0; i < class_name_split.length; i ++){
                    if(subject_type_split[i].equalsIgnoreCase("0")){
                        SubjectAssigTest sub = new SubjectAssigTest(class_name_split[i], subject_name_split[i], subject_type_split[i], class_id_split[i],subject_id_split[i]);
                        list.add(sub);
                    }
                }
            } catch (Exception e) {
                Log.e("json Arrayyyyy", "exception");
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = layoutInflater.inflate(R.layout.custom_cardview_assign_test, viewGroup, false);
            TextView class_name = (TextView) myView.findViewById(R.id.textView_class);
            TextView subject_name = (TextView) myView.findViewById(R.id.textView2_subject);
            SubjectAssigTest thisSub = list.get(i);
            subjectAssigTest = list.get(i);
            // The constructor adds only type "0" entries, so this check holds for every row and
            // both texts are set.
            if(subjectAssigTest.subject_type.equalsIgnoreCase("0")) {
                class_name.setText(thisSub.class_name);
                subject_name.setText(thisSub.subject_name);
            }
            return myView;
        }
    }

    /**
     * A plain value holder for one class-and-subject pairing; nothing changes its fields after
     * construction.
     */
    private class SubjectAssigTest {
        String class_name, subject_name, subject_type, class_id, subject_id;

        SubjectAssigTest(String class_name, String subject_name, String subject_type, String class_id, String subject_id) {
            this.class_name = class_name;
            this.subject_name = subject_name;
            this.subject_type = subject_type;
            this.class_id = class_id;
            this.subject_id = subject_id;
        }
    }
}
