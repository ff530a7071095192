package com.zalvovik.upperarlington311.util;

/**
 * Holds one service request row of CompletedAdapter. The title is the work order number (an
 * empty title marks the "No tickets found" row), txt1 the category, txt2 the due date
 * (yyyy/MM/dd), txt4 the coordinates "lat,lng", txt9 the ticket number and priority_level2 the
 * priority letter.
 */
public class RowItemGeneral {
    private String title, type, priority, priority_level2;
    private String txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9;

    public RowItemGeneral(String title, String type, String priority, String priority_level2,
                          String txt1, String txt2, String txt3, String txt4, String txt5,
                          String txt6, String txt7, String txt8, String txt9) {
        super();
        this.title = title;
        this.type = type;
        this.priority = priority;
        this.priority_level2 = priority_level2;
        this.txt1 = txt1;
        this.txt2 = txt2;
        this.txt3 = txt3;
        this.txt4 = txt4;
        this.txt5 = txt5;
        this.txt6 = txt6;
        this.txt7 = txt7;
        this.txt8 = txt8;
        this.txt9 = txt9;
    }

    public String getTitle() {
        return title;
    }
    public String getType() {
        return type;
    }
    public String getPriority() {
        return priority;
    }
    public String getPriorityLevel2() {
        return priority_level2;
    }
    public String getTxt1() {
        return txt1;
    }
    public String getTxt2() {
        return txt2;
    }
    public String getTxt3() {
        return txt3;
    }
    public String getTxt4() {
        return txt4;
    }
    public String getTxt5() {
        return txt5;
    }
    public String getTxt6() {
        return txt6;
    }
    public String getTxt7() {
        return txt7;
    }
    public String getTxt8() {
        return txt8;
    }
    public String getTxt9() {
        return txt9;
    }
}
