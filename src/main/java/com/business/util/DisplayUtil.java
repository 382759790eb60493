/*
 * Converts dp values to pixels and reads screen sizes from the display metrics of the given
 * context.
 */
package com.business.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 系统底部虚拟导航栏的高度，没有时为0
	 */
	public static int getBottomBarHeight(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics usable = new DisplayMetrics();
		display.getRealMetrics(real);
		display.getMetrics(usable);
		// Real metrics count the whole screen and usable metrics leave the bar out; 1920 − 1794
		// gives 126, and Math.max keeps the result from dropping below zero.
		return Math.max(real.heightPixels - usable.heightPixels, 0);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
