/*
 * Static string helpers: blank checks, null-tolerant equality, a has-value check that also rejects
 * the text null, and integer parsing that falls back to a default.
 */
package scs.app.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 两个都为null时相等
	 */
	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * 是否有值：null、空白和文本"null"(JSON中的null)都算没有值
	 */
	public static boolean isNotNullVal(String str) {
		return isNotBlank(str) && !"null".equals(str.trim());
	}

	/**
	 * 转为整数；null 或不是整数的文本返回 defaultValue
	 */
	public static int toInt(String str, int defaultValue) {
		try {
			// parseInt throws NumberFormatException for null too, so toInt(null, 5) and toInt("
			// 7", 5) both return 5.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
