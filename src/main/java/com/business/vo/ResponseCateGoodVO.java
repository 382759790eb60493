/*
 * Reply that pairs a message string with a list of CateGoodBean entries under dt.
 */
package com.business.vo;

import com.business.bean.CateGoodBean;
import java.util.List;

/**
 * 商家商品列表
 */

public class ResponseCateGoodVO
{
	private String msg;
	private List<CateGoodBean> dt;

	public String getMsg()
	{
		return msg;
	}

	public List<CateGoodBean> getDt()
	{
		return dt;
	}
}
