/*
 * Carries one category cell's title, content text and drawable resource id for
 * CategoryGridAdapter.
 */
package com.business.bean;

/**
 * 分类的实体类
 */

public class CategoryBean {
    private String title;
    private String content;
    /**
     * A boxed Integer, so it is null until set; CategoryGridAdapter unboxes it when binding.
     */
    private Integer imgId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getImgId() {
        return imgId;
    }

    public void setImgId(Integer imgId) {
        this.imgId = imgId;
    }
}
