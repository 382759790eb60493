/*
 * Shows the about screen. It applies the shared typeface from BaseActivity to the top bar and text
 * views, fills in the app version from ApkUtil and the logged-in phone from the app context, and
 * closes when the top bar's left button is tapped.
 */
package com.business.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.business.util.ApkUtil;
import com.business.view.TopBarLayout;
import com.example.wholesalebusiness.R;

public class AboutusActivity extends BaseActivity {

	private TopBarLayout mTopBarLayout;
	private TextView mTitle, mCompany, mDescrip, mVersionTv, mPhoneTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		mTopBarLayout = (TopBarLayout) findViewById(R.id.aboutus_topbar);
		mTitle = (TextView) findViewById(R.id.aboutus_title);
		mCompany = (TextView) findViewById(R.id.aboutus_company);
		mDescrip = (TextView) findViewById(R.id.aboutus_descrip);
		mVersionTv = (TextView) findViewById(R.id.aboutus_version);
		mPhoneTv = (TextView) findViewById(R.id.aboutus_phone);

		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// mTypeface is set in BaseActivity.onCreate, so super.onCreate must run before this line.
		mTopBarLayout.setTextViewStyle(mTypeface);
		mTitle.setTypeface(mTypeface);
		mCompany.setTypeface(mTypeface);
		mDescrip.setTypeface(mTypeface);
		mVersionTv.setTypeface(mTypeface);
		mPhoneTv.setTypeface(mTypeface);

		// Shows "Ver " followed by whatever ApkUtil returns for this package.
		mVersionTv.setText("Ver " + ApkUtil.getAppVersion(this));
		mPhoneTv.setText("当前登录用户：" + mAppContext.getPhone());
	}

}
