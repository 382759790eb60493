/*
 * A ListView subclass with only the XML inflation constructor. It adds no behaviour of its own.
 */
package com.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 分页加载的ListView，调用者在滚动到底部时加载下一页，并以footer提示
 */
public class LoadMoreListView extends ListView {

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
