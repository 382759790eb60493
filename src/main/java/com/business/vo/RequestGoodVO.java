/*
 * Request body for submitting goods: a member ID, an address ID and a list of per-company entries.
 */
package com.business.vo;

import com.business.bean.CompanyBean;

import java.util.List;

public class RequestGoodVO
{
	//会员ID
	private String guid_user;
	//地址ID
	private String guid_address;
	//讯息体
	private List<CompanyBean> company;
	
	public String getGuid_user()
	{
		return guid_user;
	}
	public void setGuid_user(String guid_user)
	{
		this.guid_user = guid_user;
	}
	public String getGuid_address()
	{
		return guid_address;
	}
	public void setGuid_address(String guid_address)
	{
		this.guid_address = guid_address;
	}
	public List<CompanyBean> getCompany()
	{
		// Returns the stored list reference, or null if none was set.
		return company;
	}
	public void setCompany(List<CompanyBean> company)
	{
		this.company = company;
	}
	
}
