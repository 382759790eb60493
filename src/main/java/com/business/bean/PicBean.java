/*
 * Holds the mulu and file_name strings that GoodDetailActivity joins into a picture URL path.
 */
package com.business.bean;

/**
 * 商品图片的实体类
 */

public class PicBean {
    private String mulu;
    private String file_name;

    public String getMulu() {
        return mulu;
    }

    public String getFile_name() {
        return file_name;
    }
}
