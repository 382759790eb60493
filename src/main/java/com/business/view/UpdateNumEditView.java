/*
 * Quantity editor with minus and plus buttons around an EditText. Each button reads the text,
 * treats empty text as 0, adjusts the number, writes it back, then passes the resulting text to
 * the listener set through setClickListener. Only the two-argument constructor inflates the
 * layout, finds the views and wires the buttons in init.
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

/*"加号"和"减号"控制+自定义View
 * 
 */	
public class UpdateNumEditView extends LinearLayout
{
	private ImageView mReduceIv , mAddIv;
	private EditText mEditText;
	/**
	 * Last text read by either button handler; both handlers share it.
	 */
	private String num;
	public UpdateNumEditView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public UpdateNumEditView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		//布局解析
		LayoutInflater.from(context).inflate(R.layout.layout_num_edit, this);
		mReduceIv = (ImageView) findViewById(R.id.numedit_reduce);
		mAddIv = (ImageView) findViewById(R.id.numedit_add);
		mEditText = (EditText) findViewById(R.id.numedit_et);
		
		init();
	}

	public UpdateNumEditView(Context context)
	{
		super(context);
	}
	
	//获取EditText的内容
	public String getNum()
	{
		return mEditText.getText().toString();
	}
	//设置EditText的内容
	public void setNum(String num)
	{
		mEditText.setText(num);
	}
	
	public void setTypeface(Typeface typeface)
	{
		mEditText.setTypeface(typeface);
	}
	
	public EditText getEditText()
	{
		return mEditText;
	}
	
	private void init()
	{
		//对两个按钮添加监听事件
		mReduceIv.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				num = getNum();
				// Text that is not a whole number makes Integer.valueOf throw
				// NumberFormatException.
				int n = StringUtil.isEmpty(num) ? 0 : Integer.valueOf(num);//清空的输入框按0算
				// This button never takes the value below 1: "3" becomes "2", but "1" stays "1"
				// and empty text (0) stays empty.
				if(n > 1)
				{
					n --;
					mEditText.setText(n + "");
				}
				// Called even when nothing changed, with the text as it stands.
				if (mClickListener != null)
				{
					String value=mEditText.getText().toString();
					mClickListener.onValueChange(value );
				}
			}
		});
		
		mAddIv.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				num = getNum();
				int n = StringUtil.isEmpty(num) ? 0 : Integer.valueOf(num);
				// Empty text counts as 0, so the first press shows "1".
				n ++;
				mEditText.setText(n + "");
				if (mClickListener != null)
				{
					String value=mEditText.getText().toString();
					mClickListener.onValueChange(value );
				}
			}
		});
	}
	
	/**
	 * Null until setClickListener is called; both handlers check it before use.
	 */
	private OnEditClickListener mClickListener;
	
	/**
	 * @param listener
	 *            ： 数字改变时的回调，由用户给定
	 */
	public void setClickListener(OnEditClickListener listener)
	{
		this.mClickListener = listener;
	}

	/**
	 * <h1>数字改变的回调接口，当完成数字改变后由此回调中调用用户操作</h1>
	 */
	public interface OnEditClickListener
	{
		public void onValueChange(String num);
	}
	
	//对EditText控件设置点击事件
	public void setNumClickListener(OnClickListener listener)
	{
		mEditText.setOnClickListener(listener);
	}
}
