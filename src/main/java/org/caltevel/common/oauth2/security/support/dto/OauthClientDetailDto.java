/*
 * Carries one registered OAuth2 client as plain get/set fields: its id and secret, scope, allowed
 * grant types, redirect address and how long its tokens last.
 */
package org.caltevel.common.oauth2.security.support.dto;

/**
 * OAuth2客户端（应用）注册信息
 */
public class OauthClientDetailDto {
	private String clientId;
	private String clientSecret;
	private String scope;
	/**
	 * One text holding several names, such as "password,refresh_token". A reader must split it on
	 * commas itself.
	 */
	private String authorizedGrantTypes;	// 授权方式，逗号分隔
	private String webServerRedirectUri;
	/**
	 * Integer rather than int, so the field can be null when no value is set. A reader must check
	 * for null before unboxing it.
	 */
	private Integer accessTokenValidity;	// 令牌有效期（秒）
	/**
	 * Same as accessTokenValidity: a nullable Integer counted in seconds, separate from the access
	 * token's own validity.
	 */
	private Integer refreshTokenValidity;	// 刷新令牌有效期（秒）

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getAuthorizedGrantTypes() {
		return authorizedGrantTypes;
	}

	public void setAuthorizedGrantTypes(String authorizedGrantTypes) {
		this.authorizedGrantTypes = authorizedGrantTypes;
	}

	public String getWebServerRedirectUri() {
		return webServerRedirectUri;
	}

	public void setWebServerRedirectUri(String webServerRedirectUri) {
		this.webServerRedirectUri = webServerRedirectUri;
	}

	public Integer getAccessTokenValidity() {
		return accessTokenValidity;
	}

	public void setAccessTokenValidity(Integer accessTokenValidity) {
		this.accessTokenValidity = accessTokenValidity;
	}

	public Integer getRefreshTokenValidity() {
		return refreshTokenValidity;
	}

	public void setRefreshTokenValidity(Integer refreshTokenValidity) {
		this.refreshTokenValidity = refreshTokenValidity;
	}
}
