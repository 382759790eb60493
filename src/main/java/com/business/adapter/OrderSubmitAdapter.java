/*
 * Binds cart entries, one CarListBean each, to rows of an order submission list where the user
 * picks a bill type and types a remark per entry. getView caches child views in a ViewHolder and,
 * on every call, resolves the entry's bill type, restores its remark and rebinds the goods
 * display. The radio clicks and the remark TextWatcher write straight back into the CarListBean,
 * so the caller's list holds the user's choices. calculatePrice supplies each entry's total from
 * its mx items.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.CarBean;
import com.business.bean.CarListBean;
import com.business.util.StringUtil;
import com.business.view.OrderRoundAngleImageView;
import com.business.view.RadioImageView;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderSubmitAdapter extends BaseAdapter {
	private Context context;
	private List<CarListBean> carListBeans;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Typeface typeface;
	private AppContext mAppContext;
	private String billType = "门点单";
	private List<String> imgUrls;

	private OrderGridAdapter mOrderGridAdapter;

	public OrderSubmitAdapter(Context context, List<CarListBean> carListBeans) {
		this.context = context;
		// Both mAppContext and the typeface need the application context to be an AppContext.
		mAppContext = (AppContext) context.getApplicationContext();
		this.carListBeans = carListBeans;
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
		return carListBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return carListBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CarListBean bean = carListBeans.get(position);
		ViewHolder holder = null;
		// A new list on each call, so the OrderGridAdapter built below owns its own URLs.
		imgUrls = new ArrayList<String>();
		// Child lookups and typeface setup run only when a row is first inflated; recycled rows
		// take the holder from the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.listview_order_submit_item,
					null);
			holder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.ordersb_item_content_layout);
			holder.img = (OrderRoundAngleImageView) convertView
					.findViewById(R.id.ordersb_item_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.ordersb_item_content);
			holder.price = (TextView) convertView
					.findViewById(R.id.ordersb_item_price);
			holder.company = (TextView) convertView
					.findViewById(R.id.ordersb_item_company);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.ordersb_item_gridview);
			holder.num = (TextView) convertView
					.findViewById(R.id.ordersb_item_price_num);
			holder.unit = (TextView) convertView
					.findViewById(R.id.ordersb_item_unit);
			holder.unitPrice = (TextView) convertView
					.findViewById(R.id.ordersb_item_unit_price);
			holder.noImgLayout = (LinearLayout) convertView
					.findViewById(R.id.ordersb_item_noimg_layout);
			holder.name1 = (TextView) convertView
					.findViewById(R.id.ordersb_item_content1);
			holder.unit1 = (TextView) convertView
					.findViewById(R.id.ordersb_item_unit1);
			holder.price1 = (TextView) convertView
					.findViewById(R.id.ordersb_item_price1);
			holder.pick = (TextView) convertView
					.findViewById(R.id.ordersb_item_pick);
			holder.radioOne = (RadioImageView) convertView
					.findViewById(R.id.ordersb_item_radioone);
			holder.radioTwo = (RadioImageView) convertView
					.findViewById(R.id.ordersb_item_radiotwo);
			holder.radioOneTv = (TextView) convertView
					.findViewById(R.id.ordersb_item_radioone_tv);
			holder.radioTwoTv = (TextView) convertView
					.findViewById(R.id.ordersb_item_radiotwo_tv);
			holder.remarkEt = (EditText) convertView
					.findViewById(R.id.ordersb_item_edittext);
			holder.name.setTypeface(typeface);
			holder.price.setTypeface(typeface);
			holder.company.setTypeface(typeface);
			holder.unit.setTypeface(typeface);
			holder.unitPrice.setTypeface(typeface);
			holder.num.setTypeface(typeface);
			holder.name1.setTypeface(typeface);
			holder.unit1.setTypeface(typeface);
			holder.price1.setTypeface(typeface);
			holder.pick.setTypeface(typeface);
			holder.radioOneTv.setTypeface(typeface);
			holder.radioTwoTv.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final copies let the click listeners below toggle this row's two radios.
		final RadioImageView radioOne = holder.radioOne;
		final RadioImageView radioTwo = holder.radioTwo;
		// A bill type already stored on the bean (non-zero) takes priority. Otherwise the
		// AppContext default for the entry's company is used, and it is written back so later
		// binds of this position reuse it. Only 1 and 2 set the type string and check a radio.
		int orderType = bean.getBillTypeInt() != 0 ? bean.getBillTypeInt() : mAppContext.getOrderType(bean.getGuid_company());
		bean.setBillTypeInt(orderType);
		if (orderType == 1) {
			bean.setBillType("门店单");
			radioOne.setChecked(true);
			radioTwo.setChecked(false);
		} else if (orderType == 2) {
			bean.setBillType("送货单");
			radioOne.setChecked(false);
			radioTwo.setChecked(true);
		}
		// 复用的输入框只保留当前订单的监听，并显示当前订单的备注
		if (holder.remarkWatcher != null) {
			// The old watcher must be detached before setText; otherwise setting this entry's
			// remark would fire the previous entry's watcher and overwrite that entry's remark.
			holder.remarkEt.removeTextChangedListener(holder.remarkWatcher);
		}
		String remark = bean.getRemark() == null ? "" : bean.getRemark();
		// Text is set only when it differs, so rebinding the same entry leaves the current text
		// and cursor as they are.
		if (!remark.equals(holder.remarkEt.getText().toString())) {
			holder.remarkEt.setText(remark);
		}
		// The new watcher captures this position's bean and stores every edit, including an empty
		// one, as its remark.
		holder.remarkWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!StringUtil.isEmpty(s.toString())){
					
				}
				bean.setRemark(s.toString());
			}
		};
		holder.remarkEt.addTextChangedListener(holder.remarkWatcher);
		// Each click sets both the string and the numeric bill type, keeping them in step, and
		// checks exactly one of the two radios.
		holder.radioOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bean.setBillType("门店单");
				bean.setBillTypeInt(1);
				radioOne.setChecked(true);
				radioTwo.setChecked(false);
			}
		});
		holder.radioTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bean.setBillType("送货单");
				bean.setBillTypeInt(2);
				radioOne.setChecked(false);
				radioTwo.setChecked(true);
			}
		});

		// Entries with more than one item show the grid with at most five image URLs; any other
		// entry shows its first item alone. getMx() must be non-null, and non-empty for the
		// single-item branch, since get(0) is called there directly.
		if (bean != null && bean.getMx().size() > 1) {
			holder.gridView.setVisibility(View.VISIBLE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.noImgLayout.setVisibility(View.GONE);

			List<CarBean> carBeans = bean.getMx();
			CarBean carBean = null;
			int size = carBeans.size();
			for (int i = 0; i < size; i++) {
				carBean = carBeans.get(i);
				if (!StringUtil.isEmpty(carBean.getUrl())) {
					imgUrls.add(carBean.getUrl());
					if (imgUrls.size() == 5) {
						break;
					}
				}
			}
			// With no images at all, the first item's name is shown and the unit texts are
			// cleared, so a recycled row shows no old values.
			if (imgUrls.size() == 0) {
				holder.gridView.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.VISIBLE);

				holder.img.setVisibility(View.GONE);
				holder.name.setText(bean.getMx().get(0).getProduct_name());
				holder.unit.setText("");
				holder.unitPrice.setText("");
			}else{
				holder.gridView.setVisibility(View.VISIBLE);
				holder.gridView.setAdapter(new OrderGridAdapter(context,
						imgUrls, imageLoader, options));
			}
			

			holder.num.setText("共" + bean.getMx().size() + "个商品    合计:");
			holder.price.setText(calculatePrice(bean));
		} else {
			holder.gridView.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);

			CarBean carBean = bean.getMx().get(0);
			if (StringUtil.isEmpty(carBean.getUrl())) {
				holder.contentLayout.setVisibility(View.GONE);
				holder.noImgLayout.setVisibility(View.VISIBLE);

				// The no-image line shows the quantity, passed through StringUtil.cutPoint,
				// followed by the unit name, and puts the total into both price1 and price.
				holder.name1.setText(carBean.getProduct_name());
				holder.unit1.setText(StringUtil.cutPoint(carBean.getNumber())
						+ carBean.getDanweimingcheng());
				holder.num.setText("共" + bean.getMx().size() + "个商品    合计:");
				holder.price1.setText(calculatePrice(bean));
				holder.price.setText(calculatePrice(bean));
			} else {
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.noImgLayout.setVisibility(View.GONE);
				holder.img.setVisibility(View.VISIBLE);
				imageLoader.displayImage(carBean.getUrl(), holder.img, options);
				holder.name.setText(carBean.getProduct_name());
				holder.num.setText("共" + bean.getMx().size() + "个商品    合计:");
				holder.price.setText(calculatePrice(bean));
				// Here price is used directly as the price per unit, with no conversion factor.
				// Example: number 3 and price 2.5 give a subtotal of 7.5 before save2Point
				// formatting.
				double price = Double.valueOf(carBean.getPrice());
				holder.unit.setText(StringUtil.cutPoint(carBean.getNumber())
						+ carBean.getDanweimingcheng() + " X "
						+ StringUtil.save2Point(String.valueOf(price)) + " = ");
				holder.unitPrice.setText(StringUtil.save2Point(String
						.valueOf(Double.valueOf(carBean.getNumber()) * price)));

			}
		}
		holder.company.setText("店家:" + bean.getCompany_name());
		return convertView;
	}

	/**
	 * Sums number times price over all items and formats the sum with StringUtil.save2Point.
	 * Example: items (3, 2.5) and (2, 4) total 7.5 + 8 = 15.5. A number or price that is not
	 * numeric makes Double.valueOf throw NumberFormatException.
	 */
	private String calculatePrice(CarListBean bean) {
		double price = 0;
		for (int i = 0; i < bean.getMx().size(); i++) {
			CarBean carBean = bean.getMx().get(i);
			price = price + Double.valueOf(carBean.getNumber())
					* Double.valueOf(carBean.getPrice());
		}
		return StringUtil.save2Point(String.valueOf(price));
	}

	/**
	 * Holds the child views of one inflated row. remarkWatcher is the TextWatcher currently
	 * attached to remarkEt, kept so the next bind of this row can detach it.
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
		TextView pick;
		TextView radioOneTv;
		TextView radioTwoTv;
		RadioImageView radioOne;
		RadioImageView radioTwo;
		EditText remarkEt;
		TextWatcher remarkWatcher;
		OrderRoundAngleImageView img;

		GridView gridView;
	}
}
