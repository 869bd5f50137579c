/*
 * Holds one student's name, application number and annauniverNo, all fixed at construction, plus a
 * marks string that can be set later. This class has no getter for marks, so it never reads that
 * value back itself.
 */
package com.lanronia.periiguruartsandscience.Model;

/**
 * One student row on the test marking screen (TestBookSubmitActivity, TestListAdapter).
 */
public class Test {
    private String studentName;
    private String applicationNo;
    private String annauniverNo;
    private String marks;

    public Test(String studentName, String applicationNo, String annauniverNo) {
        this.studentName = studentName;
        this.applicationNo = applicationNo;
        this.annauniverNo = annauniverNo;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getApplicationNo() {
        return applicationNo;
    }

    public String getAnnauniverNo() {
        return annauniverNo;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }
}
