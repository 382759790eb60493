/*
 * Reply that pairs a message string with a list of AddressBean entries under dt.
 */
package com.business.vo;

import com.business.bean.AddressBean;
import java.util.List;

/**
 * 收货地址列表
 */

public class ResponseAddressVO
{
	private String msg;
	private List<AddressBean> dt;

	public String getMsg()
	{
		return msg;
	}

	public List<AddressBean> getDt()
	{
		return dt;
	}
}
