/*
 * Lets the user switch an item between two status strings, "正常" and "缺货", with a toggle and
 * confirm the choice. setStatus must be called before the dialog is first created, because
 * onCreate reads it only once to set the toggle. setTypeface needs the views and so only works
 * after onCreate. Confirm maps the toggle to a status string and passes it to OnConfirmListener
 * without dismissing; cancel dismisses.
 */
package com.business.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.wholesalebusiness.R;

public class InflaterDialog extends Dialog {

    private TextView cancel;
    private TextView confirm;
    private TextView title;
    private TextView tip;
    private OnConfirmListener onConfirmListener;
    private ToggleButton toggleButton;
    /**
     * Initial status; only "正常" turns the toggle on, so null or any other value starts it off.
     */
    private String status;

    public InflaterDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public InflaterDialog(Context context, int theme) {
        super(context, theme);
    }

    public InflaterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_inflater_pop);
        cancel = (TextView) findViewById(R.id.dialog_inflater_cancel);
        title = (TextView) findViewById(R.id.dialog_inflater_title);
        confirm = (TextView) findViewById(R.id.dialog_inflater_confirm);
        tip = (TextView) findViewById(R.id.dialog_inflater_toggletip);
        toggleButton = (ToggleButton) findViewById(R.id.dialog_inflater_toggle);
        // equals is called on the literal, so a null status is allowed and counts as off.
        if ("正常".equals(status)) {
            toggleButton.setChecked(true);//ON 正常
        } else {
            toggleButton.setChecked(false);//OFF 缺货
        }

        cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        confirm.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (onConfirmListener != null) {
                    // This local variable shadows the field, so the field keeps the initial value
                    // and is not updated by confirming.
                    String status;
                    if (toggleButton.isChecked()) {
                        // ON 正常
                        status = "正常";
                    } else {
                        status = "缺货";
                    }

                    onConfirmListener.onConfirm(status);
                }
            }
        });
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Views are assigned in onCreate, so call this after the dialog is shown.
     */
    public void setTypeface(Typeface typeface){
        cancel.setTypeface(typeface);
        title.setTypeface(typeface);
        confirm.setTypeface(typeface);
        tip.setTypeface(typeface);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConfirm(String status);
    }
}
