/*
 * Shows the signed-in user's favourite products in a pull-to-refresh list, fetching them page by
 * page from the server through the shared Volley queue and appending each page to mList, which the
 * PurchaseListAdapter displays. Scrolling near the end requests the next page, and pull-to-refresh
 * clears the list, cancels requests tagged with this activity and starts again at page 1. The
 * isLoading and isLoaded flags and pageIndex/pageCount tie the scroll listener to the response
 * callbacks. The cart badge, the total price and a fly-to-cart image animation can be updated from
 * outside through public methods.
 */
package com.business.ui.activity;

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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.PurchaseListAdapter;
import com.business.bean.SearchBean;
import com.business.util.DisplayUtil;
import com.business.util.IntentUtil;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.BadgeView;
import com.business.view.TopBarLayout;
import com.business.vo.ResponseCollectionVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity {

	/**
	 * Overlay created for the most recent fly-to-cart animation; each run replaces it with a new
	 * one.
	 */
	private ViewGroup animLayout;

	private TopBarLayout mTopBarLayout;
	private TextView mCattPrice, mNoTipTv, mFloatTv;
	private Button mCalculateBtn;
	private ImageView mCartImg;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private ProgressBar mProgressBar;
	private LinearLayout mNoGoodLayout;

	private List<SearchBean> mList;
	private PurchaseListAdapter mAdapter;

	private BadgeView badgeView;

	/**
	 * One-based page being requested; it is incremented before a next-page request and stepped
	 * back when a request for a page above 1 fails.
	 */
	private int pageIndex = 1;
	/**
	 * Used both to turn a scroll position into the page shown in mFloatTv and to derive pageCount
	 * from the total record count.
	 */
	private int pageSize = 14;
	/**
	 * Stays 0 until a non-empty page has been parsed.
	 */
	private int pageCount;

	/**
	 * True while a request is in flight, so repeated onScroll calls cannot start a second page
	 * request.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes true only after page 1 has answered, so scroll-driven paging and the page indicator
	 * stay idle until then and again during a refresh.
	 */
	private boolean isLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		initView();
		mList = new ArrayList<SearchBean>();
		mAdapter = new PurchaseListAdapter(this, mList, 2);
		mAdapter.setEmptyListener(new PurchaseListAdapter.OnEmptyListener() {

			@Override
			public void onEmpty() {
				mNoGoodLayout.setVisibility(View.VISIBLE);
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The floating page indicator is visible only while the list is dragged or
				// flinging.
				if (scrollState == SCROLL_STATE_IDLE) {
					mFloatTv.setVisibility(View.GONE);
				} else {
					if (scrollState == SCROLL_STATE_FLING) {
						mFloatTv.setVisibility(View.VISIBLE);
					} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						mFloatTv.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 10 and 6 visible rows give currentMax 16 and page 16 /
				// 14 + 1 = 2; with 28 rows loaded and firstVisibleItem 18, 28 - 18 = 10 triggers
				// the next request.
				if (isLoaded) {
					int currentMax = firstVisibleItem + visibleItemCount;
					int currentPage = currentMax / pageSize + 1;
					mFloatTv.setText(currentPage + " / " + pageCount);
					if (pageIndex <= pageCount) {
						if (totalItemCount - firstVisibleItem <= 10
								&& !isLoading) {
							pageIndex++;
							onGetFavors();
						}
					}
				}
			}
		});
		// Initial request for page 1; the progress bar is hidden when it answers or fails.
		onGetFavors();

		String size = mAppContext.getCartSize();
		String price = mAppContext.getCartPrice();

		// The badge is hidden when the stored cart size is null or "0".
		if (size != null && !("0".equals(size))) {
			showBadgeView(size);
		} else {
			hideBadgeView();
		}

		if (!StringUtil.isEmpty(price)) {
			mCattPrice.setText(StringUtil
					.save2Point(String.valueOf(price)));
		}

	}

	private void initView() {
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.collection_refresh_list);
		mListView = mRefreshListView.getRefreshableView();
		mTopBarLayout = (TopBarLayout) findViewById(R.id.collection_topbar);
		mProgressBar = (ProgressBar) findViewById(R.id.collection_progressbar);
		mNoGoodLayout = (LinearLayout) findViewById(R.id.collection_nogood_layout);
		mFloatTv = (TextView) findViewById(R.id.collection_float_tv);
		mNoTipTv = (TextView) findViewById(R.id.collection_no_tip);
		mCartImg = (ImageView) findViewById(R.id.categood_cart_img);

		mCattPrice = (TextView) findViewById(R.id.categood_price);
		mCalculateBtn = (Button) findViewById(R.id.categood_calculate);
		// Alpha 100 out of 255 makes the indicator's background translucent.
		mFloatTv.getBackground().setAlpha(100);

		// The badge is attached to the cart icon and is shown or hidden through showBadgeView and
		// hideBadgeView.
		badgeView = new BadgeView(this, mCartImg);
		badgeView.setTextSize(10);
		badgeView.setTypeface(mTypeface);
		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCartImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.forwardIntent(CollectionActivity.this,
						CartActivity.class);
			}
		});
		mCalculateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentUtil.forwardIntent(CollectionActivity.this,
						CartActivity.class);
			}
		});
		mTopBarLayout.setTopbarTitle("我的收藏");
		mTopBarLayout.setTextViewStyle(mTypeface);
		mNoTipTv.setTypeface(mTypeface);
		mRefreshListView.getLoadingLayoutProxy().setTextTypeface(mTypeface);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing isLoaded first stops onScroll from paging against the emptied list
				// until page 1 answers again.
				isLoaded = false;
				mList.clear();
				mAdapter.notifyDataSetChanged();
				pageIndex = 1;
				// Cancels any request tagged with this activity, so an older page cannot be
				// appended after the list was cleared.
				mQueue.cancelAll(CollectionActivity.this);
				onGetFavors();
			}
		});

	}

	public void showBadgeView(String size) {
		badgeView.setText(size);
		badgeView.show();
	}

	public void hideBadgeView() {
		badgeView.hide();
	}

	/**
	 * Empty or null totals leave the current price text unchanged.
	 */
	public void refeshTotalPrice(String totalPrice) {
		if (!StringUtil.isEmpty(totalPrice)) {
			mCattPrice.setText(totalPrice);
		}
	}

	private void onGetFavors() {
		// Cleared in both the success and error callbacks.
		isLoading = true;
		Log.i("TAG", "http://app.shop.example/app.aspx?get_favorite_product&guid_user="
				+ "***&PageIndex=" + pageIndex);
		String url = "https://app.shop.example/app.aspx?"
				+ "oper=get_favorite_product&guid_user="
				+ mAppContext.getUserGuid() + "&PageIndex=" + pageIndex;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String respose) {
						Log.i("TAG", respose);
						mRefreshListView.onRefreshComplete();
						// Marks paging as ready once the first page has answered, even if it was
						// empty.
						if (pageIndex == 1) {
							isLoaded = true;
						}
						mProgressBar.setVisibility(View.GONE);
						ResponseCollectionVO vo = JsonUtils.fromJson(respose,
								ResponseCollectionVO.class);
						if ("ok".equals(vo.getMsg())) {
							List<SearchBean> list = vo.getSearch();
							// An empty first page shows the no-goods layout; an empty later page
							// leaves the list unchanged.
							if (list == null || list.size() == 0) {
								if (pageIndex == 1) {
									mNoGoodLayout.setVisibility(View.VISIBLE);
								}
							} else {
								mNoGoodLayout.setVisibility(View.GONE);
								for (SearchBean bean : list) {
									String mulu = bean.getMulu();
									String imgName = bean.getFile_name();
									// An image URL is built only when neither part is "-";
									// otherwise the bean keeps whatever image URL it had.
									if (!"-".equals(mulu) && !"-".equals(imgName)) {
										bean.setImageUrl("http://cdn.shop.example/"
												+ mulu
												+ "/"
												+ imgName
												+ "@100h_100w_1e_1c");
									}
								}
								if (list.size() > 0) {
									// Ceiling division over the total record count reported by the
									// first bean, e.g. 30 records give (30 + 13) / 14 = 3 pages.
									pageCount = (int) (Integer.parseInt(list
											.get(0).getZongJiLuShu())
											+ pageSize - 1) / pageSize;
								}
								mList.addAll(list);
								mAdapter.notifyDataSetChanged();
							}
						} else {
							// A message other than "ok" is shown to the user; isLoading is still
							// reset below.
							ToastUtil.showCenterToast(CollectionActivity.this,
									vo.getMsg());
						}
						isLoading = false;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						mRefreshListView.onRefreshComplete();
						mProgressBar.setVisibility(View.GONE);
						// Rolling back lets the next scroll near the end retry the same page.
						if (pageIndex > 1) {
							pageIndex--;
						}
						isLoading = false;
					}
				});
		stringRequest
				.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		// The tag lets pull-to-refresh cancel this request via cancelAll.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	/**
	 * Starts the fly-to-cart effect from screen point (x, y): imageWidth in dp is converted to
	 * pixels for a square image view, which the loader fills from url before setAnim moves it.
	 */
	public void startAnimation(int x, int y, String url, ImageLoader loader,
			int imageWidth) {

		int[] startLocation = new int[] { x, y };// 一个整型数组，用来存储按钮的在屏幕的X，Y坐标

		int size = DisplayUtil.dip2px(this, imageWidth);

		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_animation_imageview, null);
		ImageView anim_imgview = (ImageView) view
				.findViewById(R.id.anim_imageview);
		loader.displayImage(url, anim_imgview);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		anim_imgview.setLayoutParams(params);// 设置ImageView实例的宽高

		setAnim(view, startLocation);
	}

	/**
	 * @Description: 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// A full-window transparent layer on the decor view lets the animated image draw over
		// every other view; each call adds a new layer.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * @Description:设置View在动画层中的位置
	 */
	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location) {
		// The view is placed by using the start coordinates as its left and top margins inside the
		// overlay.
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
	 * @Description: 设置动画
	 */
	private void setAnim(final View v, int[] startLocation) {
		animLayout = null;
		// The layer created here is removed from the decor view in onAnimationEnd.
		animLayout = createAnimLayout();
		animLayout.addView(v);
		final View view = addViewToAnimLayout(animLayout, v, startLocation);
		int[] endLocation = new int[2];// 存储动画结束位置的X，Y坐标
		mCartImg.getLocationOnScreen(endLocation);// 购物车图标在屏幕上的位置

		// 计算位移
		int endX = endLocation[0] - startLocation[0]
				+ DisplayUtil.dip2px(this, 30);// 动画位移的X坐标
		int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标
		// Linear X motion combined with accelerating Y motion gives a curved path towards the
		// cart.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationY.setFillAfter(true);
		// The image shrinks to 30% of its size while it travels.
		final ScaleAnimation scalAnimation = new ScaleAnimation(1.0f, 0.3f,
				1.0f, 0.3f);
		// False keeps each child's own interpolator; setDuration then gives all three children 600
		// ms.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(scalAnimation);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(600);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画开始时显示View
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画结束时隐藏View
			@Override
			public void onAnimationEnd(Animation animation) {
				// Removing the view's parent drops the whole overlay layer from the window.
				v.setVisibility(View.GONE);
				((ViewGroup) getWindow().getDecorView()).removeView((View) v.getParent());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
}
