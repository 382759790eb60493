/*
 * Title bar that inflates layout_topbar into itself and exposes setters for its left, center and
 * right text views. Only the two-argument constructor, the one used when the bar is declared in
 * XML, inflates the layout and finds the views; every setter depends on that.
 */
package com.business.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wholesalebusiness.R;

/**
 * <h1>自定义titleBar</h1>
 */
public class TopBarLayout extends RelativeLayout
{

	/**
	 * Found once in the two-argument constructor; under the other constructors they stay null.
	 */
	private TextView leftTv, titleTv, rightTv;

	public TopBarLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public TopBarLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_topbar, this);
		leftTv = (TextView) findViewById(R.id.topbar_left_tv);
		titleTv = (TextView) findViewById(R.id.topbar_center_tv);
		rightTv = (TextView) findViewById(R.id.topbar_right_tv);
	}

	public TopBarLayout(Context context)
	{
		super(context);
	}

	/**
	 * 设置左侧TextView点击事件
	 * 
	 * @param listener
	 */
	public void setLeftClickListener(OnClickListener listener)
	{
		leftTv.setOnClickListener(listener);
	}

	/**
	 * 设置右侧TextView点击事件
	 * 
	 * @param listener
	 */
	public void setRightClickListener(OnClickListener listener)
	{
		rightTv.setOnClickListener(listener);
	}

	/**
	 * 设置TopBar标题
	 * 
	 * @param title
	 */
	public void setTopbarTitle(String title)
	{
		titleTv.setText(title);
	}

	public void setTopbarRightTv(String str)
	{
		rightTv.setText(str);
	}

	/**
	 * 隐藏左侧TextView
	 */
	public void setLefTvInVisible()
	{
		// INVISIBLE hides the text but keeps its layout space, unlike GONE.
		leftTv.setVisibility(View.INVISIBLE);
	}

	public void setTextViewStyle(Typeface typeface)
	{
		// The same typeface goes to all three text views.
		leftTv.setTypeface(typeface);
		titleTv.setTypeface(typeface);
		rightTv.setTypeface(typeface);
	}
}
