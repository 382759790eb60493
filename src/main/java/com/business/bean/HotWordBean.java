/*
 * Holds one keyword string, read and written through a plain getter and setter.
 */
package com.business.bean;

/**
 * 热门搜索词的实体类
 */

public class HotWordBean {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
