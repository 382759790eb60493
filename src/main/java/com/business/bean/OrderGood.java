/*
 * Holds one goods line inside an order as ten String fields with plain accessors. price, number
 * and zheheshuliang are all text and are never combined here, so any line total must be computed
 * by the caller after parsing. danwei and jiben_danwei are stored side by side, and neither is
 * checked against the other.
 */
package com.business.bean;

/**
 * 自己订单中商品的实体类
 *
 */

public class OrderGood {
    /**
     * equals and hashCode are inherited from Object, so two lines with the same guid_product stay
     * separate in sets and maps.
     */
    private String guid_product;
    private String price;
    /**
     * Stored as text, so "3" and "3.0" are different strings even when they mean the same
     * quantity; compare them after parsing.
     */
    private String number;
    private String zheheshuliang;
    private String danwei;
    private String product_name;
    private String mulu;
    private String file_name;
    private String imageUrl;
    private String jiben_danwei;

    public String getGuid_product() {
        return guid_product;
    }

    public void setGuid_product(String guid_product) {
        this.guid_product = guid_product;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getZheheshuliang() {
        return zheheshuliang;
    }

    public void setZheheshuliang(String zheheshuliang) {
        this.zheheshuliang = zheheshuliang;
    }

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJiben_danwei() {
        return jiben_danwei;
    }

    public void setJiben_danwei(String jiben_danwei) {
        this.jiben_danwei = jiben_danwei;
    }
}
