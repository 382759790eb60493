/*
 * Shows an order's product images in a grid and caps the cell count at MAX_SIZE, so any extra URLs
 * are never bound. The loader and display options come from the caller, which therefore controls
 * caching and placeholders.
 */
package com.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单中多个商品的图片，最多五张
 */
public class OrderGridAdapter extends BaseAdapter {

	private static final int MAX_SIZE = 5;

	private Context context;
	private List<String> urls;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public OrderGridAdapter(Context context, List<String> urls, ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.urls = urls;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		// With 8 URLs the grid shows 5 cells and positions 5 to 7 are never requested; with 3 URLs
		// it shows 3. getItem still indexes the full list.
		return Math.min(urls.size(), MAX_SIZE);
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_gridview_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.order_griditem_img);
		// This runs on every bind, so a recycled cell switches to the URL for its new position.
		imageLoader.displayImage(urls.get(position), img, options);
		return convertView;
	}
}
