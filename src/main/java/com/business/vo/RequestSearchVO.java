/*
 * Search request parameters: keyword, member ID, store ID, page index, two coordinates, city name
 * and product status.
 */
package com.business.vo;

public class RequestSearchVO
{
	//检索关键字
	private String keyword;
	//会员ID
	private String guid_user;
	//商家ID
	private Integer StorId;
	//页数
	private Integer PageIndex;
	/**
	 * Boxed Double, so an unset coordinate stays null rather than 0.0.
	 */
	private Double baidux;
	private Double baiduy;
	private String city_name;
	
	/**
	 * Held as text, like the status field of the merchant request.
	 */
	private String product_status;
	
	public String getKeyword()
	{
		return keyword;
	}
	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}
	public String getGuid_user()
	{
		return guid_user;
	}
	public void setGuid_user(String guid_user)
	{
		this.guid_user = guid_user;
	}
	public Integer getStorId()
	{
		// Integer, so an unset store ID is null and unboxing it into an int throws
		// NullPointerException.
		return StorId;
	}
	public void setStorId(Integer storId)
	{
		StorId = storId;
	}
	public Integer getPageIndex()
	{
		return PageIndex;
	}
	public void setPageIndex(Integer pageIndex)
	{
		PageIndex = pageIndex;
	}
	public Double getBaidux()
	{
		return baidux;
	}
	public void setBaidux(Double baidux)
	{
		this.baidux = baidux;
	}
	public Double getBaiduy()
	{
		return baiduy;
	}
	public void setBaiduy(Double baiduy)
	{
		this.baiduy = baiduy;
	}
	public String getCity_name()
	{
		return city_name;
	}
	public void setCity_name(String city_name)
	{
		this.city_name = city_name;
	}
	public String getProduct_status()
	{
		return product_status;
	}
	public void setProduct_status(String product_status)
	{
		this.product_status = product_status;
	}
	
}
