/*
 * Shows the goods of one merchant group inside a row of OrderCompanyAdapter, with name, unit,
 * price, quantity and image. Images are fetched through the application's shared Volley
 * RequestQueue. Each bind tags the ImageView with its URL, so a late response for a recycled view
 * is ignored. The constructor also stores the parent adapter and the parent row's position.
 */
package com.business.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.business.application.AppContext;
import com.business.bean.CarBean;
import com.business.util.StringUtil;
import com.example.wholesalebusiness.R;

import java.util.List;

public class OrderGoodAdapter extends BaseAdapter {

	private Context context;
	private List<CarBean> mCarBeans;
	private LayoutInflater inflater;
	private Typeface mTypeface;
	private OrderCompanyAdapter mAdapter;
	private RequestQueue mQueue;
	private int mPosition;
	
	public OrderGoodAdapter(Context context,List<CarBean> carBeans,OrderCompanyAdapter adapter,int position){
		this.context=context;
		this.mCarBeans=carBeans;
		this.mAdapter=adapter;
		this.mPosition=position;
		// The queue comes from AppContext and is shared, so the requests added here run alongside
		// the app's other Volley traffic.
		mQueue=((AppContext)context.getApplicationContext()).getRequestQueue();
		mTypeface=((AppContext)context.getApplicationContext()).getTypeface();
	}
	
	@Override
	public int getCount() {
		
		return mCarBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mCarBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		CarBean carBean=mCarBeans.get(position);
		ViewHolder holder;
		// Children are looked up and given the typeface only for new rows; recycled rows keep
		// them.
		if(convertView==null){
			holder=new ViewHolder();
			inflater=LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.order_goodlist_item, null);
			holder.goodname=(TextView) convertView.findViewById(R.id.order_goodname);
			holder.goodprice=(TextView) convertView.findViewById(R.id.order_goodprice);
			holder.goodImg=(ImageView) convertView.findViewById(R.id.order_goodimg);
			holder.goodunit=(TextView) convertView.findViewById(R.id.order_goodunit);
			holder.goodNum=(TextView) convertView.findViewById(R.id.order_goodNum);
			holder.goodPriceTitle=(TextView) convertView.findViewById(R.id.order_price_title);
			holder.goodname.setTypeface(mTypeface);
			holder.goodprice.setTypeface(mTypeface);
			holder.goodunit.setTypeface(mTypeface);
			holder.goodNum.setTypeface(mTypeface);
			holder.goodPriceTitle.setTypeface(mTypeface);
			convertView.setTag(holder);
		}else
			holder=(ViewHolder) convertView.getTag();
		
		holder.goodname.setText(carBean.getProduct_name());
		holder.goodunit.setText("单位 : "+carBean.getDanweimingcheng());
		// Price and quantity are not parsed here; their raw strings go to StringUtil for
		// formatting.
		holder.goodprice.setText(StringUtil.save2Point(carBean.getPrice()));
		holder.goodNum.setText("数量:"+StringUtil.cutPoint(carBean.getNumber()));
		// Runs on every bind, so a recycled row issues a new image request each time it is shown.
		setImage(holder.goodImg,carBean.getUrl());
		return convertView;
	}
	
	/**
	 * Expects the URL that OrderCompanyAdapter wrote into the CarBean. Callbacks compare it with
	 * the view's current tag before touching the view.
	 */
	private void setImage(final ImageView imageView,final String url)
	{	
		imageView.setTag(url);//复用的条目只显示最后请求的图片
		// A maximum width and height of 0 make Volley decode the image at full size; RGB_565 uses
		// two bytes per pixel.
		ImageRequest imageRequest=new ImageRequest(
				url, new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						// If the view was rebound to another URL before this response arrived, for
						// example row A reused for row B, A's bitmap is discarded.
						if(!TextUtils.equals(url, (String) imageView.getTag())) return;
						imageView.setImageBitmap(response);						
					}
					
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						if(!TextUtils.equals(url, (String) imageView.getTag())) return;
						// On failure the fallback drawable is shown, again only if the view still
						// expects this URL.
						imageView.setImageResource(R.drawable.pic_screen);
						
					}});
		mQueue.add(imageRequest);
	}

	/**
	 * Holds a row's child views; goodPriceTitle gets the typeface but no text from this adapter.
	 */
	private class ViewHolder{
		
		TextView goodname;
		TextView goodunit;
		TextView goodprice;
		ImageView goodImg;
		TextView goodNum;
		TextView goodPriceTitle;
	}
}
