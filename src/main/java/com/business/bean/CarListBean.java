/*
 * Groups one company's cart lines under mx, together with per-company checkout state: a checked
 * flag, billType as both a String and an int, and a remark. The two bill type fields are
 * independent, so setting one leaves the other unchanged.
 */
package com.business.bean;

import java.util.List;

/**
 * 购物车中一个商家的实体类
 */

public class CarListBean {
    private String guid_company;
    private String company_name;
    /**
     * No default list is created, so this stays null unless setMx is called or the field is filled
     * directly.
     */
    private List<CarBean> mx;//商品明细
    private boolean checked;//是否选中
    private String billType;//订单类型
    /**
     * Set only through setBillTypeInt; it is 0 until then and is never derived from billType.
     */
    private int billTypeInt;
    private String remark;//备注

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

    public List<CarBean> getMx() {
        return mx;
    }

    public void setMx(List<CarBean> mx) {
        this.mx = mx;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public int getBillTypeInt() {
        return billTypeInt;
    }

    public void setBillTypeInt(int billTypeInt) {
        this.billTypeInt = billTypeInt;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
