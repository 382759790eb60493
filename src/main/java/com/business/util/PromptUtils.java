/*
 * Keeps at most one progress dialog in a static field. Each show call first closes whatever an
 * earlier call left open, and closing always clears the reference.
 */
package com.business.util;

import android.app.Dialog;
import android.content.Context;

import com.example.wholesalebusiness.R;

/**
 * 加载提示框
 */
public class PromptUtils {

	private static Dialog mDialog;

	public static void showCenterProgressDialog(Context context) {
		// Closing first means two quick show calls leave a single dialog on screen, not two
		// stacked ones.
		closeCustomDialog();
		mDialog = new Dialog(context, R.style.BaseDialog);
		mDialog.setContentView(R.layout.custom_progress_dialog);
		mDialog.setCancelable(true);
		mDialog.show();
	}

	public static void closeCustomDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			try {
				// Any exception from dismiss is swallowed, so closing never throws to the caller.
				mDialog.dismiss();
			} catch (Exception e) {
			}
		}
		mDialog = null;
	}
}
