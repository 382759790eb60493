/*
 * Accepts only eleven digits, where the first is 1 and the second is 3 to 9.
 */
package com.business.util;

public class ValidateUtil {

	/**
	 * 校验手机号码
	 */
	public static boolean validatePhone(String phone) {
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}
}
