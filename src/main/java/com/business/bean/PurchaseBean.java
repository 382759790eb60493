/*
 * Holds one goods entry of the purchasing list as nine String fields with plain accessors; nothing
 * is derived, and each field is null until set.
 */
package com.business.bean;

/**
 * 采购中心的商品实体类
 *
 */

public class PurchaseBean {
    private String guid;
    private String name;
    /**
     * This class has dawei and no danwei field, so copying values to or from beans that use danwei
     * must map the names by hand.
     */
    private String dawei;//单位
    /**
     * Price is text, so totals or numeric sorts need the caller to parse it first.
     */
    private String price;
    private String xiangliang;//箱量
    private String mulu;
    private String file_name;
    /**
     * Every instance carries its own copy, and nothing here keeps the copies on different entries
     * equal; the setter assigns without this because the names differ only in case.
     */
    private String ZongJiLuShu;//总记录数
    private String imageUrl;//图片路径

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
        ZongJiLuShu = zongJiLuShu;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
