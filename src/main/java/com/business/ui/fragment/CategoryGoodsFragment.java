/*
 * Lists the goods of one category for one company, fetching them page by page over HTTP with
 * Volley as the user scrolls. onCreateView reads the company id, category id, title and count from
 * the fragment arguments, sets up an adapter over searchBeans and requests the first page.
 * onScroll requests the next page when the list nears its end. Each response builds image URLs,
 * appends the items and works out the page count from the total record count carried in the first
 * item, while isLoading stops scrolling from starting another request while one is pending.
 */
package com.business.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.CateGoodAdapter;
import com.business.application.AppContext;
import com.business.bean.CateGoodBean;
import com.business.util.JsonUtils;
import com.business.vo.ResponseCateGoodVO;
import com.example.wholesalebusiness.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryGoodsFragment extends Fragment{
	
	private  RequestQueue mQueue;
	private ProgressBar progressBar;
	private CateGoodAdapter adapter;
	
	private String companyId;
	private String categoryId;
	private int goodCount;
	
	private ListView listView;
	private TextView titleTv;
	
	private Typeface mTypeface;
	
	private List<CateGoodBean> searchBeans;
	
	/**
	 * A 1-based page number is sent with each request. It is advanced before a scroll-triggered
	 * load and stepped back if that load fails.
	 */
	private int pageIndex=1;
	private int pageCount;
	private int pageSize=20;//默认一页20条数据
	/**
	 * isLoad turns true once a non-empty page arrives, which enables paging; isLoading blocks new
	 * scroll loads while a request is pending.
	 */
	private boolean isLoad=false;
	private boolean isLoading=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_category_good, null);
		progressBar=(ProgressBar)view.findViewById(R.id.fragment_categood_progressbar);
		listView=(ListView)view.findViewById(R.id.fragment_category_listView);
		
		titleTv=(TextView)view.findViewById(R.id.fragment_category_tv);
		
		mTypeface=((AppContext)getActivity().getApplication()).getTypeface();
		mQueue=((AppContext)getActivity().getApplication()).getRequestQueue();
		companyId=getArguments().getString("companyid");
		categoryId=getArguments().getString("categoryId");
		goodCount=getArguments().getInt("num");
		titleTv.setText(getArguments().getString("title")+"("+goodCount+")");
		titleTv.setTypeface(mTypeface);
		
		searchBeans=new ArrayList<CateGoodBean>();
		adapter=new CateGoodAdapter(getActivity(), searchBeans);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//接近列表底部且还有下一页时加载下一页
				if (isLoad && pageIndex != pageCount) {
					if ((totalItemCount - firstVisibleItem) <= 10 && !isLoading) {
						pageIndex++;
						onSearchGood();
					}
				}	
			}
		});
		
		
		
		onSearchGood();
		
		
		return view;
	}

	/**
	 * 获取分类下的商品列表
	 */
	private void onSearchGood() {
		// Set before the request is queued so that scroll events arriving meanwhile do not queue a
		// duplicate page.
		isLoading=true;
		StringRequest stringRequest = new StringRequest("http://shop.example/app.aspx?oper=get_company_product&guid_company="+companyId+"&guid_dalei="+categoryId+"&pageindex="+pageIndex,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String respose) {
						Log.i("TAG", respose);
						progressBar.setVisibility(View.GONE);
						isLoading=false;
						ResponseCateGoodVO respVO = JsonUtils.fromJson(
								respose, ResponseCateGoodVO.class);
						List<CateGoodBean> list =respVO.getDt();
						for (int i = 0; i < list.size(); i++) {
							CateGoodBean vo = list.get(i);
							// The image URL is built only when both the directory and the file
							// name are present, that is, neither is "-".
							if(!"-".equals(vo.getMulu())&&!"-".equals(vo.getFile_name())){
								vo.setImageUrl("http://cdn.shop.example/"+vo.getMulu() + "/" + vo.getFile_name()+"@100h_100w_1e_1c");
							}
						}
						if(list.size()>0){
							//获取分页信息
							isLoad=true;
							// Ceiling division of the total record count by pageSize: 45 records
							// gives (45 + 19) / 20 = 3 pages.
							pageCount=(Integer.parseInt(list.get(0).getZongJiLuShu())+pageSize-1)/pageSize;
						}
						// New rows are appended rather than replacing the list, so the adapter
						// keeps every page loaded so far.
						searchBeans.addAll(respVO.getDt());
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						progressBar.setVisibility(View.GONE);
						// This undoes the increment from onScroll so the same page is requested
						// again on the next scroll; page 1 is never decremented.
						if(pageIndex>1){
							pageIndex--;
						}
						isLoading=false;
					}
				});
		// A 10-second timeout, one retry and a backoff multiplier of 1.0, so the retry keeps the
		// same timeout.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(stringRequest);
	}
	

}
