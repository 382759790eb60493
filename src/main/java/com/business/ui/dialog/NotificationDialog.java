/*
 * Shows a two-button prompt about a new order message on the shared phone-pop layout. onCreate
 * inflates the layout, and initView then binds the views, sets fixed labels and title text, and
 * applies any typeface already supplied. Both buttons close the dialog; only the confirm button
 * then calls the OnCheckListener, and only if one was set.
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

public class NotificationDialog extends Dialog {

	private TextView cancel;
	private TextView check;
	private TextView title;
	private OnCheckListener mListener;

	/**
	 * Kept so that a typeface given before onCreate can still be applied once initView has bound
	 * the views.
	 */
	private Typeface typeface;

	public NotificationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public NotificationDialog(Context context, int theme) {
		super(context, theme);
	}

	public NotificationDialog(Context context, int theme, Typeface typeface) {
		super(context, theme);
		this.typeface = typeface;
	}

	public NotificationDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_phone_pop);
		initView();
	}

	private void initView(){
		cancel = (TextView)findViewById(R.id.dialog_phone_cancel);
		check = (TextView)findViewById(R.id.dialog_phone_dail);
		title = (TextView)findViewById(R.id.dialog_phone_title);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so the listener always sees it
				// closed.
				dismiss();
				if (mListener!=null) {
					mListener.onCheck();
				}
			}
		});
		// These labels overwrite whatever the layout holds; a title set with setTitleText before
		// onCreate is replaced here.
		cancel.setText("忽略");
		check.setText("立即查看");
		title.setText("您的订单有新的消息，是否查看?");
		if (typeface != null) {
			setTypeface(typeface);
		}
	}

	public void setListener(OnCheckListener listener) {
		mListener = listener;
	}

	/**
	 * Before onCreate the title view is null, so the call is ignored rather than failing.
	 */
	public void setTitleText(String str) {
		if (title != null) {
			title.setText(str);
		}

	}

	public interface OnCheckListener {
		void onCheck();
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		// A null title means initView has not run yet; the typeface is stored and applied from
		// initView later.
		if (title == null) {
			return;
		}
		cancel.setTypeface(typeface);
		check.setTypeface(typeface);
		title.setTypeface(typeface);
	}
}
