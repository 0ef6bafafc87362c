/*
 * Holds one token response from the OAuth2 server: either the token fields or, when the server
 * refused, the error fields, plus the moment the token was fetched.
 */
package org.caltevel.common.oauth2.security.support.dto;

import java.io.Serializable;

/**
 * OAuth2令牌信息
 */
public class AccessTokenDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accessToken;
	private String tokenType;
	private String refreshToken;
	private long expiresIn;	// 有效期（秒）
	private String scope;
	private String error;
	private String errorDescription;
	/**
	 * timestamp is in milliseconds and expiresIn in seconds, so an expiry moment is timestamp +
	 * expiresIn * 1000. For example, timestamp 1000000 with expiresIn 60 gives 1060000.
	 */
	private long timestamp;	// 获取时间（毫秒）

	/**
	 * 是否为错误令牌
	 */
	public boolean error() {
		// An error counts only when the field is neither null nor empty, so a response carrying
		// error "" is treated like a good token.
		return error != null && !error.equals("");
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
