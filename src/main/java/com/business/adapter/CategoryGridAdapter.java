/*
 * Fills a grid from CategoryBean items, each cell showing a local drawable chosen by imgId, a
 * title and a content text. Cells are recycled through convertView, but their child views are
 * looked up again on every bind because no holder is cached.
 */
package com.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.CategoryBean;
import com.example.wholesalebusiness.R;

import java.util.List;

/**
 * 商品分类
 */
public class CategoryGridAdapter extends BaseAdapter {

	private Context context;
	private List<CategoryBean> categorys;

	public CategoryGridAdapter(Context context, List<CategoryBean> categorys) {
		this.context = context;
		this.categorys = categorys;
	}

	@Override
	public int getCount() {
		return categorys.size();
	}

	@Override
	public Object getItem(int position) {
		return categorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only inflation is skipped for a recycled cell; the three lookups and the typeface call
		// still run each time.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.category_gridview_item, parent, false);
		}
		CategoryBean bean = categorys.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.category_griditem_img);
		TextView titleTv = (TextView) convertView.findViewById(R.id.category_gridview_title);
		TextView contentTv = (TextView) convertView.findViewById(R.id.category_gridview_content);
		// Only the title gets the application typeface; the content keeps the font from the
		// layout.
		titleTv.setTypeface(((AppContext) context.getApplicationContext()).getTypeface());
		// Every bean needs imgId set, because a null Integer cannot be unboxed for
		// setImageResource.
		img.setImageResource(bean.getImgId());
		titleTv.setText(bean.getTitle());
		contentTv.setText(bean.getContent());
		return convertView;
	}
}
