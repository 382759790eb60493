/*
 * Groups a company's goods list with a bill type and a remark, behind plain accessors. The bill
 * type is held twice, as bills_type text and as bills_type_int, and nothing here keeps the two in
 * step.
 */
package com.business.bean;

import java.util.List;

/**
 * 公司购物车的实体类
 *
 */

public class CompanyBean {
    private String guid_company;
    /**
     * The setter keeps the caller's list reference and the getter returns that same reference, so
     * edits made through either side show up in the other; it is null until set.
     */
    private List<GoodReqBean> product;
    private String bills_type;
    private String remark;
    /**
     * A primitive int reads 0 when never set, which cannot be told apart from an explicit 0.
     */
    private int bills_type_int;

    public String getGuid_company() {
        return guid_company;
    }

    public void setGuid_company(String guid_company) {
        this.guid_company = guid_company;
    }

    public List<GoodReqBean> getProduct() {
        return product;
    }

    public void setProduct(List<GoodReqBean> product) {
        this.product = product;
    }

    public String getBills_type() {
        return bills_type;
    }

    public void setBills_type(String bills_type) {
        this.bills_type = bills_type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getBills_type_int() {
        return bills_type_int;
    }

    public void setBills_type_int(int bills_type_int) {
        this.bills_type_int = bills_type_int;
    }
}
