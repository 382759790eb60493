/*
 * Binds CateGoodBean items to list rows that show an image, the name, a xiangliang/Dawei rule, the
 * price and out-of-stock markers. Child views are cached in a ViewHolder kept as the row's tag.
 * Tapping the cart icon records the row position and the product guid on AppContext, converts the
 * bean to a GoodBean and opens CartDialog with this adapter's loader, options and listener.
 * Tapping the row records the guid and opens GoodDetailActivity. Until setListener is called, each
 * dialog receives a null listener.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.CateGoodBean;
import com.business.bean.GoodBean;
import com.business.ui.activity.GoodDetailActivity;
import com.business.ui.dialog.CartDialog;
import com.business.util.IntentUtil;
import com.business.util.StringUtil;
import com.business.view.RoundAngleImageView;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商家商品列表
 */
public class CateGoodAdapter extends BaseAdapter {

	private Context context;
	private List<CateGoodBean> goods;
	private Typeface typeface;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Handed unchanged to every CartDialog opened from this adapter; it is null until setListener
	 * runs.
	 */
	private CartDialog.OnCartChangeListener mListener;
	/**
	 * Position of the row whose cart icon was tapped last, read back through getCurrentPosition;
	 * it stays 0 until the first tap.
	 */
	private int mCurrentPosition;

	public CateGoodAdapter(Context context, List<CateGoodBean> goods) {
		this.context = context;
		this.goods = goods;
		// The cast requires the application object to be an AppContext, or construction fails with
		// ClassCastException.
		typeface = ((AppContext) context.getApplicationContext()).getTypeface();
		imageLoader = ImageLoader.getInstance();
		// A light gray color is shown while loading, for an empty URI and on failure. RGB_565 uses
		// two bytes per pixel instead of four, which halves bitmap memory but drops alpha.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final CateGoodBean bean = goods.get(position);
		// Views are looked up and given the typeface only when a row is first inflated; a recycled
		// row brings its holder back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_categood_item, parent, false);
			holder.imgLayout = (FrameLayout) convertView.findViewById(R.id.categood_item_imglayout);
			holder.img = (RoundAngleImageView) convertView.findViewById(R.id.categood_item_img);
			holder.imgOutstockTv = (TextView) convertView.findViewById(R.id.categood_item_img_outstock);
			holder.outstockTv = (TextView) convertView.findViewById(R.id.categood_item_outstock);
			holder.name = (TextView) convertView.findViewById(R.id.categood_item_name);
			holder.rule = (TextView) convertView.findViewById(R.id.categood_item_rule);
			holder.price = (TextView) convertView.findViewById(R.id.categood_item_price);
			holder.cart = (ImageView) convertView.findViewById(R.id.categood_item_cart);
			holder.name.setTypeface(typeface);
			holder.rule.setTypeface(typeface);
			holder.price.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows without an image URL hide the whole image frame instead of showing a placeholder,
		// and their out-of-stock marker moves to the text label.
		boolean hasImg = !StringUtil.isEmpty(bean.getImageUrl());
		holder.imgLayout.setVisibility(hasImg ? View.VISIBLE : View.GONE);
		if (hasImg) {
			imageLoader.displayImage(bean.getImageUrl(), holder.img, options);
		}
		holder.name.setText(bean.getProduct_name());
		holder.rule.setText("箱(" + StringUtil.cutPoint(bean.getXiangliang()) + bean.getDawei() + ")");
		holder.price.setText(StringUtil.save2Point(bean.getPrice()) + "/" + bean.getDawei());
		// The constant is compared first, so a null status counts as in stock instead of throwing.
		boolean outstock = "缺货".equals(bean.getProduct_status());
		// Out-of-stock images are dimmed to alpha 100 of 255. The value is set in both cases
		// because a recycled row keeps the alpha of the item it showed before.
		holder.img.setAlpha(outstock ? 100 : 255);
		// At most one marker shows: the overlay on the image when there is one, otherwise the text
		// label; both stay hidden for items in stock.
		holder.imgOutstockTv.setVisibility(outstock && hasImg ? View.VISIBLE : View.GONE);
		holder.outstockTv.setVisibility(outstock && !hasImg ? View.VISIBLE : View.GONE);

		// Listeners are replaced on every bind, so each one captures this row's position and bean
		// and not those of the recycled view's previous item.
		holder.cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored before the dialog opens, so the listener can ask getCurrentPosition which
				// row triggered the change.
				mCurrentPosition = position;
				((AppContext) context.getApplicationContext()).setProductId(bean.getGuid());
				CartDialog.showFor(context, cateGood2GoodBean(bean), imageLoader, options, mListener);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AppContext) context.getApplicationContext()).setProductId(bean.getGuid());
				IntentUtil.forwardIntent(context, GoodDetailActivity.class);
			}
		});
		return convertView;
	}

	/**
	 * Copies only guid, name, price, xiangliang, image URL and Dawei (into setDanwei) to a new
	 * GoodBean. Other GoodBean fields, such as company and status, stay unset.
	 */
	private GoodBean cateGood2GoodBean(CateGoodBean bean) {
		GoodBean goodBean = new GoodBean();
		goodBean.setGuid_product(bean.getGuid());
		goodBean.setName(bean.getProduct_name());
		goodBean.setPrice(bean.getPrice());
		goodBean.setXiangliang(bean.getXiangliang());
		goodBean.setImageUrl(bean.getImageUrl());
		goodBean.setDanwei(bean.getDawei());
		return goodBean;
	}

	public void setListener(CartDialog.OnCartChangeListener listener) {
		mListener = listener;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Holds the row's child views so findViewById runs once per inflated row and not on every
	 * bind.
	 */
	private class ViewHolder {
		FrameLayout imgLayout;
		RoundAngleImageView img;
		TextView imgOutstockTv;
		TextView outstockTv;
		TextView name;
		TextView rule;
		TextView price;
		ImageView cart;
	}
}
