/*
 * Handles JPush custom-message broadcasts. It parses the extra JSON into a JpushBillBean, passes
 * the bill to AppContext to store, then asks AppContext to show a dialog for the bill's guid. Any
 * other action, a missing bundle or an empty extra ends the call with no effect.
 */
package com.business.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.business.application.AppContext;
import com.business.bean.JpushBillBean;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;

/**
 * 接收极光推送的订单消息：保存订单消息，并弹窗提示查看物流
 */
public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Checked before the extra is read, so other broadcasts delivered to this receiver are
		// ignored.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) || bundle == null) {
			return;
		}
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		if (StringUtil.isEmpty(extra)) {
			return;
		}
		JpushBillBean bill = JsonUtils.fromJson(extra, JpushBillBean.class);
		AppContext appContext = (AppContext) context.getApplicationContext();
		// The bill is stored before the dialog is requested, so it is already held by AppContext
		// when the dialog opens.
		appContext.addJpushBill(bill);
		appContext.showDialogWindow(bundle, bill.getGuid_bills());
	}
}
