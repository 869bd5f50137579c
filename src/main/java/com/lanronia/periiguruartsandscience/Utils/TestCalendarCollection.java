/*
 * Holds one test entry as a date, status and mark string, with a static list that stays null until
 * a caller assigns it.
 */
package com.lanronia.periiguruartsandscience.Utils;

import java.util.ArrayList;

public class TestCalendarCollection {

    public  static  ArrayList<TestCalendarCollection> test_collection_arr ;

    public  TestCalendarCollection(String date, String status, String mark) {
        this.date = date;
        this.status = status;
        this.mark = mark;


    }

    public String date = "",
            status  = "",
            mark  = "";
}
