/*
 * A ContentObserver that, on each change, queries the SMS inbox newest first and copies the first
 * run of 4 to 6 digits in the latest message body into the given EditText. It acts only after
 * being registered on a ContentResolver.
 */
package com.business.receiver;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信观察者：收到新短信时，把收件箱最新一条短信中的验证码填入输入框
 */
public class SmsContent extends ContentObserver {

	/**
	 * Matches the first run of four to six digits. For example, "code 123456, valid 5 min" yields
	 * 123456, and a 7-digit run yields its first six digits.
	 */
	private static final Pattern CODE = Pattern.compile("\\d{4,6}");

	private Activity activity;
	private EditText editText;

	public SmsContent(Handler handler, Activity activity, EditText editText) {
		super(handler);
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			// Only the first row, the newest by date, is checked. An empty inbox or a body without
			// digits leaves the field unchanged.
			if (cursor != null && cursor.moveToFirst()) {
				Matcher matcher = CODE.matcher(cursor.getString(cursor.getColumnIndex("body")));
				if (matcher.find()) {
					// onChange runs on the Handler's thread, and setText must run on the UI
					// thread, so the Handler passed in should use the main looper.
					editText.setText(matcher.group());
				}
			}
		} catch (SecurityException e) {
			// 没有读短信的权限时不自动填入
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
