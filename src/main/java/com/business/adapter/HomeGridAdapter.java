/*
 * Binds GoodBean items into the home grid; each cell shows the image, name, price with a "/danwei"
 * suffix, company, juli and an out-of-stock label, with views cached in a ViewHolder tag. The
 * ImageLoader comes from the caller, while the display options are built here. A cart tap stores
 * the product guid on AppContext and opens CartDialog with a listener that animates and updates
 * the badge on HomeActivity. A cell tap stores the guid and opens GoodDetailActivity. The context
 * must be a HomeActivity.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.GoodBean;
import com.business.ui.activity.GoodDetailActivity;
import com.business.ui.activity.HomeActivity;
import com.business.ui.dialog.CartDialog;
import com.business.util.IntentUtil;
import com.business.util.StringUtil;
import com.business.view.GridViewWithHeaderAndFooter;
import com.business.vo.ResponseAddCartVO;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页商品列表
 */
public class HomeGridAdapter extends BaseAdapter {

	private Context context;
	private List<GoodBean> goods;
	private List<Integer> imgs;
	private GridViewWithHeaderAndFooter gridView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Typeface typeface;

	public HomeGridAdapter(Context context, List<GoodBean> goods, List<Integer> imgs,
			GridViewWithHeaderAndFooter gridView, ImageLoader imageLoader) {
		this.context = context;
		this.goods = goods;
		this.imgs = imgs;
		this.gridView = gridView;
		this.imageLoader = imageLoader;
		// The cast requires the application object to be an AppContext.
		typeface = ((AppContext) context.getApplicationContext()).getTypeface();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.light_gray)
				.showImageForEmptyUri(R.color.light_gray).showImageOnFail(R.color.light_gray)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final GoodBean bean = goods.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
			holder.img = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.outstockTv = (TextView) convertView.findViewById(R.id.imgHead_outstock_tv);
			holder.name = (TextView) convertView.findViewById(R.id.item_goodname);
			holder.price = (TextView) convertView.findViewById(R.id.item_goodprice);
			holder.rule = (TextView) convertView.findViewById(R.id.item_rule);
			holder.company = (TextView) convertView.findViewById(R.id.item_company);
			holder.distance = (TextView) convertView.findViewById(R.id.item_distance);
			holder.cart = (ImageView) convertView.findViewById(R.id.item_addcart);
			holder.name.setTypeface(typeface);
			holder.price.setTypeface(typeface);
			holder.rule.setTypeface(typeface);
			holder.company.setTypeface(typeface);
			holder.distance.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This runs on every bind, including recycled cells, so the ImageView is rebound to this
		// item's URL. An empty URL shows the gray placeholder from the options.
		imageLoader.displayImage(bean.getImageUrl(), holder.img, options);
		holder.name.setText(bean.getName());
		// Price and unit go to separate views: the price text holds only the formatted price, and
		// the rule text holds "/" plus danwei.
		holder.price.setText(StringUtil.save2Point(bean.getPrice()));
		holder.rule.setText("/" + bean.getDanwei());
		holder.company.setText(bean.getCompany());
		holder.distance.setText(bean.getJuli());
		// Visibility is set both ways on each bind because a recycled cell keeps the label state
		// of its previous item; a null status counts as in stock.
		holder.outstockTv.setVisibility("缺货".equals(bean.getProduct_status()) ? View.VISIBLE : View.GONE);

		// Listeners are recreated per bind so they capture this cell's bean and not the bean the
		// recycled view held before.
		holder.cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AppContext) context.getApplicationContext()).setProductId(bean.getGuid_product());
				showDialogWindow(bean);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AppContext) context.getApplicationContext()).setProductId(bean.getGuid_product());
				IntentUtil.forwardIntent(context, GoodDetailActivity.class);
			}
		});
		return convertView;
	}

	private void showDialogWindow(final GoodBean bean) {
		// A new listener is created per dialog and bound to this bean, so the animation uses this
		// bean's image URL.
		CartDialog.showFor(context, bean, imageLoader, options, new CartDialog.OnCartChangeListener() {

			@Override
			public void onChange(ResponseAddCartVO responseVO, int x, int y) {
				// The cast ties this adapter to HomeActivity; any other context throws
				// ClassCastException when the cart changes.
				HomeActivity activity = (HomeActivity) context;
				activity.startAnimation(x, y, bean.getImageUrl(), imageLoader, 65);
				// msg becomes the badge text, except the exact string "0", which hides the badge.
				// For example, "3" shows 3 on the badge and "0" clears it.
				if ("0".equals(responseVO.getMsg())) {
					activity.hideBadgeView();
				} else {
					activity.showBadgeView(responseVO.getMsg());
				}
			}
		});
	}

	private class ViewHolder {
		ImageView img;
		TextView outstockTv;
		TextView name;
		TextView price;
		TextView rule;
		TextView company;
		TextView distance;
		ImageView cart;
	}
}
