/*
 * Generic operation reply with a message and a boxed Boolean ok flag, which can be null.
 */
package com.business.vo;

/**
 * 操作结果
 */

public class ResponseVO
{
	private Boolean ok;
	private String msg;

	public Boolean getOk()
	{
		return ok;
	}

	public String getMsg()
	{
		return msg;
	}
}
