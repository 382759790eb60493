/*
 * Lists CityBean items and places a catalog letter above the first city of each run that shares an
 * initial, taking the letter from quanpin. Only neighbouring items are compared, so the list must
 * already be ordered by that letter or headers repeat.
 */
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
 * 按首字母分组的城市列表，每组第一个城市上显示字母
 */
public class SortAdapter extends BaseAdapter {

	private Context context;
	private List<CityBean> citys;

	public SortAdapter(Context context, List<CityBean> citys) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.sort_item, parent, false);
		}
		TextView catalogTv = (TextView) convertView.findViewById(R.id.sortitem_catalog);
		TextView titleTv = (TextView) convertView.findViewById(R.id.sortitem_title);
		titleTv.setTypeface(((AppContext) context.getApplicationContext()).getTypeface());
		String letter = getLetter(position);
		// A header appears when the letter differs from the previous row's letter. For example,
		// quanpin "beijing", "baoding", "changsha" puts B over the first and C over the third.
		// Visibility is set both ways because rows are recycled.
		if (position == 0 || !letter.equals(getLetter(position - 1))) {
			catalogTv.setVisibility(View.VISIBLE);
			catalogTv.setText(letter);
		} else {
			catalogTv.setVisibility(View.GONE);
		}
		titleTv.setText(citys.get(position).getCityname());
		return convertView;
	}

	private String getLetter(int position) {
		String pinyin = citys.get(position).getQuanpin();
		// A null or empty quanpin gives "#". Otherwise the first character is upper-cased, and
		// anything outside A–Z, such as a digit, also becomes "#", so all such cities share one
		// "#" header.
		String letter = pinyin == null || pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
		return letter.matches("[A-Z]") ? letter : "#";
	}
}
