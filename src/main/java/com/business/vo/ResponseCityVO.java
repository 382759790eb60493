/*
 * Reply that pairs a message string with a list of CityBean entries under dt.
 */
package com.business.vo;

import com.business.bean.CityBean;
import java.util.List;

/**
 * 城市列表
 */

public class ResponseCityVO
{
	private String msg;
	private List<CityBean> dt;

	public String getMsg()
	{
		return msg;
	}

	public List<CityBean> getDt()
	{
		return dt;
	}
}
