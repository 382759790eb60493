/*
 * Response wrapping the list of units held in the dt_danwei field.
 */
package com.business.vo;

import com.business.bean.UnitBean;

import java.util.List;

public class ResponseUnitVO
{
	/**
	 * 获取单位的实体类
	 */
	
	private List<UnitBean> dt_danwei;

	/**
	 * Returns the stored list, or null if none was set.
	 */
	public List<UnitBean> getDt_danwei()
	{
		return dt_danwei;
	}

	public void setDt_danwei(List<UnitBean> dt_danwei)
	{
		this.dt_danwei = dt_danwei;
	}
	
}
