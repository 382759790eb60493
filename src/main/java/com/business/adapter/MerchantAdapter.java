/*
 * Binds a list of merchant records to list rows and offers a call action for each merchant.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the view's tag,
 * and fills those views from the bean at that position on every bind. Tapping a row's phone area
 * opens a PhoneDialog, and its confirm button starts a direct call to the merchant's service
 * number. The list passed to the constructor is held by reference, not copied.
 */
package com.business.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.MerchantBean;
import com.business.ui.dialog.PhoneDialog;
import com.business.util.DisplayUtil;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class MerchantAdapter extends BaseAdapter {

	/**
	 * getCount, getItem and getView all index into this list, so positions must stay within its
	 * size.
	 */
	private List<MerchantBean> merchantBeans;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private AppContext mAppContext;
    private Typeface mTypeface;

	public MerchantAdapter(Context context, List<MerchantBean> merchantBeans) {
		this.context = context;
		this.merchantBeans = merchantBeans;
		// The application object must be an AppContext, which supplies the shared typeface used
		// for every text view in a row.
		mAppContext = (AppContext)context.getApplicationContext();
		mTypeface = mAppContext.getTypeface();
		imageLoader = ImageLoader.getInstance();
		// A light-gray placeholder shows while loading, for an empty URL and on failure. Images
		// are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel) and faded in
		// over 2000 ms.
		options = new DisplayImageOptions.Builder()
    	.showImageOnLoading(R.color.light_gray)
		.showImageForEmptyUri(R.color.light_gray)
		.showImageOnFail(R.color.light_gray)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(2000)).build();
	}

	@Override
	public int getCount() {
		return merchantBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return merchantBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so they do not stay stable when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MerchantBean bean = merchantBeans.get(position);
		ViewHolder holder;
		// Only a fresh row is inflated and searched for children; a recycled row reuses the holder
		// from its tag and keeps the typeface set here.
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.listview_merchant_item,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.merchant_list_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.merchant_list_title);
			holder.address = (TextView) convertView
					.findViewById(R.id.merchant_list_address);
			holder.goodnum = (TextView) convertView
					.findViewById(R.id.merchant_list_goodnum);
			holder.distance = (TextView) convertView
					.findViewById(R.id.merchant_list_distance);
			holder.price = (TextView) convertView
					.findViewById(R.id.merchant_list_price);
			holder.goodSale = (TextView) convertView
					.findViewById(R.id.merchant_list_goodsale);
			holder.tel = (ImageView) convertView
					.findViewById(R.id.merchant_tel);
			holder.telLayout = (LinearLayout) convertView.findViewById(R.id.merchant_tel_layout);
			holder.name.setTypeface(mTypeface);
			holder.address.setTypeface(mTypeface);
			holder.goodnum.setTypeface(mTypeface);
			holder.distance.setTypeface(mTypeface);
			holder.price.setTypeface(mTypeface);
			holder.goodSale.setTypeface(mTypeface);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.name.setText(bean.getCompany_name());
		holder.address.setText(bean.getAddress());
		// Counts arrive as strings, are parsed as double and then truncated, so "12.0" shows as
		// 12. A null or non-numeric string throws here and aborts the bind.
		holder.goodnum.setText("商品: "+(int)Double.parseDouble(bean.getProduct_number())+"个");
		holder.distance.setText(bean.getJuli());
		holder.goodSale.setText("月售: "+(int)Double.parseDouble(bean.getSale_number())+"笔");
		// The starting amount is truncated the same way, so "99.9" shows as 99.
		holder.price.setText((int)Double.parseDouble(bean.getStart_money()) + "");
		
		// A new listener is set on each bind, so a recycled row calls the merchant now at this
		// position, not the one it first showed.
		holder.telLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDialogWindow(bean);
			}
		});
		// The image loads asynchronously with the options above; the view shows the light-gray
		// placeholder until the bitmap arrives.
		imageLoader.displayImage(bean.getUrl(), holder.imageView, options);
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row. Of tel and telLayout,
	 * only telLayout gets a click listener.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView name;
		TextView address;
		TextView goodnum;
		TextView distance;
		ImageView tel;
		TextView price;
		TextView goodSale;
		LinearLayout telLayout;
	}
	
	/**
	 * Builds the call dialog, makes it dismissible by an outside touch, shows it, then narrows it
	 * and sets the number as its title.
	 */
	public void showDialogWindow(final MerchantBean bean) {
        PhoneDialog dialog = new PhoneDialog(context, R.style.BaseDialog, mTypeface);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setListener(new PhoneDialog.OnConfirmListener(){

			@Override
			public void onConfirm() {
				// ACTION_CALL dials at once without the dialer asking first, and it requires the
				// CALL_PHONE permission.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+bean.getService_tel()));
				context.startActivity(intent);
			}
        	
        });
        dialog.show();

        // After show(), the window width is replaced by the screen width less DisplayUtil.dip2px
        // of 100, overriding the MATCH_PARENT width set before.
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);      
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (d.getWidth() - DisplayUtil.dip2px(context, 100));      
        dialog.getWindow().setAttributes(p);
        dialog.setTitleText(bean.getService_tel());
	}
}
