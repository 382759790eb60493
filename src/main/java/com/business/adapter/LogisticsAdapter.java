/*
 * Lists the tracking steps of an order. Each row joins a LogisticsBean's bills status and info
 * into one line above its create time. Rows are recycled, but their two TextViews are looked up
 * again on every bind.
 */
package com.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.LogisticsBean;
import com.example.wholesalebusiness.R;

import java.util.List;

/**
 * 订单的物流跟踪
 */
public class LogisticsAdapter extends BaseAdapter {

	private Context context;
	private List<LogisticsBean> list;

	public LogisticsAdapter(Context context, List<LogisticsBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_logistics_item, parent, false);
		}
		LogisticsBean bean = list.get(position);
		TextView statusTv = (TextView) convertView.findViewById(R.id.logistics_status);
		TextView timeTv = (TextView) convertView.findViewById(R.id.logistics_time);
		// Only the status line uses the application typeface; the time keeps the layout's font.
		statusTv.setTypeface(((AppContext) context.getApplicationContext()).getTypeface());
		// Status and info are separated by two spaces, so status "A" and info "B" give "A  B". A
		// null part prints as "null" through string concatenation.
		statusTv.setText(bean.getBills_status() + "  " + bean.getBills_info());
		timeTv.setText(bean.getBills_createtime());
		return convertView;
	}
}
