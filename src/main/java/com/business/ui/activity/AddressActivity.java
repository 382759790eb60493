/*
 * Lists the user's delivery addresses, fetched from the server with Volley each time the screen
 * resumes, and hands the tapped one back to the caller. A tap returns result code 1 with the
 * address in the extras under "address". Leaving with no loaded addresses returns 100. The right
 * top-bar button opens AddressEditActivity, and a 200 result from it triggers a reload.
 * mCurrentAddressSize holds the count from the latest successful response and can also be set
 * through setAddressSize.
 */
package com.business.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.AddressAdapter;
import com.business.bean.AddressBean;
import com.business.util.JsonUtils;
import com.business.util.ToastUtil;
import com.business.view.TopBarLayout;
import com.business.vo.ResponseAddressVO;
import com.example.wholesalebusiness.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe：地址管理
 * 
 */
public class AddressActivity extends BaseActivity {
	private TopBarLayout mTopBarLayout;
	private ListView mListView;
	private LinearLayout mNoAddressLayout;
	private TextView mNoAddressTv;
	private ProgressBar mProgressBar;

	private AddressAdapter mAdapter;
	private List<AddressBean> mAddressList;

	/**
	 * Stays 0 until a response arrives, so backing out before the first load also reports result
	 * 100.
	 */
	private int mCurrentAddressSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		initView();
		mAddressList = new ArrayList<AddressBean>();
		// The adapter gets this same list instance, so clearing and refilling it, then calling
		// notifyDataSetChanged, updates the rows.
		mAdapter = new AddressAdapter(this, mAddressList, mQueue);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Stored under the key "address", the same key AddressEditActivity reads; the cast
				// needs AddressBean to be Serializable.
				bundle.putSerializable("address", (Serializable) mAddressList.get(position));
				intent.putExtras(bundle);
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading in onResume refreshes the list on first display and every time the user comes
		// back to this screen.
		getAddress();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		mTopBarLayout = (TopBarLayout) findViewById(R.id.address_topbar);
		mListView = (ListView) findViewById(R.id.address_list);
		mNoAddressLayout = (LinearLayout) findViewById(R.id.address_no_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.address_progressbar);
		mNoAddressTv = (TextView) findViewById(R.id.address_no_tv);

		mTopBarLayout.setTopbarTitle("收货地址");
		mTopBarLayout.setTopbarRightTv("新增");
		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Result 100 tells the caller that the user has no addresses; otherwise the
				// activity finishes with no result set.
				if (mCurrentAddressSize == 0) {
					setResult(100);
				}
				finish();
			}
		});

		mTopBarLayout.setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddressActivity.this,
						AddressEditActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		mTopBarLayout.setTextViewStyle(mTypeface);
		mNoAddressTv.setTypeface(mTypeface);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 is the code AddressEditActivity sets after a successful add or edit.
		if (resultCode == 200) {
			getAddress();
		}
	}

	/**
	 * 设置每次地址数量
	 * 
	 * @param size
	 */
	public void setAddressSize(int size) {
		// Only the zero case changes visibility; a nonzero size updates the count and leaves the
		// list and placeholder as they are.
		mCurrentAddressSize = size;
		if (mCurrentAddressSize == 0) {
			mNoAddressLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取地址
	 */
	private void getAddress() {
		mProgressBar.setVisibility(View.VISIBLE);
		StringRequest stringRequest = new StringRequest(
				"http://api.example/app.aspx?oper=Get_Address&guid_user="
						+ mAppContext.getUserGuid(),
				new Response.Listener<String>() {
					public void onResponse(String respose) {
						Log.i("TAG", respose);
						mProgressBar.setVisibility(View.GONE);
						ResponseAddressVO vo = JsonUtils.fromJson(respose,
								ResponseAddressVO.class);
						// A msg of "ok" means success; any other msg is shown as a toast, and the
						// current list stays unchanged.
						if ("ok".equals(vo.getMsg())) {
							mAddressList.clear();
							// A missing or empty dt array shows the "no address" layout in place
							// of the list.
							if (vo.getDt() == null || vo.getDt().size() == 0) {
								mCurrentAddressSize = 0;
								mNoAddressLayout.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							} else {
								mCurrentAddressSize = vo.getDt().size();
								mAddressList.addAll(vo.getDt());
								mAdapter.notifyDataSetChanged();
								mListView.setVisibility(View.VISIBLE);
								mNoAddressLayout.setVisibility(View.GONE);
							}
						} else {
							ToastUtil
									.showCenterToast(AddressActivity.this, vo.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// On a network or server error the spinner is hidden and the list is left
						// unchanged.
						Log.e("TAG", error.getMessage(), error);
						mProgressBar.setVisibility(View.GONE);
					}
				});
		// 10-second timeout with Volley's default retry count and backoff multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				10 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);
	}
}
