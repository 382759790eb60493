/*
 * Provides a home screen top bar with a search icon, an address area and a message icon, each
 * opening a different screen when tapped. The two-argument constructor inflates the layout, looks
 * up the children and registers this view as their click listener. The getters hand the address
 * text, message icon and message tip view to the hosting screen so it can update them.
 */
package com.business.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.business.ui.activity.CitySelectedActivity;
import com.business.ui.activity.HomeActivity;
import com.business.ui.activity.MessageActivity;
import com.business.ui.activity.SearchActivity;
import com.business.util.IntentUtil;
import com.example.wholesalebusiness.R;

public class HomeTopbarLayout extends LinearLayout implements View.OnClickListener{
	
	private ImageView searchImg;
	private TextView addressTv;
	private ImageView msgImg;
	private LinearLayout addressLayout;
	/**
	 * Kept so onClick can start activities from the context the view was created with.
	 */
	private Context context ;
	private View msgTip;

	public HomeTopbarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This is the only constructor that inflates the layout and fills the fields. It is also the
	 * constructor LayoutInflater calls when the view comes from XML.
	 */
	public HomeTopbarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_home_topbar, this);
		searchImg = (ImageView)findViewById(R.id.search_img);
		addressTv = (TextView)findViewById(R.id.home_address_tv);
		msgImg = (ImageView)findViewById(R.id.message_img);
		addressLayout = (LinearLayout)findViewById(R.id.home_address_layout);
		msgTip = findViewById(R.id.message_info_tip);
		searchImg.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		msgImg.setOnClickListener(this);
	}

	public HomeTopbarLayout(Context context) {
		super(context);
	}
	
	/**
	 * The message branch casts the context to HomeActivity and starts MessageActivity for a result
	 * with request code 100. The view must therefore be created with a HomeActivity context, or a
	 * ClassCastException is thrown.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_img:
			IntentUtil.forwardIntent(context, SearchActivity.class);
			break;
		case R.id.home_address_layout:
			IntentUtil.forwardIntent(context, CitySelectedActivity.class);
			break;
		case R.id.message_img:
			Intent intent = new Intent(context,MessageActivity.class);
			((HomeActivity)context).startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
		
	}
	
	public TextView getAddressTv(){
		return addressTv;
	}
	
	public ImageView getMessageImg(){
		return msgImg;
	}
	
	/**
	 * Returns the message tip view, which the host can show or hide beside the message icon.
	 */
	public View getInfoTip(){
		return msgTip;
	}
}
