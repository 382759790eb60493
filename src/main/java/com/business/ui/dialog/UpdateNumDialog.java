/*
 * Lets the user edit a quantity in a NumEditView and hands the result back through
 * OnConfirmListener. onCreate binds the buttons, title and NumEditView, and setNum must then be
 * called to fetch the inner EditText, fill it and raise the keyboard. The confirm handler reads
 * that same EditText. The confirm handler normalizes the text with StringUtil.cutZeroNum and
 * passes only a non-empty result to the listener; otherwise it shows a centered toast. Cancel
 * dismisses, but confirm leaves closing to the caller.
 */
package com.business.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.business.util.StringUtil;
import com.business.util.ToastUtil;
import com.business.view.NumEditView;
import com.example.wholesalebusiness.R;

public class UpdateNumDialog extends Dialog {
	
	private NumEditView numEditView;
	private Button cancel;
	private Button confirm;
	private TextView title;
	private OnConfirmListener mListener;
	private String num;
	private EditText editText;
	/**
	 * Only the two-argument theme constructor assigns this; it is used for the toasts and for the
	 * input-method service.
	 */
	private Context context; 
	
	public UpdateNumDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public UpdateNumDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
	
    
    public UpdateNumDialog(Context context) {
        super(context);
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dialog_updatenum_pop);
    	initView();
    }

    private void initView(){
    	cancel = (Button)findViewById(R.id.dialog_update_cancel);
    	confirm = (Button)findViewById(R.id.dialog_update_confirm);
    	title = (TextView)findViewById(R.id.dialog_update_title);
    	numEditView = (NumEditView)findViewById(R.id.dialog_update_edit);
    	cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    	confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This local shadows the field of the same name, and the text comes from the
				// EditText that setNum fetched.
				String num = editText.getText().toString();
				if (!StringUtil.isEmpty(num)) {
					// The normalized value is checked again, so an empty result after cutZeroNum
					// gets the same toast as empty input.
					num = StringUtil.cutZeroNum(num);
					if (StringUtil.isEmpty(num)) {
						ToastUtil.showCenterToast(context, "数字不能为空");
					}else {
						if (mListener!=null) {
							mListener.onConfirm(num);
						}
					}
					
				}else {
					ToastUtil.showCenterToast(context, "数字不能为空");
				}
			}
		});
    }
    
    public void setListener(OnConfirmListener listener){
    	mListener = listener;
    }
    
    public void setTitleText(String str){
    	if (title!=null) {
    		title.setText(str);
		}
    	
    }
    
    public void setNum(String num){
        
    	// Needs numEditView, so call this only after onCreate. Selecting all the text lets the
    	// first keystroke replace the old value.
    	editText = numEditView.getEditText();
    	editText = numEditView.getEditText();
        editText.setFocusable(true);  
        editText.setFocusableInTouchMode(true);  
        editText.requestFocus();
    	editText.setText(num);
    	editText.selectAll();
    	// 显示软键盘
    	this.getWindow().setSoftInputMode(
    		     WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	// Besides the window's visible-keyboard mode, the input method is asked directly to show,
    	// then toggled with HIDE_NOT_ALWAYS.
    	InputMethodManager imm = (InputMethodManager) context  
				.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(editText, 0);  
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }
    
    public interface OnConfirmListener{
    	void onConfirm(String num);
    }

	/**
	 * Every view is dereferenced without a check, so this must run after onCreate.
	 */
	public void setTypeface(Typeface typeface) {
		title.setTypeface(typeface);
		cancel.setTypeface(typeface);
		confirm.setTypeface(typeface);
		numEditView.setTypeface(typeface);
	}
}
