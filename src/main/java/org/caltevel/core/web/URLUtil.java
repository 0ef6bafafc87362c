/*
 * Rebuilds the requested URL with its query string, adding "?" only when a query exists, and
 * returns a servlet context's path.
 */
package org.caltevel.core.web;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class URLUtil {
	/**
	 * 获取请求的完整URL（含查询参数）
	 */
	public static String getURL(HttpServletRequest request) {
		String query = request.getQueryString();
		// getRequestURL leaves out the query string, hence the appended part.
		return request.getRequestURL() + (query == null ? "" : "?" + query);
	}

	public static String getContextPath(ServletContext servletContext) {
		return servletContext.getContextPath();
	}
}
