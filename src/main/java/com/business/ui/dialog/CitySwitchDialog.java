/*
 * Confirmation dialog with cancel and confirm text buttons whose title text and typeface may be
 * set before or after it is shown. Setters store the value and apply it at once if the views
 * exist; otherwise initView applies the stored values when onCreate runs. Cancel dismisses, while
 * confirm only calls OnConfirmListener and leaves closing to the caller.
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

/**
 * 城市选择确认Dialog
 */
public class CitySwitchDialog extends Dialog {
    private TextView cancel;
    private TextView confirm;
    private TextView title;
    private OnConfirmListener mListener;
    /**
     * Kept so a typeface given before onCreate, through the constructor or the setter, can be
     * applied once the views exist.
     */
    private Typeface typeface;
    private String titleText;

    public CitySwitchDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CitySwitchDialog(Context context, int theme) {
        super(context, theme);
    }
    
    public CitySwitchDialog(Context context, int theme, Typeface typeface) {
        super(context, theme);
        this.typeface = typeface;
    }

    public CitySwitchDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_cityswtich_pop);

        initView();
    }
    
    

    private void initView() {
        cancel = (TextView) findViewById(R.id.dialog_cityswitch_cancel);
        confirm = (TextView) findViewById(R.id.dialog_cityswitch_confirm);
        title = (TextView) findViewById(R.id.dialog_cityswitch_title);
        // 显示前设定的标题和字体在这里应用
        if (titleText != null) {
            title.setText(titleText);
        }
        if (typeface != null) {
            setTypeface(typeface);
        }
       
        cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(mListener != null){
            		mListener.onConfirm();
            	}
            }
        });
    }

    public void setListener(OnConfirmListener listener) {
    	mListener = listener;
    }
    
    public void setTitleText(String str) {
    	titleText = str;
    	// title is null until onCreate, so an early call is only stored.
    	if (title != null) {
    		title.setText(str);
    	}
    }
    
    public void setTypeface(Typeface typeface) {
    	this.typeface = typeface;
    	// title is assigned together with cancel and confirm in initView, so a null title means
    	// none of them exist yet.
    	if (title == null) {
    		return;
    	}
    	cancel.setTypeface(typeface);
    	confirm.setTypeface(typeface);
    	title.setTypeface(typeface);
    }
    
    public interface OnConfirmListener {
    	void onConfirm();
    }
}
