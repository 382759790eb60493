/*
 * Carries one goods entry of a category listing as ten String fields, each with a plain getter and
 * setter. Nothing is parsed, checked or derived, so callers may fill and read the fields in any
 * order, and every field reads null until its setter is called.
 */
package com.business.bean;

/**
 * 分类商品的实体类
 *
 */

public class CateGoodBean {
    private String guid;
    private String product_name;
    private String dawei;
    /**
     * Price is text, so any arithmetic or sorting needs the caller to parse it first; in string
     * order "10" comes before "9".
     */
    private String price;
    private String xiangliang;
    private String mulu;
    private String file_name;
    /**
     * The capitalised field still gives the bean property zongJiLuShu through getZongJiLuShu and
     * setZongJiLuShu.
     */
    private String ZongJiLuShu;
    private String imageUrl;
    private String product_status;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getDawei() {
        return dawei;
    }

    public void setDawei(String dawei) {
        this.dawei = dawei;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getXiangliang() {
        return xiangliang;
    }

    public void setXiangliang(String xiangliang) {
        this.xiangliang = xiangliang;
    }

    public String getMulu() {
        return mulu;
    }

    public void setMulu(String mulu) {
        this.mulu = mulu;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getZongJiLuShu() {
        return ZongJiLuShu;
    }

    public void setZongJiLuShu(String zongJiLuShu) {
        // No this prefix is needed because the parameter differs from the field only in case; if
        // both were spelled alike, this line would reassign the parameter and leave the field
        // null.
        ZongJiLuShu = zongJiLuShu;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProduct_status() {
        return product_status;
    }

    public void setProduct_status(String product_status) {
        this.product_status = product_status;
    }
}
