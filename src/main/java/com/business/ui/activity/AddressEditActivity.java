/*
 * Form for adding or editing a delivery address. If the intent carries an "address" extra, the
 * fields are filled from it and saving sends Edit_Address with that address's guid. Otherwise the
 * region defaults to the located province, city and district, and saving sends Insert_Address for
 * the current user. CitySelectedDialog replaces the region fields; onSave reads and checks the
 * text fields, URL-encodes every value and sends the request through Volley. On success it sets
 * result 200, which AddressActivity uses to reload, and finishes.
 */
package com.business.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.bean.AddressBean;
import com.business.ui.dialog.CitySelectedDialog;
import com.business.util.JsonUtils;
import com.business.util.PromptUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.TopBarLayout;
import com.business.vo.ResponseVO;
import com.example.wholesalebusiness.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Describe：添加地址、修改地址
 * 
 */
public class AddressEditActivity extends BaseActivity {
	private TopBarLayout mTopBarLayout;
	private EditText mNameEt, mPhoneEt, mAddressEt;
	private TextView mAreaTv;
	private Button mSaveBtn;

	private String mName, mPhone, mAddress;
	/**
	 * Region parts sent with the save; they start empty and are replaced by the located region,
	 * the edited bean's region, or the dialog's choice.
	 */
	private String mProvince = "", mCity = "", mDistrict = "";

