/*
 * Base for the app's activities: removes the title bar and caches the application's shared
 * RequestQueue, Typeface and AppContext in protected fields that subclasses use after calling
 * super.onCreate.
 */
package com.business.ui.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;

import com.android.volley.RequestQueue;
import com.business.application.AppContext;

public class BaseActivity extends Activity {
	protected RequestQueue mQueue;
	protected Typeface mTypeface;
	protected AppContext mAppContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, which subclasses call only after super.onCreate
		// returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAppContext = (AppContext) getApplication();
		mQueue = mAppContext.getRequestQueue();
		mTypeface = mAppContext.getTypeface();
	}
}
