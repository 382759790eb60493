/*
 * Response holding a message, a list of goods in the field index and a low_ver string.
 */
package com.business.vo;

import com.business.bean.GoodBean;

import java.util.List;

public class ResponseListVO
{
	//消息
	private String msg;
	//商品列表
	private List<GoodBean> index;
	//版本检索
	private String low_ver;
	public String getMsg()
	{
		return msg;
	}
	public void setMsg(String msg)
	{
		this.msg = msg;
	}
	/**
	 * Returns the stored list, or null when none was set.
	 */
	public List<GoodBean> getIndex()
	{
		return index;
	}
	public void setIndex(List<GoodBean> index)
	{
		this.index = index;
	}
	public String getLow_ver()
	{
		return low_ver;
	}
	public void setLow_ver(String low_ver)
	{
		this.low_ver = low_ver;
	}
	
}
