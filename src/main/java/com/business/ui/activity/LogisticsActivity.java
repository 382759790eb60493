/*
 * Shows the delivery tracking for one order, whose bill ID and thumbnail URL arrive as intent
 * extras. onCreate reads both extras before initView, since initView shows the thumbnail right
 * away. onGetLogistics then fetches the track for that bill and shows the progress bar until a
 * response or error arrives. When msg is "ok" it fills the track list, the delivery address and
 * the order type; otherwise it shows the server message.
 */
package com.business.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.LogisticsAdapter;
import com.business.bean.LogisticsBean;
import com.business.util.JsonUtils;
import com.business.util.ToastUtil;
import com.business.view.TopBarLayout;
import com.business.vo.ResponseLogisticsVO;
import com.example.wholesalebusiness.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 查看物流
 */
public class LogisticsActivity extends BaseActivity {
	
	private TopBarLayout mTopBarLayout;
	
	private TextView mAddressTip;
	
	private TextView mTypeTip;
	
	private ListView mListView;
	
	/**
	 * From the "billId" extra; appended as-is to the tracking URL.
	 */
	private String mBillId;
	
	/**
	 * From the "iconImg" extra; read before initView, which loads it into mIconImg.
	 */
	private String mIconImgUrl;
	
	private TextView mAddress; //收货地址
	
	private ImageView mIconImg; //商品缩略图
	
	private TextView mLogisticsType; //物流类别
	
	private TextView mLogisticsTip;
	
	/**
	 * Replaced by every response, before its msg is checked.
	 */
	private List<LogisticsBean> mList;
	
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		// Both extras must be read here, before initView uses mIconImgUrl.
		mBillId = getIntent().getStringExtra("billId");
		mIconImgUrl = getIntent().getStringExtra("iconImg");
		initView();
		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mTopBarLayout.setTopbarTitle("查看物流");
		mTopBarLayout.setTextViewStyle(mTypeface);
		mAddress.setTypeface(mTypeface);
		mLogisticsTip.setTypeface(mTypeface);
		mLogisticsType.setTypeface(mTypeface);
		mAddressTip.setTypeface(mTypeface);
		mTypeTip.setTypeface(mTypeface);
		onGetLogistics();
	}
	private void initView(){
		mTopBarLayout = (TopBarLayout)findViewById(R.id.logistics_topbar);
		mAddress = (TextView)findViewById(R.id.logistics_address);
		mIconImg = (ImageView)findViewById(R.id.logistics_img);
		mLogisticsType = (TextView)findViewById(R.id.logistics_type);
		mLogisticsTip = (TextView)findViewById(R.id.logistics_tip);
		mListView = (ListView)findViewById(R.id.logistics_listview);
		mAddressTip = (TextView)findViewById(R.id.logistics_address_tip);
		mTypeTip = (TextView)findViewById(R.id.logistics_type_tip);
		mProgressBar = (ProgressBar)findViewById(R.id.logistics_progressbar);
		ImageLoader.getInstance().displayImage(mIconImgUrl, mIconImg);
	}
	
	/**
	 * 查看物流
	 */
	private void onGetLogistics(){
		// Hidden again in both the success and the error listener.
		mProgressBar.setVisibility(View.VISIBLE);
		StringRequest stringRequest = new StringRequest("http://api.shop.example/app.aspx?oper=get_bills_track&guid_bills=" + mBillId,
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String respose) {
						mProgressBar.setVisibility(View.GONE);
						Log.i("TAG", respose);
						ResponseLogisticsVO vo = JsonUtils.fromJson(respose, ResponseLogisticsVO.class);
						mList = vo.getList();
						if ("ok".equals(vo.getMsg())) {
							// No adapter is set for a null or empty track list, so the list view
							// stays empty.
							if(mList != null && mList.size() > 0){
								mListView.setAdapter(new LogisticsAdapter(LogisticsActivity.this, mList));
							}
							// The four parts are joined with no separator, in the order province,
							// city, district, street address.
							mAddress.setText(vo.getProvince() + vo.getCity() + vo.getDistrict() + vo.getAddress());
							mLogisticsType.setText(vo.getBills_type());
						}else{
							// Any msg other than "ok" is shown as a toast and the screen fields
							// are left untouched.
							ToastUtil.showCenterToast(LogisticsActivity.this, vo.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged and the progress bar hidden; no message reaches
						// the user.
						Log.e("TAG", error.getMessage(),error);
						mProgressBar.setVisibility(View.GONE);
					}
				});
		// Same retry policy as the login screen: 10 s, then one retry at 20 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
	    mQueue.add(stringRequest);
	}

}
