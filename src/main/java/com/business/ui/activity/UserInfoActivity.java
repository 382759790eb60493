/*
 * Lets the user edit the shop name and nickname stored in the application context. The fields are
 * pre-filled from the stored values. Save writes them back and closes the screen only when both
 * are non-empty, and the Back button discards any edits.
 */
package com.business.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.business.application.AppContext;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.TopBarLayout;
import com.example.wholesalebusiness.R;

public class UserInfoActivity extends BaseActivity {

	private TopBarLayout mTopBarLayout;
	private EditText mNameEt,mNickEt;
	private Button mSaveBtn;
	private String mNameStr,mNickStr;
	/**
	 * Declared here and filled from getApplication() in onCreate before initView reads it.
	 */
	private AppContext mAppContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		mAppContext=(AppContext) getApplication();
		initView();
	}
	
	private void initView(){
		mTopBarLayout=(TopBarLayout) findViewById(R.id.userinfo_topbar);
		mNameEt=(EditText) findViewById(R.id.userinfo_name_et);
		mNickEt=(EditText) findViewById(R.id.userinfo_nick_et);
		mSaveBtn=(Button) findViewById(R.id.userinfo_button);
		
		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopBarLayout.setTopbarTitle("我的资料");
		mTopBarLayout.setTextViewStyle(mTypeface);
		mNameEt.setTypeface(mTypeface);
		mNickEt.setTypeface(mTypeface);
		mSaveBtn.setTypeface(mTypeface);
		
		mNickStr=mAppContext.getUserName();
		mNameStr=mAppContext.getMerchantName();
		// Empty stored values leave the fields blank rather than showing them.
		if(!StringUtil.isEmpty(mNickStr))
			mNickEt.setText(mNickStr);
		if(!StringUtil.isEmpty(mNameStr))
			mNameEt.setText(mNameStr);
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validate() must run first: it copies the current text into mNameStr and
				// mNickStr, which are the values saved here.
				if (validate()) {
					mAppContext.setUserName(mNickStr);
					mAppContext.setMerchantName(mNameStr);
					finish();
				}
			}
		});
		
	}

	private boolean validate() {
		boolean isValidate=false;
		mNameStr=mNameEt.getText().toString();
		mNickStr=mNickEt.getText().toString();
		
		// The shop name is checked before the nickname, so only the first empty field is reported.
		if(StringUtil.isEmpty(mNameStr))
			ToastUtil.showCenterToast(this, "店名不能为空");
		else if(StringUtil.isEmpty(mNickStr))
			ToastUtil.showCenterToast(this, "昵称不能为空");
		else
			isValidate=true;
		return isValidate;
	}
	
}
