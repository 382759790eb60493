/*
 * Carries one product line of an order submission, with product guid, number, danwei,
 * danwei_number and price all stored as Strings.
 */
package com.business.bean;

/**
 * 提交订单时商品的实体类
 */

public class GoodReqBean {
    private String guid_product;
    private String number;
    private String danwei;
    /**
     * This class gives it a setter but no getter, so it can be read back only through direct field
     * access, such as Gson's reflection.
     */
    private String danwei_number;
    private String price;

    public String getGuid_product() {
        return guid_product;
    }

    public void setGuid_product(String guid_product) {
        this.guid_product = guid_product;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public void setDanwei_number(String danwei_number) {
        this.danwei_number = danwei_number;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
