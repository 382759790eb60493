/*
 * Describes one merchant as eleven String fields with plain accessors, and implements Serializable
 * so instances can pass through standard Java object serialization. Nothing is computed:
 * start_money, product_number, sale_number and juli are text like every other field, so callers
 * parse them before doing any arithmetic or numeric sorting. Each field stays null until its
 * setter is called.
 */
package com.business.bean;

import java.io.Serializable;

/**
 * 商家实体类
 *
 */

public class MerchantBean implements Serializable{

    /**
     * A fixed value keeps serialized forms loadable after the class changes. A field added later
     * loads as null from older data, and a removed field is ignored, instead of the load failing
     * on a version mismatch.
     */
    private static final long serialVersionUID = 1L;
    /**
     * equals and hashCode are inherited from Object, so two merchants with the same guid_company
     * are distinct in sets and maps.
     */
    private String guid_company;
    private String company_name;
    private String mulu;
    private String file_name;
    /**
     * Money as text, so a minimum-order check needs the caller to parse both this and the order
     * total.
     */
    private String start_money;//起送价
    private String product_number;//商品种类
    private String sale_number;//销量
    private String juli;//距离
    private String address;//公司地址
    private String service_tel;//商家服务电话
    private String url;//公司图片链接

    public String getGuid_company() {
        return guid_company;
    }

    public void setGuid_company(String guid_company) {
        this.guid_company = guid_company;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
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

    public String getStart_money() {
        return start_money;
    }

    public void setStart_money(String start_money) {
        this.start_money = start_money;
    }

    public String getProduct_number() {
        return product_number;
    }

    public void setProduct_number(String product_number) {
        this.product_number = product_number;
    }

    public String getSale_number() {
        return sale_number;
    }

    public void setSale_number(String sale_number) {
        this.sale_number = sale_number;
    }

    public String getJuli() {
        return juli;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getService_tel() {
        return service_tel;
    }

    public void setService_tel(String service_tel) {
        this.service_tel = service_tel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
