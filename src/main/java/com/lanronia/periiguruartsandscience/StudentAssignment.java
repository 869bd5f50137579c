/*
 * Plain holder of string fields for one student's assignment record, with no methods and no
 * constructor logic.
 */
package com.lanronia.periiguruartsandscience;

class StudentAssignment {

    String stud_appln_no;

    String stud_id;
    String staff_id;
    String class_id;
    String sub_id;
    String ass_times;
    String topic_id;
    String day_id;
    String ass_date;

    String stud_status;
    String stud_mark;
    String ass_creation_date;
}
