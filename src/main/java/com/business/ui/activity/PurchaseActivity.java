/*
 * Shows a paged, pull-to-refresh list of products the user has bought, along with a cart badge and
 * a total-price bar. Pages come from a remote API through the shared Volley queue. onCreate wires
 * the adapter and a scroll listener; that listener updates a floating "current / total pages"
 * indicator and calls onGetGood when the user nears the end of the loaded rows. onGetGood appends
 * each page to mList and recomputes pageCount, while isLoading blocks overlapping requests and
 * isLoaded holds off paging until the first page has arrived. startAnimation is public and flies a
 * product thumbnail from a given screen position toward the cart icon.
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
import com.business.vo.ResponsePurchaseVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends BaseActivity {
	
	private TopBarLayout mTopBarLayout;
	
	private TextView mNoTipTv;
	
	private ListView mListView;
	
	private LinearLayout mNoGoodLayout;
	
	private PullToRefreshListView mRefreshListView;
	
	private ProgressBar mProgressBar;
	
	private PurchaseListAdapter mAdapter;
	
	private List<SearchBean> mList;
	
	/**
	 * 1-based number of the page most recently requested; the scroll listener increments it, a
	 * failed request decrements it, and pull-to-refresh resets it to 1.
	 */
	private int pageIndex = 1;
	
	/**
	 * Rows per page used to turn the server's total record count into pageCount and a row position
	 * into a page number; the page math only matches the list if the server returns this many rows
	 * per page.
	 */
	private int pageSize = 14;
	
	/**
	 * True while a page request is in flight; the scroll listener will not start another page
	 * while it is set.
	 */
	private boolean isLoading = false;
	
	/**
	 * Set once page 1 arrives; until then the scroll listener neither updates the page indicator
	 * nor loads more pages.
	 */
	private boolean isLoaded = false;
	
	private TextView mFloatTv;
	
	/**
	 * Total number of pages, recomputed from every non-empty response.
	 */
	private int pageCount;
	
	private ImageView mCartImg;
	
	private TextView mCattPrice;
	
	private Button mCalculateBtn;
	
	private BadgeView badgeView;
	
	/**
	 * Full-screen overlay created for the latest fly-to-cart animation.
	 */
	private ViewGroup animLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);

		initView();
		
		mList = new ArrayList<>();
		// The adapter wraps mList itself, so new pages appear by appending to mList and calling
		// notifyDataSetChanged.
		mAdapter = new PurchaseListAdapter(this,mList,1);
		// When the adapter reports that it has become empty, the no-goods layout is shown.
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
				// The floating page indicator is visible only while the list is being dragged or
				// is flinging.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mFloatTv.setVisibility(View.GONE);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mFloatTv.setVisibility(View.VISIBLE);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mFloatTv.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if(isLoaded){
					int lastVisiblePosition = firstVisibleItem + visibleItemCount;
					// lastVisiblePosition is one past the last visible row. For example, first
					// visible 10 plus 5 visible gives 15, and 15 / 14 + 1 = 2, shown as "2 /
					// pageCount".
					int currentPage = lastVisiblePosition / pageSize + 1;
					mFloatTv.setText(currentPage + " / " + pageCount);
					if (pageIndex <= pageCount) {
						// Prefetch when six or fewer rows remain from the first visible one: with
						// 28 rows loaded and first visible 22, 28 - 22 = 6 loads the next page.
						// pageIndex is incremented first so onGetGood requests the new page.
						if (totalItemCount - firstVisibleItem <= 6&& !isLoading) {
							pageIndex++;
							onGetGood();
						}
					}
				}
				
			}
		});
		
		// Loads page 1 when the screen opens.
		onGetGood();
		
		String number = mAppContext.getCartSize();
		String totalPrice = mAppContext.getCartPrice();
		// The badge shows the cart count from the app context and is hidden when that count is
		// null or "0".
		if(number!=null && !"0".equals(number)){
			showBadgeView(number);
		}else{
			hideBadgeView();
		}
		if(!StringUtil.isEmpty(totalPrice)){
			mCattPrice.setText(StringUtil.save2Point(String.valueOf(totalPrice)));
		}
	}

	private void initView() {
		
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.purchase_refresh_list);
		// The real ListView inside the pull-to-refresh wrapper; the adapter and scroll listener
		// attach to it.
		mListView = mRefreshListView.getRefreshableView();
		
		mTopBarLayout = (TopBarLayout) findViewById(R.id.purchase_topbar);
		mProgressBar = (ProgressBar) findViewById(R.id.purchase_progressbar);
		mNoGoodLayout = (LinearLayout) findViewById(R.id.purchase_nogood_layout);
		
		mCartImg = (ImageView) findViewById(R.id.categood_cart_img);
		mCattPrice = (TextView) findViewById(R.id.categood_price);
		mCalculateBtn = (Button) findViewById(R.id.categood_calculate);
		
		badgeView= new BadgeView(this, mCartImg);
		badgeView.setTextSize(10);
		badgeView.setTypeface(mTypeface);
		
		mFloatTv = (TextView) findViewById(R.id.purchase_float_tv);
		mNoTipTv = (TextView) findViewById(R.id.purchase_no_tip);
		
		// An alpha of 100 out of 255 makes the indicator's background partly transparent.
		mFloatTv.getBackground().setAlpha(100);
		mFloatTv.setTypeface(mTypeface);
		
		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PurchaseActivity.this.finish();
			}
		});
		// The cart icon and the calculate button both open CartActivity.
		mCartImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.forwardIntent(PurchaseActivity.this, CartActivity.class);
			}
		});
		mCalculateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentUtil.forwardIntent(PurchaseActivity.this, CartActivity.class);
			}
		});
		mTopBarLayout.setTopbarTitle("已采购的商品");
		mTopBarLayout.setTextViewStyle(mTypeface);
		mNoTipTv.setTypeface(mTypeface);
		mRefreshListView.getLoadingLayoutProxy().setTextTypeface(mTypeface);
		
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull-to-refresh header with the current date and time.
				String lastUpdatedLabel = DateUtils.formatDateTime(PurchaseActivity.this.getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdatedLabel);		
				// isLoaded is cleared before the list is emptied so scroll callbacks cannot
				// advance pageIndex mid-reset. Requests tagged with this activity are cancelled so
				// a stale page cannot be appended after the clear.
				isLoaded = false;
				mList.clear();
				mAdapter.notifyDataSetChanged();
				pageIndex = 1;
				mQueue.cancelAll(PurchaseActivity.this);
				onGetGood();
			}
		});
		
	}
	
	public void setEmptyView(){
		mNoGoodLayout.setVisibility(View.VISIBLE);
	}
	
	public void showBadgeView(String str){
			badgeView.setText(str);
			badgeView.show();
	}
	
	public void hideBadgeView(){
		badgeView.hide();
	}
	/**
	 * Replaces the price text unless it is empty; unlike onCreate, the value is shown as given,
	 * without save2Point formatting.
	 */
	public void refeshTotalPrice(String price){
		if(!StringUtil.isEmpty(price)){
			mCattPrice.setText(price);
		}
	}

	/**
	 * Requests page pageIndex for the current user. On success it appends rows and recomputes
	 * pageCount; on failure it rolls pageIndex back so the same page is requested on the next
	 * scroll trigger.
	 */
	private void onGetGood(){
		isLoading = true;
		Log.i("TAG","http://api.shop.example/app.aspx?get_buy_product" + "&guid_user=" + mAppContext.getUserGuid() + "&PageIndex="+ pageIndex);
		StringRequest stringRequest = new StringRequest("http://api.shop.example/app.aspx?oper=get_buy_product" + "&guid_user=" + mAppContext.getUserGuid() + "&PageIndex="+ pageIndex,
				
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG",response);
						// Stops the pull-to-refresh spinner whatever the outcome.
						mRefreshListView.onRefreshComplete();
						// A successful first page turns on scroll-driven paging.
						if(pageIndex == 1){
							isLoaded = true;
						}
						mProgressBar.setVisibility(View.GONE);
						ResponsePurchaseVO vo = JsonUtils.fromJson(response,ResponsePurchaseVO.class);
						if("ok".equals(vo.getMsg())){
							List<SearchBean> list = vo.getSearch();
							if(list!=null && list.size()!=0){
								mNoGoodLayout.setVisibility(View.GONE);
								for (SearchBean bean : list) {
									// Rows whose directory or file name is "-" get no image URL;
									// the rest get a CDN URL built from both parts plus a fixed
									// sizing suffix.
									if("-".equals(bean.getMulu()) || "-".equals(bean.getFile_name())){
									}else{
										bean.setImageUrl("http://cdn.shop.example/" + bean.getMulu()+ "/" + bean.getFile_name()+ "@100h_100w_1e_1c");
									}
								}
								if(list.size() > 0){
									// Ceiling division of the total record count carried on the
									// first row: 30 records give (30 + 13) / 14 = 3 pages. A
									// non-numeric value makes Integer.parseInt throw
									// NumberFormatException.
									pageCount = (Integer.parseInt(list.get(0).getZongJiLuShu()) + pageSize - 1) / pageSize;
								}
								mList.addAll(list);
								mAdapter.notifyDataSetChanged();
							}else{
								// An empty later page leaves the current list as it is; only an
								// empty first page shows the no-goods layout.
								if(pageIndex == 1){
									mNoGoodLayout.setVisibility(View.VISIBLE);
								}
							}
						}else{
							// Any message other than "ok" is shown to the user as a centred toast.
							ToastUtil.showCenterToast(PurchaseActivity.this,vo.getMsg());
						}
						isLoading = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						mRefreshListView.onRefreshComplete();
						mProgressBar.setVisibility(View.GONE);
						// Undoes the scroll listener's increment so the failed page is requested
						// again; page 1 is never decremented.
						if (pageIndex > 1) {
							pageIndex--;
						}
						isLoading = false;
					}
				});
		// Ten-second timeout with the default retry count; a backoff multiplier of 1.0 keeps every
		// retry at ten seconds.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
		// The tag lets pull-to-refresh cancel this activity's pending requests through
		// cancelAll(this).
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}
	
	/**
	 * left and top are the start position in screen pixels, and size is the thumbnail side in dp,
	 * converted to pixels for a square ImageView. The image is loaded into an inflated view that
	 * setAnim then animates.
	 */
	public void startAnimation(int left,int top,String imgURL, ImageLoader loader, int size) {
		int[] location = new int[2];
		int itemWidth = DisplayUtil.dip2px(this, size);
		location[0] = left;
		location[1] = top;
		View view = LayoutInflater.from(this).inflate(R.layout.layout_animation_imageview, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.anim_imageview);
		loader.displayImage(imgURL, imageView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,itemWidth);
		imageView.setLayoutParams(lp);
		setAnim(view, location);
	}
	
	/**
	 * Adds a transparent LinearLayout that matches its parent to the window's decor view, so the
	 * flying image can move over the whole screen; onAnimationEnd removes it again.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	
	/**
	 * Positions the view at location through its left and top margins and returns the same view.
	 */
	private View addViewToAnimLayout(final ViewGroup vg,final View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	
	private void setAnim(final View v, int[] startLocation) {
		// Each call builds a fresh overlay, so overlapping animations each get their own layer;
		// the field keeps only the latest one.
		animLayout = null;
		animLayout = createAnimLayout();
		animLayout.addView(v);
		final View view = addViewToAnimLayout(animLayout, v, startLocation);
		int[] endLocation = new int[2];
		mCartImg.getLocationOnScreen(endLocation);
		// TranslateAnimation values are offsets from the view's own position, so the cart's screen
		// position minus the start gives the distance, plus 30 dp to the right. For example, a
		// start x of 100 and a cart x of 600 at 3x density give 600 - 100 + 90 = 590.
		int endX = endLocation[0] - startLocation[0]+ DisplayUtil.dip2px(PurchaseActivity.this, 30);
		int endY = endLocation[1] - startLocation[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		// A linear X move combined with an accelerating Y move bends the path into a curve toward
		// the cart.
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationY.setFillAfter(true);

		// Shrinks the view to 30% around its top-left corner, the default pivot.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.3f, 1, 0.3f);
		// false stops the set from sharing one interpolator, so each move keeps its own; the 600
		// ms duration applies to every child animation.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(600);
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
				// Hides the thumbnail and removes its overlay from the decor view so overlays do
				// not pile up.
				v.setVisibility(View.GONE);
				((ViewGroup) getWindow().getDecorView()).removeView((View) v.getParent());
			}
		});
	}
}
