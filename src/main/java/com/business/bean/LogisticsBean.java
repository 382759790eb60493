/*
 * Holds one logistics entry of a bill, its status, info text and creation time, all as Strings
 * with plain accessors.
 */
package com.business.bean;

/**
 * 物流信息实体类
 *
 */

public class LogisticsBean {
    private String bills_status;
    private String bills_info;
    /**
     * The time stays text, so ordering entries by time needs parsing, or a sortable format
     * supplied by whoever sets it.
     */
    private String bills_createtime;

    public String getBills_status() {
        return bills_status;
    }

    public void setBills_status(String bills_status) {
        this.bills_status = bills_status;
    }

    public String getBills_info() {
        return bills_info;
    }

    public void setBills_info(String bills_info) {
        this.bills_info = bills_info;
    }

    public String getBills_createtime() {
        return bills_createtime;
    }

    public void setBills_createtime(String bills_createtime) {
        this.bills_createtime = bills_createtime;
    }
}
