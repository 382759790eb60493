/*
 * Shows city search results with all of HotCityAdapter's binding, swapping in only the search row
 * layout and the id of its city TextView.
 */
package com.business.adapter;

import android.content.Context;

import com.business.bean.CityBean;
import com.example.wholesalebusiness.R;

import java.util.List;

/**
 * 城市搜索结果
 */
public class CitySearchAdapter extends HotCityAdapter {

	public CitySearchAdapter(Context context, List<CityBean> citys) {
		super(context, citys, R.layout.city_search_item, R.id.city_listview_tv);
	}
}
