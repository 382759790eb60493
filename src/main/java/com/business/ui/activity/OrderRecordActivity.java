/*
 * Shows the user's orders in a pull-to-refresh list that loads further pages while scrolling.
 * onGetOrders fetches page pageIndex; the first page replaces the list and later pages are
 * appended. The first row of each response carries the total record count, from which pageCount is
 * computed. isLoading blocks overlapping requests, and isLoaded keeps scroll callbacks from paging
 * or updating the page indicator before a response has arrived. While the list scrolls, a floating
 * label shows the approximate current page out of the total.
 */
package com.business.ui.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.OrderRecordAdapter;
import com.business.bean.OrderBean;
import com.business.bean.OrderGoodBean;
import com.business.util.JsonUtils;
import com.business.util.ToastUtil;
import com.business.view.TopBarLayout;
import com.business.vo.ResponseOrderVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class OrderRecordActivity extends BaseActivity {

	private TopBarLayout mTopBarLayout;

	private PullToRefreshListView mRefreshListView;

	private ListView mListView;

	private LinearLayout mNoGoodLayout;

	private ProgressBar mProgressBar;

	private TextView mFloatTv;

	private OrderRecordAdapter mAdapter;

	private List<OrderBean> mList;

	/**
	 * 1-based page currently requested or last loaded. The error handler steps it back so a failed
	 * page is asked for again.
	 */
	private int pageIndex = 1;

	/**
	 * Rows per page. It must match the server's page size, or the page count and current-page
	 * label come out wrong.
	 */
	private int pageSize = 14;

	/**
	 * Ceiling of total records divided by pageSize; it stays 0 until a non-empty response arrives.
	 */
	private int pageCount;

	private boolean isLoading = false;

	/**
	 * False from each pull-to-refresh until the next "ok" response, so scrolling cannot trigger a
	 * page load mid-refresh.
	 */
	private boolean isLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_record);

		mTopBarLayout = (TopBarLayout) findViewById(R.id.order_record_topbar);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.order_record_refresh_list);
		mListView = mRefreshListView.getRefreshableView();
		mNoGoodLayout = (LinearLayout) findViewById(R.id.order_record_nogood_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.order_record_progressbar);
		mFloatTv = (TextView) findViewById(R.id.order_record_float_tv);
		TextView noTipTv = (TextView) findViewById(R.id.order_record_no_tip);

		mTopBarLayout.setTopbarTitle("我的订单");
		mTopBarLayout.setTextViewStyle(mTypeface);
		noTipTv.setTypeface(mTypeface);
		mFloatTv.setTypeface(mTypeface);
		mFloatTv.getBackground().setAlpha(100);
		mRefreshListView.getLoadingLayoutProxy().setTextTypeface(mTypeface);
		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mList = new ArrayList<OrderBean>();
		mAdapter = new OrderRecordAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The page label is visible only while the list is moving.
				mFloatTv.setVisibility(scrollState == SCROLL_STATE_IDLE ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isLoaded) {
					// Example: with firstVisibleItem 10 and 8 visible rows, (10 + 8) / 14 + 1 = 2.
					// The label is capped at pageCount, so it never shows a page beyond the last.
					int currentPage = (firstVisibleItem + visibleItemCount) / pageSize + 1;
					mFloatTv.setText(Math.min(currentPage, pageCount) + " / " + pageCount);
					// The next page loads when 6 or fewer rows remain below the first visible one,
					// a further page exists, and no request is running.
					if (pageIndex < pageCount && totalItemCount - firstVisibleItem <= 6 && !isLoading) {
						pageIndex++;
						onGetOrders();
					}
				}
			}
		});
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// Resets to the first page; the response clears the list before adding rows.
				isLoaded = false;
				pageIndex = 1;
				onGetOrders();
			}
		});
		onGetOrders();
	}

	private void onGetOrders() {
		// Set before sending; both callbacks clear it, so a failed request does not block later
		// loads.
		isLoading = true;
		StringRequest stringRequest = new StringRequest("http://api.shop.example/app.aspx?oper=get_bills&guid_user="
				+ mAppContext.getUserGuid() + "&PageIndex=" + pageIndex, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", response);
						mRefreshListView.onRefreshComplete();
						mProgressBar.setVisibility(View.GONE);
						isLoading = false;
						ResponseOrderVO vo = JsonUtils.fromJson(response, ResponseOrderVO.class);
						// A non-"ok" message is shown and the list is left untouched. isLoaded
						// keeps its old value.
						if (!"ok".equals(vo.getMsg())) {
							ToastUtil.showCenterToast(OrderRecordActivity.this, vo.getMsg());
							return;
						}
						// Only page 1 replaces the contents; later pages append.
						if (pageIndex == 1) {
							mList.clear();
						}
						for (OrderBean bean : vo.getDt()) {
							// Each order's thumbnail path comes from its mulu and filename. Its
							// products with a "-" mulu or file_name get no image URL.
							bean.setImageUrl("http://cdn.shop.example/" + bean.getMulu() + "/" + bean.getFilename() + "@100h_100w_1e_1c");
							// A missing product list is replaced with an empty one so the loop
							// below and later readers of getMx can iterate it.
							if (bean.getMx() == null) {
								bean.setMx(new ArrayList<OrderGoodBean>());
							}
							for (OrderGoodBean good : bean.getMx()) {
								if (!"-".equals(good.getMulu()) && !"-".equals(good.getFile_name())) {
									good.setImageUrl("http://cdn.shop.example/" + good.getMulu() + "/" + good.getFile_name() + "@150h_150w_1e_1c");
								}
							}
						}
						if (vo.getDt().size() > 0) {
							// Ceiling division by the total in the first row, for example (30 +
							// 13) / 14 = 3 pages. An empty page leaves the previous pageCount in
							// place.
							pageCount = (Integer.parseInt(vo.getDt().get(0).getZongJiLuShu()) + pageSize - 1) / pageSize;
						}
						mList.addAll(vo.getDt());
						mAdapter.notifyDataSetChanged();
						// The empty-state view appears only when no orders have been loaded at
						// all.
						mNoGoodLayout.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
						isLoaded = true;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						mRefreshListView.onRefreshComplete();
						mProgressBar.setVisibility(View.GONE);
						// Undoes the increment made by the scroll listener. Page 1 is never
						// stepped below 1.
						if (pageIndex > 1) {
							pageIndex--;
						}
						isLoading = false;
					}
				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(stringRequest);
	}
}
