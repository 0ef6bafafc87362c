/*
 * Re-reads text under another charset: the bytes of text in fromCharset are decoded as toCharset.
 * An unknown charset name makes Charset.forName throw.
 */
package org.caltevel.common.utils;

import java.nio.charset.Charset;

public class CharsetKitUtil {
	/**
	 * 将字符串按fromCharset取字节，再按toCharset重新解码
	 */
	public static String convert(String text, String fromCharset, String toCharset) {
		return new String(text.getBytes(Charset.forName(fromCharset)), Charset.forName(toCharset));
	}
}
