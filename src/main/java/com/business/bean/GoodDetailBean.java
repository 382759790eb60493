/*
 * Gathers the detail view of one goods item. It holds String fields, a boolean Favorite flag, and
 * three lists: dt_pic of PicBean, dt_bbs of MessageBean and dt_danwei of UnitBean. Each field has
 * only a plain getter and setter, so the lists are shared by reference and may be null until set.
 * Most fields start with a capital letter; guid_company and product_status do not, and each
 * accessor name follows its own field.
 */
package com.business.bean;

import java.util.List;

/**
 * 商品详情实体类
 *
 */

public class GoodDetailBean {
    private String Title;//商品名称
    private String Body;//商品简介
    private String Price;//商品价格
    private String Danwei;//商品单位
    private String XiangLiang;//商品箱量
    private String CompanyName;//商家名称
    private String CompanyTel;//商家电话
    /**
     * A primitive, so it has no unset state; the accessor is isFavorite, which gives the bean
     * property favorite.
     */
    private boolean Favorite;//是否已收藏
    private String Address;//商家地址
    /**
     * Counts and totals are text like the price, so adding or comparing them needs parsing first.
     */
    private String ProductCount;//商品数量
    private String ZongXiaoLiang;//商品总销量
    private String guid_company;//公司索引
    private String product_status;//商品使用状态
    /**
     * The three list setters keep the given reference, so later edits the caller makes to that
     * list also change this object.
     */
    private List<PicBean> dt_pic;
    private List<MessageBean> dt_bbs;
    private List<UnitBean> dt_danwei;

    public List<PicBean> getDt_pic() {
        return dt_pic;
    }

    public void setDt_pic(List<PicBean> dt_pic) {
        this.dt_pic = dt_pic;
    }

    public List<MessageBean> getDt_bbs() {
        return dt_bbs;
    }

    public void setDt_bbs(List<MessageBean> dt_bbs) {
        this.dt_bbs = dt_bbs;
    }

    public List<UnitBean> getDt_danwei() {
        return dt_danwei;
    }

    public void setDt_danwei(List<UnitBean> dt_danwei) {
        this.dt_danwei = dt_danwei;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        // This works because Java names are case-sensitive; writing title = title would only
        // reassign the parameter and leave Title null.
        Title = title;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getDanwei() {
        return Danwei;
    }

    public void setDanwei(String danwei) {
        Danwei = danwei;
    }

    public String getXiangLiang() {
        return XiangLiang;
    }

    public void setXiangLiang(String xiangLiang) {
        XiangLiang = xiangLiang;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getCompanyTel() {
        return CompanyTel;
    }

    public void setCompanyTel(String companyTel) {
        CompanyTel = companyTel;
    }

    public boolean isFavorite() {
        return Favorite;
    }

    public void setFavorite(boolean favorite) {
        Favorite = favorite;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getProductCount() {
        return ProductCount;
    }

    public void setProductCount(String productCount) {
        ProductCount = productCount;
    }

    public String getZongXiaoLiang() {
        return ZongXiaoLiang;
    }

    public void setZongXiaoLiang(String zongXiaoLiang) {
        ZongXiaoLiang = zongXiaoLiang;
    }

    public String getGuid_company() {
        return guid_company;
    }

    public void setGuid_company(String guid_company) {
        this.guid_company = guid_company;
    }

    public String getProduct_status() {
        return product_status;
    }

    public void setProduct_status(String product_status) {
        this.product_status = product_status;
    }
}
