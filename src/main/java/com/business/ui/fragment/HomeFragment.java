/*
 * Home screen fragment that shows a paged grid of goods under a header holding a slideshow, four
 * shortcut icons, a merchant list and sort tabs. onCreateView first fills the grid from the JSON
 * that AppContext cached from the last first-page load, then getGoods fetches page 1; the scroll
 * listener asks for later pages as the end comes near. Sort changes, pull-to-refresh, the city
 * switch dialog and the switch flag checked in onResume all reset mPageIndex to 1 and fetch again.
 * mGoodList is the adapter's backing list and is changed in place, while isLoading, isLoad,
 * pageCount and currentSortName are shared by the scroll listener and the request callbacks.
 * getMerchants runs separately and fills only the header's merchant list.
 */
package com.business.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.HomeGridAdapter;
import com.business.adapter.MerchantAdapter;
import com.business.application.AppContext;
import com.business.bean.GoodBean;
import com.business.bean.MerchantBean;
import com.business.ui.activity.CitySelectedActivity;
import com.business.ui.activity.CollectionActivity;
import com.business.ui.activity.FeedbackActivity;
import com.business.ui.activity.MerchantGoodActivity;
import com.business.ui.activity.OrderRecordActivity;
import com.business.ui.activity.PurchaseActivity;
import com.business.ui.dialog.CitySwitchDialog;
import com.business.ui.pullrefresh.RefreshGirdView;
import com.business.util.ACache;
import com.business.util.DisplayUtil;
import com.business.util.IntentUtil;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;
import com.business.view.GridViewWithHeaderAndFooter;
import com.business.view.HomeFloatTitleView;
import com.business.view.HomeTitleView;
import com.business.view.HomeTopbarLayout;
import com.business.view.ScrollListView;
import com.business.view.SlideShowView;
import com.business.vo.ResponseListVO;
import com.business.vo.ResponseMerchantVO;
import com.example.wholesalebusiness.R;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

	/**
	 * One-based page sent as PageIndex. It is reset to 1 on every sort change, refresh or city
	 * change, and the scroll listener increments it before each next-page request.
	 */
	private int mPageIndex = 1;

	private GridViewWithHeaderAndFooter mGridView;

	private AppContext mAppContext;

	private TextView mMerchantSize;

	private List<GoodBean> mGoodList;

	private HomeGridAdapter mAdapter;

	private ImageView mFloatImg;

	private HomeFloatTitleView mFloatTitle;

	private PopupWindow popupWindow;

	private RequestQueue mQueue;

	private ImageLoader imageLoader;

	private RelativeLayout mTopbarLayout;

	/**
	 * Total page count, recomputed by each successful goods response. It is 0 after an empty
	 * result, which turns off both the page indicator logic and next-page loading in onScroll.
	 */
	private int pageCount;

	/**
	 * Page size used for pageCount and the floating page label. For example, 30 records give (30 +
	 * 13) / 14 = 3 pages.
	 */
	private int pageSize = 14;

	private boolean scrollFlag = false;// 标记是否滑动

	/**
	 * True from the start of getGoods until its response or error arrives, so the scroll listener
	 * never starts a second page load at the same time.
	 */
	private boolean isLoading;

	/**
	 * First visible position seen by the previous onScroll. Comparing it with the new one tells
	 * scroll direction for the back-to-top image.
	 */
	private int lastVisibleItemPosition;

	private String mAddressId;

	private TextView mFloatTv;

	private TextView mMerchantRecomment;

	private HomeTitleView mHeaderTitle;

	private CitySwitchDialog mDialog;

	private String mAddressName;

	private Typeface mTypeface;

	/**
	 * Gates the page label and paging in onScroll. It is set by the cache load and by every goods
	 * response, and cleared when a sort tab changes so paging waits for the new data.
	 */
	private boolean isLoad;

	private String currentSortName = "总销量";

	private boolean loadOnce;

	/**
	 * Set only by the floating sort bar. The next successful goods response reads it once and
	 * scrolls the grid back to the sort tabs.
	 */
	private boolean mFloatTitleState;

	private RefreshGirdView mRefreshGirdView;

	private View footView;

	private int screenWidth;

	private ListView mMerchantListView;
	private SlideShowView mSlideShowView;
	private ImageView mPurchaseImg;
	private ImageView mOrderImg;
	private ImageView mCollectionImg;
	private ImageView mFeedbackImg;
	private TextView mPurchaseTv;
	private TextView mOrderTv;
	private TextView mCollectionTv;
	private TextView mFeedbackTv;
	private HomeTopbarLayout mHomeTopbarLayout;
	private View mInfoTip;

	private ACache mCache;

	private List<Integer> mImgs;
	private List<MerchantBean> mMerchantBeans;
	/**
	 * Indexed by the tab position reported by both sort title views and sent as sort_name. Index 0
	 * is the default and matches currentSortName's initial value.
	 */
	private String[] sortNames = { "总销量", "新品", "月销量" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.fragment_home,
				container, false);
		imageLoader = ImageLoader.getInstance();
		mPageIndex = 1;
		mAppContext = (AppContext) getActivity().getApplication();

		// City name captured when the view is created; onResume only reloads when it is non-empty.
		mAddressName = mAppContext.getAddresName();

		// A city change offers the switch dialog only when isLocationChange reports a new city.
		// That call also records the city, so the same city does not prompt twice.
		mAppContext.setCityChangeListener(new AppContext.OnCityChangeListener() {

			@Override
			public void onChange(String addressName) {
				if (isLocationChange(addressName)) {
					showDialogWindow(addressName, 1);
				}
			}
		});

		mTypeface = mAppContext.getTypeface();

		mQueue = mAppContext.getRequestQueue();
		screenWidth = DisplayUtil.getScreenWidth(getActivity());
		mCache = ACache.get(getActivity());
		// Must run before the cache load below, because it creates mGoodList and mGridView.
		initView(contactsLayout);

		mAppContext.setOnChangeListener(new AppContext.OnLocationChangeListener() {

			@Override
			public void onLocationChanged(double latitude, double longitude) {
			}
		});

		// Back-to-top: jumps the grid to its first position.
		mFloatImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mGridView.setSelection(0);
			}
		});
		// Shows the last cached first page at once. isLoad is set so scrolling works before the
		// network answers, and pageCount stays 0 until a response sets it.
		String data = mAppContext.getJsonCache();
		if (!StringUtil.isEmpty(data)) {
			isLoad = true;
			List<GoodBean> list = JsonUtils.fromJson(data,
					new TypeToken<List<GoodBean>>() {
					}.getType());
			mGoodList.addAll(list);
		}
		mAdapter = new HomeGridAdapter(getActivity(), mGoodList, mImgs,
				mGridView, imageLoader);
		mGridView.setAdapter(mAdapter);
		// Prompts only when a located city is known, differs from the last recorded one and
		// differs from the chosen city. Because of the && order, an empty located city never
		// reaches isLocationChange, so it is not recorded.
		if (!StringUtil.isEmpty(mAppContext.getLoactionCity())
				&& isLocationChange(mAppContext.getLoactionCity())
				&& !mAppContext.getLoactionCity().equals(mAddressName)) {// 定位改变
			showDialogWindow(mAppContext.getLoactionCity(), 1);
		}

		mGridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The floating page label is visible only while the grid is moving and hidden when
				// it comes to rest.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					scrollFlag = false;
					mFloatTv.setVisibility(View.GONE);
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrollFlag = true;
					mFloatTv.setVisibility(View.VISIBLE);
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					scrollFlag = true;
					mFloatTv.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int pos, int len, int total) {
				// The floating sort bar appears once the first visible position is past 0,
				// standing in for the header's tabs.
				if (pos >= 1) {
					mFloatTitle.setVisibility(View.VISIBLE);
				} else {
					mFloatTitle.setVisibility(View.GONE);
				}
				if (isLoad) {
					// Estimates the current page from the last visible position. For example, pos
					// 20 and len 8 give 28 / 14 + 1 = 3, which is clamped to pageCount.
					int position = pos + len;
					int page = position / pageSize + 1;
					if (page > pageCount) {
						page = pageCount;
					}
					mFloatTv.setText(page + " / " + pageCount);
					if (pageCount != 0) {
						// The back-to-top image is only considered past position 30. While the
						// user is scrolling it hides on moving down and shows on moving up.
						if (pos > 30) {
							if (scrollFlag) {// 判断是否滑动
								if (pos > lastVisibleItemPosition) {
									mFloatImg.setVisibility(View.GONE);
								}
								if (pos < lastVisibleItemPosition) {
									mFloatImg.setVisibility(View.VISIBLE);
								}
							}
						} else {
							mFloatImg.setVisibility(View.GONE);
						}
						lastVisibleItemPosition = pos; // 记录上次显示的第一个位置
						// Asks for the next page when within 6 items of the end, when this is not
						// the last page, and when no request is in flight.
						if (mPageIndex != pageCount && total - pos <= 6) {
							if (!isLoading) {
								mPageIndex++;
								getGoods();
							}
						}
					}
				}
			}
		});
		// Both requests start on creation. The first-page goods response replaces whatever the
		// cache put in mGoodList.
		getMerchants();
		getGoods();

		return contactsLayout;
	}

	private void initView(View contactsLayout) {
		mRefreshGirdView = (RefreshGirdView) contactsLayout
				.findViewById(R.id.home_gridview);
		mGridView = mRefreshGirdView.getRefreshableView();

		mFloatTitle = (HomeFloatTitleView) contactsLayout
				.findViewById(R.id.home_title);
		mFloatTitle.setTitleTypeface(mTypeface);
		mRefreshGirdView.setTypeface(mTypeface);

		DisplayUtil.getBottomBarHeight(getActivity());
		mTopbarLayout = (RelativeLayout) contactsLayout
				.findViewById(R.id.topbar_layout);

		mHomeTopbarLayout = (HomeTopbarLayout) contactsLayout
				.findViewById(R.id.home_topbar);
		mHomeTopbarLayout.getAddressTv().setTypeface(mTypeface);

		mFloatImg = (ImageView) contactsLayout.findViewById(R.id.home_float_img);
		mFloatTv = (TextView) contactsLayout.findViewById(R.id.home_float_tv);
		// An alpha of 100 out of 255 makes the page label background translucent.
		mFloatTv.getBackground().setAlpha(100);
		// This same list instance is handed to the adapter, so every later update changes it in
		// place and then calls notifyDataSetChanged.
		mGoodList = new ArrayList<GoodBean>();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater
				.inflate(R.layout.layout_gridview_header, null);
		mMerchantSize = (TextView) view.findViewById(R.id.home_merchant_size);
		mMerchantRecomment = (TextView) view
				.findViewById(R.id.home_merchant_recomment);
		mSlideShowView = (SlideShowView) view
				.findViewById(R.id.slideshowview);
		mPurchaseImg = (ImageView) view
				.findViewById(R.id.home_purchase_img);
		mOrderImg = (ImageView) view
				.findViewById(R.id.home_order_img);
		mCollectionImg = (ImageView) view
				.findViewById(R.id.home_collection_img);
		mFeedbackImg = (ImageView) view
				.findViewById(R.id.home_feedback_img);
		mPurchaseTv = (TextView) view.findViewById(R.id.home_purchase_tv);
		mOrderTv = (TextView) view.findViewById(R.id.home_order_tv);
		mCollectionTv = (TextView) view.findViewById(R.id.home_collection_tv);
		mFeedbackTv = (TextView) view.findViewById(R.id.home_feedback_tv);
		mInfoTip = mHomeTopbarLayout.getInfoTip();

		mSlideShowView.setData();
		mMerchantSize.setTypeface(mTypeface);
		mMerchantRecomment.setTypeface(mTypeface);
		mPurchaseTv.setTypeface(mTypeface);
		mOrderTv.setTypeface(mTypeface);
		mCollectionTv.setTypeface(mTypeface);
		mFeedbackTv.setTypeface(mTypeface);
		mMerchantListView = (ScrollListView) view.findViewById(R.id.home_merchant_listview);

		footView = inflater.inflate(R.layout.layout_gridview_footer,
				null);
		TextView textView = (TextView) footView
				.findViewById(R.id.footer_loading);
		textView.setTypeface(mTypeface);
		// Header order matters: the inflated header goes first and addOrderTitleView then adds the
		// sort tabs below it.
		mGridView.addHeaderView(view);
		addOrderTitleView();

		// Keeps the in-grid tabs in step with the floating bar. It restarts at page 1 for the
		// chosen sort and flags a scroll back to the tabs after the load.
		mFloatTitle
				.setFloatChangeListener(new HomeFloatTitleView.OnFloatStateChangedListener() {

					@Override
					public void onChange(int pos) {
						mHeaderTitle.setSelected(pos);
						currentSortName = sortNames[pos];
						isLoad = false;
						mPageIndex = 1;
						mFloatTitleState = true;
						getGoods();
					}
				});

		// Pull-to-refresh empties the grid at once, then reloads both the merchants and page 1 of
		// the goods.
		mRefreshGirdView
				.setOnRefreshListener(new OnRefreshListener<GridViewWithHeaderAndFooter>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新上次更新时间
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						mPageIndex = 1;
						mGoodList.clear();
						mAdapter.notifyDataSetChanged();
						getMerchants();
						getGoods();
					}
				});

		// Each of the four shortcut icons opens its own activity.
		mPurchaseImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				IntentUtil.forwardIntent(getActivity(), PurchaseActivity.class);
			}
		});

		mOrderImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				IntentUtil.forwardIntent(getActivity(), OrderRecordActivity.class);
			}
		});

		mCollectionImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				IntentUtil.forwardIntent(getActivity(), CollectionActivity.class);
			}
		});

		mFeedbackImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				IntentUtil.forwardIntent(getActivity(), FeedbackActivity.class);
			}
		});
	}

	/**
	 * Builds the in-grid sort tabs. Unlike the floating bar, choosing a tab here does not set
	 * mFloatTitleState, so no scroll follows the load.
	 */
	private void addOrderTitleView() {
		mHeaderTitle = new HomeTitleView(getActivity());

		mHeaderTitle.setTitleTypeface(mTypeface);
		mHeaderTitle.setChangeListener(new HomeTitleView.OnStateChangedListener() {

			@Override
			public void onChange(int pos) {
				currentSortName = sortNames[pos];
				isLoad = false;

				mPageIndex = 1;
				getGoods();
				mFloatTitle.setSelected(pos);
			}
		});
		mGridView.addHeaderView(mHeaderTitle);
	}

	/**
	 * Builds a GET URL from the page, coordinates, user guid, encoded city and encoded sort name.
	 * This fragment is the request's tag so a newer call can cancel it.
	 */
	private void getGoods() {
		isLoading = true;
		String address = mAppContext.getAddresName();
		String sort = "";
		// With a null city nothing is encoded: sort_name goes out empty and string concatenation
		// writes the city as the text null.
		if (address != null) {
			try {
				address = URLEncoder.encode(address, "UTF-8");
				sort = URLEncoder.encode(currentSortName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Log.i("TAG", "http://api.shop.example/app.aspx?oper=GetIndexProduct&PageIndex="
				+ mPageIndex + "&longitude=" + mAppContext.getLongitude()
				+ "&latitude=" + mAppContext.getLatitude() + "&guid_user="
				+ mAppContext.getUserGuid() + "&city_name=" + address
				+ "&sort_name=" + sort);
		StringRequest stringRequest = new StringRequest(
				"http://api.shop.example/app.aspx?oper=GetIndexProduct&PageIndex="
						+ mPageIndex + "&longitude="
						+ mAppContext.getLongitude() + "&latitude="
						+ mAppContext.getLatitude() + "&guid_user="
						+ mAppContext.getUserGuid() + "&city_name=" + address
						+ "&sort_name=" + sort, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("TAG", response);
						// Stops the pull-to-refresh spinner whatever the response holds.
						mRefreshGirdView.onRefreshComplete();

						ResponseListVO vo = JsonUtils.fromJson(response,
								ResponseListVO.class);
						// Only a response whose msg is "ok" changes the list. Any other response
						// still clears isLoading and sets isLoad below.
						if (vo != null && "ok".equals(vo.getMsg())) {
							List<GoodBean> list = vo.getIndex();
							if (list == null) {
								list = new ArrayList<GoodBean>();
							}
							if (list.size() > 0) {
								// Rounds up the total record count carried by the first item. For
								// example, "29" gives (29 + 13) / 14 = 3 pages; parseInt throws on
								// text that is not numeric.
								pageCount = (Integer.parseInt(list.get(0)
										.getZongJiLuShu()) + pageSize - 1)
										/ pageSize;
							} else {
								// An empty result leaves no pages. If AppContext's switch flag is
								// set, the flag is cleared and city selection opens with the
								// current city name.
								pageCount = 0;
								if(mAppContext.ismSwitchFlag()){
									mAppContext.setmSwitchFlag(false);
									Intent intent = new Intent(getActivity(),CitySelectedActivity.class);
									intent.putExtra("cityname", mAppContext.getAddresName());
									startActivity(intent);
								}
							}
							
							for (GoodBean bean : list) {
								// Image URL built from each item's directory and file name plus a
								// fixed size suffix.
								bean.setImageUrl("http://cdn.shop.example/"
										+ bean.getMulu() + "/"
										+ bean.getFile_name() + "@300h_300w_1e_1c");
								// Distance strings of 10 or more characters are blanked.
								if (bean.getJuli().length() >= 10) {
									bean.setJuli("");
								}
							}
							// Page 1 replaces the list, and a non-empty page 1 is also saved as
							// the JSON cache that onCreateView reads.
							if (mPageIndex == 1) {
								if (list != null && list.size() > 0) {
									mAppContext.setJosnCache(JsonUtils
											.toJson(list));
								mGoodList.clear();
								} else {
									mGoodList.clear();
									mAdapter.notifyDataSetChanged();
								}
							}

							mGoodList.addAll(list);
							mAdapter.notifyDataSetChanged();
							if (mFloatTitleState) {
								mFloatTitleState = false;
								// Scrolls to position 4 with a 50dp top offset over 500 ms,
								// bringing the sort tabs back into view.
								mGridView.smoothScrollToPositionFromTop(4,
										DisplayUtil.dip2px(getActivity(), 50),
										500);
							}
						}
						// Set on every response, even one whose msg is not "ok", so paging
						// resumes.
						isLoad = true;
						isLoading = false;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mRefreshGirdView.onRefreshComplete();
						isLoading = false;
					}
				});
		// 10 second timeout, one retry, backoff multiplier 1.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
		// 换排序或刷新时，未返回的上一次请求不再显示
		mQueue.cancelAll(this);
		// Only goods requests carry this tag, so cancelAll above never cancels a merchant request.
		stringRequest.setTag(this);

		mQueue.add(stringRequest);
	}

	/**
	 * Refreshes the address label every time. When AppContext's switch flag is set and a city was
	 * known at creation, it resets to the first sort, page 1 and the top, then reloads both lists.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mAddressId = mAppContext.getAddressId();
		mAppContext.setHomeActivityActive(true);
		mHomeTopbarLayout.getAddressTv().setText(mAppContext.getAddresName());
		if (!StringUtil.isEmpty(mAddressName)) {
			if (mAppContext.ismSwitchFlag()) {
				mPageIndex = 1;
				currentSortName = sortNames[0];
				mFloatTitle.setSelected(0);
				mHeaderTitle.setSelected(0);
				mAddressName = mAppContext.getAddresName();
				mGridView.setSelection(0);
				getMerchants();
				getGoods();
			}
		}
	}

	/**
	 * The dialog is created once and reused, and its listener is replaced on each call so confirm
	 * acts on the latest arguments. Flag 0 sends the user to city selection with the located city;
	 * any other flag switches to addressName and reloads only the goods.
	 */
	public void showDialogWindow(final String addressName, final int flag) {
		if (mDialog == null) {
			mDialog = new CitySwitchDialog(getActivity(), R.style.BaseDialog);
		}
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		mDialog.setListener(new CitySwitchDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				if (flag == 0) {
					Intent intent = new Intent(mDialog.getContext(),
							CitySelectedActivity.class);
					intent.putExtra("cityname",
							mAppContext.getLoactionCity());
					mDialog.getContext().startActivity(intent);
				} else {
					mAppContext.setAddressName(addressName);
					mAddressName = addressName;
					mHomeTopbarLayout.getAddressTv().setText(addressName);
					mPageIndex = 1;
					mGoodList.clear();
					getGoods();
				}
				mDialog.dismiss();
			}

		});
		mDialog.show();
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// The width is the display width minus 140 pixels, applied after show together with the
		// typeface.
		lp.width = (int) (display.getWidth() - 140); // 设置宽度
		mDialog.setTypeface(mTypeface);
		mDialog.getWindow().setAttributes(lp);
		if (flag == 0) {
			mDialog.setTitleText("您当前所在的城市没有开通,请跳到城市选择页面选择城市！");
		} else {
			// Built before any switch, so it names the current city and then the proposed one.
			mDialog.setTitleText("您当前选择的城市为" + mAppContext.getAddresName()
					+ ",是否切换至" + addressName + "?");
		}
	}

	/**
	 * Fetches merchants for the chosen city and coordinates, then fills the header list, the count
	 * label and the item click that opens MerchantGoodActivity.
	 */
	private void getMerchants() {
		String address = mAppContext.getAddresName();
		try {
			// There is no null check here, unlike getGoods, so the chosen city name must be
			// non-null when this runs.
			address = URLEncoder.encode(address, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringRequest stringRequest = new StringRequest(
				"http://api.shop.example/app.aspx?oper=get_index_company&city_name="
						+ address + "&longitude="
						+ mAppContext.getLongitude() + "&latitude="
						+ mAppContext.getLatitude(), new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!StringUtil.isEmpty(response)) {
							ResponseMerchantVO vo = JsonUtils.fromJson(
									response, ResponseMerchantVO.class);
							if ("ok".equals(vo.getMsg())) {
								mMerchantBeans = vo.getDt();
								for(int i = 0; mMerchantBeans != null && i < mMerchantBeans.size(); i++) {
									for(MerchantBean bean : mMerchantBeans){
										// Logo URL built from each merchant's directory and file
										// name plus a fixed size suffix.
										bean.setUrl("http://cdn.shop.example/" + bean.getMulu() + "/" + bean.getFile_name() + "@100h_100w_1e_1c");
									}
								}
								Log.i("TAG",JsonUtils.toJson(mMerchantBeans));
								if (mMerchantBeans != null) {
									mMerchantListView.setAdapter(new MerchantAdapter(getActivity(), mMerchantBeans));
									mMerchantSize.setText("全部"+mMerchantBeans.size()+"家");
									mMerchantListView.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int position, long arg3) {
											Intent intent = new Intent(getActivity(),MerchantGoodActivity.class);
											// Reads mMerchantBeans at click time. MerchantBean
											// must be Serializable for this cast to succeed.
											intent.putExtra("bean",(Serializable)mMerchantBeans.get(position));
											startActivity(intent);
										}
									});
									
								}
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged; the header keeps its previous merchants.
						Log.e("TAG", error.getMessage(), error);
					}
				});

		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));

		mQueue.add(stringRequest);
	}

	/**
	 * Returns true and records the city when no last city is stored or the stored one differs, and
	 * false otherwise. For example, with "A" stored, "B" gives true and stores "B", and a second
	 * "B" gives false.
	 */
	public boolean isLocationChange(String city) {
		boolean isChange = false;

		String lastCity = mAppContext.getLastLocationCity();
		if (StringUtil.isEmpty(lastCity)) {
			isChange = true;
			mAppContext.setLastLocationCity(city);
		} else {
			if (!lastCity.equals(city)) {
				isChange = true;
				mAppContext.setLastLocationCity(city);
			}
		}
		return isChange;
	}

	/**
	 * Shows the unread-message dot in the top bar; mInfoTip exists only after onCreateView has
	 * run.
	 */
	public void showMessageTip() {
		mInfoTip.setVisibility(View.VISIBLE);
	}

	public void hideMessageTip() {
		mInfoTip.setVisibility(View.GONE);
	}
}
