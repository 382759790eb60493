/*
 * Implements a quantity stepper: an EditText between a reduce button and an add button. A
 * TextWatcher keeps the text from staying empty by writing "1" back. The same watcher disables the
 * reduce button whenever the text is exactly "1". Each button reads the current text, parses it as
 * an int, writes the new value back and then calls OnEditClickListener with the resulting text and
 * action 1 or 2.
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

import com.business.util.StringUtil;
import com.example.wholesalebusiness.R;

public class NumEditView extends LinearLayout {
	
	private EditText mEditText;
	private ImageView mReduceIv;
	private ImageView mAddIv;
	/**
	 * Holds the text read by the most recent button click. It is overwritten on every click.
	 */
	private String num;
	private OnEditClickListener mClickListener;
	
	public NumEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NumEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_num_edit, this);
		mReduceIv = (ImageView) findViewById(R.id.numedit_reduce);
		mAddIv = (ImageView) findViewById(R.id.numedit_add);
		mEditText = (EditText) findViewById(R.id.numedit_et);
		init();
	}


	/**
	 * Delegates to the two-argument constructor with null attributes, so this path also inflates
	 * the layout and runs init.
	 */
	public NumEditView(Context context) {
		this(context, null);
	}
	
	public String getNum(){
		return mEditText.getText().toString();
	}
	
	public void setNum(String num){
		mEditText.setText(num);
	}
	
	public void setTypeface(Typeface type){
		mEditText.setTypeface(type);
	}
	
	public EditText getEditText(){
		return mEditText;
	}
	
	private void init(){
		
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the exact text "1" disables reduce and swaps in the disabled drawable. Any
				// other text, such as "2", "0" or "01", makes reduce clickable again.
				if("1".equals(s.toString())){
					mReduceIv.setBackgroundResource(R.drawable.cart_btn_reduce_disable);
					mReduceIv.setClickable(false);
				}else{
					mReduceIv.setBackgroundResource(R.drawable.car_btn_reduce_selector);
					mReduceIv.setClickable(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Replacing empty text with "1" triggers the watcher again. The second pass sees
				// "1", so it does not repeat itself, and onTextChanged then disables reduce.
				if(StringUtil.isEmpty(str)){
					mEditText.setText("1");
				}
			}
		});
		
		mReduceIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				num = getNum();
				// The text must parse as an int; otherwise Integer.valueOf throws a
				// NumberFormatException.
				int cur = Integer.valueOf(num);
				// For example, "3" becomes "2", while "1" stays unchanged. The listener is still
				// called with action 2 in either case.
				if(cur > 1){
					cur = cur - 1;
					mEditText.setText(cur+"");
				}
				if(mClickListener != null){
					mClickListener.onValueChange(mEditText.getText().toString(),2);
				}
			}
		});
		
		
		mAddIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				num = getNum();
				// There is no upper bound: "5" becomes "6". At Integer.MAX_VALUE the increment
				// wraps to Integer.MIN_VALUE.
				int cur = Integer.valueOf(num);
				cur ++;
				mEditText.setText(cur+"");
				if(mClickListener != null){
					mClickListener.onValueChange(mEditText.getText().toString(),1);
				}
			}
		});
	}
	
	public void setClickListener(OnEditClickListener listener){
		mClickListener = listener;
	}
	
	// action: 1 = add, 2 = reduce
	public interface OnEditClickListener{
		void onValueChange(String value,int action);
	}
	
	/**
	 * Attaches the listener to the EditText itself rather than to the buttons.
	 */
	public void setNumClickListener(OnClickListener listener){
		mEditText.setOnClickListener(listener);
	}

}
