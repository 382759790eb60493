/*
 * Response with a message and three counts: goods, intention orders and orders.
 */
package com.business.vo;

public class ResponseNumberVO
{
	/**
	 * Message returned with the counts.
	 */
	private String msg;
	//可收藏商品数量
	private Integer product_count;
	//意向单数量
	private Integer favorite_count;
	//订单 数量
	private Integer bills_count;
	
	public String getMsg()
	{
		return msg;
	}
	public void setMsg(String msg)
	{
		this.msg = msg;
	}
	/**
	 * The counts are boxed Integers, so unset ones are null and unboxing them into an int throws
	 * NullPointerException.
	 */
	public Integer getProduct_count()
	{
		return product_count;
	}
	public void setProduct_count(Integer product_count)
	{
		this.product_count = product_count;
	}
	public Integer getBills_count()
	{
		return bills_count;
	}
	public void setBills_count(Integer bills_count)
	{
		this.bills_count = bills_count;
	}
	public Integer getFavorite_count()
	{
		return favorite_count;
	}
	public void setFavorite_count(Integer favorite_count)
	{
		this.favorite_count = favorite_count;
	}
	
}
