/*
 * Input view that inflates an EditText next to a clear button. The button shows only while the
 * field holds text, and tapping it empties the field. Each text change is also passed to an
 * optional listener set through setChangeListener. Callers reach the inner EditText directly or
 * through the small setter wrappers.
 */
package com.business.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.wholesalebusiness.R;

/**
 * 带清除按钮的输入框
 */
public class DeleteableEdittext extends LinearLayout {

	private EditText mEditText;
	private ImageView mDeleteBtn;
	private DTextChangeListener mChangeListener;

	public DeleteableEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.deletable_edittext, this);
		mEditText = (EditText) findViewById(R.id.edit_text);
		mDeleteBtn = (ImageView) findViewById(R.id.delete_btn);
		// Starts hidden because the field starts empty. Only the watcher below makes it visible
		// later.
		mDeleteBtn.setVisibility(View.GONE);
		mDeleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing goes through setText, so the watcher fires. That hides the button again
				// and tells the listener about the empty text.
				mEditText.setText("");
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mDeleteBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
				// The null check lets the view work before setChangeListener is called, or without
				// it.
				if (mChangeListener != null) {
					mChangeListener.onTextChanged(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public EditText getEditText() {
		return mEditText;
	}

	/**
	 * Returns the live Editable of the field. It does no formatting or phone check here.
	 */
	public Editable getPhoneInput() {
		return mEditText.getText();
	}

	public void setHint(String hint) {
		mEditText.setHint(hint);
	}

	public void setTextSize(int size) {
		// TextView.setTextSize with one argument reads the value as scaled pixels (sp).
		mEditText.setTextSize(size);
	}

	public void setTextStyle(Typeface typeface) {
		mEditText.setTypeface(typeface);
	}

	public void setChangeListener(DTextChangeListener listener) {
		mChangeListener = listener;
	}

	public interface DTextChangeListener {
		void onTextChanged(CharSequence s);
	}
}
