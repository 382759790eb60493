/*
 * Reply that pairs a message string with a list of MerchantBean entries under dt.
 */
package com.business.vo;

import com.business.bean.MerchantBean;
import java.util.List;

/**
 * 商家列表
 */

public class ResponseMerchantVO
{
	private String msg;
	private List<MerchantBean> dt;

	public String getMsg()
	{
		return msg;
	}

	public List<MerchantBean> getDt()
	{
		return dt;
	}
}