	private Bundle mBundle;
	private AddressBean mAddressBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// Bundle.get returns Object, so this cast expects the AddressBean that AddressActivity
			// puts under "address".
			mAddressBean = (AddressBean) mBundle.get("address");
		}
		initView();
		if (mAddressBean != null) {// 编辑进入，显示数据
			setData();
		} else {
			mProvince = mAppContext.getLocationProvince();
			mCity = mAppContext.getLoactionCity();
			mDistrict = mAppContext.getLocationDistrict();
			mAreaTv.setText(mProvince + mCity + mDistrict);
			// A new bean holds only the region, so the city dialog opens on the located area.
			mAddressBean = new AddressBean();
			mAddressBean.setShengfen(mProvince);
			mAddressBean.setChengshi(mCity);
			mAddressBean.setQuyu(mDistrict);
		}

	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		mTopBarLayout = (TopBarLayout) findViewById(R.id.address_edit_topbar);
		mNameEt = (EditText) findViewById(R.id.address_edit_name);
		mPhoneEt = (EditText) findViewById(R.id.address_edit_phone);
		mAreaTv = (TextView) findViewById(R.id.address_edit_area);
		mAddressEt = (EditText) findViewById(R.id.address_edit_address);
		mSaveBtn = (Button) findViewById(R.id.address_edit_save);

		mTopBarLayout.setTopbarTitle("我的收货地址");
		mTopBarLayout.setTextViewStyle(mTypeface);
		mNameEt.setTypeface(mTypeface);
		mPhoneEt.setTypeface(mTypeface);
		mAreaTv.setTypeface(mTypeface);
		mAddressEt.setTypeface(mTypeface);
		mSaveBtn.setTypeface(mTypeface);

		// Prefills the login phone; when editing, setData runs after initView and overwrites it
		// with the stored tel.
		mPhoneEt.setText(mAppContext.getPhone());

		mAreaTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Receives mAddressBean, which onCreate always sets before the user can tap.
				showDialogWindow(mAddressBean);
			}
		});
		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onSave();
			}
		});
	}

	/**
	 * 显示数据
	 */
	private void setData() {
		if (mAddressBean != null) {
			mNameEt.setText(mAddressBean.getUsername());
			mPhoneEt.setText(mAddressBean.getTel());
			mAreaTv.setText(mAddressBean.getShengfen()
					+ mAddressBean.getChengshi() + mAddressBean.getQuyu());
			mAddressEt.setText(mAddressBean.getUseraddress());
			mProvince = mAddressBean.getShengfen();
			mCity = mAddressBean.getChengshi();
			mDistrict = mAddressBean.getQuyu();
		}

	}

	/**
	 * 保存数据
	 */
	private void onSave() {
		mName = mNameEt.getText().toString();
		mPhone = mPhoneEt.getText().toString();
		mAddress = mAddressEt.getText().toString();

		// Checks name, then phone, then address, and shows a toast only for the first empty field;
		// the region is not checked.
		if (StringUtil.isEmpty(mName)) {
			ToastUtil.showCenterToast(AddressEditActivity.this, "名字不能为空");
		} else if (StringUtil.isEmpty(mPhone)) {
			ToastUtil.showCenterToast(AddressEditActivity.this, "手机号码不能为空");
		} else if (StringUtil.isEmpty(mAddress)) {
			ToastUtil.showCenterToast(AddressEditActivity.this, "地址不能为空");
		} else {
			// 新增时 mAddressBean 只保存定位区域，地址来自 intent 时才是修改
			if (mBundle == null || mBundle.get("address") == null) {
				onSaveAddress();
			} else {// 修改
				onUpdateAddress();
			}
		}
	}

	/**
	 * 上传地址
	 */
	private void onSaveAddress() {
		PromptUtils.showCenterProgressDialog(this);
		// 区域是所选的原文，编码后的只用于本次请求，重试时不会再次编码
		String province = mProvince, city = mCity, district = mDistrict;
		try {
			// The fields are overwritten with encoded text, but onSave reads the EditTexts again
			// on each tap, so a second save does not double-encode; for example, "Room 5" becomes
			// "Room+5".
			mName = URLEncoder.encode(mName, "UTF-8");
			mPhone = URLEncoder.encode(mPhone, "UTF-8");
			province = URLEncoder.encode(mProvince, "UTF-8");
			city = URLEncoder.encode(mCity, "UTF-8");
			district = URLEncoder.encode(mDistrict, "UTF-8");
			mAddress = URLEncoder.encode(mAddress, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		StringRequest stringRequest = new StringRequest("http://api.example/app.aspx?"
				+ "oper=Insert_Address&guid_user=" + mAppContext.getUserGuid()
				+ "&username=" + mName + "&tel=" + mPhone + "&shengfen="
				+ province + "&chengshi=" + city + "&quyu=" + district
				+ "&useraddress=" + mAddress, new Response.Listener<String>() {
			public void onResponse(String respose) {
				PromptUtils.closeCustomDialog();
				ResponseVO responseVO = JsonUtils.fromJson(respose,
						ResponseVO.class);
				// Only an ok response sets result 200 and closes the screen; otherwise the
				// server's msg is shown and the form stays open.
				if (responseVO.getOk()) {
					setResult(200);
					ToastUtil.showCenterToast(AddressEditActivity.this, "添加成功");
					finish();
				} else {
					ToastUtil.showCenterToast(AddressEditActivity.this, responseVO.getMsg());
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				PromptUtils.closeCustomDialog();
			}
		});
		// 10-second timeout with default retries; the edit request does not set a policy and keeps
		// Volley's default.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				10 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(stringRequest);
	}

	/**
	 * 修改地址
	 */
	private void onUpdateAddress() {
		PromptUtils.showCenterProgressDialog(this);
		// 区域是所选的原文，编码后的只用于本次请求，重试时不会再次编码
		String province = mProvince, city = mCity, district = mDistrict;
		try {
			mName = URLEncoder.encode(mName, "UTF-8");
			mPhone = URLEncoder.encode(mPhone, "UTF-8");
			province = URLEncoder.encode(mProvince, "UTF-8");
			city = URLEncoder.encode(mCity, "UTF-8");
			district = URLEncoder.encode(mDistrict, "UTF-8");
			mAddress = URLEncoder.encode(mAddress, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringRequest stringRequest = new StringRequest("http://api.example/app.aspx?"
				+ "oper=Edit_Address&guid_address="
				+ mAddressBean.getGuid_address() + "&username=" + mName
				+ "&tel=" + mPhone + "&shengfen=" + province + "&chengshi="
				+ city + "&quyu=" + district + "&useraddress=" + mAddress,
				new Response.Listener<String>() {
					public void onResponse(String respose) {
						PromptUtils.closeCustomDialog();
						ResponseVO responseVO = JsonUtils.fromJson(respose,
								ResponseVO.class);
						if (responseVO.getOk()) {
							ToastUtil.showCenterToast(AddressEditActivity.this,
									"修改成功");
							setResult(200);
							finish();
						} else {
							ToastUtil.showCenterToast(AddressEditActivity.this, responseVO.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						PromptUtils.closeCustomDialog();
					}
				});
		mQueue.add(stringRequest);
	}

	public void showDialogWindow(AddressBean addressBean) {
		// The bean gives the dialog its starting region.
		final CitySelectedDialog dialog = new CitySelectedDialog(
				AddressEditActivity.this, R.style.BaseDialog, addressBean);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialog.setOnResultListener(new CitySelectedDialog.OnResultListener() {

			@Override
			public void onResult(String province, String city, String district) {
				// Updates the displayed area and the fields used for saving; mAddressBean keeps
				// its old region, so the dialog opens on that region next time.
				mAreaTv.setText(province + city + district);
				mProvince = province;
				mCity = city;
				mDistrict = district;
				dialog.dismiss();
			}
		});
		dialog.show();

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Applied after show so it overrides the FILL_PARENT width set above; on a 1080-pixel-wide
		// display the dialog is 980 pixels wide.
		lp.width = display.getWidth() - 100;
		dialog.getWindow().setAttributes(lp);
	}
}
