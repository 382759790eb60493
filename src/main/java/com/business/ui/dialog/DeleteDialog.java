/*
 * Generic delete confirmation built on the dialog_delete_pop layout, with a typeface that can be
 * set before or after showing. The left button dismisses; the right one calls OnDeleteListener and
 * does not dismiss, so the listener decides whether to close. A typeface stored before onCreate is
 * applied by initView.
 */
package com.business.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.wholesalebusiness.R;

/**
 * 删除自定义Dialog类
 */
public class DeleteDialog extends Dialog  {
    private OnDeleteListener mListener;
    private Button delete;
    private Button confirm;
    private TextView title;
    /**
     * Remembers the face so it survives until the views exist.
     */
    private Typeface typeface;

    public DeleteDialog(Context context, boolean cancelable, 
    		DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DeleteDialog(Context context, int theme) {
        super(context, theme);
    }

    public DeleteDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_delete_pop);

        initView();
    }

    private void initView() {
        delete = (Button) findViewById(R.id.dialog_delete);
        confirm = (Button) findViewById(R.id.dialog_confirm);
        title = (TextView) findViewById(R.id.dialog_delete_title);
        // 显示前设定的字体在这里应用
        if (typeface != null) {
            setTypeface(typeface);
        }

        delete.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(mListener != null){
            		// With no listener registered, the tap has no effect.
            		mListener.onDelete();
            	}
            }
        });
    }
    
    public void setListener(OnDeleteListener listener){
    	mListener = listener;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        // Before onCreate the views are unset; the stored value is applied later by initView.
        if (title == null) {
            return;
        }
        title.setTypeface(typeface);
        confirm.setTypeface(typeface);
        delete.setTypeface(typeface);
    }
    
    public interface OnDeleteListener{
    	void onDelete();
    }
}
