/*
 * Pairs a danwei string with a shuliang string; the constructor sets both, and they are exposed
 * read-only.
 */
package com.business.bean;

/**
 * 商品单位的实体类
 */

public class UnitBean {
    private String danwei;//单位名称
    private String shuliang;//折合基本单位的数量

    public UnitBean(String danwei, String shuliang) {
        this.danwei = danwei;
        this.shuliang = shuliang;
    }

    public String getDanwei() {
        return danwei;
    }

    public String getShuliang() {
        return shuliang;
    }
}
