/*
 * Holds one delivery address. Because it is Serializable, it can be placed in an Intent or Bundle
 * as an extra. username, tel and useraddress have getters but no setters in this class.
 */
package com.business.bean;

import java.io.Serializable;

/**
 * 收货地址的实体类
 */

public class AddressBean implements Serializable {
    /**
     * Identifier of this address record; it is the only id-like field in the bean.
     */
    private String guid_address;
    private String username;//收货人
    private String tel;
    private String shengfen;//省份
    private String chengshi;//城市
    private String quyu;//区域
    private String useraddress;//详细地址
    /**
     * A primitive boolean, so it starts false until setMoren is called.
     */
    private boolean moren;//是否默认地址

    public String getGuid_address() {
        return guid_address;
    }

    public void setGuid_address(String guid_address) {
        this.guid_address = guid_address;
    }

    public String getUsername() {
        return username;
    }

    public String getTel() {
        return tel;
    }

    public String getShengfen() {
        return shengfen;
    }

    public void setShengfen(String shengfen) {
        this.shengfen = shengfen;
    }

    public String getChengshi() {
        return chengshi;
    }

    public void setChengshi(String chengshi) {
        this.chengshi = chengshi;
    }

    public String getQuyu() {
        return quyu;
    }

    public void setQuyu(String quyu) {
        this.quyu = quyu;
    }

    public String getUseraddress() {
        return useraddress;
    }

    public boolean isMoren() {
        return moren;
    }

    public void setMoren(boolean moren) {
        this.moren = moren;
    }
}
