/*
 * Lets the user pick a city. The full city list is fetched once on create. The first six entries,
 * in server order, fill a hot-city grid, and the whole list is sorted with PinyinComparator for
 * the main list. Typing into the search box filters the list into a separate result list that
 * replaces the browse view. Picking from the grid, the full list, the search results or the
 * location row writes the choice into mAppContext, sets its switch flag and finishes. The location
 * label follows a listener registered on mAppContext, which onDestroy unregisters.
 */
package com.business.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.CitySearchAdapter;
import com.business.adapter.HotCityAdapter;
import com.business.adapter.SortAdapter;
import com.business.application.AppContext;
import com.business.bean.CityBean;
import com.business.util.JsonUtils;
import com.business.util.PinyinComparator;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.LoadMoreGridView;
import com.business.view.ScrollListView;
import com.business.view.TopBarLayout;
import com.business.vo.ResponseCityVO;
import com.example.wholesalebusiness.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CitySelectedActivity extends BaseActivity {
	private TextView mAreaTv;
	private TextView mLocationTv;
	private ListView mSearchListView;
	private LinearLayout mLocationLayout;
	private TopBarLayout mTopBarLayout;
	private TextView mSearchTipTv;
	private EditText mEditText;
	private TextView mNoOpenCityTv;
	private ProgressBar mProgressBar;
	private ScrollView mScrollView;
	private LoadMoreGridView mGridView;
	private ScrollListView mListView;
	/**
	 * Orders both the full list and every search result.
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * Full city list, sorted in place after loading. Full-list click positions index into it.
	 */
	private List<CityBean> mCityBeans;
	/**
	 * First six cities in server order, copied before sorting. Grid click positions index into it.
	 */
	private List<CityBean> mHotCityBeans;
	/**
	 * Result of the latest filterData call. Search-list click positions index into it.
	 */
	private List<CityBean> mSearchCityBeans;
	private String mCityName;
	private TextView mHotTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_selected);
		// A city name from the caller. When present, a notice says that city has no ordering
		// service yet.
		mCityName = getIntent().getStringExtra("cityname");
		pinyinComparator = new PinyinComparator();
		// Created up front so the loader can clear it and the grid handler can read it.
		mHotCityBeans = new ArrayList<CityBean>();
		initView();
		onGetCitys();
	}

	private void initView() {
		mTopBarLayout = (TopBarLayout) findViewById(R.id.city_toplayout);
		mAreaTv = (TextView) findViewById(R.id.city_area_tv);
		mLocationTv = (TextView) findViewById(R.id.city_location_tv);
		mSearchListView = (ListView) findViewById(R.id.city_search_listview);
		mLocationLayout = (LinearLayout) findViewById(R.id.location_layout);
		mSearchTipTv = (TextView) findViewById(R.id.city_search_tip);
		mEditText = (EditText) findViewById(R.id.city_edittext);
		mNoOpenCityTv = (TextView) findViewById(R.id.city_noopen_tv);
		mProgressBar = (ProgressBar) findViewById(R.id.city_progressbar);
		mScrollView = (ScrollView) findViewById(R.id.city_scrollview);
		mGridView = (LoadMoreGridView) findViewById(R.id.city_gridview);
		mListView = (ScrollListView) findViewById(R.id.city_listview);
		mHotTip = (TextView) findViewById(R.id.city_hot_tip);

		mTopBarLayout.setTextViewStyle(mTypeface);
		mAreaTv.setTypeface(mTypeface);
		mLocationTv.setTypeface(mTypeface);
		mSearchTipTv.setTypeface(mTypeface);
		mEditText.setTypeface(mTypeface);
		mNoOpenCityTv.setTypeface(mTypeface);
		mHotTip.setTypeface(mTypeface);

		// Shows the located city when one is known; otherwise the layout's default text stays.
		if (!StringUtil.isEmpty(mAppContext.getLoactionCity())) {
			mAreaTv.setText(mAppContext.getLoactionCity());
		}

		if (StringUtil.isEmpty(mCityName)) {
			mNoOpenCityTv.setVisibility(View.GONE);
		} else {
			mNoOpenCityTv.setVisibility(View.VISIBLE);
			mNoOpenCityTv.setText("[" + mCityName + "]" + " 还未开通订货服务，请选择其他城市!");
		}

		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty query returns to the browse view holding the hot grid and the full
				// list.
				if (StringUtil.isEmpty(s.toString())) {
					mScrollView.setVisibility(View.VISIBLE);
					mSearchTipTv.setVisibility(View.GONE);
					mSearchListView.setVisibility(View.GONE);
				} else {
					// filterData replaces mSearchCityBeans, and a new adapter is built on every
					// keystroke, so search positions match the current results.
					List<CityBean> cityBeans = filterData(s.toString());
					if (cityBeans.size() == 0) {
						mScrollView.setVisibility(View.GONE);
						mSearchListView.setVisibility(View.GONE);
						mSearchTipTv.setVisibility(View.VISIBLE);
					} else {
						mScrollView.setVisibility(View.GONE);
						mSearchListView.setVisibility(View.VISIBLE);
						mSearchTipTv.setVisibility(View.GONE);
						mSearchListView.setAdapter(new CitySearchAdapter(
								CitySelectedActivity.this, cityBeans));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid adapter was given mHotCityBeans, so positions match that list.
				mAppContext.setAddressId(mHotCityBeans.get(position).getGuid_city());
				mAppContext.setAddressName(mHotCityBeans.get(position).getCityname());
				mAppContext.setmSwitchFlag(true);
				finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// mCityBeans is sorted before SortAdapter is built, so positions follow the sorted
				// order.
				mAppContext.setAddressId(mCityBeans.get(position).getGuid_city());
				mAppContext.setAddressName(mCityBeans.get(position).getCityname());
				mAppContext.setmSwitchFlag(true);
				finish();
			}
		});

		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAppContext.setAddressId(mSearchCityBeans.get(position).getGuid_city());
				mAppContext.setAddressName(mSearchCityBeans.get(position).getCityname());
				mAppContext.setmSwitchFlag(true);
				finish();
			}
		});

		// Keeps the location label current when mAppContext reports a new city.
		mAppContext.setCityChangeListener(new AppContext.OnCityChangeListener() {

			@Override
			public void onChange(String name) {
				mAreaTv.setText(name);
			}
		});

		mLocationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The location row sets only the name and leaves the address id unchanged.
				mAppContext.setAddressName(mAppContext.getLoactionCity());
				mAppContext.setmSwitchFlag(true);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener set in initView so mAppContext stops updating this finished
		// screen.
		mAppContext.removeCityChangeListener();
	}

	/**
	 * Returns an empty list while the city list has not loaded. A city matches when its name
	 * contains the lowercased query, or its shouzimu contains, or its quanpin starts with, the
	 * query in upper or lower case. The else-if chain adds each city at most once. For the query
	 * "BJ", a city whose shouzimu is "BJ" matches in the second branch.
	 */
	private List<CityBean> filterData(String filterStr) {
		mSearchCityBeans = new ArrayList<CityBean>();
		if (TextUtils.isEmpty(filterStr)) {
			mSearchCityBeans = new ArrayList<CityBean>();
		} else if (mCityBeans != null) {
			mSearchCityBeans.clear();
			for (CityBean sortCityModel : mCityBeans) {
				String cityName = sortCityModel.getCityname();
				String lowFilterStr = filterStr.toString().toLowerCase();
				String upFilterStr = filterStr.toString().toUpperCase();
				if (cityName.indexOf(lowFilterStr) != -1
						|| cityName.startsWith(lowFilterStr)) {
					mSearchCityBeans.add(sortCityModel);
				} else if (sortCityModel.getShouzimu().indexOf(upFilterStr) != -1
						|| sortCityModel.getQuanpin().startsWith(upFilterStr)) {
					mSearchCityBeans.add(sortCityModel);
				} else if (sortCityModel.getShouzimu().indexOf(lowFilterStr) != -1
						|| sortCityModel.getQuanpin().startsWith(lowFilterStr)) {
					mSearchCityBeans.add(sortCityModel);
				}
			}
		}
		// Results come back in pinyin order; an empty list is sorted too.
		Collections.sort(mSearchCityBeans, pinyinComparator);
		return mSearchCityBeans;
	}

	private void onGetCitys() {
		mProgressBar.setVisibility(View.VISIBLE);
		String url = "http://api.shop.example/app.aspx?oper=get_city";
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						ResponseCityVO responseCityVO = JsonUtils.fromJson(
								response, ResponseCityVO.class);
						// Only the literal msg "ok" loads the lists; any other msg is shown as a
						// toast.
						if ("ok".equals(responseCityVO.getMsg())) {
							mProgressBar.setVisibility(View.GONE);
							mCityBeans = responseCityVO.getDt();
							Log.i("TAG", response);
							mHotCityBeans.clear();
							// Takes at most six cities. With 4 cities the grid shows all 4, and
							// with 20 it shows the first 6. addAll copies the sublist, so sorting
							// mCityBeans afterwards leaves the hot list in server order.
							mHotCityBeans.addAll((responseCityVO.getDt())
									.subList(0, Math.min(6, mCityBeans.size())));
							mGridView.setAdapter(new HotCityAdapter(
									CitySelectedActivity.this, mHotCityBeans));
							// Sorted in place; filterData and the full-list click handler rely on
							// this order.
							Collections.sort(mCityBeans, pinyinComparator);
							mListView.setAdapter(new SortAdapter(
									CitySelectedActivity.this, mCityBeans));
						} else {
							mProgressBar.setVisibility(View.GONE);
							ToastUtil.showCenterToast(
									CitySelectedActivity.this,
									responseCityVO.getMsg());
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On a network error only the progress bar is hidden, and the lists stay
						// empty.
						mProgressBar.setVisibility(View.GONE);
					}
				});

		// 10 second timeout with one retry at the same timeout.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				10000, 1, 1f));
		mQueue.add(stringRequest);
	}
}
