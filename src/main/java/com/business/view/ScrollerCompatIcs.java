/*
 * Returns a Scroller's current velocity through getCurrVelocity, which TargetApi ties to Ice Cream
 * Sandwich and later.
 */
package com.business.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

class ScrollerCompatIcs {
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static float getCurrVelocity(Scroller scroller) {
		return scroller.getCurrVelocity();
	}
}
