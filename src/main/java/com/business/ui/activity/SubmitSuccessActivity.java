/*
 * Confirmation screen shown after an order is submitted. It marks the "mine" data as changed in
 * the app context. It also offers two exits: the order record list, or the home screen opened with
 * a "flag" extra of "home".
 */
package com.business.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.business.util.IntentUtil;
import com.business.view.TopBarLayout;
import com.example.wholesalebusiness.R;

public class SubmitSuccessActivity extends BaseActivity {

	private TopBarLayout mTopBarLayout;
	private TextView tip,tip1;
	private ImageView checkImg,homeImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_success);
		initView();
		// Set on every open, so other screens can tell that "mine" data changed.
		mAppContext.setMineChanged(true);
		mTopBarLayout.setTopbarTitle("订单提交");
		// The top bar's left text is hidden; the right action just closes this screen.
		mTopBarLayout.setLefTvInVisible();
		mTopBarLayout.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView(){
		mTopBarLayout = (TopBarLayout) findViewById(R.id.order_success_topbar);
		tip=(TextView) findViewById(R.id.order_success_tip);
		tip1=(TextView) findViewById(R.id.order_success_tip1);
		checkImg=(ImageView) findViewById(R.id.order_success_checkorder_img);
		homeImg=(ImageView) findViewById(R.id.order_success_backhome_img);
		
		mTopBarLayout.setTextViewStyle(mTypeface);
		tip.setTypeface(mTypeface);
		tip1.setTypeface(mTypeface);
		
		checkImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtil.forwardIntent(SubmitSuccessActivity.this, OrderRecordActivity.class);
				// Finishing here keeps the success screen out of the back stack once the user
				// leaves.
				finish();
			}
		});
		
		homeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(SubmitSuccessActivity.this,HomeActivity.class);
				// The "home" flag is passed to HomeActivity; what it selects depends on that
				// screen.
				i.putExtra("flag", "home");
				startActivity(i);
				finish();
			}
		});
	}
	
}
