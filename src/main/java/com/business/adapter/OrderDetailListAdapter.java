/*
 * Lists the goods of one order with image, name, quantity and line total, and lets the user re-add
 * a good to the cart or open its detail page. Both the cart icon and a row click first store the
 * product's guid in AppContext, shared application state that is set before the dialog or activity
 * opens. The cart icon converts the order good into a GoodBean and opens a CartDialog. When the
 * cart changes and the host is an OrderDetailActivity, the dialog's callback updates that
 * activity's badge, total and animation.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.GoodBean;
import com.business.bean.OrderGood;
import com.business.ui.activity.GoodDetailActivity;
import com.business.ui.activity.OrderDetailActivity;
import com.business.ui.dialog.CartDialog;
import com.business.util.DisplayUtil;
import com.business.util.IntentUtil;
import com.business.util.StringUtil;
import com.business.view.RoundAngleImageView;
import com.business.vo.ResponseAddCartVO;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderDetailListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<OrderGood> goods;
	private ImageLoader imageLoader;
    private DisplayImageOptions options;
	private Typeface typeface;
	
	public OrderDetailListAdapter(Context context, List<OrderGood> goods) {
		this.context = context;
		this.goods = goods;
		typeface = ((AppContext)context.getApplicationContext()).getTypeface();
		imageLoader = ImageLoader.getInstance();
		// Uses the same placeholder and caching settings as the merchant list, without a fade-in
		// displayer.
		options = new DisplayImageOptions.Builder()
    	.showImageOnLoading(R.color.light_gray)
		.showImageForEmptyUri(R.color.light_gray)
		.showImageOnFail(R.color.light_gray)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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

	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderGood bean = goods.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.listview_order_detail_item,
					null);
			holder.img = (RoundAngleImageView) convertView
					.findViewById(R.id.orderdetail_item_img);
			holder.cart = (ImageView) convertView.findViewById(R.id.orderdetail_item_cartimg);
			holder.name = (TextView) convertView
					.findViewById(R.id.orderdetail_item_name);
			holder.unit = (TextView) convertView
					.findViewById(R.id.orderdetail_item_unit);
			holder.price = (TextView) convertView
					.findViewById(R.id.orderdetail_item_price);
			
			holder.name.setTypeface(typeface);
			holder.price.setTypeface(typeface);
			holder.unit.setTypeface(typeface);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// An empty image URL hides the image view entirely; the else branch restores visibility,
		// which a recycled row needs after a hidden one.
		if(StringUtil.isEmpty(bean.getImageUrl())){
			holder.img.setVisibility(View.GONE);
		}else{
			holder.img.setVisibility(View.VISIBLE);
			imageLoader.displayImage(bean.getImageUrl(), holder.img, options);
		}
		holder.name.setText(bean.getProduct_name());
		// Quantity and unit are joined with no space between them; for example, number "3" gives "
		// x 3" followed directly by the unit text.
		holder.unit.setText(" x "+bean.getNumber()+bean.getDanwei());
		// The line total is unit price × conversion quantity × ordered number, for example 2.5 ×
		// 12 × 3 = 90.0. A null or non-numeric field throws before save2Point formats the result.
		double d = Double.parseDouble(bean.getPrice()) * Double.parseDouble(bean.getZheheshuliang()) * Double.parseDouble(bean.getNumber());
		String price = String.valueOf(d);
		holder.price.setText(StringUtil.save2Point(price));
		// Listeners are replaced on every bind so that recycled rows act on the good now at this
		// position.
		holder.cart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AppContext appContext = (AppContext)context.getApplicationContext();
				appContext.setProductId(bean.getGuid_product());
				showDialogWindow(cartbean2GoodBean(bean));
			}
		});
		// A row click stores the guid in AppContext first, because the forwardIntent call itself
		// passes only the context and the activity class.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AppContext appContext = (AppContext)context.getApplicationContext();
				appContext.setProductId(bean.getGuid_product());
				IntentUtil.forwardIntent(context, GoodDetailActivity.class);
			}
		});
		return convertView;
	}
	
	/**
	 * Copies only the fields given to the cart dialog. The conversion quantity becomes xiangliang,
	 * and danwei takes the basic unit jiben_danwei rather than the unit shown in the row.
	 */
	private GoodBean cartbean2GoodBean(OrderGood bean){
		GoodBean goodBean = new GoodBean();
		goodBean.setGuid_product(bean.getGuid_product());
		goodBean.setName(bean.getProduct_name());
		goodBean.setPrice(bean.getPrice());
		goodBean.setXiangliang(bean.getZheheshuliang());
		goodBean.setImageUrl(bean.getImageUrl());
		goodBean.setDanwei(bean.getJiben_danwei());
		return goodBean;
	}
	
	public void showDialogWindow(final GoodBean bean) {
        
        // Passes the shared loader and options so the dialog's image uses the same caching.
        CartDialog dialog = new CartDialog(context, R.style.BaseDialog, bean, imageLoader, options, -1);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setListener(new CartDialog.OnCartChangeListener(){
			
			@Override
			public void onChange(ResponseAddCartVO vo, int option,int position) {
				// The updates run only when the adapter's context is an OrderDetailActivity; from
				// any other host the change is ignored here.
				if(context instanceof OrderDetailActivity){
					((OrderDetailActivity)context).showBadgeView(vo.getAll_number());
					((OrderDetailActivity)context).refeshTotalPrice(vo.getAll_money());
					((OrderDetailActivity)context).startAnimation(option,position,bean.getImageUrl(),imageLoader,40);
				}
			}
        	
        });
        dialog.show();
        // After show(), the width is reset to the screen width less DisplayUtil.dip2px of 60,
        // replacing the MATCH_PARENT width set above.
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);      
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (d.getWidth() - DisplayUtil.dip2px(context, 60));      
        dialog.getWindow().setAttributes(p);
	}

	/**
	 * Holds a row's child views. The layout must declare a RoundAngleImageView under
	 * orderdetail_item_img, or the cast in getView fails.
	 */
	private class ViewHolder {
		RoundAngleImageView img;
		TextView name;
		TextView unit;
		TextView price;
		ImageView cart;
	}
}
