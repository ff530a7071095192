/*
 * Carries one task row as five strings that the constructor sets and the getters return unchanged.
 * There are no setters, so a row never changes after it is created. Nothing checks the values for
 * null or empty.
 */
package com.zalvovik.upperarlington311.util;

/**
 * Holds one task row of a service type. An empty task id marks the "No requests found" row.
 */
public class RequestItemGeneral {
    private String task_id, task_code, task_desc, iusr_information_only, task_footer_text;

    public RequestItemGeneral(String task_id, String task_code, String task_desc, String iusr_information_only, String task_footer_text) {
        super();
        this.task_id = task_id;
        this.task_code = task_code;
        this.task_desc = task_desc;
        this.iusr_information_only = iusr_information_only;
        this.task_footer_text = task_footer_text;
    }

    public String getTaskID() {
        return task_id;
    }
    public String getTaskCode() {
        return task_code;
    }
    public String getTaskDesc() {
        return task_desc;
    }
    public String getIusr_information_only() {
        return iusr_information_only;
    }
    public String getTask_footer_text() {
        return task_footer_text;
    }
}
