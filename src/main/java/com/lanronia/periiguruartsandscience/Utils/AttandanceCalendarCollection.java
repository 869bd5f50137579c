/*
 * Models one day of attendance as a plain record: ten per-hour status strings, the date, a day
 * status, an attendance percentage and a class hour count. A static list can hold many such
 * records for shared access.
 */
package com.lanronia.periiguruartsandscience.Utils;

import java.util.ArrayList;

public class AttandanceCalendarCollection {

    /**
     * Static and never initialised here, so it stays null until some caller assigns a list; every
     * reader shares that one list.
     */
    public  static  ArrayList<AttandanceCalendarCollection> atta_collection_arr ;

    public  AttandanceCalendarCollection(String first_h,
                                          String second_h,
                                          String third_h,
                                          String fourth_h,
                                          String fiveth_h,
                                          String sixth_h,
                                          String seventh_h,
                                          String eighth_h,
                                          String nineth_h,
                                          String tenth_h,
                                          String date,
                                          String status,
                                         String att_percentage,int class_hour) {

       this.first_h = first_h;
        this.second_h = second_h;
        this.third_h = third_h;
        this.fourth_h = fourth_h;
        this.fiveth_h = fiveth_h;
        this.sixth_h = sixth_h;
        this.seventh_h = seventh_h;
        this.eighth_h = eighth_h;
        this.nineth_h = nineth_h;
        this.tenth_h = tenth_h;
        this.date = date;
        this.status = status;
       this.att_percentage = att_percentage;
        this.class_hour = class_hour;
    }

    /**
     * The empty-string initialisers run before the constructor body, which then overwrites every
     * field, so a null argument leaves a null field rather than an empty string.
     */
    public String  first_h = "",
            second_h  = "",
            third_h ="",
            fourth_h = "",
            fiveth_h = "",
            sixth_h  = "",
            seventh_h = "",
            eighth_h = "",
            nineth_h  = "",
            tenth_h  = "",
            date = "",
            status ="",
            att_percentage="";
    public int class_hour;

}
