/*
 * Request parameters for a merchant's goods listing, filtered by company, category, keyword, sort
 * and product status and paged by pageindex; every field is a String.
 */
package com.business.vo;

/**
 * Holds values with no validation; any field left unset stays null.
 */
public class RequestMerchentVO
{
	//商家ID
	private String guid_company;
	//商品种类ID
	private String guid_dalei;
	//当前页数
	private String pageindex;
	//会员ID
	private String guid_user;
	//检索关键字
	private String key_word;
	//排序ID
	private String SortID;
	//可用状态
	private String product_status;
	
	public String getGuid_company()
	{
		return guid_company;
	}
	public void setGuid_company(String guid_company)
	{
		this.guid_company = guid_company;
	}
	public String getGuid_dalei()
	{
		return guid_dalei;
	}
	public void setGuid_dalei(String guid_dalei)
	{
		this.guid_dalei = guid_dalei;
	}
	public String getPageindex()
	{
		return pageindex;
	}
	public void setPageindex(String pageindex)
	{
		this.pageindex = pageindex;
	}
	public String getGuid_user()
	{
		return guid_user;
	}
	public void setGuid_user(String guid_user)
	{
		this.guid_user = guid_user;
	}
	public String getKey_word()
	{
		return key_word;
	}
	public void setKey_word(String key_word)
	{
		this.key_word = key_word;
	}
	public String getSortID()
	{
		return SortID;
	}
	public void setSortID(String sortID)
	{
		// The parameter differs from the field only in case, so no this qualifier is needed.
		SortID = sortID;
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
