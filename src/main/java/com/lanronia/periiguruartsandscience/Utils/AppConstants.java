/*
 * Holds the app's shared constants: a disconnect timeout, string keys, and the full addresses of
 * the server scripts the app calls. All members are static and final, so they are read as
 * AppConstants.NAME without an instance. Changing a key string makes values already stored under
 * the old string unreadable.
 */
package com.lanronia.periiguruartsandscience.Utils;

public class AppConstants {

    /**
     * The product 1000 * 60 * 5 = 300000 is computed in int and then widened to long; it fits
     * easily, but a much larger minute count would need a long literal to avoid int overflow.
     */
    public final static long DISCONNECT_TIMEOUT = 1000 * 60 * 5; // 5 min = 5 * 60 * 1000 ms

    //fcm
    public static final String FIREBASE_TOKEN = "firebase token";

    /**
     * Key strings for a device identifier, a messaging token and an app number; their values use
     * underscores, unlike FIREBASE_TOKEN, whose value contains a space.
     */
    public static final String MACID = "mac_id";
    public static final String FCMID = "fcm_id";
    public static final String APPNO = "app_no";

    //Staff id
    public static final String STAFFID = "staff_id";

    //Staff name
    public static final String STAFF_NAME = "staff_name";

    /* Shared preference keys */
    public  static final String SHARED_PREFERENCES = "sh_preference";
    /**
     * Keys inside the preferences file named by SHARED_PREFERENCES; Shared_preference reads and
     * writes USER, PASSWORD, USERREMEMBER, PASSWORDREMEMBER, SAVELOGIN, STAFF_ID, USERTYPE and
     * PASSWORD_CHECK from this group.
     */
    public static final String USER = "user";
    public static final String PASSWORD = "password";
    public static final String USERREMEMBER = "user_remember";
    public static final String PASSWORDREMEMBER = "password_remember";
    public static final String SAVELOGIN = "savelogin";
    /**
     * Holds the same string as STAFFID above, so both names address one and the same preference
     * entry or map key.
     */
    public static final String STAFF_ID = "staff_id";
    public static final String USERTYPE = "user_type";
    public static final String OLD_ATTENDANCE = "old_attendance";
    public static final String HOSTELREGULAR = "hostel_regular";
    public static final String PASSWORD_CHECK = "password_check";
    public static final String OUTPASSCHECK = "out_pass";
    public static final String BITMAP = "bitmap";

    /**
     * Addresses under the students_corner path; each value is a complete address, so callers use
     * it as is without joining a base path.
     */
    public static final String ATTANDANCE = "https://campus-app.example/app_service/artsandscience/students_corner/attendance_cal.php";
    public static final String MARK = "https://campus-app.example/app_service/artsandscience/students_corner/marks.php";
    public static final String FEESDUES = "https://campus-app.example/app_service/artsandscience/students_corner/student_fee.php";
    public static final String TESTADVISORY = "https://campus-app.example/app_service/artsandscience/students_corner/test_cal.php";
    public static final String DICIPLINARY = "https://campus-app.example/app_service/artsandscience/students_corner/student_disp.php";
    public static final String SUPPORT = "https://campus-app.example/app_service/artsandscience/students_corner/support.php";
    public static final String COMMUNICATION = "https://campus-app.example/app_service/artsandscience/students_corner/student_comm.php";
    /**
     * PLACEMENTDATA and PLACEMENTDATAEVENTS are plain key names, while PLACEMENT, PLACEMENTRESULT
     * and PLACEMENTEVENTS next to them are server addresses.
     */
    public static final String PLACEMENTDATA = "placement_data";
    public static final String PLACEMENTDATAEVENTS = "placement_data_events";
    public static final String PLACEMENT = "https://campus-app.example/app_service/artsandscience/placement.php";
    public static final String PLACEMENTRESULT = "https://campus-app.example/app_service/artsandscience/placement_result.php";
    public static final String PLACEMENTEVENTS = "https://campus-app.example/app_service/artsandscience/placement_events.php";
    public static final String TESTSUBJECTMASTER = "https://campus-app.example/app_service/artsandscience/test_master.php";
    /**
     * Plain key strings for exam, mark result and result values; unlike their neighbours they hold
     * no address.
     */
    public static final String EXAMID = "exam_id";
    public static final String EXAMNAME = "exam_name";
    public static final String MARKRESULTS = "mark_results";
    public static final String RESULT = "result";

