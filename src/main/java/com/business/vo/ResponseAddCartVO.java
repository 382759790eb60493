/*
 * Response to adding goods to a cart: a message, a success flag, and quantity and money totals for
 * this company and for all companies.
 */
package com.business.vo;

public class ResponseAddCartVO
{

	//消息
	private String msg;
	//是否成功true为成功
	private boolean ok;
	//本商家所有商品数量
	private String company_number;
	//本商家所有价格
	private String company_money;
	//所有商家的商品数量
	private String all_number;
	//所有商家的金额
	private String all_money;
	
	public String getMsg()
	{
		return msg;
	}
	public void setMsg(String msg)
	{
		this.msg = msg;
	}
	/**
	 * A primitive boolean, so a new object reports false until setOk is called.
	 */
	public boolean isOk()
	{
		return ok;
	}
	public void setOk(boolean ok)
	{
		this.ok = ok;
	}
	/**
	 * Quantities and amounts are kept as text, not as numbers.
	 */
	public String getCompany_number()
	{
		return company_number;
	}
	public void setCompany_number(String company_number)
	{
		this.company_number = company_number;
	}
	public String getCompany_money()
	{
		return company_money;
	}
	public void setCompany_money(String company_money)
	{
		this.company_money = company_money;
	}
	public String getAll_number()
	{
		return all_number;
	}
	public void setAll_number(String all_number)
	{
		this.all_number = all_number;
	}
	public String getAll_money()
	{
		return all_money;
	}
	public void setAll_money(String all_money)
	{
		this.all_money = all_money;
	}
	
}
