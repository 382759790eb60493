/*
 * Order tracking reply: a message, the delivery province, city, district and street address,
 * bills_type, and a list of LogisticsBean steps. Only bills_type can be changed through a setter.
 * The other fields have getters only.
 */
package com.business.vo;

import com.business.bean.LogisticsBean;
import java.util.List;

/**
 * 订单物流
 */

public class ResponseLogisticsVO
{
	private String msg;
	private String province;
	private String city;
	private String district;
	private String address;
	private String bills_type;
	private List<LogisticsBean> list;

	public String getMsg()
	{
		return msg;
	}

	public String getProvince()
	{
		return province;
	}

	public String getCity()
	{
		return city;
	}

	public String getDistrict()
	{
		return district;
	}

	public String getAddress()
	{
		return address;
	}

	public String getBills_type()
	{
		return bills_type;
	}

	public void setBills_type(String bills_type)
	{
		this.bills_type = bills_type;
	}

	public List<LogisticsBean> getList()
	{
		return list;
	}
}
