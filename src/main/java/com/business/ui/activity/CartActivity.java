/*
 * Shows the signed-in user's shopping cart, grouped by seller, and reloads it from the server on
 * every resume and on each pull-to-refresh. Each successful response replaces mCarListBeans and
 * builds a new CarCompanyAdapter. That adapter's price-change callback, and each load, run
 * calculatePrice, which writes the selected total to the screen and to mAppContext. The select-all
 * row flips the RadioImageView and passes the new state to the current adapter. startAnimation is
 * the public entry for a fly-to-total effect: it builds an image view, places it on an overlay
 * over the window and animates it toward the total label.
 */
package com.business.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.CarCompanyAdapter;
import com.business.bean.CarBean;
import com.business.bean.CarListBean;
import com.business.util.DisplayUtil;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.RadioImageView;
import com.business.vo.ResponseCarVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CartActivity extends BaseActivity {

	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The inner ListView of the pull-to-refresh wrapper; adapters are set on this, not on the
	 * wrapper.
	 */
	private ListView mListView;
	/**
	 * Replaced on every successful load, so select-all and price callbacks always act on the
	 * adapter built from the latest response.
	 */
	private CarCompanyAdapter mAdapter;
	private TextView mCarBack;
	private RadioImageView mRadioImg;
	private TextView mTitleTv;
	private LinearLayout mRadioLayout;
	private TextView mTotalPriceTv;
	private TextView mGoodNumTv;
	private LinearLayout mBottomLayout;
	private LinearLayout mLoadingLayout;
	private TextView mLoadingTv;
	private LinearLayout mGoodLayout;
	private Button mCalculateBtn;
	private TextView mRadioTv;
	private TextView mHejiTv;
	/**
	 * Seller groups from the last successful response; each group's getMx() holds its item lines.
	 * Read by calculatePrice, getCarGoodSize and the checkout button.
	 */
	private List<CarListBean> mCarListBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		initView();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mCarBack = (TextView) findViewById(R.id.car_back);
		mRadioImg = (RadioImageView) findViewById(R.id.car_radioimg);
		mTitleTv = (TextView) findViewById(R.id.cart_title);
		mRadioLayout = (LinearLayout) findViewById(R.id.car_radioimg_layout);
		mTotalPriceTv = (TextView) findViewById(R.id.cart_totalprice);
		mGoodNumTv = (TextView) findViewById(R.id.cart_goodnum);
		mBottomLayout = (LinearLayout) findViewById(R.id.car_bottom_layout);
		mLoadingLayout = (LinearLayout) findViewById(R.id.cart_loading_layout);
		mLoadingTv = (TextView) findViewById(R.id.cart_loadting_tip);
		mGoodLayout = (LinearLayout) findViewById(R.id.cart_good_layout);
		mCalculateBtn = (Button) findViewById(R.id.cart_calculate);
		mRadioTv = (TextView) findViewById(R.id.cart_radiotv);
		mHejiTv = (TextView) findViewById(R.id.cart_heji);

		// Select-all starts checked; each click on mRadioLayout flips it.
		mRadioImg.setChecked(true);

		// 设置字体
		mCarBack.setTypeface(mTypeface);
		mTitleTv.setTypeface(mTypeface);
		mTotalPriceTv.setTypeface(mTypeface);
		mGoodNumTv.setTypeface(mTypeface);
		mCalculateBtn.setTypeface(mTypeface);
		mRadioTv.setTypeface(mTypeface);
		mLoadingTv.setTypeface(mTypeface);
		mHejiTv.setTypeface(mTypeface);
		// Uses the same typeface for the pull-to-refresh header labels.
		mPullToRefreshListView.getLoadingLayoutProxy().setTextTypeface(mTypeface);

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the header with the current date and time in abbreviated form
						// before reloading.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Both callbacks of getCarGoods call onRefreshComplete, which ends this
						// pull gesture.
						getCarGoods();
					}
				});
		mListView = mPullToRefreshListView.getRefreshableView();

		mRadioLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the select-all state and passes it to the adapter, so the icon and the
				// rows stay in step.
				boolean isChecked = mRadioImg.getChecked();
				isChecked = isChecked ? false : true;
				mRadioImg.setChecked(isChecked);
				mAdapter.setAllChecked(isChecked);
			}
		});

		mCarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CartActivity.this.finish();
			}
		});

		mCalculateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Intent carries no extras; the cart list reaches the next screen only through
				// mAppContext.
				mAppContext.setCarListBeans(mCarListBeans);
				Intent intent = new Intent(CartActivity.this,
						OrderSubmitActivity.class);
				startActivity(intent);
			}
		});

		// This is the state until the first response arrives: a syncing tip is shown, and the list
		// and bottom bar are hidden. onResume starts that first load right after onCreate.
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingTv.setText("购物车商品同步中");
		mGoodLayout.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume resyncs the cart after the user comes back from another screen.
		getCarGoods();
	}

	/**
	 * Sets the same state as the empty-cart branch in getCarGoods.
	 */
	public void setEmptyVisible() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoadingTv.setText("购物车没有商品，请添加商品");
		mGoodLayout.setVisibility(View.GONE);
		mBottomLayout.setVisibility(View.GONE);
	}

	private void getCarGoods() {
		// The user guid is appended to the query as it is, with no URL encoding.
		String url = "http://api.shop.example/app.aspx?oper=get_gouwuche&guid_user=" + mAppContext.getUserGuid();
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("TAG", response);
						// Ends the refresh indicator before parsing, so it stops even when the
						// body is empty or msg is not "ok".
						mPullToRefreshListView.onRefreshComplete();
						// On an empty body nothing else changes and the screen keeps its previous
						// state.
						if (!StringUtil.isEmpty(response)) {
							ResponseCarVO responseCarVO = JsonUtils.fromJson(
									response, ResponseCarVO.class);
							// Only the literal msg "ok" counts as success. Any other msg is shown
							// as a toast, and the old list and adapter stay in place.
							if ("ok".equals(responseCarVO.getMsg())) {
								mCarListBeans = responseCarVO.getDt();
								// An empty list shows the empty-cart tip. A non-empty list shows
								// the goods and bottom bar. The adapter is rebuilt in both cases.
								if (mCarListBeans.size() == 0) {
									mLoadingLayout.setVisibility(View.VISIBLE);
									mLoadingTv.setText("购物车没有商品，请添加商品");
									mGoodLayout.setVisibility(View.GONE);
									mBottomLayout.setVisibility(View.GONE);
								} else {
									mLoadingLayout.setVisibility(View.GONE);
									mGoodLayout.setVisibility(View.VISIBLE);
									mBottomLayout.setVisibility(View.VISIBLE);
								}
								// A fresh adapter on each load, wired so any price change it
								// reports recomputes the totals.
								mAdapter = new CarCompanyAdapter(
										CartActivity.this, mCarListBeans);
								mAdapter.setPriceChangeListener(new CarCompanyAdapter.OnPriceChangeListener() {

									@Override
									public void onChange() {
										calculatePrice();
									}
								});
								mListView.setAdapter(mAdapter);
								// Stores the count of item lines across all groups as a string.
								// For example, two sellers with 3 and 2 lines give "5".
								mAppContext.setCartSize(getCarGoodSize(mCarListBeans));
								calculatePrice();
							} else {
								ToastUtil.showCenterToast(CartActivity.this,
										responseCarVO.getMsg());
							}
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Only the tip text changes and visibility is left alone, so on the first
						// load the loading panel stays up showing the network-error text.
						Log.e("TAG", volleyError.getMessage(), volleyError);
						mPullToRefreshListView.onRefreshComplete();
						mLoadingTv.setText("网络异常");
						ToastUtil.showCenterToast(CartActivity.this, "网络异常");
					}
				});

		// Uses a 10 second timeout with one retry. With a backoff multiplier of 1, the retry also
		// waits 10 seconds.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000, 1, 1f));
		mQueue.add(stringRequest);
	}

	/**
	 * Counts every line, selected or not.
	 */
	private String getCarGoodSize(List<CarListBean> mCarListBeans) {
		int size = 0;
		for (CarListBean carListBean : mCarListBeans) {
			List<CarBean> carBeans = carListBean.getMx();
			size += carBeans.size();
		}
		return String.valueOf(size);
	}

	/**
	 * goodSize counts every line in every group, but the total adds price × number only for
	 * selected lines. Price and number are parsed for every line, so each must be a numeric
	 * string. For example, lines ("12.5","2",selected) and ("3","4",unselected) give a total of
	 * 25.0 and goodSize 2.
	 */
	private void calculatePrice() {
		int goodSize = 0;
		double totalPrice = 0;
		int companySize = mCarListBeans.size();
		for (int i = 0; i < companySize; i++) {
			List<CarBean> carBeans = mCarListBeans.get(i).getMx();
			int carBeanSize = carBeans.size();
			goodSize += carBeanSize;
			for (int j = 0; j < carBeanSize; j++) {
				double price = Double.parseDouble(carBeans.get(j).getPrice());
				double num = Double
						.parseDouble(carBeans.get(j).getNumber());
				if (carBeans.get(j).isSelected()) {
					totalPrice = totalPrice + price * num;
				}
			}
		}
		// The same formatted total is shown on screen and stored in mAppContext.
		mTotalPriceTv.setText(StringUtil.save2Point(String.valueOf(totalPrice)));
		mAppContext.setCartPrice(StringUtil.save2Point(String
						.valueOf(totalPrice)));
		// For 2 sellers holding 5 lines this reads "计2个商家5种商品".
		mGoodNumTv.setText("计"+companySize+"个商家" + goodSize + "种商品");
	}

	/**
	 * 
	 * @param x
	 *            动画起点的横坐标
	 * @param y
	 *            动画起点的纵坐标
	 * @param imageUrl
	 *            图片连接
	 * @param imageLoader
	 * @param imgsize
	 *            图片大小(dp)
	 */
	public void startAnimation(int x, int y, String imageUrl,
			ImageLoader imageLoader, int imgsize) {
		// x and y later become left and top margins inside an overlay that covers the whole decor
		// view, so they are taken as window-relative pixels. The size arrives in dp and is
		// converted to pixels.
		int[] start_location = { x, y };
		int size = DisplayUtil.dip2px(this, imgsize);
		// Inflated with no parent. It gets attached to a new overlay in setAnim.
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_animation_imageview, null);
		ImageView goods_img = (ImageView) view
				.findViewById(R.id.anim_imageview); // 商品图片
		imageLoader.displayImage(imageUrl, goods_img);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		goods_img.setLayoutParams(params);
		setAnim(view, start_location);
	}

	/**
	 * Adds a full-size transparent LinearLayout on top of the decor view. Every call adds a new
	 * overlay, and each is removed from the decor view when its animation ends.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view by setting its margins to the start point within the overlay. It returns the
	 * same view it was given.
	 */
	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Overlay of the most recent animation; reassigned on every call to setAnim.
	 */
	private ViewGroup animLayout;

	/**
	 * Attaches the view first and then sets its margins, so it starts at startLocation. The
	 * horizontal distance reaches mHejiTv's screen position plus 30dp. For example, start
	 * (100,800), end (400,1500) and 30dp = 60px give x=360 and y=700.
	 */
	private void setAnim(final View v, int[] startLocation) {
		animLayout = null;
		animLayout = createAnimLayout();
		animLayout.addView(v);
		final View view = addViewToAnimLayout(animLayout, v, startLocation);
		int[] endLocation = new int[2];
		mHejiTv.getLocationOnScreen(endLocation); // 获取动画终点的坐标
		int x = endLocation[0] - startLocation[0] + DisplayUtil.dip2px(this, 30);
		int y = endLocation[1] - startLocation[1];
		// A linear horizontal move combined with an accelerating vertical move traces a falling
		// curve rather than a straight line.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, x, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, y);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationY.setFillAfter(true);
		// Shrinks the view to 30% about its top-left corner, the default pivot for this
		// constructor.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.3f, 1f, 0.3f);
		// The false argument lets each child keep its own interpolator. The 600 ms duration set on
		// the set is applied to all three children.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(600); // 动画时间
		view.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the view and removes its overlay from the decor view, so finished overlays
				// do not pile up.
				v.setVisibility(View.GONE);
				((ViewGroup) getWindow().getDecorView()).removeView((View) v.getParent());
			}
		});
	}
}
