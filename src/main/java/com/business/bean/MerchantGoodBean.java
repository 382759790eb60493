/*
 * Holds one category entry of a merchant: a guid, dalei_name and a product count.
 */
package com.business.bean;

/**
 * 商家分类商品实体类
 *
 */

public class MerchantGoodBean {
    private String guid;
    private String dalei_name;
    /**
     * Integer rather than int, so the count is null until set, and unboxing it into an int before
     * a null check throws NullPointerException.
     */
    private Integer product_count;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDalei_name() {
        return dalei_name;
    }

    public void setDalei_name(String dalei_name) {
        this.dalei_name = dalei_name;
    }

    public Integer getProduct_count() {
        return product_count;
    }

    public void setProduct_count(Integer product_count) {
        this.product_count = product_count;
    }
}
