/*
 * Response carrying a message and two lists of the same bean type, one for the user's own messages
 * and one for system messages.
 */
package com.business.vo;

import com.business.bean.MessageInfoBean;

import java.util.List;

//消息体
public class ResponseMessageVO
{
	//消息返回
	private String msg;
	/**
	 * 用户个人消息实体类
	 */
	private List<MessageInfoBean> user_msg;
	
	/**
	 *系统消息实体类
	 */
	private List<MessageInfoBean> all_msg;

	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	public List<MessageInfoBean> getUser_msg()
	{
		return user_msg;
	}

	public void setUser_msg(List<MessageInfoBean> user_msg)
	{
		this.user_msg = user_msg;
	}

	/**
	 * Same element type as user_msg; only the field separates system messages from personal ones.
	 */
	public List<MessageInfoBean> getAll_msg()
	{
		return all_msg;
	}

	public void setAll_msg(List<MessageInfoBean> all_msg)
	{
		this.all_msg = all_msg;
	}
}
