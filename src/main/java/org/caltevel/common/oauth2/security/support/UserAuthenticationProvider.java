/*
 * Signs a user in with a name and password through Oauth2ClientUserDetailServiceImpl. It first
 * asks that service for an access token, then loads the user from the token and calls
 * obtionGrantedAuthorities on it. A failed token request is not thrown. Instead it returns an
 * unauthenticated token whose details hold the exception message, so callers must check
 * isAuthenticated().
 */
package org.caltevel.common.oauth2.security.support;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.caltevel.common.oauth2.security.support.dto.AccessTokenDto;
import org.caltevel.common.oauth2.security.support.dto.UserDetail;
import org.caltevel.common.oauth2.security.support.service.impl.Oauth2ClientUserDetailServiceImpl;

/**
 * 用户登录认证：以用户名和密码获取用户令牌，再由令牌加载用户信息及权限。
 * 获取令牌失败时返回未认证的令牌，details中为失败原因，供UserAuthenticationFilter提示
 */
public class UserAuthenticationProvider implements AuthenticationProvider {
	private Oauth2ClientUserDetailServiceImpl userDetailService;

	public UserAuthenticationProvider(Oauth2ClientUserDetailServiceImpl userDetailService) {
		this.userDetailService = userDetailService;
	}

	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		AccessTokenDto token;
		try {
			token = userDetailService.getAccessToken(authentication.getName(), String.valueOf(authentication.getCredentials()));
		} catch (AuthenticationException e) {
			// The two-argument constructor leaves the token unauthenticated. Principal and
			// credentials are copied from the request so the caller can still see who tried.
			UsernamePasswordAuthenticationToken result = new UsernamePasswordAuthenticationToken(authentication.getPrincipal(), authentication.getCredentials());
			result.setDetails(e.getMessage());
			return result;
		}
		UserDetail userDetail = (UserDetail) userDetailService.loadUserByToken(token);
		userDetailService.obtionGrantedAuthorities(userDetail);
		// The three-argument constructor marks the token authenticated. Authorities are read only
		// after obtionGrantedAuthorities has run on userDetail, so that call must come first for
		// anything it sets there to be included.
		return new UsernamePasswordAuthenticationToken(userDetail, authentication.getCredentials(), userDetail.getAuthorities());
	}

	public boolean supports(Class<?> authentication) {
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}
}
