/*
 * Lists the products of one order, whose id arrives in the "billId" intent extra, below the shared
 * cart bar. One request fetches the products. On an "ok" message it fills in image URLs and
 * appends the products to the list the adapter already holds; any other message is shown as a
 * toast.
 */
package com.business.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.OrderDetailListAdapter;
import com.business.bean.OrderGood;
import com.business.util.JsonUtils;
import com.business.util.ToastUtil;
import com.business.view.TopBarLayout;
import com.business.vo.ResponseOrderGoodVO;
import com.example.wholesalebusiness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情：订单中的商品，可再次加入购物车
 */
public class OrderDetailActivity extends CartBarActivity {

	private ListView mListView;

	private ProgressBar mProgressBar;

	/**
	 * The adapter gets this same list instance, so adding to it and calling notifyDataSetChanged
	 * refreshes the rows.
	 */
	private List<OrderGood> mGoods;

	private OrderDetailListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		TopBarLayout topBarLayout = (TopBarLayout) findViewById(R.id.order_detail_topbar);
		mListView = (ListView) findViewById(R.id.order_detail_listview);
		mProgressBar = (ProgressBar) findViewById(R.id.order_detail_progressbar);
		topBarLayout.setTopbarTitle("订单详情");
		topBarLayout.setTextViewStyle(mTypeface);
		topBarLayout.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Called after setContentView, as CartBarActivity requires.
		initCartBar();
		mGoods = new ArrayList<OrderGood>();
		mAdapter = new OrderDetailListAdapter(this, mGoods);
		mListView.setAdapter(mAdapter);
		onGetGoods(getIntent().getStringExtra("billId"));
	}

	/**
	 * Requests the products of the order once; nothing here reloads or pages the list.
	 */
	private void onGetGoods(String billId) {
		StringRequest stringRequest = new StringRequest("http://api.shop.example/app.aspx?oper=get_bills_product&guid_bills="
				+ billId, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("TAG", response);
						mProgressBar.setVisibility(View.GONE);
						ResponseOrderGoodVO vo = JsonUtils.fromJson(response, ResponseOrderGoodVO.class);
						// Success is signalled by the message text being exactly "ok", not by a
						// status field.
						if ("ok".equals(vo.getMsg())) {
							for (OrderGood good : vo.getDt()) {
								// A mulu or file_name of "-" means there is no picture, and the
								// product's image URL is left unset. Otherwise the two are joined
								// into a path with a fixed suffix.
								if (!"-".equals(good.getMulu()) && !"-".equals(good.getFile_name())) {
									good.setImageUrl("http://cdn.shop.example/" + good.getMulu() + "/" + good.getFile_name() + "@100h_100w_1e_1c");
								}
							}
							mGoods.addAll(vo.getDt());
							mAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.showCenterToast(OrderDetailActivity.this, vo.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					// A network failure only hides the progress bar; no message is shown and the
					// list stays empty.
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						mProgressBar.setVisibility(View.GONE);
					}
				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(stringRequest);
	}
}
