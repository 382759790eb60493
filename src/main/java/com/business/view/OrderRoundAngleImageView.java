/*
 * A RoundAngleImageView with only the XML constructor, so it clips exactly as its parent does.
 */
package com.business.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 订单列表中的圆角图片
 */
public class OrderRoundAngleImageView extends RoundAngleImageView {

	public OrderRoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
