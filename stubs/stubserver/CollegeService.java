/*
 * Stand-in for the college web service (https://<host>/app_service/artsandscience/...), which
 * cannot be reached from here: every path the app calls, on any host name, answered from a
 * seeded store (stubs/seed.json) that keeps every write in memory.
 *
 * Run from the repo root (as root for port 443): mvn -q process-test-classes -Dstandin.async=false
 * (mvn test starts it before the tests).
 * A client JVM reaches it with -Djdk.net.hosts.file=stubs/hosts
 *   -Djavax.net.ssl.trustStore=stubs/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 *
 * The certificate files were made in the repo root with:
 *   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=campus-app.example" -ext "SAN=dns:campus-app.example,dns:portal.campus.example,dns:app.college.example,dns:portal.example,dns:school.example,dns:app.school.example,dns:school-portal.example,dns:attendance.example,dns:app-service.example,dns:localhost,ip:127.0.0.1" -storetype PKCS12 -keystore stubs/server.p12 -storepass changeit -keypass changeit
 *   keytool -exportcert -rfc -alias stub -keystore stubs/server.p12 -storepass changeit -file /tmp/stub.crt
 *   keytool -importcert -noprompt -alias stub -file /tmp/stub.crt -storetype PKCS12 -keystore stubs/truststore.p12 -storepass changeit
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CollegeService {

    static final String PREFIX = "/app_service/artsandscience";
    static final String[] HOUR_KEYS = {"first_hour", "second_hour", "third_hour", "fourth_hour", "fifth_hour",
            "sixth_hour", "seventh_hour", "eighth_hour", "nineth_hour", "tenth_hour"};
    static final String[] STUDENT_KEYS = {"student_id", "student_name", "applicationnumber", "annauniv_regno",
            "rollno", "classid", "batch", "gender", "roll_out_reason", "fees_due", "roll_out_allowed"};
    static final String[] TOPIC_KEYS = {"topic_id", "sub_id", "sub_name", "class_id", "class_name", "staff_id",
            "unit_no", "ass_topic", "ass_date", "ass_submission_date", "test_topic", "test_date"};

    // Seeded tables.
    static JSONArray staff, classes, subjects, students, exams, marks, fees, disciplinary, communications;
    // Written tables. attendance key: stud_id TAB yyyy-MM-dd TAB hour (2 digits).
    static TreeMap<String, JSONObject> attendance;
    static List<JSONObject> topics;
    static Map<String, JSONObject> results;      // topic_id TAB stud_id TAB kind
    static Map<String, JSONObject> facultyReports; // staff_id TAB yyyy-MM-dd
    static byte[] png;

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(443);
        System.out.println("College web service stand-in on https://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Loads the seed and the keystore (from stubs/), starts and returns the server. */
    public static HttpsServer start(int port) throws Exception {
        File dir = new File("stubs");
        load(new File(dir, "seed.json"));
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "college-stub");
                t.setDaemon(true);
                return t;
            }
        }));
        server.start();
        return server;
    }

    static synchronized void load(File seedFile) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"));
        staff = seed.getJSONArray("staff");
        classes = seed.getJSONArray("classes");
        subjects = seed.getJSONArray("subjects");
        students = seed.getJSONArray("students");
        exams = seed.getJSONArray("exams");
        marks = seed.getJSONArray("marks");
        fees = seed.getJSONArray("fees");
        disciplinary = seed.getJSONArray("disciplinary");
        communications = seed.getJSONArray("communications");
        attendance = new TreeMap<>();
        topics = new ArrayList<>();
        results = new LinkedHashMap<>();
        facultyReports = new HashMap<>();
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, 0x7E57C2);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        png = bytes.toByteArray();
    }

    static void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(PREFIX + "/photos/")) {
                out = png;
                type = "image/png";
            } else {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                JSONObject q;
                try {
                    q = new JSONObject(new String(body.toByteArray(), "ISO-8859-1"));
                } catch (Exception e) {
                    q = new JSONObject();
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                String reply = route(path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path,
                        host == null ? "campus-app.example" : host, q);
                if (!reply.startsWith("{") && !reply.startsWith("[")) {
                    type = "text/plain";
                }
                out = ascii(reply).getBytes("US-ASCII");
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = "fail".getBytes("US-ASCII");
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static synchronized String route(String path, String host, JSONObject q) throws Exception {
        switch (path) {
            case "/login_test.php": return login(q, host);
            case "/verify_device.php": return verifyDevice(q);
            case "/class.php": return classList(s(q, "uid"));
            case "/students.php": return studentsOfClass(q);
            case "/db_insert.php": return insertAttendance(q);
            case "/students_corner/attendance_cal.php": return attendanceCalendar(student(q));
            case "/ass_create.php": return createTopic(q);
            case "/ass_master.php": return topicList(s(q, "staff_id"), "1");
            case "/test_master.php": return topicList(s(q, "staff_id"), "2");
            case "/ass_class_list.php": return markingList(s(q, "class_id"), s(q, "sub_id"));
            case "/db_assignment_update.php": return insertResults(q);
            case "/students_corner/test_cal.php": return testCalendar(student(q));
            case "/advisorlist.php": return advisees(s(q, "staff_id"));
            case "/rfid_info.php": return profile(find(students, "student_id", s(q, "student_id")), host);
            case "/students_corner/student_fee.php":
                return rowsOf(fees, student(q), "amount", "receiptno", "paid_date", "mode", "status");
            case "/students_corner/student_disp.php":
                return rowsOf(disciplinary, student(q), "date_occured", "reason", "by", "disp_type");
            case "/students_corner/student_comm.php":
                return rowsOf(communications, student(q), "dateandtime", "comm_on", "message", "by", "category");
            case "/students_corner/arrear_details.php": return markRows(student(q), null);
            case "/students_corner/marks.php": return markRows(student(q), s(q, "exam_id"));
            case "/faculty_activity.php": return facultyActivity(s(q, "uid"), s(q, "date"));
            case "/faculty_activity_process.php": return saveFacultyActivity(q);
            default: return "fail";
        }
    }

    // 4.1
    static String login(JSONObject q, String host) throws Exception {
        JSONObject st = find(staff, "staff_id", s(q, "user"));
        if (st == null || !s(st, "password").equals(s(q, "password"))) {
            return "fail";
        }
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        JSONArray hod = st.optJSONArray("hod_class_ids");
        for (int i = 0; hod != null && i < hod.length(); i++) {
            ids.add(hod.optString(i));
            names.add(s(find(classes, "class_id", hod.optString(i)), "class_name"));
        }
        JSONObject r = copy(st, "staff_id", "staff_name", "user_type", "placement", "out_pass", "old_attendance");
        r.put("class_id_hod", join(ids));
        r.put("class_name_hod", join(names));
        r.put("photo_url", photoUrl(host, s(st, "staff_id")));
        return r.toString();
    }

    // 4.2
    static String verifyDevice(JSONObject q) throws Exception {
        JSONObject st = find(staff, "staff_id", s(q, "staff_id"));
        String imei = s(q, "imei");
        if (st == null || imei.isEmpty()) {
            return "fail";
        }
        if (s(st, "device_id").isEmpty()) {
            st.put("device_id", imei);
            st.put("device_name", s(q, "device_name"));
            return "Success";
        }
        return s(st, "device_id").equals(imei) ? "Success" : "fail";
    }

    // 3.1
    static String classList(String uid) throws Exception {
        List<String> cIds = new ArrayList<>(), cNames = new ArrayList<>(), sIds = new ArrayList<>(),
                sNames = new ArrayList<>(), sTypes = new ArrayList<>();
        for (int i = 0; i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            JSONArray tt = timetable(c);
            Set<String> seen = new LinkedHashSet<>();
            for (int h = 0; h < tt.length(); h++) {
                JSONObject t = tt.getJSONObject(h);
                if (s(t, "staff_id").equals(uid) && seen.add(s(t, "subject_id"))) {
                    JSONObject sub = find(subjects, "subject_id", s(t, "subject_id"));
                    cIds.add(s(c, "class_id"));
                    cNames.add(s(c, "class_name"));
                    sIds.add(s(t, "subject_id"));
                    sNames.add(s(sub, "subject_name"));
                    sTypes.add(s(sub, "subject_type"));
                }
            }
        }
        JSONObject st = find(staff, "staff_id", uid);
        JSONObject o = new JSONObject();
        o.put("class_name", join(cNames));
        o.put("subject_name", join(sNames));
        o.put("class_id", join(cIds));
        o.put("subject_id", join(sIds));
        o.put("subject_type", join(sTypes));
        o.put("hostel_type", s(st, "hostel_type"));
        o.put("bus_no", s(st, "bus_no"));
        return new JSONObject().put("staff_details", new JSONArray().put(o)).toString();
    }

    // 3.2
    static String studentsOfClass(JSONObject q) throws Exception {
        String classId = s(q, "class_id");
        List<JSONObject> list = classStudents(classId, s(q, "batch"));
        if (list.isEmpty()) {
            return "{\"student\":[]}";
        }
        String date = s(q, "date").isEmpty() ? today() : day(s(q, "date"));
        int hour = toInt(s(q, "hour"), 1);
        JSONArray st = new JSONArray();
        for (JSONObject x : list) {
            JSONObject o = copy(x, STUDENT_KEYS);
            JSONObject a = attendance.get(attKey(s(x, "student_id"), date, hour));
            o.put("att_status", a == null ? "1" : s(a, "status"));
            st.put(o);
        }
        JSONArray tt = timetable(find(classes, "class_id", classId));
        JSONArray hours = new JSONArray();
        for (int h = 0; h < tt.length(); h++) {
            JSONObject t = tt.getJSONObject(h);
            JSONObject sub = find(subjects, "subject_id", s(t, "subject_id"));
            JSONObject o = new JSONObject();
            o.put("subject_id", s(t, "subject_id"));
            o.put("subject_name", s(sub, "subject_name"));
            o.put("staff_id", s(t, "staff_id"));
            o.put("staff_name", s(find(staff, "staff_id", s(t, "staff_id")), "staff_name"));
            o.put("type", s(sub, "subject_type"));
            hours.put(o);
        }
        return new JSONObject().put("student", st).put("hour", hours)
                .put("class_hour", String.valueOf(tt.length())).toString();
    }

    // 3.3
    static String insertAttendance(JSONObject q) throws Exception {
        JSONArray data = q.optJSONArray("data");
        if (data == null) {
            return "fail";
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject it = data.optJSONObject(i);
            if (it == null) {
                continue;
            }
            String id = s(it, "stud_id");
            String date = day(s(it, "class_date"));
            int hour = toInt(s(it, "class_hour"), 0);
            if (id.isEmpty() || date.isEmpty() || hour < 1) {
                continue;
            }
            JSONObject row = copy(it, "sub_id", "batch_id", "class_id", "staff_id", "stud_appln_no", "fees_due");
            row.put("status", s(it, "stud_status"));
            attendance.put(attKey(id, date, hour), row);
        }
        return "Success";
    }

    // 3.4
    static String attendanceCalendar(JSONObject x) throws Exception {
        if (x == null) {
            return "[]";
        }
        String prefix = s(x, "student_id") + "\t";
        Map<String, String[]> days = new LinkedHashMap<>();
        int all = 0, attended = 0;
        for (Map.Entry<String, JSONObject> e : attendance.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) {
                break;
            }
            String[] k = e.getKey().split("\t");
            String code = s(e.getValue(), "status");
            all++;
            if (code.equals("1") || code.equals("3") || code.equals("4")) {
                attended++;
            }
            if (!days.containsKey(k[1])) {
                String[] codes = new String[10];
                Arrays.fill(codes, "");
                days.put(k[1], codes);
            }
            int h = Integer.parseInt(k[2]);
            if (h <= 10) {
                days.get(k[1])[h - 1] = code;
            }
        }
        if (all == 0) {
            return "[]";
        }
        String per = new BigDecimal(100L * attended).divide(new BigDecimal(all), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
        String classHour = String.valueOf(timetable(find(classes, "class_id", s(x, "classid"))).length());
        JSONArray r = new JSONArray();
        for (Map.Entry<String, String[]> d : days.entrySet()) {
            JSONObject o = new JSONObject();
            for (int h = 0; h < 10; h++) {
                o.put(HOUR_KEYS[h], d.getValue()[h]);
            }
            o.put("att_date", d.getKey().replace('-', '/'));
            o.put("att_per", per);
            o.put("class_hour", classHour);
            r.put(o);
        }
        return r.toString();
    }

    // 3.5
    static String createTopic(JSONObject q) throws Exception {
        JSONArray data = q.optJSONArray("data");
        JSONObject it = data == null ? null : data.optJSONObject(0);
        if (it == null) {
            return "fail";
        }
        JSONObject t = copy(it, "type", "class_id", "class_name", "staff_id", "staff_resp", "unit_no");
        t.put("topic_id", String.valueOf(topics.size() + 1));
        t.put("sub_id", s(it, "subject_id"));
        t.put("sub_name", s(it, "subject"));
        t.put("ass_topic", s(it, "assignment_topic"));
        t.put("ass_date", day(s(it, "assignment_date")));
        t.put("ass_submission_date", day(s(it, "submission_date")));
        t.put("test_topic", s(it, "test_question"));
        t.put("test_date", day(s(it, "test_date")));
        topics.add(t);
        return "Success";
    }

    // 3.6 (kind "1") and 3.7 (kind "2"): topics of type "0" or kind.
    static String topicList(String staffId, String kind) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject t : topics) {
            if (s(t, "staff_id").equals(staffId) && (s(t, "type").equals("0") || s(t, "type").equals(kind))) {
                r.put(copy(t, TOPIC_KEYS));
            }
        }
        return r.length() == 0 ? "{\"assignment_topics\":[]}"
                : new JSONObject().put("assignment_topics", r).toString();
    }

    // 3.8
    static String markingList(String classId, String subId) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject x : classStudents(classId, "0")) {
            int times = 0;
            for (JSONObject row : results.values()) {
                if (!s(row, "ass_times").equals("-1") && s(row, "stud_id").equals(s(x, "student_id"))
                        && s(row, "sub_id").equals(subId)) {
                    times++;
                }
            }
            JSONObject o = copy(x, "student_id", "student_name", "applicationnumber", "annauniv_regno", "rollno",
                    "classid");
            o.put("times", String.valueOf(times));
            r.put(o);
        }
        return r.length() == 0 ? "{\"student\":[]}" : new JSONObject().put("student", r).toString();
    }

    // 3.9
    static String insertResults(JSONObject q) throws Exception {
        JSONArray data = q.optJSONArray("data");
        if (data == null) {
            return "fail";
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject it = data.optJSONObject(i);
            if (it == null || s(it, "stud_id").isEmpty()) {
                continue;
            }
            JSONObject row = copy(it, "topic_id", "stud_id", "ass_times", "stud_mark", "stud_status", "sub_id",
                    "class_id", "staff_id", "stud_appln_no");
            row.put("ass_date", day(s(it, "ass_date")));
            row.put("ass_creation_date", day(s(it, "ass_creation_date")));
            String kind = s(it, "ass_times").equals("-1") ? "test" : "assignment";
            results.put(s(it, "topic_id") + "\t" + s(it, "stud_id") + "\t" + kind, row);
        }
        return "Success";
    }

    // 3.10
    static String testCalendar(JSONObject x) throws Exception {
        if (x == null) {
            return "[]";
        }
        List<String[]> items = new ArrayList<>();
        for (JSONObject row : results.values()) {
            if (!s(row, "ass_times").equals("-1") || !s(row, "stud_id").equals(s(x, "student_id"))) {
                continue;
            }
            String date = "";
            for (JSONObject t : topics) {
                if (s(t, "topic_id").equals(s(row, "topic_id"))) {
                    date = s(t, "test_date");
                }
            }
            if (date.isEmpty()) {
                date = s(row, "ass_date");
            }
            if (!date.isEmpty()) {
                items.add(new String[]{date, s(row, "stud_status"), s(row, "stud_mark")});
            }
        }
        Collections.sort(items, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[0].compareTo(b[0]);
            }
        });
        JSONArray r = new JSONArray();
        for (String[] it : items) {
            r.put(new JSONObject().put("test_date", it[0].replace('-', '/')).put("test_status", it[1])
                    .put("test_mark", it[2]));
        }
        return r.toString();
    }

    // 3.11
    static String advisees(String staffId) throws Exception {
        JSONObject st = find(staff, "staff_id", staffId);
        JSONArray ids = st == null ? null : st.optJSONArray("advisees");
        JSONArray r = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject x = find(students, "student_id", ids.optString(i));
            if (x != null) {
                r.put(copy(x, "student_id", "student_name", "applicationnumber", "annauniv_regno"));
            }
        }
        return r.length() == 0 ? "{\"student\":[]}" : new JSONObject().put("student", r).toString();
    }

    // 3.12
    static String profile(JSONObject x, String host) throws Exception {
        if (x == null) {
            return "null";
        }
        JSONObject o = copy(x, "student_id", "student_name", "applicationnumber", "annauniv_regno", "gender",
                "stud_contact_no", "email_id", "father_name", "father_number", "mother_name", "mother_number",
                "blood_group", "dateofbirth", "address");
        o.put("photo_url", photoUrl(host, s(x, "student_id")));
        o.put("class_name", s(find(classes, "class_id", s(x, "classid")), "class_name"));
        List<String> ids = new ArrayList<>(), names = new ArrayList<>();
        for (int i = 0; i < exams.length(); i++) {
            JSONObject e = exams.getJSONObject(i);
            for (int m = 0; m < marks.length(); m++) {
                JSONObject mk = marks.getJSONObject(m);
                if (s(mk, "student_id").equals(s(x, "student_id")) && s(mk, "exam_id").equals(s(e, "exam_id"))) {
                    ids.add(s(e, "exam_id"));
                    names.add(s(e, "exam_name"));
                    break;
                }
            }
        }
        o.put("exam_type_id", join(ids));
        o.put("exam_type_name", join(names));
        return o.toString();
    }

    // 3.14 - 3.16
    static String rowsOf(JSONArray table, JSONObject x, String... keys) throws Exception {
        JSONArray r = new JSONArray();
        for (int i = 0; x != null && i < table.length(); i++) {
            JSONObject row = table.getJSONObject(i);
            if (s(row, "student_id").equals(s(x, "student_id"))) {
                r.put(copy(row, keys));
            }
        }
        return r.toString();
    }

    // 3.17 (examId null: the arrears, "null" for an unknown student) and 3.18 (one exam's marks).
    static String markRows(JSONObject x, String examId) throws Exception {
        if (x == null) {
            return examId == null ? "null" : "[]";
        }
        JSONArray r = new JSONArray();
        for (int i = 0; i < marks.length(); i++) {
            JSONObject mk = marks.getJSONObject(i);
            if (!s(mk, "student_id").equals(s(x, "student_id"))) {
                continue;
            }
            JSONObject sub = find(subjects, "subject_id", s(mk, "subject_id"));
            String mark = s(mk, "mark").trim().toUpperCase(Locale.ROOT);
            if (examId == null && (mark.equals("U") || mark.equals("RA") || mark.equals("SA") || mark.equals("W"))) {
                JSONObject o = copy(mk, "exam_id", "subject_id", "mark");
                r.put(o.put("subject_name", s(sub, "subject_name")));
            } else if (examId != null && s(mk, "exam_id").equals(examId)) {
                JSONObject o = copy(mk, "subject_id", "mark", "subject_reg");
                r.put(o.put("subject_name", s(sub, "subject_name")).put("subject_type", s(sub, "subject_type")));
            }
        }
        return r.toString();
    }

    // 3.19
    static String facultyActivity(String uid, String date) throws Exception {
        date = date.isEmpty() ? today() : day(date);
        JSONObject row = facultyReports.get(uid + "\t" + date);
        int taught = 0;
        for (int i = 0; i < classes.length(); i++) {
            JSONArray tt = timetable(classes.getJSONObject(i));
            for (int h = 0; h < tt.length(); h++) {
                if (s(tt.getJSONObject(h), "staff_id").equals(uid)) {
                    taught++;
                }
            }
        }
        JSONObject o = new JSONObject();
        o.put("staff_id", uid);
        o.put("activity_date", date);
        o.put("class_hour", String.valueOf(taught));
        for (int n = 1; n <= 5; n++) {
            o.put("hour" + n, s(row, "desc_hour_" + n));
            o.put("hour" + n + "_desc", s(row, "report_hour_" + n));
        }
        o.put("stay_back", s(row, "desc_stayback"));
        o.put("stayback_desc", s(row, "report_stayback"));
        o.put("morning_duty", flag(s(row, "morning_duty")));
        o.put("pre_lunch", flag(s(row, "pre_lunch")));
        o.put("test", flag(s(row, "test")));
        o.put("lunch", "0");
        o.put("post_lunch", "0");
        return o.toString();
    }

    // 3.20
    static String saveFacultyActivity(JSONObject q) throws Exception {
        JSONArray f = q.optJSONArray("Faculty");
        JSONObject it = f == null ? null : f.optJSONObject(0);
        if (it == null || s(it, "staff_id").isEmpty() || s(it, "date").isEmpty()) {
            return "fail";
        }
        facultyReports.put(s(it, "staff_id") + "\t" + day(s(it, "date")), it);
        return "Success";
    }

    // ---- helpers ----

    /** The value as a string, "" when the object or key is missing. */
    static String s(JSONObject o, String key) {
        return o == null ? "" : o.optString(key, "");
    }

    static JSONObject copy(JSONObject from, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, s(from, k));
        }
        return o;
    }

    static JSONObject find(JSONArray table, String key, String value) throws Exception {
        for (int i = 0; !value.isEmpty() && i < table.length(); i++) {
            if (s(table.getJSONObject(i), key).equals(value)) {
                return table.getJSONObject(i);
            }
        }
        return null;
    }

    /** The student named by student_id, or else by stud_id as applicationnumber. */
    static JSONObject student(JSONObject q) throws Exception {
        JSONObject x = find(students, "student_id", s(q, "student_id"));
        return x != null ? x : find(students, "applicationnumber", s(q, "stud_id"));
    }

    /** Students of a class (batch "0" or "" = all), sorted by annauniv_regno then applicationnumber. */
    static List<JSONObject> classStudents(String classId, String batch) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < students.length(); i++) {
            JSONObject x = students.getJSONObject(i);
            if (s(x, "classid").equals(classId)
                    && (batch.equals("0") || batch.isEmpty() || s(x, "batch").equals(batch))) {
                list.add(x);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = s(a, "annauniv_regno").compareTo(s(b, "annauniv_regno"));
                return c != 0 ? c : s(a, "applicationnumber").compareTo(s(b, "applicationnumber"));
            }
        });
        return list;
    }

    static JSONArray timetable(JSONObject c) {
        JSONArray tt = c == null ? null : c.optJSONArray("timetable");
        return tt == null ? new JSONArray() : tt;
    }

    static String attKey(String studId, String date, int hour) {
        return studId + "\t" + date + "\t" + String.format(Locale.ROOT, "%02d", hour);
    }

    static String photoUrl(String host, String id) {
        return "https://" + host + PREFIX + "/photos/" + id + ".png";
    }

    static String join(List<String> items) {
        StringBuilder b = new StringBuilder();
        for (String it : items) {
            b.append(b.length() == 0 ? "" : ",").append(it);
        }
        return items.isEmpty() ? "" : b.toString();
    }

    static int toInt(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String flag(String v) {
        return v.equals("1") ? "1" : "0";
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    /** d-M-yyyy, yyyy-M-d or yyyy-MM-dd (anything after a space dropped) to yyyy-MM-dd; "" stays "". */
    static String day(String v) {
        v = v.trim();
        if (v.indexOf(' ') >= 0) {
            v = v.substring(0, v.indexOf(' '));
        }
        String[] p = v.split("[-/]");
        if (p.length != 3) {
            return v;
        }
        try {
            int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2]);
            return p[0].length() == 4 ? String.format(Locale.ROOT, "%04d-%02d-%02d", a, b, c)
                    : String.format(Locale.ROOT, "%04d-%02d-%02d", c, b, a);
        } catch (NumberFormatException e) {
            return v;
        }
    }

    /** ASCII-only reply with no raw ')': both become \\uXXXX (they only occur inside JSON strings). */
    static String ascii(String v) {
        StringBuilder b = new StringBuilder();
        for (char c : v.toCharArray()) {
            if (c == ')' || c > 126) {
                b.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
