/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view. Both corner
 * radii default to 5dp, and the roundWidth and roundHeight XML attributes can replace them. onDraw
 * rebuilds the path on every draw, so size changes are picked up.
 */
package com.business.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.wholesalebusiness.R;

/**
 * 圆角图片
 */
public class RoundAngleImageView extends ImageView {

	private float roundWidth = 5;
	private float roundHeight = 5;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Converts the default from dp to pixels first: 5 times a density of 3.0 gives 15px.
		roundWidth = roundWidth * density;
		roundHeight = roundHeight * density;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			// getDimension already returns pixels, so an attribute value replaces the converted
			// default with no further scaling.
			roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
			roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, roundWidth, roundHeight, Path.Direction.CW);
		// Save and restore keep the clip from affecting anything drawn on this canvas after the
		// image.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
