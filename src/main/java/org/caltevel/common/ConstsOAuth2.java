/*
 * Static OAuth2 client settings and grant-type names. The URL, client id, secret and scope start
 * as empty strings. None of the fields is final, so any code can reassign them at runtime.
 */
package org.caltevel.common;

import org.caltevel.common.oauth2.security.support.dto.AccessTokenDto;

public class ConstsOAuth2 {
	public static String OAUTH_URL="";	

	public static String OAUTH_CLIENT_ID="";
	
	public static String OAUTH_CLIENT_SECRET="";
	
	public static String OAUTH_GRANT_TYPE_CREDENTIALS="client_credentials";
	
	public static String OAUTH_GRANT_TYPE_PASSWORD="password";
	
	public static String OAUTH_GRANT_TYPE_REFRESH="refresh_token";
	
	public static String OAUTH_GRANT_TYPE_CODE="authorization_code";
	
	public static String OAUTH_CLIENT_SCOPE="";
	
	/**
	 * A single static token object, shared by every caller in the JVM.
	 */
	public static AccessTokenDto CLIENT_TOKEN=new AccessTokenDto();


	public static String DEFAULT_USER_ROLE_CODE="ROLE_REGISTER";
	
	public static String DEFAULT_USER_DEP_CODE="999999";
}
