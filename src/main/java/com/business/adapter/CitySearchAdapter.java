package com.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.CityBean;
import com.example.wholesalebusiness.R;

import java.util.List;

/**
 * 城市搜索结果
 */
public class CitySearchAdapter extends BaseAdapter {

	private Context context;
	private List<CityBean> citys;

	public CitySearchAdapter(Context context, List<CityBean> citys) {
		this.context = context;
		this.citys = citys;
	}

	@Override
	public int getCount() {
		return citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.city_search_item, parent, false);
		}
		TextView cityTv = (TextView) convertView.findViewById(R.id.city_listview_tv);
		cityTv.setTypeface(((AppContext) context.getApplicationContext()).getTypeface());
		cityTv.setText(citys.get(position).getCityname());
		return convertView;
	}
}
