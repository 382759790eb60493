/*
 * Implements an ImageView that works as a check mark, showing the checked or unchecked drawable as
 * its background. The starting state comes from a styleable boolean attribute that defaults to
 * false. setChecked both stores the flag and swaps the background, and getChecked returns the
 * stored flag. The view does not toggle itself on click; callers flip it through setChecked.
 */
package com.business.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.wholesalebusiness.R;

public class RadioImageView extends ImageView {
	private boolean isChecked;

	public RadioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public RadioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	/**
	 * Skips init, so the flag stays false and no background drawable is set until setChecked is
	 * called.
	 */
	public RadioImageView(Context context) {
		super(context);
	}

	/**
	 * Reads index 0 of the RadioImageView styleable, defaulting to false when the attribute is
	 * absent. recycle returns the TypedArray to the system once the value has been read.
	 */
	private void init(AttributeSet attrs) {
		TypedArray t = getContext().obtainStyledAttributes(attrs,
				R.styleable.RadioImageView);
		boolean checked = t.getBoolean(0, false);
		setChecked(checked);
		isChecked = checked;
		this.setBackgroundResource(checked ? R.drawable.car_radio_checked : R.drawable.car_radio_unchecked);
		t.recycle();
	}

	public boolean getChecked() {
		return this.isChecked;
	}

	/**
	 * For example, setChecked(true) stores true and shows car_radio_checked. Calling it again with
	 * the same value just sets the same background again.
	 */
	public void setChecked(boolean checked) {
		this.isChecked = checked;
		if (this.isChecked) {
			this.setBackgroundResource(R.drawable.car_radio_checked);
		} else {
			this.setBackgroundResource(R.drawable.car_radio_unchecked);
		}
	}
}
