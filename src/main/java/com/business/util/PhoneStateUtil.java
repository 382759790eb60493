/*
 * Reads the device's line-1 number from TelephonyManager and returns "" when the number is null or
 * any exception is thrown.
 */
package com.business.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneStateUtil {

	/**
	 * 获取本机号码，取不到时返回空串
	 */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			if (number == null) {
				return "";
			}
			// A number starting with "+86" loses those three characters; any other number is
			// returned unchanged.
			return number.startsWith("+86") ? number.substring(3) : number;
		} catch (Exception e) {
			return "";
		}
	}
}
