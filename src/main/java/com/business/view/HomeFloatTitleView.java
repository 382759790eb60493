/*
 * Shows a bar of three tabs inflated from a layout and keeps exactly one highlighted, with white
 * text on the title background colour. init wires all three TextViews to this view's onClick and
 * highlights the first tab. A click picks a tab index of 0, 1 or 2, restyles through resetStyle
 * then setStyle, and passes the index to the registered listener. Calling setSelected from outside
 * changes only the highlight and never notifies the listener.
 */
package com.business.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wholesalebusiness.R;

public class HomeFloatTitleView extends LinearLayout implements View.OnClickListener {

	private TextView mHotTv;
	private TextView mNewTv;
	private TextView mMonthHotTv;
	/**
	 * Index of the tab chosen by the most recent click. It starts at 0 to match the tab init
	 * highlights, and it is the value onChange receives.
	 */
	private int index = 0;
	private OnFloatStateChangedListener mListener;
	
	public HomeFloatTitleView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_home_float_title,
				this, true);
		init();
	}

	public HomeFloatTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_home_float_title,
				this, true);
		init();
	}


	public HomeFloatTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Must run after the layout is inflated, because findViewById searches the children that
	 * inflation just added. No resetStyle call is needed here since no tab has been styled yet.
	 */
	private void init(){
		mHotTv = (TextView) findViewById(R.id.hometitle_float_hot);
		mNewTv = (TextView) findViewById(R.id.hometitle_float_new);
		mMonthHotTv = (TextView) findViewById(R.id.hometitle_float_monthhot);
		mHotTv.setOnClickListener(this);
		mNewTv.setOnClickListener(this);
		mMonthHotTv.setOnClickListener(this);
		setStyle(mHotTv);
	}
	
	/**
	 * Puts all three tabs back to the normal text colour and a transparent background. setSelected
	 * calls it before setStyle, so the earlier highlight is cleared.
	 */
	private void resetStyle(){
		mHotTv.setTextColor(this.getResources().getColor(R.color.order_title_nor));
		mNewTv.setTextColor(this.getResources().getColor(R.color.order_title_nor));
		mMonthHotTv.setTextColor(this.getResources().getColor(R.color.order_title_nor));
		
		mHotTv.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		mNewTv.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		mMonthHotTv.setBackgroundColor(this.getResources().getColor(R.color.transparent));
	}
	
	/**
	 * The parameter shadows the index field, which stays unchanged. For example, setSelected(1)
	 * resets all three tabs and then styles mNewTv, while a value outside 0 to 2 leaves every tab
	 * as it was.
	 */
	public void setSelected(int index){
		switch (index) {
		case 0:
			resetStyle();
			setStyle(mHotTv);
			break;
		case 1:
			resetStyle();
			setStyle(mNewTv);
			break;
		case 2:
			resetStyle();
			setStyle(mMonthHotTv);
			break;
		default:
			break;
		}
	}
	
	private void setStyle(TextView tv){
		tv.setTextColor(this.getResources().getColor(R.color.white));
		tv.setBackgroundColor(this.getResources().getColor(R.color.home_title_background));
	}
	
	public void setTitleTypeface(Typeface type){
		mHotTv.setTypeface(type);
		mNewTv.setTypeface(type);
		mMonthHotTv.setTypeface(type);
	}
	
	public void setFloatChangeListener(OnFloatStateChangedListener listener){
		mListener = listener;
	}
	
	public interface OnFloatStateChangedListener{
		void onChange(int state);
	}
	
	/**
	 * An unknown view id keeps the previous index. The listener is still called with that index,
	 * so it can receive the same tab twice.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.hometitle_float_hot:
			index = 0;
			setSelected(index);
			break;
		case R.id.hometitle_float_new:
			index = 1;
			setSelected(index);
			break;
		case R.id.hometitle_float_monthhot:
			index = 2;
			setSelected(index);
			break;
		default:
			break;
		}
		if(mListener != null){
			mListener.onChange(index);
		}
	}

}
