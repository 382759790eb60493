/*
 * Lists broadcast and personal messages for the phone number stored at login. Each fetch, on
 * create and on pull-to-refresh, inserts both server lists into the local message database and
 * then rebuilds the shown list entirely from a database query, so the screen reflects stored state
 * such as read flags. Tapping a message that has a URL marks it read, saves it and opens
 * WebViewActivity. Returning from that screen reloads the list from the database so the new read
 * flag shows.
 */
package com.business.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.MessageAdapter;
import com.business.bean.MessageInfoBean;
import com.business.db.MessageInfoDao;
import com.business.util.JsonUtils;
import com.business.util.StringUtil;
import com.business.view.TopBarLayout;
import com.business.vo.ResponseMessageVO;
import com.example.wholesalebusiness.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 *
 */
public class MessageActivity extends BaseActivity {
	
	/**
	 * The adapter holds this same list, so it is only changed in place with clear/addAll and then
	 * notifyDataSetChanged, never reassigned.
	 */
	private List<MessageInfoBean> mMsgs;
	
	private ListView mListView;
	
	private MessageAdapter mAdapter;
	
	private TopBarLayout mTopBarLayout;
	
	private PullToRefreshListView mRefreshListView;
	
	/**
	 * Latest broadcast messages from the server; used only to insert into the database.
	 */
	private List<MessageInfoBean> mBroadMsgs; //广播消息
	
	/**
	 * Latest personal messages from the server; used only to insert into the database.
	 */
	private List<MessageInfoBean> mPersonMsgs; //个人消息
	
	/**
	 * The shown list comes from this database, not straight from the server response.
	 */
	private MessageInfoDao mMessageDao;
	
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Created before the adapter, which receives this reference.
		mMsgs = new ArrayList<MessageInfoBean>();
		mMessageDao = new MessageInfoDao(this);
		mAdapter = new MessageAdapter(this, mMsgs);
		mTopBarLayout = (TopBarLayout)findViewById(R.id.message_topbar);
		mRefreshListView = (PullToRefreshListView)findViewById(R.id.message_refresh_list);
		// The pull-to-refresh view wraps a plain ListView; adapter and click listener go on that
		// inner view.
		mListView = mRefreshListView.getRefreshableView();
		mRefreshListView.getLoadingLayoutProxy().setTextTypeface(mTypeface);
		mListView.setAdapter(mAdapter);
		mProgressBar = (ProgressBar)findViewById(R.id.message_progressbar);
		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mTopBarLayout.setTextViewStyle(mTypeface);
		mTopBarLayout.setTopbarTitle("消息中心");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the refresh header; with one header, tapping the third row gives
				// 3 − 1 = 2 as the index into mMsgs.
				position = position - mListView.getHeaderViewsCount();//列表位置含下拉刷新的头部
				String url = mMsgs.get(position).getUrl();
				// Messages without a URL are not marked read and open nothing.
				if(!StringUtil.isEmpty(url)){
					mMsgs.get(position).setRead(true);
					mMessageDao.updateMessage(mMsgs.get(position));
					Intent intent = new Intent(MessageActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					// Request code 100; onActivityResult reloads the list whatever code or result
					// comes back.
					startActivityForResult(intent, 100);
				}
			}
		});
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Label is the current time with date and time, abbreviated.
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
				// A pull runs the same fetch as the first load and is ended by onRefreshComplete
				// in either listener.
				getMessage();
			}
		});
		getMessage();
	}
	
	private void getMessage(){
		// Uses the phone saved in the app context by LoginActivity on a successful login.
		StringRequest stringRequest = new StringRequest("http://api.shop.example/app.aspx?oper=get_msg&user_mt=" + 
				mAppContext.getPhone(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("TAG", response);
						mProgressBar.setVisibility(View.GONE);
						mRefreshListView.onRefreshComplete();
						// An empty response keeps the current list as shown.
						if(!StringUtil.isEmpty(response)){
							mMsgs.clear();
							ResponseMessageVO vo = JsonUtils.fromJson(response,ResponseMessageVO.class);
							mBroadMsgs = vo.getAll_msg();
							mPersonMsgs = vo.getUser_msg();
							// Both lists are written before querying, so the reload below includes
							// new messages.
							mMessageDao.insertList(mBroadMsgs);
							mMessageDao.insertList(mPersonMsgs);
							// Row order is the order queryMessages returns.
							mMsgs.addAll(mMessageDao.queryMessages());
							mAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						mProgressBar.setVisibility(View.GONE);
						mRefreshListView.onRefreshComplete();
					}
				});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(stringRequest);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from the database so a read flag saved on tap appears after returning from the
		// web view.
		mMsgs.clear();
		mMsgs.addAll(mMessageDao.queryMessages());
		mAdapter.notifyDataSetChanged();
	}
}
