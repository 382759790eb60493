/*
 * Reply that pairs a message string with a list of HotWordBean entries under dt.
 */
package com.business.vo;

import com.business.bean.HotWordBean;
import java.util.List;

/**
 * 热门搜索词
 */

public class ResponseHotWordVO
{
	private String msg;
	private List<HotWordBean> dt;

	public String getMsg()
	{
		return msg;
	}

	public List<HotWordBean> getDt()
	{
		return dt;
	}
}
