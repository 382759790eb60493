/*
 * Reply that pairs a message string with a list of MerchantGoodBean entries under dt.
 */
package com.business.vo;

import com.business.bean.MerchantGoodBean;
import java.util.List;

/**
 * 商家的商品分类
 */

public class ResponseCategoryVO
{
	private String msg;
	private List<MerchantGoodBean> dt;

	public String getMsg()
	{
		return msg;
	}

	public List<MerchantGoodBean> getDt()
	{
		return dt;
	}
}
