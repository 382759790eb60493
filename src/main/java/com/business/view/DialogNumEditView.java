/*
 * Quantity stepper: an EditText that starts at "1", between minus and plus images. Each tap reads
 * the value through getNum, steps it, writes it back, and then reports the new text to the
 * optional OnEditClickListener. Typing into the field directly never notifies the listener.
 */
package com.business.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.business.util.StringUtil;
import com.example.wholesalebusiness.R;

/**
 * 加入购物车弹窗中的数量编辑
 */
public class DialogNumEditView extends LinearLayout {

	private EditText mEditText;
	private OnEditClickListener mClickListener;

	public DialogNumEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_dialog_num_edit, this);
		ImageView reduceIv = (ImageView) findViewById(R.id.dialog_numedit_reduce);
		ImageView addIv = (ImageView) findViewById(R.id.dialog_numedit_add);
		mEditText = (EditText) findViewById(R.id.dialog_numedit_et);
		mEditText.setText("1");
		reduceIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Minus stops at 1: from "1" nothing changes and no callback fires. Text that is
				// not an integer makes Integer.valueOf throw NumberFormatException.
				int cur = Integer.valueOf(getNum());
				if (cur > 1) {
					changeNum(cur - 1);
				}
			}
		});
		addIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no upper limit, so plus on "5" gives "6" and keeps going.
				changeNum(Integer.valueOf(getNum()) + 1);
			}
		});
	}

	private void changeNum(int num) {
		mEditText.setText(String.valueOf(num));
		if (mClickListener != null) {
			// getNum is read again after setText, so the listener gets the text as now shown, for
			// example "3" after a plus from "2".
			mClickListener.onValueChange(getNum());
		}
	}

	public String getNum() {
		String num = mEditText.getText().toString();
		// An empty or blank field reads as "1", so plus on a cleared field gives "2".
		return StringUtil.isEmpty(num) ? "1" : num;
	}

	public void setTypeface(Typeface type) {
		mEditText.setTypeface(type);
	}

	public void setClickListener(OnEditClickListener listener) {
		mClickListener = listener;
	}

	public interface OnEditClickListener {
		void onValueChange(String value);
	}
}
