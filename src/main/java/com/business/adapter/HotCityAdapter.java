/*
 * Shows city names from CityBean items, one TextView per row. The layout and the TextView id come
 * from the constructor so that subclasses such as CitySearchAdapter can reuse the binding. The
 * public constructor selects the hot-city grid item.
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
 * 热门城市
 */
public class HotCityAdapter extends BaseAdapter {

	private Context context;
	private List<CityBean> citys;
	/**
	 * Inflated for each new row. textId must name a TextView inside this layout, or findViewById
	 * returns null and binding fails.
	 */
	private int layout;
	private int textId;

	public HotCityAdapter(Context context, List<CityBean> citys) {
		this(context, citys, R.layout.hot_city_gridview_item, R.id.gridview_item_city);
	}

	/**
	 * @param layout 每项的布局
	 * @param textId 布局中显示城市名的TextView
	 */
	protected HotCityAdapter(Context context, List<CityBean> citys, int layout, int textId) {
		this.context = context;
		this.citys = citys;
		this.layout = layout;
		this.textId = textId;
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
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		// The lookup and typeface assignment run on every bind, recycled rows included, because no
		// holder is cached.
		TextView cityTv = (TextView) convertView.findViewById(textId);
		cityTv.setTypeface(((AppContext) context.getApplicationContext()).getTypeface());
		cityTv.setText(citys.get(position).getCityname());
		return convertView;
	}
}
