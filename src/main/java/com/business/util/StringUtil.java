/*
 * Helpers for number strings shown in the UI: a blank check, rounding to two decimals, and
 * removing extra zeros.
 */
package com.business.util;

import java.math.BigDecimal;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		// The four-letter text null also counts as empty, as do whitespace-only strings.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/**
	 * 保留两位小数
	 */
	public static String save2Point(String num) {
		if (isEmpty(num)) {
			return "0.00";
		}
		try {
			// Rounds half up: "2.345" gives "2.35" and "1" gives "1.00". Text that is not a number
			// comes back unchanged.
			return new BigDecimal(num.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return num;
		}
	}

	/**
	 * 去掉小数点后多余的0
	 */
	public static String cutPoint(String num) {
		if (isEmpty(num) || num.indexOf('.') < 0) {
			return num;
		}
		// "12.500" gives "12.5" and "3.00" gives "3". The check for a dot keeps "100" from losing
		// its zeros.
		return num.replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	/**
	 * 去掉数字前面的0
	 */
	public static String cutZeroNum(String num) {
		// "007" gives "7", but "0" gives an empty string.
		return num.replaceFirst("^0+", "");
	}

	/**
	 * 空的数量补0，否则去掉多余的0
	 */
	public static String inflaterZeroNumer(String num) {
		return isEmpty(num) ? "0" : cutPoint(num);
	}
}
