/*
 * Shows a confirmation dialog on the same phone-pop layout, with a cancel button and a dial
 * button. Unlike NotificationDialog, no labels are set in code, and the dial button does not
 * dismiss. It only calls the OnConfirmListener, which decides what happens next. A typeface can
 * only be supplied through the constructor and is applied once, when the views are bound.
 */
package com.business.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.wholesalebusiness.R;

public class PhoneDialog extends Dialog {
	
	private TextView cancel;
	private TextView dail;
	private TextView title;
	private OnConfirmListener mListener;
	
	private Typeface typeface;
	
	public PhoneDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PhoneDialog(Context context, int theme) {
        super(context, theme);
    }
	
	public PhoneDialog(Context context, int theme,Typeface typeface) {
        super(context, theme);
        this.typeface = typeface;
    }
    
    public PhoneDialog(Context context) {
        super(context);
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dialog_phone_pop);
    	initView();
    }
    
    /** 
     * 初始化界面控件 
     */  
    private void initView(){
    	cancel = (TextView)findViewById(R.id.dialog_phone_cancel);
    	dail = (TextView)findViewById(R.id.dialog_phone_dail);
    	title = (TextView)findViewById(R.id.dialog_phone_title);
    	// Only the three-argument constructor sets this; no setter exists, so other instances keep
    	// the layout's own fonts.
    	if (typeface != null) {
    		cancel.setTypeface(typeface);
    		dail.setTypeface(typeface);
    		title.setTypeface(typeface);
    	}
    	cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    	// Dial leaves the dialog open, and with no listener set a tap does nothing at all.
    	dail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					mListener.onConfirm();
				}
			}
		});
    }
    
    public void setListener(OnConfirmListener listener){
    	mListener = listener;
    }
    
    /**
     * Has effect only after onCreate has bound the title view; earlier calls are silently dropped.
     */
    public void setTitleText(String str){
    	if (title!=null) {
    		title.setText(str);
		}
    	
    }
    
    public interface OnConfirmListener{
    	void onConfirm();
    }

}
