/*
 * Displays a four-tab sort bar, where each tab is a RelativeLayout wrapping a TextView, and keeps
 * one tab highlighted. init finds all eight views, gives each layout its own LayoutClickListener
 * and marks the first tab with orange text and the selected background. A click resets all four
 * tabs through resetStyle, highlights the clicked one in the pressed colour, sets state and
 * reports it to OnStateChangedListener. Other methods let the host set the typeface, change the
 * first three labels or remove the fourth tab.
 */
package com.business.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wholesalebusiness.R;

public class OrderTitleView extends LinearLayout {

	/**
	 * Clickable containers for the four tabs. Their backgrounds carry the selected or default
	 * drawable.
	 */
	private RelativeLayout mZongheLayout;
	private RelativeLayout mSaleLayout;
	private RelativeLayout mTimeLayout;
	private RelativeLayout mDistanceLayout;
	private int state = 0; //0 综合,1 销量,2 时间,3 距离
	
	/**
	 * Labels inside the tab containers. Their text colour marks which tab is selected.
	 */
	private TextView mZongheTv;
	private TextView mSaleTv;
	private TextView mTimeTv;
	private TextView mDistanceTv;
	
	private OnStateChangedListener mListener;
	
	public OrderTitleView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_search_title,
				this, true);
		init();
	}

	public OrderTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_search_title,
				this, true);
		init();
	}


	public OrderTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The initial highlight uses the orange colour, while later clicks use order_title_press. The
	 * first tab can therefore look different before any click.
	 */
	private void init(){
		mZongheTv = (TextView) findViewById(R.id.order_zonghe);
		mSaleTv = (TextView) findViewById(R.id.order_sale);
		mTimeTv = (TextView) findViewById(R.id.order_time);
		mDistanceTv = (TextView) findViewById(R.id.order_distance);
		
		
		mZongheLayout = (RelativeLayout) findViewById(R.id.order_zonghe_layout);
		mSaleLayout = (RelativeLayout) findViewById(R.id.order_sale_layout);
		mTimeLayout = (RelativeLayout) findViewById(R.id.order_time_layout);
		mDistanceLayout = (RelativeLayout) findViewById(R.id.order_distance_layout);
		
		mZongheLayout.setOnClickListener(new LayoutClickListener());
		mSaleLayout.setOnClickListener(new LayoutClickListener());
		mTimeLayout.setOnClickListener(new LayoutClickListener());
		mDistanceLayout.setOnClickListener(new LayoutClickListener());
		
		mZongheTv.setTextColor(this.getResources().getColor(R.color.orange));
		mZongheLayout.setBackgroundResource(R.drawable.order_title_selected_bg);
		
	}
	
	/**
	 * Gives every tab the normal text colour and the default background drawable, so that only the
	 * tab chosen next is highlighted.
	 */
	private void resetStyle(){
		mZongheTv.setTextColor(this.getResources().getColor(R.color.order_title_nor));
		mSaleTv.setTextColor(this.getResources().getColor(R.color.order_title_nor));
		mTimeTv.setTextColor(this.getResources().getColor(R.color.order_title_nor));
		mDistanceTv.setTextColor(this.getResources().getColor(R.color.order_title_nor));
		
		mZongheLayout.setBackgroundResource(R.drawable.order_title_default_bg);
		mSaleLayout.setBackgroundResource(R.drawable.order_title_default_bg);
		mTimeLayout.setBackgroundResource(R.drawable.order_title_default_bg);
		mDistanceLayout.setBackgroundResource(R.drawable.order_title_default_bg);
	}
	
	/**
	 * Sets the fourth tab to GONE, so it takes no space and the other three share the bar.
	 */
	public void setDistanceVisible(){
		mDistanceLayout.setVisibility(View.GONE);
	}
	
	public void setTitleTypeface(Typeface type){
		mZongheTv.setTypeface(type);
		mSaleTv.setTypeface(type);
		mTimeTv.setTypeface(type);
		mDistanceTv.setTypeface(type);
	}
	
	/**
	 * Requires an array of at least three strings; a shorter one throws
	 * ArrayIndexOutOfBoundsException. Only the first three labels change, and the fourth keeps its
	 * layout text.
	 */
	public void setOrderTitleText(String[] titles){
		mZongheTv.setText(titles[0]);
		mSaleTv.setText(titles[1]);
		mTimeTv.setText(titles[2]);
	}
	
	public void setChangeListener(OnStateChangedListener listener){
		mListener = listener;
	}
	
	/**
	 * A separate instance is attached to each tab layout. Each instance works on the outer view's
	 * shared fields and state, so all tabs update the same selection.
	 */
	public class LayoutClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			// Resetting first means a click on an unknown id leaves no tab highlighted while state
			// keeps its old value.
			resetStyle();
			
			switch (v.getId()) {
			case R.id.order_zonghe_layout:
				mZongheTv.setTextColor(OrderTitleView.this.getResources().getColor(R.color.order_title_press));
				mZongheLayout.setBackgroundResource(R.drawable.order_title_selected_bg);
				state = 0;
				break;
			case R.id.order_sale_layout:
				mSaleTv.setTextColor(OrderTitleView.this.getResources().getColor(R.color.order_title_press));
				mSaleLayout.setBackgroundResource(R.drawable.order_title_selected_bg);
				state = 1;
				break;
			case R.id.order_time_layout:
				mTimeTv.setTextColor(OrderTitleView.this.getResources().getColor(R.color.order_title_press));
				mTimeLayout.setBackgroundResource(R.drawable.order_title_selected_bg);
				state = 2;
				break;
			case R.id.order_distance_layout:
				mDistanceTv.setTextColor(OrderTitleView.this.getResources().getColor(R.color.order_title_press));
				mDistanceLayout.setBackgroundResource(R.drawable.order_title_selected_bg);
				state = 3;
				break;

			default:
				break;
			}
			
			// The listener fires on every click, including a repeated click on the tab that is
			// already selected.
			if(mListener != null){
				mListener.onChange(state);
			}
		}
		
	}
	
	public interface OnStateChangedListener{
		void onChange(int state);
	}

}
