/*
 * Holds a login reply: the success flag and message, plus the user id, nickname, cart item count
 * and cart amount as strings. Only guid_user has a setter, so the other fields are never set
 * through these methods.
 */
package com.business.vo;

/**
 * 登录结果
 */

public class LoginResVO
{
	private boolean ok;
	private String msg;
	private String guid_user;
	private String nickname;
	private String gouwuche;//购物车商品数
	private String gouwuche_money;//购物车金额

	public boolean isOk()
	{
		return ok;
	}

	public String getMsg()
	{
		return msg;
	}

	public String getGuid_user()
	{
		return guid_user;
	}

	public void setGuid_user(String guid_user)
	{
		this.guid_user = guid_user;
	}

	public String getNickname()
	{
		return nickname;
	}

	public String getGouwuche()
	{
		return gouwuche;
	}

	public String getGouwuche_money()
	{
		return gouwuche_money;
	}
}
