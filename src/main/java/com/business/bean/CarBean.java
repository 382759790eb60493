/*
 * Holds one product line in the cart. Every value, including price and number, is a String, so any
 * arithmetic needs parsing first.
 */
package com.business.bean;

/**
 * 购物车商品的实体类
 */

public class CarBean {
    private String guid;//购物车索引
    private String guid_product;
    private String product_name;
    private String price;
    /**
     * setNumber replaces the value as given, with no check that it is numeric.
     */
    private String number;
    private String danweimingcheng;//单位名称
    private String zheheshuliang;//折合数量
    private String jibendanwei;//基本单位
    private String mulu;
    private String filename;
    private String url;//图片链接
    /**
     * Local selection state that starts false. It lives on this bean instance, so a newly built
     * list starts unselected.
     */
    private boolean selected;

    public String getGuid() {
        return guid;
    }

    public String getGuid_product() {
        return guid_product;
    }

    public void setGuid_product(String guid_product) {
        this.guid_product = guid_product;
    }

    public String getProduct_name() {
        return product_name;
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

    public String getDanweimingcheng() {
        return danweimingcheng;
    }

    public String getZheheshuliang() {
        return zheheshuliang;
    }

    public String getJibendanwei() {
        return jibendanwei;
    }

    public String getMulu() {
        return mulu;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
