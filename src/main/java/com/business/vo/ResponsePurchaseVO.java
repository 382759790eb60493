/*
 * Reply that pairs a message string with a list of SearchBean entries held in the search field.
 */
package com.business.vo;

import com.business.bean.SearchBean;
import java.util.List;

/**
 * 进货单（已购商品）
 */

public class ResponsePurchaseVO
{
	private String msg;
	private List<SearchBean> search;

	public String getMsg()
	{
		return msg;
	}

	public List<SearchBean> getSearch()
	{
		return search;
	}
}
