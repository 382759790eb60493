/*
 * A red oval TextView badge. On creation it moves its target into a new FrameLayout that takes the
 * target's place in the parent, then adds itself at that frame's top right. It starts hidden, and
 * show and hide switch it on and off. For a TabWidget target, the tab view at the given index is
 * wrapped instead of the widget.
 */
package com.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.business.util.DisplayUtil;

/**
 * 显示在目标视图右上角的数字角标
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		this(context, target, 0);
	}

	/**
	 * @param index 目标为TabWidget时的标签位置；其他目标不用它
	 */
	public BadgeView(Context context, View target, int index) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		// A 4dp side padding and a 16dp minimum width give even one digit a badge of at least that
		// width.
		int padding = DisplayUtil.dip2px(context, 4);
		setPadding(padding, 0, padding, 0);
		setMinWidth(DisplayUtil.dip2px(context, 16));
		ShapeDrawable background = new ShapeDrawable(new OvalShape());
		background.getPaint().setColor(Color.RED);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
		attachTo(target instanceof TabWidget ? ((TabWidget) target).getChildTabViewAt(index) : target);
	}

	private void attachTo(View target) {
		// The target must already sit in a ViewGroup parent, because its place and layout params
		// are read from there.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The target is removed before the container is added, so the container takes the target's
		// index and params and the parent's child order stays the same.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The badge is added after the target, so it draws above it.
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
