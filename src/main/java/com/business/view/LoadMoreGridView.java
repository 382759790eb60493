/*
 * A GridView that measures tall enough for all its rows, so that a ScrollView around it does the
 * scrolling.
 */
package com.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部高度的GridView，用于ScrollView中
 */
public class LoadMoreGridView extends GridView {

	public LoadMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with Integer.MAX_VALUE >> 2 fits the size bits of a MeasureSpec, and it lets
		// GridView add up every row instead of fitting the parent.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
