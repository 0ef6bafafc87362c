/*
 * Builds the form fields of a refresh-token request. The target address is kept apart in
 * refreshAccessTokenUri and is not among the fields.
 */
package org.caltevel.common.oauth2.security.support.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷新令牌请求参数
 */
public class RefreshAccessTokenDto {
	private String refreshAccessTokenUri;
	private String clientId;
	private String clientSecret;
	private String grantType;
	private String refreshToken;

	public Map<String, String> getRefreshTokenParams() {
		// Each call returns a new map. Fields never set go in as null values, for example
		// grant_type when setGrantType was not called.
		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", grantType);
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("refresh_token", refreshToken);
		return params;
	}

	public String getRefreshAccessTokenUri() {
		return refreshAccessTokenUri;
	}

	public void setRefreshAccessTokenUri(String refreshAccessTokenUri) {
		this.refreshAccessTokenUri = refreshAccessTokenUri;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
