/*
 * Shows a shopping cart grouped by company: each CarListBean row has a company radio, item count,
 * subtotal and a nested ScrollListView driven by its own CarGoodAdapter over the bean's mx items.
 * Selection state lives on the beans, CarListBean.isChecked for the company and CarBean.isSelected
 * per item, and calculatePrice sums only selected items. Row toggles, the bulk setAllChecked and
 * refeshTotalPrice change those flags or the subtotal text, then redraw and fire
 * OnPriceChangeListener.onChange so the owner can recompute its total. isRefeshAll decides whether
 * a redraw pushes the company check down to the child adapter.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.CarBean;
import com.business.bean.CarListBean;
import com.business.ui.activity.CartActivity;
import com.business.ui.activity.HomeActivity;
import com.business.util.StringUtil;
import com.business.view.RadioImageView;
import com.business.view.ScrollListView;
import com.example.wholesalebusiness.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarCompanyAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;
	private List<CarListBean> mCarListBeans;
	/**
	 * True after the bulk setAllChecked, false after the per-position one; getView only syncs the
	 * child adapter when true.
	 */
	private boolean isRefeshAll = true;
	/**
	 * Keyed by position and filled only when a row is inflated, not when a view is recycled.
	 */
	private Map<Integer, View> views = new HashMap<Integer, View>();
	/**
	 * refeshTotalPrice reads this map, so a position needs an entry here first.
	 */
	private Map<Integer, View> priceViews = new HashMap<Integer, View>();
	/**
	 * Holds the latest CarGoodAdapter per position, replaced on every bind; setEndFlag fans out
	 * over it.
	 */
	private SparseArray<CarGoodAdapter> adapters = new SparseArray<CarGoodAdapter>();
	private OnPriceChangeListener listener;
	private Typeface mTypeface;
	public CarCompanyAdapter(Context context, List<CarListBean> carListBeans) {
		Log.i("TAG", "carcompanyadapter create");
		this.context = context;
		mCarListBeans = carListBeans;
		mTypeface = ((AppContext)context.getApplicationContext()).getTypeface();
	}

	@Override
	public int getCount() {
		return mCarListBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mCarListBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * When the last company is removed, the hosting CartActivity or HomeActivity's cart fragment
	 * is told to show its empty state; any other context gets no call.
	 */
	public void removeItem(int position) {
		mCarListBeans.remove(position);
		notifyDataSetChanged();
		if (mCarListBeans.size() == 0) {
			if (context instanceof CartActivity) {
				((CartActivity) context).setEmptyVisible();
			} else if (context instanceof HomeActivity) {
				((HomeActivity)context).getCartFragment().setEmptyVisible();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CarListBean bean = mCarListBeans.get(position);
		// A fresh child adapter is built on every bind and given this adapter and the position.
		final CarGoodAdapter mAdapter = new CarGoodAdapter(context, bean.getMx(), this, position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(this.context);
			convertView = inflater.inflate(R.layout.cart_company_item, null);
			
			holder.radioImg = (RadioImageView) convertView.findViewById(R.id.car_radioimg);
			holder.companyName = (TextView) convertView.findViewById(R.id.car_companyname);
			holder.listView = (ScrollListView) convertView.findViewById(R.id.car_goodlist_lv);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.car_totalprice);
			holder.goodNum = (TextView) convertView.findViewById(R.id.car_goodnum);
			holder.radioLayout = (LinearLayout) convertView.findViewById(R.id.cart_company_radiolayout);
			holder.totalPriceTitle = (TextView) convertView.findViewById(R.id.car_totaltitle_tv);
			
			holder.companyName.setTypeface(mTypeface);
			holder.totalPrice.setTypeface(mTypeface);
			holder.goodNum.setTypeface(mTypeface);
			holder.totalPriceTitle.setTypeface(mTypeface);
			
			views.put(position, holder.radioImg);
			priceViews.put(position, holder.totalPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Builds image URLs with a size suffix for items whose mulu and filename are both not "-";
		// others keep their current url. This reruns on each bind.
		for(int i=0;i<bean.getMx().size();i++){
			CarBean carBean = bean.getMx().get(i);
			if(!"-".equals(carBean.getMulu())&&!"-".equals(carBean.getFilename())){
				carBean.setUrl("http://cdn.wholesale.example/" + carBean.getMulu() + "/" + carBean.getFilename()
						+ "@150h_150w_1e_1c");
			}
		}
		
		String company = "商家: " + bean.getCompany_name();
		SpannableStringBuilder style = new SpannableStringBuilder(company);
        // The prefix is four characters, so a span starting at index 3 colours the trailing space
        // and the whole company name.
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(
        		R.color.car_company_color)), 3, company.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);		
		holder.companyName.setText(style);
		holder.radioImg.setChecked(bean.isChecked());
		holder.goodNum.setText("共" + bean.getMx().size() + "件商品");
		holder.totalPrice.setText(StringUtil.save2Point(String.valueOf(calculatePrice(bean))));
		
		// Skipped after a per-position setAllChecked so the child items keep their individual
		// selection.
		if (isRefeshAll) {
			mAdapter.setChecked(bean.isChecked());
		}
		
		// Fires on every bind, including scrolling, so the listener may run many times per redraw.
		if (listener != null) {
			listener.onChange();
		}
		
		final RadioImageView imageView = holder.radioImg;
		holder.radioLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the company flag, copies it to every item, updates the radio and child
				// adapter at once, then redraws the whole list.
				boolean checked = imageView.getChecked();
				checked = checked ? false : true;
				bean.setChecked(checked);
				for (int i = 0; i < bean.getMx().size(); i++) {
					CarBean carBean = bean.getMx().get(i);
					carBean.setSelected(checked);
				}
				imageView.setChecked(checked);
				mAdapter.setChecked(checked);
				notifyDataSetChanged();
				if (listener != null) {
					listener.onChange();
				}
			}

		});
		holder.listView.setAdapter(mAdapter);
		adapters.put(position, mAdapter);
		return convertView;
	}


	/**
	 * Only adapters already created by getView receive the flag.
	 */
	public void setEndFlag(boolean flag) {
		for (int i = 0; i < adapters.size(); i++) {
			CarGoodAdapter adapter = adapters.valueAt(i);
			adapter.setEndFlag(flag);
		}
	}

	/**
	 * Updates one subtotal in place without a full redraw; the position must have been inflated,
	 * or the lookup returns null.
	 */
	public void refeshTotalPrice(int position) {
		CarListBean bean = mCarListBeans.get(position);
		TextView price = (TextView) priceViews.get(position);
		price.setText(StringUtil.save2Point(String.valueOf(calculatePrice(bean))));
		if (listener != null) {
			listener.onChange();
		}
	}

	/**
	 * Parses price and number with Double.valueOf; e.g. selected "12.5" × "2" plus unselected "3"
	 * × "1" gives 25.0. Non-numeric text throws NumberFormatException.
	 */
	private double calculatePrice(CarListBean mCarListBean) {
		double totalPrice = 0;
		for (CarBean mCarBean : mCarListBean.getMx()) {
			if (mCarBean.isSelected()) {
				totalPrice += Double.valueOf(mCarBean.getPrice()) * Double.valueOf(mCarBean.getNumber());
			}
		}

		return totalPrice;
	}

	/**
	 * Sets only the company flag, not its items, and clears isRefeshAll so the redraw leaves child
	 * selections alone.
	 */
	public void setAllChecked(boolean isChecked, int position) {
		isRefeshAll = false;
		CarListBean companyBean = mCarListBeans.get(position);
		companyBean.setChecked(isChecked);
		notifyDataSetChanged();
	}

	/**
	 * Sets the company flag and every item flag in all companies, and sets isRefeshAll so each
	 * bound child adapter is synced.
	 */
	public void setAllChecked(boolean isChecked) {
		isRefeshAll = true;
		for (int i = 0; i < mCarListBeans.size(); i++) {
			mCarListBeans.get(i).setChecked(isChecked);
			for (int j = 0; j < mCarListBeans.get(i).getMx().size(); j++) {
				mCarListBeans.get(i).getMx().get(j).setSelected(isChecked);
			}
		}
		notifyDataSetChanged();
	}

	public void setPriceChangeListener(OnPriceChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by the owner to recompute totals after any selection or subtotal change.
	 */
	public interface OnPriceChangeListener {
		void onChange();
	}
	/**
	 * Caches a company row's child views, stored as the row's tag.
	 */
	private class ViewHolder {
		RadioImageView radioImg;
		TextView companyName;
		ScrollListView listView;
		TextView totalPrice;
		TextView goodNum;
		TextView totalPriceTitle;
		LinearLayout radioLayout;
	}

}
