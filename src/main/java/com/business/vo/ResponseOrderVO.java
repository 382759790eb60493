/*
 * Reply that pairs a message string with a list of OrderBean entries under dt.
 */
package com.business.vo;

import com.business.bean.OrderBean;
import java.util.List;

/**
 * 订单列表
 */

public class ResponseOrderVO
{
	private String msg;
	private List<OrderBean> dt;

	public String getMsg()
	{
		return msg;
	}

	public List<OrderBean> getDt()
	{
		return dt;
	}
}
