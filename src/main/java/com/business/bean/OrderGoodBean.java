/*
 * Adds a read-only danweimingcheng string to the fields inherited from OrderGood.
 */
package com.business.bean;

/**
 * 订单列表中商品的实体类
 */

public class OrderGoodBean extends OrderGood {
    private String danweimingcheng;//单位名称

    public String getDanweimingcheng() {
        return danweimingcheng;
    }
}
