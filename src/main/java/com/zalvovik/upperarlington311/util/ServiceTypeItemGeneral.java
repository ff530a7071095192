/*
 * Holds one service type's ID, code, name and description for the adapter's rows, plus a
 * replaceable list of DetailInfo entries; an empty-string ID marks the placeholder row the adapter
 * draws as a "no services" message.
 */
package com.zalvovik.upperarlington311.util;

import java.util.ArrayList;

public class ServiceTypeItemGeneral {
    private String service_type_id, service_type_code, service_type_desc, service_type_name;
    /**
     * Starts empty, so getProductList returns a non-null list unless setProductList is given null.
     */
    private ArrayList<DetailInfo> productList = new ArrayList<DetailInfo>();
    /**
     * Leaves the name null, so the adapter draws such a row with an empty title.
     */
    public ServiceTypeItemGeneral(String service_type_id, String task_code, String service_type_desc) {
        super();
        this.service_type_id = service_type_id;
        this.service_type_code = task_code;
        this.service_type_desc = service_type_desc;
    }

    /**
     * The name comes third and the description fourth here, while the three-argument form takes
     * the description third.
     */
    public ServiceTypeItemGeneral(String service_type_id, String task_code, String service_type_name, String service_type_desc) {
        super();
        this.service_type_id = service_type_id;
        this.service_type_code = task_code;
        this.service_type_desc = service_type_desc;
        this.service_type_name = service_type_name;
    }

    public ArrayList<DetailInfo> getProductList() {
        return productList;
    }
    public void setProductList(ArrayList<DetailInfo> productList) {
        this.productList = productList;
    }

    public String getServiceTypeCode() {
        return service_type_code;
    }
    public void setServiceTypeCode(String service_type_code) {
        this.service_type_code = service_type_code;
    }


    public String getServiceTypeID() {
        return service_type_id;
    }
    public void setServiceTypeID(String service_type_id) {
        this.service_type_id = service_type_id;
    }
    public String getServiceTypeDesc() {
        return service_type_desc;
    }
    public void setServiceTypeDesc(String service_type_desc) {
        this.service_type_desc = service_type_desc;
    }
    public String getServiceTypeName() {
        return service_type_name;
    }
    public void setServiceTypeName(String service_type_name) {
        this.service_type_name = service_type_name;
    }
}
