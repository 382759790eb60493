/*
 * Binds a list of OrderBean orders to list rows. Each row shows the seller, the order's latest
 * status text and time, and then either an image grid, a single-good line with its image, or a
 * single-good line without one. getView inflates a row once and caches its child views in a
 * ViewHolder, then rebinds all visible state on every call, because rows are recycled between
 * positions. Goods totals come from calculatePrice, which sums over the order's mx list. Taps on
 * the content line, the no-image line or the grid open OrderDetailActivity with the order's bill
 * id, and the logistics area opens LogisticsActivity.
 */
package com.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.OrderBean;
import com.business.bean.OrderGoodBean;
import com.business.ui.activity.LogisticsActivity;
import com.business.ui.activity.OrderDetailActivity;
import com.business.util.StringUtil;
import com.business.view.OrderRoundAngleImageView;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderRecordAdapter extends BaseAdapter {
	private Context context;
	private List<OrderBean> orderBeans;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Typeface typeface;
	/**
	 * Rebuilt as a new list at the start of every getView call and handed to that row's new
	 * OrderGridAdapter, so each grid keeps its own URL list even though the field is shared.
	 */
	private List<String> imgUrls;

	private OrderGridAdapter mOrderGridAdapter;

	/**
	 * Caches the shared ImageLoader, the application's Typeface and one set of display options.
	 * Loading, an empty URI and a failure all show the light gray color, and images are cached in
	 * memory and on disk as RGB_565 bitmaps, which take two bytes per pixel instead of four. The
	 * application context must be an AppContext, or the cast throws ClassCastException.
	 */
	public OrderRecordAdapter(Context context, List<OrderBean> orderBeans) {
		this.context = context;
		this.orderBeans = orderBeans;
		imageLoader = ImageLoader.getInstance();
		typeface = ((AppContext) context.getApplicationContext()).getTypeface();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.light_gray)
				.showImageForEmptyUri(R.color.light_gray)
				.showImageOnFail(R.color.light_gray).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return orderBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return orderBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so it identifies a row only for the current contents of
		// orderBeans.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderBean bean = orderBeans.get(position);
		ViewHolder holder = null;
		imgUrls = new ArrayList<String>();
		// A fresh row finds each child view once and sets the shared typeface on its text views. A
		// recycled row takes the holder stored in its tag, so lookups and typeface setup run only
		// once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.listview_order_item, null);
			holder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.order_item_content_layout);
			holder.logisticsLayout = (LinearLayout) convertView
					.findViewById(R.id.order_item_logistics_layout);
			holder.img = (OrderRoundAngleImageView) convertView
					.findViewById(R.id.order_item_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.order_item_content);
			holder.price = (TextView) convertView
					.findViewById(R.id.order_item_price);
			holder.company = (TextView) convertView
					.findViewById(R.id.order_item_company);
			holder.iconImg = (ImageView) convertView
					.findViewById(R.id.order_item_iconimg);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.order_item_gridview);
			holder.num = (TextView) convertView
					.findViewById(R.id.order_item_price_num);
			holder.unit = (TextView) convertView
					.findViewById(R.id.order_item_unit);
			holder.unitPrice = (TextView) convertView
					.findViewById(R.id.order_item_unit_price);
			holder.noImgLayout = (LinearLayout) convertView
					.findViewById(R.id.order_item_noimg_layout);
			holder.name1 = (TextView) convertView
					.findViewById(R.id.order_item_content1);
			holder.unit1 = (TextView) convertView
					.findViewById(R.id.order_item_unit1);
			holder.price1 = (TextView) convertView
					.findViewById(R.id.order_item_price1);
			holder.state = (TextView) convertView
					.findViewById(R.id.order_item_state);
			holder.time = (TextView) convertView
					.findViewById(R.id.order_item_time);
			holder.mGirdViewLayout = (FrameLayout) convertView
					.findViewById(R.id.order_item_gridlayout);
			holder.mGirdForeView = (View) convertView
					.findViewById(R.id.order_item_gridforelayout);
			holder.name.setTypeface(typeface);
			holder.price.setTypeface(typeface);
			holder.company.setTypeface(typeface);
			holder.unit.setTypeface(typeface);
			holder.unitPrice.setTypeface(typeface);
			holder.num.setTypeface(typeface);
			holder.name1.setTypeface(typeface);
			holder.unit1.setTypeface(typeface);
			holder.price1.setTypeface(typeface);
			holder.state.setTypeface(typeface);
			holder.time.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Everything from here runs for both fresh and recycled rows, so it must overwrite every
		// text, image and visibility that a previous order may have left.
		imageLoader.displayImage(bean.getImageUrl(), holder.iconImg, options);
		holder.state.setText(bean.getBills_last_info());
		holder.time.setText(bean.getBills_last_time());

		// The fore view lies over the image grid, so taps on the grid area open the order detail
		holder.mGirdForeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("billId", bean.getGuid_bills());
				context.startActivity(intent);
			}
		});
		holder.mGirdViewLayout.performClick();
		// Returns true for every event it receives and opens the detail only on ACTION_DOWN, so
		// one tap starts one activity rather than one per move or up event.
		holder.mGirdViewLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(context,
							OrderDetailActivity.class);
					intent.putExtra("billId", bean.getGuid_bills());
					context.startActivity(intent);
				}
				return true;
			}
		});

		// Listeners are set again on every bind so each one captures the current position's bean;
		// a recycled row keeping old listeners would open the previous order.
		holder.contentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("billId", bean.getGuid_bills());
				context.startActivity(intent);
			}
		});
		holder.noImgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("billId", bean.getGuid_bills());
				context.startActivity(intent);
			}
		});
		// The logistics screen receives the order's icon URL as well as its bill id.
		holder.logisticsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LogisticsActivity.class);
				intent.putExtra("iconImg", bean.getImageUrl());
				intent.putExtra("billId", bean.getGuid_bills());
				context.startActivity(intent);
			}
		});

		// The goods section depends on the item count. More than one good shows the grid, a null
		// or empty mx shows no goods section and a zero total, and exactly one good shows a single
		// line with or without its image.
		if (bean.getMx() != null && bean.getMx().size() > 1) {
			holder.mGirdViewLayout.setVisibility(View.VISIBLE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.noImgLayout.setVisibility(View.GONE);

			List<OrderGoodBean> goods = bean.getMx();
			OrderGoodBean good = null;
			int size = goods.size();
			// Collects URLs in list order, skips goods with empty URLs and stops at five. Example:
			// with URLs on goods 0, 1, 3, 4, 5 and 6, the loop keeps 0, 1, 3, 4 and 5 and never
			// reads good 6.
			for (int i = 0; i < size; i++) {
				good = goods.get(i);
				if (!StringUtil.isEmpty(good.getImageUrl())) {
					imgUrls.add(good.getImageUrl());
					if (imgUrls.size() == 5) {
						break;
					}
				}
			}
			// When no good has an image, the first good's name goes into the content line with the
			// image hidden. The unit texts are cleared so a recycled row shows no old single-good
			// figures.
			if (imgUrls.size() == 0) {
				holder.mGirdViewLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.VISIBLE);

				holder.img.setVisibility(View.GONE);
				holder.name.setText(bean.getMx().get(0).getProduct_name());
				holder.unit.setText("");
				holder.unitPrice.setText("");
			} else {
				holder.mGirdViewLayout.setVisibility(View.VISIBLE);
				holder.gridView.setAdapter(new OrderGridAdapter(context,
						imgUrls, imageLoader, options));
			}

			// The count uses the full mx size, not the number of images shown.
			holder.num.setText("共" + bean.getMx().size() + "个商品    合计:");
			holder.price.setText(calculatePrice(bean));
		} else if (bean.getMx() == null || bean.getMx().isEmpty()) {
			holder.mGirdViewLayout.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.noImgLayout.setVisibility(View.GONE);
			holder.num.setText("共0个商品    合计:");
			holder.price.setText(StringUtil.save2Point("0"));
		} else {
			holder.mGirdViewLayout.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);

			// Only an mx with exactly one good reaches this branch.
			OrderGoodBean good = bean.getMx().get(0);
			// Without an image, the no-image line carries the name, the unit name and the total,
			// and the total is written into both price1 and price.
			if (StringUtil.isEmpty(good.getImageUrl())) {
				holder.contentLayout.setVisibility(View.GONE);
				holder.noImgLayout.setVisibility(View.VISIBLE);

				holder.name1.setText(good.getProduct_name());
				holder.unit1.setText(good.getDanweimingcheng());
				holder.num.setText("共" + bean.getMx().size() + "个商品    合计:");
				holder.price1.setText(calculatePrice(bean));
				holder.price.setText(calculatePrice(bean));
			} else {
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.noImgLayout.setVisibility(View.GONE);
				holder.img.setVisibility(View.VISIBLE);
				imageLoader.displayImage(good.getImageUrl(), holder.img,
						options);
				holder.name.setText(good.getProduct_name());
				holder.num.setText("共" + bean.getMx().size() + "个商品    合计:");
				holder.price.setText(calculatePrice(bean));
				// The price per unit is zheheshuliang times price, and the subtotal is number
				// times that. Example: zheheshuliang 12, price 0.5 and number 2 give 6 per unit
				// and 12 in total. Any of these strings that is not a number makes Double.valueOf
				// throw NumberFormatException.
				double price = Double.valueOf(good.getZheheshuliang())
						* Double.valueOf(good.getPrice());
				holder.unit.setText(StringUtil.cutPoint(good.getNumber())
						+ good.getDanweimingcheng() + " X "
						+ StringUtil.save2Point(String.valueOf(price)) + " = ");
				holder.unitPrice.setText(StringUtil.save2Point(String
						.valueOf(Double.valueOf(good.getNumber()) * price)));

			}
		}
		holder.company.setText(bean.getCompany_name());
		return convertView;
	}

	/**
	 * Sums number times zheheshuliang times price over every good in mx and formats the sum with
	 * StringUtil.save2Point. Callers reach it only when mx is non-null. Example: goods (2, 3, 1.5)
	 * and (1, 1, 4) give 9 + 4 = 13.
	 */
	private String calculatePrice(OrderBean bean) {
		double price = 0;
		for (int i = 0; i < bean.getMx().size(); i++) {
			OrderGoodBean good = bean.getMx().get(i);
			price = price + Double.valueOf(good.getNumber())
					* Double.valueOf(good.getZheheshuliang())
					* Double.valueOf(good.getPrice());
		}
		return StringUtil.save2Point(String.valueOf(price));
	}

	/**
	 * Holds the child views of one inflated row and is stored in its tag. name1, unit1 and price1
	 * are filled only on the single-good line without an image.
	 */
	private class ViewHolder {
		LinearLayout contentLayout;
		LinearLayout noImgLayout;

		TextView name;
		TextView name1;
		TextView price;
		TextView price1;
		TextView company;
		TextView unit;
		TextView unit1;
		TextView num;
		TextView unitPrice;
		TextView state;
		TextView time;
		ImageView iconImg;
		OrderRoundAngleImageView img;

		FrameLayout mGirdViewLayout;
		View mGirdForeView;
		GridView gridView;
		LinearLayout logisticsLayout;
	}
}
