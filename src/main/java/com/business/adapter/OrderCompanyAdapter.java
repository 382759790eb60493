/*
 * Renders one row per merchant group in a cart list, and each row holds a nested list of that
 * group's goods. On each bind, getView rebuilds every good's image URL, creates an
 * OrderGoodAdapter over the same goods list, and sets the company label, the line count and the
 * summed price. The nested adapter sees the rewritten URLs because both adapters share the same
 * CarBean objects.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.business.application.AppContext;
import com.business.bean.CarBean;
import com.business.bean.CarListBean;
import com.business.view.ScrollListView;
import com.business.util.StringUtil;
import com.example.wholesalebusiness.R;

import java.util.List;

public class OrderCompanyAdapter extends BaseAdapter {

	private List<CarListBean> mCarListBeans;
	private Context context;
	private LayoutInflater inflater;
	private Typeface mTypeface;
	
	public OrderCompanyAdapter(Context context,List<CarListBean> carListBeans){

		this.context=context;
		this.mCarListBeans=carListBeans;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		
		CarListBean carbean=mCarListBeans.get(position);
		ViewHolder holder;
		// A fresh child adapter is made on every bind, so a recycled row never keeps the previous
		// group's goods. The child also receives this adapter and the row position.
		OrderGoodAdapter mAdapter=new OrderGoodAdapter(context,carbean.getMx(),this,position);
		if(convertView==null){
			holder=new ViewHolder();
			inflater=LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.order_company_item, null);
			holder.companyName=(TextView) convertView.findViewById(R.id.order_companyname);
			holder.listView=(ScrollListView) convertView.findViewById(R.id.order_goodlist_lv);
			holder.totalPrice=(TextView) convertView.findViewById(R.id.order_totalprice);
			holder.totalNum=(TextView) convertView.findViewById(R.id.order_totalnum);
			holder.heji=(TextView) convertView.findViewById(R.id.order_item_heji);
			
			holder.companyName.setTypeface(mTypeface);
			holder.totalPrice.setTypeface(mTypeface);
			holder.totalNum.setTypeface(mTypeface);
			holder.heji.setTypeface(mTypeface);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Overwrites each good's URL with one built from its mulu and filename plus a fixed
		// suffix. This has to happen before setAdapter so the child rows load these URLs.
		for(int i=0;i<carbean.getMx().size();i++){
			CarBean cBean = carbean.getMx().get(i);
			cBean.setUrl("http://cdn.shop.example/"+cBean.getMulu()+"/"+cBean.getFilename()+"@150h_150w_1e_1c");
		}
		String company = "商家:"+carbean.getCompany_name();
		SpannableStringBuilder style=new SpannableStringBuilder(company);     
		// The color span starts at index 3, just after the three-character label prefix, so only
		// the company name is colored.
		style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.car_press)), 3, company.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.companyName.setText(style);
		// Shows the number of lines in the group, not the sum of their quantities.
		holder.totalNum.setText("共"+carbean.getMx().size()+"件商品");
		holder.totalPrice.setText(StringUtil.save2Point(String.valueOf(calculatePrice(carbean))));
		holder.listView.setAdapter(mAdapter);
		return convertView;
	}
	
	/**
	 * Sums price times number over the group, for example 2.5 × 4 + 10 × 1 = 20.0. An empty group
	 * gives 0.0, and a null or non-numeric price or number throws.
	 */
	private double calculatePrice(CarListBean car){
		
		List<CarBean> CarBeans=car.getMx();
		double totalprice=0.00;
		for(CarBean carBean:CarBeans)
		{
			totalprice +=Double.valueOf(carBean.getPrice())*Double.valueOf(carBean.getNumber());
		}
		return totalprice;
	}
	
private class ViewHolder{
		
		TextView companyName;
		ScrollListView listView;
		TextView totalPrice;
		TextView totalNum;
		TextView heji;
		
	}
}
