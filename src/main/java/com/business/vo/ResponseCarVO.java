/*
 * Reply that pairs a message string with a list of CarListBean entries under dt.
 */
package com.business.vo;

import com.business.bean.CarListBean;
import java.util.List;

/**
 * 购物车
 */

public class ResponseCarVO
{
	private String msg;
	private List<CarListBean> dt;

	public String getMsg()
	{
		return msg;
	}

	public List<CarListBean> getDt()
	{
		return dt;
	}
}
