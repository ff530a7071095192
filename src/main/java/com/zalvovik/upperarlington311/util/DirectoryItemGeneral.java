package com.zalvovik.upperarlington311.util;

/**
 * Holds one row of the directory or of the online services. An empty title marks the "No services
 * available at this time." row; the type is the name shown, txt4 the page URL (online services)
 * and txt6 the phone number (directory).
 */
public class DirectoryItemGeneral {
    private String title, type, txt4, txt6;

    public DirectoryItemGeneral(String title, String type, String txt4, String txt6) {
        super();
        this.title = title;
        this.type = type;
        this.txt4 = txt4;
        this.txt6 = txt6;
    }

    public String getTitle() {
        return title;
    }
    public String getType() {
        return type;
    }
    public String getTxt4() {
        return txt4;
    }
    public String getTxt6() {
        return txt6;
    }
}
