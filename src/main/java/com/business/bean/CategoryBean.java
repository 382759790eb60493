package com.business.bean;

/**
 * 分类的实体类
 */

public class CategoryBean {
    private String title;
    private String content;
    private Integer imgId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgId(Integer imgId) {
        this.imgId = imgId;
    }
}
