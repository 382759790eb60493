/*
 * Sends the user's free-text feedback to the server: the text is checked for emptiness,
 * URL-encoded as UTF-8 and passed as a query parameter while a progress dialog is shown. A
 * successful response shows the server message and closes the screen; a failed one only shows the
 * message, and a network error just closes the dialog.
 */
package com.business.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.util.JsonUtils;
import com.business.util.PromptUtils;
import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.TopBarLayout;
import com.business.vo.ResponseVO;
import com.example.wholesalebusiness.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackActivity extends BaseActivity {

	private TopBarLayout mTopBarLayout;
	private EditText mEditText;
	private Button mButton;

	/**
	 * Filled by validate and read by the submit handler, so validate must run first.
	 */
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mTopBarLayout = (TopBarLayout) findViewById(R.id.feedback_topbar);
		mEditText = (EditText) findViewById(R.id.feedback_et);
		mButton = (Button) findViewById(R.id.feedback_button);
		
		mTopBarLayout.setTextViewStyle(mTypeface);
		mTopBarLayout.setTopbarTitle("意见反馈");
		mEditText.setTypeface(mTypeface);
		mButton.setTypeface(mTypeface);
		
		mTopBarLayout.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (validate()) {
					String feedback;
					try {
						// Encoding keeps spaces, ampersands and non-ASCII text from breaking the
						// query string.
						feedback = URLEncoder.encode(content, "UTF-8");
						onSendFeedback(feedback);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Stores the edit text in content and returns false with a toast when it is empty.
	 */
	public boolean validate() {
		boolean ret = true;
		content = mEditText.getText().toString();
		if (StringUtil.isEmpty(content)) {
			ToastUtil.showCenterToast(this, "请输入反馈的内容");
			ret = false;
		}
		return ret;
	}
	
	private void onSendFeedback(String feedback) {
		// Closed in both the success and error callbacks.
		PromptUtils.showCenterProgressDialog(this);
		String url = "http://app.shop.example/app.aspx?"
				+ "oper=submit_feedback&guid_user="
				+ mAppContext.getUserGuid() + "&feedback=" + feedback;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String respose) {
						PromptUtils.closeCustomDialog();
						Log.i("TAG", respose);
						ResponseVO vo = JsonUtils.fromJson(respose, ResponseVO.class);
						// The ok flag decides whether the screen finishes; the server message is
						// shown either way.
						if (vo.getOk()) {
							ToastUtil.showCenterToast(FeedbackActivity.this, vo.getMsg());
							finish();
						} else {
							ToastUtil.showCenterToast(FeedbackActivity.this, vo.getMsg());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						PromptUtils.closeCustomDialog();
					}
				});
		stringRequest
				.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));
		mQueue.add(stringRequest);
	}
	
}
