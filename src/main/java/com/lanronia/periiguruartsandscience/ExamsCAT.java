package com.lanronia.periiguruartsandscience;

class ExamsCAT {
    //creating the class with 2 Strings

    String exam_id;
    String  exam_name;
    /**
     * Both values are stored as given; null is not checked.
     */
    ExamsCAT(String exam_id, String exam_name) {
        this.exam_id = exam_id;
        this.exam_name = exam_name;

    }
}
