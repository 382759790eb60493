/*
 * Holds one goods entry as fourteen String fields, each with a plain getter and setter. Every
 * value is text, including price and number-like fields such as juli, HangHao and ZongJiLuShu, so
 * callers must parse them before any calculation. No field is derived from or checked against
 * another, and each stays null until set.
 */
package com.business.bean;

/**
 * 商品实体类
 *
 */

public class GoodBean {

    /**
     * equals and hashCode come from Object, so two entries with the same guid_product are not
     * merged in a set or map.
     */
    private String guid_product;
    private String name;
    /**
     * Text, not a number: "10" and "9" sort as strings with "10" first, so numeric sorting needs
     * parsing.
     */
    private String price;
    private String mulu;
    private String file_name;
    private String company;
    private String imageUrl;
    private String danwei;//单位
    private String juli;//距离
    private String xiangliang;//箱量
    /**
     * HangHao and ZongJiLuShu start with capitals; their setters assign without this because the
     * parameters differ in case, and the bean property names become hangHao and zongJiLuShu.
     */
    private String HangHao;//行号
    private String ZongJiLuShu;//记录数
    /**
     * selectedUnit and danwei are separate fields; setting one leaves the other untouched, so
     * callers must keep them consistent themselves.
     */
    private String selectedUnit;//所选单位
    private String product_status;//物品使用状态

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGuid_product() {
        return guid_product;
    }

    public void setGuid_product(String guid_product) {
        this.guid_product = guid_product;
    }

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public String getJuli() {
        return juli;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public String getXiangliang() {
        return xiangliang;
    }

    public void setXiangliang(String xiangliang) {
        this.xiangliang = xiangliang;
    }

    public String getHangHao() {
        return HangHao;
    }

    public void setHangHao(String hangHao) {
        HangHao = hangHao;
    }

    public String getZongJiLuShu() {
        return ZongJiLuShu;
    }

    public void setZongJiLuShu(String zongJiLuShu) {
        ZongJiLuShu = zongJiLuShu;
    }

    public String getSelectedUnit() {
        return selectedUnit;
    }

    public void setSelectedUnit(String selectedUnit) {
        this.selectedUnit = selectedUnit;
    }

    public String getProduct_status() {
        return product_status;
    }

    public void setProduct_status(String product_status) {
        this.product_status = product_status;
    }
}
