/*
 * Shows the web page whose address arrives in the "url" intent extra, under a top bar titled
 * "消息详情".
 */
package com.business.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.business.view.TopBarLayout;
import com.example.wholesalebusiness.R;

/**
 * 显示消息链接的网页
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		TopBarLayout topBarLayout = (TopBarLayout) findViewById(R.id.webview_topbar);
		WebView webView = (WebView) findViewById(R.id.webview);
		topBarLayout.setTextViewStyle(mTypeface);
		topBarLayout.setTopbarTitle("消息详情");
		topBarLayout.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the top bar's back button reports RESULT_OK; leaving the page another way
				// keeps the default result.
				setResult(RESULT_OK);
				finish();
			}
		});
		// Setting a WebViewClient makes links open inside this WebView instead of handing them to
		// a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
