/*
 * Holds one bill notice as five String fields plus a read flag, each with plain accessors and no
 * logic.
 */
package com.business.bean;

/**
 * 极光推送实体类(赋于一个默认值为false)
 *
 */

public class JpushBillBean {
    private String guid_bills;
    private String bills_title;
    private String bills_body;
    private String user_mt;
    private String url;
    /**
     * Although the field is named isRead, its accessors are isRead and setRead, so the bean
     * property is read; as a primitive it has no null state.
     */
    private boolean isRead;

    public String getUser_mt() {
        return user_mt;
    }

    public void setUser_mt(String user_mt) {
        this.user_mt = user_mt;
    }

    public String getGuid_bills() {
        return guid_bills;
    }

    public void setGuid_bills(String guid_bills) {
        this.guid_bills = guid_bills;
    }

    public String getBills_title() {
        return bills_title;
    }

    public void setBills_title(String bills_title) {
        this.bills_title = bills_title;
    }

    public String getBills_body() {
        return bills_body;
    }

    public void setBills_body(String bills_body) {
        this.bills_body = bills_body;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        // The field is assigned without this because the parameter is named read, not isRead.
        isRead = read;
    }
}
