/*
 * Reply that pairs a message string with a list of OrderGood entries under dt.
 */
package com.business.vo;

import com.business.bean.OrderGood;
import java.util.List;

/**
 * 订单中的商品
 */

public class ResponseOrderGoodVO
{
	private String msg;
	private List<OrderGood> dt;

	public String getMsg()
	{
		return msg;
	}

	public List<OrderGood> getDt()
	{
		return dt;
	}
}
