/*
 * Tests text for null or empty; whitespace such as " " counts as not empty.
 */
package org.caltevel.core.util;

public class StringUtil {
	/**
	 * 字符串为null或""时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.equals("");
	}
}
