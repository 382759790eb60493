/*
 * Draws the image, then draws its content description in black 12sp text, centred along the bottom
 * edge.
 */
package com.business.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 只靠图片显示的按钮：在图片底部写出它的文字（contentDescription）
 */
public class WordImageView extends ImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// scaledDensity makes the text follow the user's font size setting.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() != null) {
			// The baseline sits the text's descent plus 2px above the bottom, so letters that hang
			// below the line stay inside the view.
			canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
					getHeight() - mPaint.descent() - 2, mPaint);
		}
	}
}
