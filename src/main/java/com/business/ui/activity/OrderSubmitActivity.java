/*
 * Builds an order-confirmation screen from the shopping-cart items the user ticked, shows the
 * user's default delivery address, and posts the order. onCreate filters the cart into
 * mInflaterCarListBeans, and that one list is shared by the list adapter, the total-price text and
 * the submit payload. mAddressId is filled by the address request or by a returned address screen,
 * and it must be non-empty before OnSubmit runs. After a successful submit, the cart count is
 * lowered by mOrderSize and the success screen opens.
 */
package com.business.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.adapter.OrderSubmitAdapter;
import com.business.bean.AddressBean;
import com.business.bean.CarBean;
import com.business.bean.CarListBean;
import com.business.bean.CompanyBean;
import com.business.bean.GoodReqBean;
import com.business.util.HttpTools;
import com.business.util.IntentUtil;
import com.business.util.JsonUtils;
import com.business.util.PromptUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.TopBarLayout;
import com.business.vo.RequestGoodVO;
import com.business.vo.ResponseAddressVO;
import com.business.vo.ResponseVO;
import com.example.wholesalebusiness.R;

import java.util.ArrayList;
import java.util.List;

public class OrderSubmitActivity extends BaseActivity implements
		View.OnClickListener {
	private TopBarLayout mTopBarLayout;
	private LinearLayout mAddressLayout, mAddressContainer;
	private TextView mNoAddressTv, mReceiveNameTv, mPhoneTv, mAddressTv,
			mTotalPriceTv, mHeji;
	private Button mSubmitBtn;
	private ListView mListView;
	private String mUserId;
	private String mAddressId;
	/**
	 * Number of product lines in the last built request; set inside createRequestData and read
	 * after a successful submit to lower the stored cart count.
	 */
	private int mOrderSize;

	/**
	 * mCarListBeans is the whole cart from the app context; mInflaterCarListBeans holds only the
	 * selected items, grouped by company.
	 */
	private List<CarListBean> mCarListBeans,mInflaterCarListBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit);
		// The filtered list must exist before initView, because the adapter and total price read
		// it there.
		mCarListBeans = mAppContext.getCarListBeans();
		mInflaterCarListBeans = new ArrayList<CarListBean>();
		inflaterUnChecked();
		mUserId = mAppContext.getUserGuid();
		initView();
		OnGetAddressTask();
	}
	/**
	 * Makes a new company group for each cart company with at least one selected item; companies
	 * with nothing selected are left out, so the screen and payload hold only ticked goods.
	 */
	private void inflaterUnChecked() {
		if(mCarListBeans != null){
			for (int i = 0; i < mCarListBeans.size(); i++) {
				CarListBean inflaterCarListBean = new CarListBean();
				// The first pass only checks whether any item is selected, so that an empty group
				// is never added.
				boolean checkflag =false;
				List<CarBean> carBeans = mCarListBeans.get(i).getMx();
				for(int j = 0;j<carBeans.size();j++){
					if(carBeans.get(j).isSelected()){
						checkflag = true;
					}
				}
				if(checkflag){
					List<CarBean> inflaterCarBeans = new ArrayList<CarBean>();
					for(int j = 0;j<carBeans.size();j++){
						if(carBeans.get(j).isSelected()){
							inflaterCarBeans.add(carBeans.get(j));
						}
					}
					inflaterCarListBean.setMx(inflaterCarBeans);
					inflaterCarListBean.setCompany_name(mCarListBeans.get(i).getCompany_name());
					inflaterCarListBean.setGuid_company(mCarListBeans.get(i).getGuid_company());
					mInflaterCarListBeans.add(inflaterCarListBean);
				}
			}
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mTopBarLayout = (TopBarLayout) findViewById(R.id.order_topbar);
		mSubmitBtn = (Button) findViewById(R.id.order_submit_btn);
		mAddressLayout = (LinearLayout) findViewById(R.id.order_address);
		mNoAddressTv = (TextView) findViewById(R.id.order_address_tv);
		mReceiveNameTv = (TextView) findViewById(R.id.order_receive_name);
		mListView = (ListView) findViewById(R.id.order_listview);

		mPhoneTv = (TextView) findViewById(R.id.order_receive_phone);
		mAddressTv = (TextView) findViewById(R.id.order_receive_address);
		mHeji = (TextView) findViewById(R.id.order_heji);
		mAddressContainer = (LinearLayout) findViewById(R.id.order_address_layout);

		mTotalPriceTv = (TextView) findViewById(R.id.order_totalprice);

		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OrderSubmitActivity.this.finish();
			}
		});
		// The adapter gets the same list instance that createRequestData later reads.
		mListView.setAdapter(new OrderSubmitAdapter(OrderSubmitActivity.this, mInflaterCarListBeans));
		// 设置字体
		mTopBarLayout.setTextViewStyle(mTypeface);
		mNoAddressTv.setTypeface(mTypeface);
		mReceiveNameTv.setTypeface(mTypeface);
		mPhoneTv.setTypeface(mTypeface);
		mAddressTv.setTypeface(mTypeface);
		mTotalPriceTv.setTypeface(mTypeface);
		mHeji.setTypeface(mTypeface);
		mSubmitBtn.setOnClickListener(this);
		mAddressLayout.setOnClickListener(this);
		mTopBarLayout.setTopbarTitle("订单确认");
		// Total is computed once here, from the filtered items.
		mTotalPriceTv.setText(calculateTotalPrice(mInflaterCarListBeans));
	}

	/**
	 * 计算总价
	 */
	private String calculateTotalPrice(List<CarListBean> carListBeans) {
		// Sums price times quantity over every line; for example price "2.5" with number "4" adds
		// 10.0, and the sum goes to save2Point as a string.
		double totalPrice = 0;

		for (CarListBean carListBean : carListBeans) {
			List<CarBean> carBeans = carListBean.getMx();
			for (CarBean bean : carBeans) {
				totalPrice += Double.parseDouble(bean.getPrice())
						* Double.parseDouble(bean.getNumber());
			}
		}
		return StringUtil.save2Point(String.valueOf(totalPrice));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// With an address already chosen, the address list opens (request 1); with none, the
		// address editor opens (request 2).
		case R.id.order_address:
			if (!StringUtil.isEmpty(mAddressId)) {
				Intent intent = new Intent(OrderSubmitActivity.this,
						AddressActivity.class);
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(OrderSubmitActivity.this,
						AddressEditActivity.class);
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.order_submit_btn:
			
			// The order cannot be sent until an address id has been set by the load or by a
			// returned address.
			if (StringUtil.isEmpty(mAddressId)) {
				ToastUtil.showCenterToast(OrderSubmitActivity.this,
						"请填写收货人地址和信息");
				return;
			}
			new OnSubmit().execute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result 100 clears the shown address and its id, so submit is blocked until a new one is
		// picked.
		if (resultCode == 100) {
			mNoAddressTv.setVisibility(View.VISIBLE);
			mAddressContainer.setVisibility(View.GONE);
			mAddressId = null;
		}
		// Result 200 reloads addresses from the server.
		if (resultCode == 200) {
			OnGetAddressTask();
		}
		// Whatever the result code, an "address" extra in the returned bundle replaces the shown
		// address and its id; this runs after the checks above, so it wins over a cleared state.
		if (intent != null) {
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				AddressBean bean = (AddressBean) bundle.get("address");
				if (bean != null) {
					// 赋值
					mNoAddressTv.setVisibility(View.GONE);
					mAddressContainer.setVisibility(View.VISIBLE);
					mReceiveNameTv.setText("收货人 : " + bean.getUsername());
					mPhoneTv.setText(bean.getTel());
					mAddressTv.setText("地址:" + bean.getShengfen() + bean.getChengshi()
							+ bean.getQuyu() + bean.getUseraddress());
					mAddressId = bean.getGuid_address();
				}

			}
		}
	}

	/**
	 * 获取用户地址
	 */
	public void OnGetAddressTask() {
		// The progress dialog is closed in both the success and the error callbacks.
		PromptUtils.showCenterProgressDialog(this);
		StringRequest gsonRequest = new StringRequest("http://api.shop.example/app.aspx?"
				+ "oper=Get_Address&" + "guid_user="
				+ mAppContext.getUserGuid(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("TAG", response);
						PromptUtils.closeCustomDialog();
						ResponseAddressVO responseVO = JsonUtils.fromJson(
								response, ResponseAddressVO.class);
						if ("ok".equals(responseVO.getMsg())) {
							List<AddressBean> addressBeans = responseVO.getDt();
							// A non-empty list shows the address block even before a default is
							// found.
							if (addressBeans != null && addressBeans.size() > 0) {
								//将默认地址拿出来显示
								mNoAddressTv.setVisibility(View.GONE);
								mAddressContainer.setVisibility(View.VISIBLE);
								// Every address flagged as default is written to the views, so if
								// several are flagged the last one stays; if none is flagged, the
								// views keep their old text and mAddressId is not changed.
								for(int i = 0;i<addressBeans.size();i++){
									AddressBean bean = addressBeans.get(i);
									if(bean.isMoren()){
										mReceiveNameTv.setText("收货人 : "
												+ bean.getUsername());
										mPhoneTv.setText(bean.getTel());
										mAddressTv.setText("地址:"
												+ bean.getShengfen()
												+ bean.getChengshi()
												+ bean.getQuyu()
												+ bean.getUseraddress());
										mAddressId = bean.getGuid_address();
									}
								}
								
								

							} else {
								// No addresses leaves the "no address" prompt visible, and
								// mAddressId stays as it was.
								mNoAddressTv.setVisibility(View.VISIBLE);
								mAddressContainer.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(OrderSubmitActivity.this,
									responseVO.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						PromptUtils.closeCustomDialog();
					}
				});
		mQueue.add(gsonRequest);
	}

	/**
	 * 提交信息
	 * 
	 */
	private class OnSubmit extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			PromptUtils.showCenterProgressDialog(OrderSubmitActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			String url = "http://api.shop.example/app.aspx?" + "oper=submit_bills";
			HttpTools httpTools = new HttpTools(OrderSubmitActivity.this);
			Log.i("TAG", JsonUtils.toJson(createRequestData()));
			// createRequestData runs here on the background thread and again for the log line
			// above; each call resets mOrderSize first, so the count is not doubled.
			String result = httpTools.doPost(url,
					JsonUtils.toJson(createRequestData()));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("TAG", String.valueOf(result));
			// An empty result is treated as a network failure.
			if (!StringUtil.isEmpty(result)) {
				ResponseVO responseVO = JsonUtils.fromJson(result,
						ResponseVO.class);
				PromptUtils.closeCustomDialog();
				if (responseVO.getOk()) {
					//从appconfig中拿到现有的数量(没有删除之前，有几个提交的数量)
					String countStr = mAppContext.getCartSize();
					// Lowers the stored cart count by the number of submitted lines; for example a
					// count of "5" with 3 lines submitted becomes "2". No stored count means no
					// update.
					if(!StringUtil.isEmpty(countStr)){
						int size = Integer.parseInt(countStr);
						mAppContext.setCartSize(String.valueOf((size-mOrderSize)));
					}
					IntentUtil.forwardIntent(OrderSubmitActivity.this,
							SubmitSuccessActivity.class);
					// Finishing stops the user from going back to this screen and sending the same
					// order again.
					OrderSubmitActivity.this.finish();
				} else {
					ToastUtil.showCenterToast(OrderSubmitActivity.this,
							responseVO.getMsg());
				}
			} else {
				PromptUtils.closeCustomDialog();
				ToastUtil.showCenterToast(OrderSubmitActivity.this, "网络异常");
			}

		}

	}

	/**
	 * 创建请求数据
	 * 
	 * @return
	 */
	private RequestGoodVO createRequestData() {
		// Reset so that each build counts its lines from zero.
		mOrderSize = 0;
		RequestGoodVO vo = new RequestGoodVO();
		vo.setGuid_user(mUserId);
		vo.setGuid_address(mAddressId);
		// One CompanyBean per company group, each with its own product list, bill type and
		// optional remark.
		List<CompanyBean> companyBeans = new ArrayList<CompanyBean>();
		for (int i = 0; i < mInflaterCarListBeans.size(); i++) {
			CarListBean carListBean = mInflaterCarListBeans.get(i);
			CompanyBean companyBean = new CompanyBean();
			companyBean.setGuid_company(carListBean.getGuid_company());
			companyBean.setBills_type(carListBean.getBillType());
			companyBean.setBills_type_int(carListBean.getBillTypeInt());
			//将公司ID和订单类型映射存到AppConfig
			mAppContext.setOrderType(carListBean.getGuid_company(),carListBean.getBillTypeInt());
			if (!StringUtil.isEmpty(carListBean.getRemark())) {
				companyBean.setRemark(carListBean.getRemark());
			}
			List<GoodReqBean> list = new ArrayList<GoodReqBean>();
			int length = carListBean.getMx().size();
			// Adds this company's line count to the total used later for the cart count.
			mOrderSize += length;
			for (int j = 0; j < length; j++) {
				GoodReqBean bean = new GoodReqBean();
				bean.setGuid_product(carListBean.getMx().get(j)
						.getGuid_product());
				bean.setNumber(carListBean.getMx().get(j).getNumber());
				// The conversion quantity is cast to int, which truncates, so 1.0 or 1.5 both give
				// the plain unit name; any other value adds the quantity and base unit in brackets
				// after the unit name.
				if ((int)Double.parseDouble(carListBean.getMx().get(j).getZheheshuliang()) == 1) {
					bean.setDanwei(carListBean.getMx().get(j)
							.getDanweimingcheng());
				} else {
					bean.setDanwei(carListBean.getMx().get(j).getDanweimingcheng() + "("+StringUtil.cutPoint(carListBean.getMx().get(j).getZheheshuliang()) + carListBean.getMx().get(j).getJibendanwei()+")");
				}
				bean.setDanwei_number(carListBean.getMx().get(j).getZheheshuliang());
				// Sends price divided by conversion quantity; for example price 12 with quantity 6
				// gives "2.0".
				bean.setPrice(Double.valueOf(carListBean.getMx().get(j).getPrice())
						/ Double.valueOf(carListBean.getMx().get(j).getZheheshuliang())
						+ "");
				list.add(bean);
			}
			companyBean.setProduct(list);
			companyBeans.add(companyBean);
		}
		vo.setCompany(companyBeans);
		return vo;
	}
}
