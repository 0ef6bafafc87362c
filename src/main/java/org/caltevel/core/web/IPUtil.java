/*
 * Picks the client address: the first entry of X-Forwarded-For, so a header "a, b" gives a. When
 * that header is blank, it falls back to the connection's remote address.
 */
package org.caltevel.core.web;

import javax.servlet.http.HttpServletRequest;

public class IPUtil {
	/**
	 * 获取客户端IP：X-Forwarded-For的第一个地址，否则为远程地址
	 */
	public static String getIP(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().equals("")) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
