/*
 * Collects the form fields of a token request and hands them out as maps. A client-credentials
 * grant gets the client fields alone; a password grant gets those plus the user's name and
 * password.
 */
package org.caltevel.common.oauth2.security.support.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * 令牌请求参数（client_credentials或password授权）
 */
public class AuthAccessTokenDto {
	private String clientId;
	private String clientSecret;
	private String grantType;
	private String scope;
	private String accessTokenUri;
	private String username;
	private String password;

	/**
	 * 客户端凭证授权参数
	 */
	public Map<String, String> getCredentialsParams() {
		// Fields never set are put in as null values, not left out, so whatever sends this map
		// must skip or encode them itself.
		Map<String, String> params = new HashMap<String, String>();
		params.put("grant_type", grantType);
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("scope", scope);
		return params;
	}

	/**
	 * 密码授权参数
	 */
	public Map<String, String> getAccessTokenParams() {
		// Starts from a fresh map built by getCredentialsParams, so adding username and password
		// here never alters a map handed out earlier.
		Map<String, String> params = getCredentialsParams();
		params.put("username", username);
		params.put("password", password);
		return params;
	}

	public String getGrantType() {
		return grantType;
	}

	public String getAccessTokenUri() {
		return accessTokenUri;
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

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setAccessTokenUri(String accessTokenUri) {
		this.accessTokenUri = accessTokenUri;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
