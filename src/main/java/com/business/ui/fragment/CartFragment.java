/*
 * Shows the user's shopping cart as a pull-to-refresh list of CarListBean groups, each holding its
 * CarBean items in getMx(). onCreateView binds the views, and onResume, pull-to-refresh and
 * refeshCarts all call getCarGoods. getCarGoods fetches the cart through the AppContext Volley
 * queue, rebuilds the adapter and switches between the empty view and the list. Each successful
 * load stores the item count in AppContext and recomputes the total. Price changes reported by the
 * adapter re-run calculatePrice and update HomeActivity's badge, and checkout hands mCarListBeans
 * to AppContext before starting OrderSubmitActivity.
 */
package com.business.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.CarCompanyAdapter;
import com.business.application.AppContext;
import com.business.bean.CarBean;
import com.business.bean.CarListBean;
import com.business.ui.activity.HomeActivity;
import com.business.ui.activity.OrderSubmitActivity;
import com.business.util.DisplayUtil;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.RadioImageView;
import com.business.vo.ResponseCarVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class CartFragment extends Fragment {

	private AppContext mAppContext;
	private TextView mCarBack,mTitleTv,mTotalPriceTv,mRadioTv,mLoadingTv,mHejiTv;
	private RadioImageView mRadioImg;
	private LinearLayout mRadioLayout,mBottomLayout,mLoadingLayout;
	private Button mCalculateBtn;
	private RequestQueue mQueue;
	private FrameLayout mGoodLayout;
	/**
	 * Replaced wholesale on each successful load and shared by reference with the adapter and with
	 * AppContext at checkout.
	 */
	private List<CarListBean> mCarListBeans;
	/**
	 * Null until the first successful response builds it.
	 */
	private CarCompanyAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private Typeface mTypeface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_cart, container, false);
		// The application object supplies the shared request queue, the typeface, the user guid
		// and the cart counters.
		mAppContext = (AppContext)getActivity().getApplication();
		mQueue = mAppContext.getRequestQueue();
		mTypeface = mAppContext.getTypeface();
		initView(layout);
		return layout;
	}
	
	private void initView(View v){
		mPullToRefreshListView = (PullToRefreshListView)v.findViewById(R.id.pull_refresh_list);
		mCarBack = (TextView)v.findViewById(R.id.car_back);
		mRadioImg = (RadioImageView)v.findViewById(R.id.car_radioimg);
		mTitleTv = (TextView)v.findViewById(R.id.cart_title);
		mRadioLayout = (LinearLayout)v.findViewById(R.id.car_radioimg_layout);
		mTotalPriceTv = (TextView)v.findViewById(R.id.cart_totalprice);
		mBottomLayout = (LinearLayout)v.findViewById(R.id.car_bottom_layout);
		mLoadingLayout = (LinearLayout)v.findViewById(R.id.cart_loading_layout);
		mLoadingTv = (TextView)v.findViewById(R.id.cart_loadting_tip);
		mGoodLayout = (FrameLayout)v.findViewById(R.id.cart_good_layout);
		mCalculateBtn = (Button)v.findViewById(R.id.cart_calculate);
		mRadioTv = (TextView)v.findViewById(R.id.cart_radiotv);
		mHejiTv = (TextView)v.findViewById(R.id.cart_heji);
		
		mRadioImg.setChecked(true);
		
		mCarBack.setTypeface(mTypeface);
		mTitleTv.setTypeface(mTypeface);
		mTotalPriceTv.setTypeface(mTypeface);
		mCalculateBtn.setTypeface(mTypeface);
		mRadioTv.setTypeface(mTypeface);
		mLoadingTv.setTypeface(mTypeface);
		mHejiTv.setTypeface(mTypeface);
		mPullToRefreshListView.getLoadingLayoutProxy().setTextTypeface(mTypeface);

		mBottomLayout.setBackgroundColor(getResources().getColor(R.color.half_transparent));
		mCarBack.setVisibility(View.GONE);
		
		// A blank row 50dp high, converted to pixels, leaves empty space after the last list item.
		View footer = new View(getActivity());
		footer.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,DisplayUtil.dip2px(getActivity(), 50)));
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label uses the moment the pull happens, with date and time both
				// abbreviated.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				getCarGoods();
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(footer);
		mRadioLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the select-all state and pushes the new value to every item through the
				// adapter.
				boolean isChecked = mRadioImg.getChecked();
				if (isChecked) {
					isChecked = false;
				}else {
					isChecked = true;
				}
				mRadioImg.setChecked(isChecked);
				mAdapter.setAllChecked(isChecked);
			}
		});
		mCalculateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The next screen reads the cart from AppContext instead of intent extras, and
				// selection travels in each CarBean's flag.
				mAppContext.setCarListBeans(mCarListBeans);
				Intent intent = new Intent(getActivity(),OrderSubmitActivity.class);
				startActivity(intent);
			}
		});
		// Initial state: the syncing message is shown, and the list and bottom bar stay hidden
		// until a response arrives.
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingTv.setText("购物车商品同步中");
		mGoodLayout.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made on other screens appear when the user returns.
		getCarGoods();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// the adapter only exists once the cart has been loaded
		if (mAdapter != null) {
			// Paired with setEndFlag(true), which getCarGoods calls on each newly built adapter.
			mAdapter.setEndFlag(false);
		}
	}
	
	public void refeshCarts(){
		getCarGoods();
	}
	
	private void getCarGoods(){
		StringRequest stringRequest = new StringRequest("http://shop.example/app.aspx?oper=get_gouwuche&guid_user=" + mAppContext.getUserGuid(), 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("TAG", response);
						// Stopping the refresh indicator on both the success and the error path
						// keeps the pull header from spinning forever.
						mPullToRefreshListView.onRefreshComplete();
						if (!StringUtil.isEmpty(response)) {
							ResponseCarVO vo = JsonUtils.fromJson(response, ResponseCarVO.class);
							// Only a msg of "ok" counts as success; any other value is shown to
							// the user as a toast.
							if ("ok".equals(vo.getMsg())) {
								mCarListBeans = vo.getDt();
								// With zero groups the empty message shows, but the adapter is
								// still rebuilt and set, so stale rows disappear.
								if (mCarListBeans.size()==0) {
									mLoadingLayout.setVisibility(View.VISIBLE);
									mLoadingTv.setText("购物车没有商品，请添加商品");
									mGoodLayout.setVisibility(View.GONE);
									mBottomLayout.setVisibility(View.GONE);
								}else {
									mLoadingLayout.setVisibility(View.GONE);
									mGoodLayout.setVisibility(View.VISIBLE);
									mBottomLayout.setVisibility(View.VISIBLE);
								}
								// A fresh adapter is built for each response, so state held only
								// in the previous adapter is dropped.
								mAdapter = new CarCompanyAdapter(getActivity(), mCarListBeans);
								mAdapter.setEndFlag(true);
								mAdapter.setPriceChangeListener(new CarCompanyAdapter.OnPriceChangeListener() {
									
									@Override
									public void onChange() {
										// The total is recomputed first, then the badge follows
										// AppContext's cart size: "0" hides it, and any other
										// value is shown.
										calculatePrice();
										//更新数字小圆点
										String size = mAppContext.getCartSize();
										if ("0".equals(size)) {
											((HomeActivity)getActivity()).hideBadgeView();
										}else {
											((HomeActivity)getActivity()).showBadgeView(size);
										}
									}
								});
								
								// Stored before the adapter is attached, as a string. For example,
								// groups of 2 and 3 items give "5".
								mAppContext.setCartSize(getCarGoodSize(mCarListBeans));
								
								mListView.setAdapter(mAdapter);
								calculatePrice();
							}else {
								ToastUtil.showCenterToast(getActivity(), vo.getMsg());
							}
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the tip text changes here; layout visibility is untouched, so a
						// list shown earlier stays visible.
						Log.e("TAG", error.getMessage(), error);
						mPullToRefreshListView.onRefreshComplete();
						mLoadingTv.setText("网络异常");
						ToastUtil.showCenterToast(getActivity(), "网络异常");
					}
				});
		// Volley waits 10000 ms, retries once, and uses a backoff multiplier of 1.0, so the retry
		// gets the same 10-second timeout.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		mQueue.add(stringRequest);
	}
	
	/**
	 * 计算总价格
	 */
	private void calculatePrice(){
		// Sums price times number over selected items only, parsing both strings as doubles. For
		// example, a selected 12.5 × 2 plus an unselected 3 × 4 gives 25.0, which save2Point
		// formats. The same string is shown and stored in AppContext, and a non-numeric price or
		// number throws NumberFormatException.
		int size = mCarListBeans.size();
		int goodsSize = 0;
		double totalPrice = 0;
		for (int i = 0; i < size; i++) {
			List<CarBean> carBeans = mCarListBeans.get(i).getMx();
			int goodSize = carBeans.size();
			goodsSize = goodsSize + goodSize;
			for (int j = 0; j < goodSize; j++) {
				double price = Double.parseDouble(carBeans.get(j).getPrice());
				double num = Double.parseDouble(carBeans.get(j).getNumber());
				boolean isSelected = carBeans.get(j).isSelected();
				if (isSelected) {
					totalPrice = totalPrice + price*num;
				}
			}
		}
		mTotalPriceTv.setText(StringUtil.save2Point(totalPrice+""));
		mAppContext.setCartPrice(StringUtil.save2Point(totalPrice+""));
	}
	
	private String getCarGoodSize(List<CarListBean> carListBeans){
		int size = 0;
		for (CarListBean carListBean : carListBeans) {
			List<CarBean> beans = carListBean.getMx();
			size = size+ beans.size();
			
		}
		return String.valueOf(size);
	}
	
	/**
	 * Switches to the empty state without a request and clears the badge through a cast, so the
	 * host activity must be HomeActivity.
	 */
	public void setEmptyVisible(){
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingTv.setText("购物车没有商品，请添加商品");
		mGoodLayout.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
		//清除数字小圆点
		((HomeActivity)getActivity()).hideBadgeView();
	}
}
