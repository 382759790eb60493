/*
 * Describes one of the user's orders: bill and company ids, the company name, image location
 * fields, the latest bill info and time, and mx, a list of OrderGoodBean lines. All scalar fields
 * are Strings with plain accessors. mx is stored and returned by reference, so it is null until
 * set and shared with whoever set it.
 */
package com.business.bean;

import java.util.List;

/**
 * 自己订单的实体类
 *
 */

public class OrderBean {
    private String guid_bills;
    private String guid_company;
    private String company_name;
    /**
     * ZongJiLuShu is text and independent of mx; nothing here checks it against mx.size().
     */
    private String ZongJiLuShu;
    private String mulu;
    /**
     * Spelled filename here, while other beans in this package use file_name, so the accessor is
     * getFilename and copying between beans needs mapping by hand.
     */
    private String filename;//文件名
    private String imageUrl;//图片链接
    private String bills_last_info;
    /**
     * Time as text; ordering orders by it needs parsing or a sortable format.
     */
    private String bills_last_time;
    private List<OrderGoodBean> mx;

    public String getGuid_bills() {
        return guid_bills;
    }

    public void setGuid_bills(String guid_bills) {
        this.guid_bills = guid_bills;
    }

    public String getGuid_company() {
        return guid_company;
    }

    public void setGuid_company(String guid_company) {
        this.guid_company = guid_company;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getZongJiLuShu() {
        return ZongJiLuShu;
    }

    public void setZongJiLuShu(String zongJiLuShu) {
        // Assigns without this because the parameter differs from the field only in its first
        // letter.
        ZongJiLuShu = zongJiLuShu;
    }

    public List<OrderGoodBean> getMx() {
        return mx;
    }

    public void setMx(List<OrderGoodBean> mx) {
        this.mx = mx;
    }

    public String getMulu() {
        return mulu;
    }

    public void setMulu(String mulu) {
        this.mulu = mulu;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBills_last_info() {
        return bills_last_info;
    }

    public void setBills_last_info(String bills_last_info) {
        this.bills_last_info = bills_last_info;
    }

    public String getBills_last_time() {
        return bills_last_time;
    }

    public void setBills_last_time(String bills_last_time) {
        this.bills_last_time = bills_last_time;
    }
}
