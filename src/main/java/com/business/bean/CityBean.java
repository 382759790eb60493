/*
 * Holds one city entry as four independent String fields with plain accessors; nothing is checked
 * or derived, so each value stays null until its setter is called.
 */
package com.business.bean;

/**
 * 选择城市的实体类
 *
 */

public class CityBean {
    /**
     * equals and hashCode are inherited from Object, so two instances with the same guid_city are
     * still distinct keys in sets and maps.
     */
    private String guid_city;
    private String cityname;
    private String shouzimu;
    private String quanpin;

    public String getGuid_city() {
        return guid_city;
    }

    public void setGuid_city(String guid_city) {
        this.guid_city = guid_city;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getShouzimu() {
        return shouzimu;
    }

    public void setShouzimu(String shouzimu) {
        this.shouzimu = shouzimu;
    }

    public String getQuanpin() {
        return quanpin;
    }

    public void setQuanpin(String quanpin) {
        this.quanpin = quanpin;
    }
}