    /**
     * SUBJECT_NAME and SUBJECT_ID store the shortened texts sub_name and sub_id, so any code that
     * matches on the raw text must use those forms.
     */
    public static final String CLASS_NAME = "class_name";
    public static final String CLASS_ID = "class_id";
    public static final String SUBJECT_NAME = "sub_name";
    public static final String SUBJECT_ID = "sub_id";
    public static final String STUDENTID = "student_id";

    //Support
    public static final String ADDSUPPORT = "https://campus-app.example/app_service/artsandscience/students_corner/add_support.php";
    //Arrear
    public static final String ARREAR = "https://campus-app.example/app_service/artsandscience/students_corner/arrear_details.php";

    //Change password
    public static final String CHANGEPASSWORD = "https://campus-app.example/app_service/artsandscience/change_pass.php";

    //Student Attandance
    public static final String STUDENTATTENDENCE = "https://campus-app.example/app_service/artsandscience/students.php";

    //DBInsert
    public static final String DBINSERT = "https://campus-app.example/app_service/artsandscience/db_insert.php";

    /**
     * These addresses sit directly under the artsandscience path rather than under its
     * students_corner subpath.
     */
    public static final String LOGIN = "https://campus-app.example/app_service/artsandscience/login_test.php";
    public static final String ATTENDENCECLASSPERIODS = "https://campus-app.example/app_service/artsandscience/class.php";
    public static final String RFIDINFO = "https://campus-app.example/app_service/artsandscience/rfid_info.php";
    public static final String EVENTINFO = "https://campus-app.example/app_service/artsandscience/event_info.php";
    public static final String EVENTROUNDINFO = "https://campus-app.example/app_service/artsandscience/event_round_info.php";
    /**
     * A plain key, not an address, placed between the event and outpass addresses.
     */
    public static final String EVENT_ID = "event_id";
    public static final String STUDENTOUTPASSLIST = "https://campus-app.example/app_service/artsandscience/students_outpass.php";
    public static final String HOSTELSTUDENTATTENDENCE = "https://campus-app.example/app_service/artsandscience/hostel_students.php";
    public static final String BUSATTENDENCE = "https://campus-app.example/app_service/artsandscience/bus_att.php";
    public static final String HOSTELATTENDENCE = "https://campus-app.example/app_service/artsandscience/hostel_att.php";
    public static final String HOSTELATTENDENCESTAY = "https://campus-app.example/app_service/artsandscience/hostel_att_stay.php";
    public static final String PLACEMENTATTENDENCE = "https://campus-app.example/app_service/artsandscience/placement_att.php";
    public static final String OTPSUCCESS = "https://campus-app.example/app_service/artsandscience/otp_success.php";
    public static final String SENDOTP = "https://campus-app.example/app_service/artsandscience/send_otp.php";
    /**
     * Holds the same address as CHANGEPASSWORD above, so both names send requests to one script.
     */
    public static final String ENTERNEWPASSWORD = "https://campus-app.example/app_service/artsandscience/change_pass.php";
    public static final String VERIFYDEVICE = "https://campus-app.example/app_service/artsandscience/verify_device.php";
    public static final String ADVISORYLIST = "https://campus-app.example/app_service/artsandscience/advisorlist.php";
    public static final String ISSUEOUTPASS = "https://campus-app.example/app_service/artsandscience/issue_outpass.php";
    public static final String STUDENTBUSATTENDENCE = "https://campus-app.example/app_service/artsandscience/bus_students.php";
    public static final String UPDATEOUTPASS = "https://campus-app.example/app_service/artsandscience/update_outpass.php";
    public static final String ASSIGNMENTCLASSSTUDENTLIST = "https://campus-app.example/app_service/artsandscience/ass_class_list.php";
    public static final String ASSIGNMENTSUBJECTMASTER = "https://campus-app.example/app_service/artsandscience/ass_master.php";
    public static final String ASSIGNMENTDETAILUPLOAD = "https://campus-app.example/app_service/artsandscience/ass_create.php";
    public static final String DBASSIGNMENTINSERT = "https://campus-app.example/app_service/artsandscience/db_assignment_update.php";
    public static final String FACULTYACTIVITYREPORT = "https://campus-app.example/app_service/artsandscience/faculty_activity.php";
    public static final String FACULTYACTIVITYPROCESS = "https://campus-app.example/app_service/artsandscience/faculty_activity_process.php";
}
