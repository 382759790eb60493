/*
 * Shows a confirmation dialog with a title and cancel and confirm buttons. Both buttons dismiss
 * it, and only confirm then calls the OnConfirmListener. The views exist only after onCreate runs
 * when the dialog is first shown, so setTitleText must be called after show().
 */
package com.business.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.business.application.AppContext;
import com.example.wholesalebusiness.R;

/**
 * 确认对话框
 */
public class ConfirmDialog extends Dialog {
    private TextView cancel;
    private TextView confirm;
    private TextView title;
    private OnConfirmListener mListener;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_confirm_pop);
        cancel = (TextView) findViewById(R.id.dialog_cancel);
        confirm = (TextView) findViewById(R.id.dialog_confirm);
        title = (TextView) findViewById(R.id.dialog_confirm_titletv);
        // Reads the shared typeface from the application object, so the application must be an
        // AppContext or this cast fails.
        title.setTypeface(((AppContext) getContext().getApplicationContext()).getTypeface());

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already
                // closing.
                dismiss();
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });
    }

    public void setListener(OnConfirmListener listener) {
        mListener = listener;
    }

    public void setTitleText(String str) {
        // Before the first show() the title view does not exist, and the text is silently dropped.
        if (title != null) {
            title.setText(str);
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
