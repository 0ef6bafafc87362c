/*
 * Holds, with no setters, an HTTP status code and the response body text as built by
 * HttpClientUtils.execute.
 */
package org.caltevel.core.util.http;

/**
 * HTTP请求结果：状态码及响应内容
 */
public class HttpClientResult {
	private int code;
	private String message;

	public HttpClientResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
