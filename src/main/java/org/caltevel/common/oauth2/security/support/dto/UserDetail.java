/*
 * Implements Spring Security's UserDetails for a signed-in user. The constructor fixes name,
 * password, the four account flags and the authorities. The user row, base profile, access token,
 * sign-in time and a free remarks map are set afterwards. Of the constructor values, only the
 * authorities can be replaced later, through setAuthorities.
 */
package org.caltevel.common.oauth2.security.support.dto;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.caltevel.entities.admin.UserBase;
import org.caltevel.entities.admin.Users;

/**
 * 登录用户详细信息
 */
public class UserDetail implements UserDetails {
	private static final long serialVersionUID = 1L;

	private String username;
	private String password;
	private boolean enabled;
	private boolean accountNonExpired;
	private boolean credentialsNonExpired;
	private boolean accountNonLocked;
	private Collection<? extends GrantedAuthority> authorities;

	private Users users;
	/**
	 * Written only through setLoginTime; this class offers no getter for it.
	 */
	private Date loginTime;
	private AccessTokenDto token;
	private UserBase userBase;
	/**
	 * Created per instance and returned directly by getRemarks, so callers add entries to it in
	 * place; there is no setter.
	 */
	private Map<String, Object> remarks = new HashMap<String, Object>();

	public UserDetail(String username, String password, boolean enabled, boolean accountNonExpired,
			boolean credentialsNonExpired, boolean accountNonLocked, Collection<? extends GrantedAuthority> authorities) {
		this.username = username;
		this.password = password;
		this.enabled = enabled;
		this.accountNonExpired = accountNonExpired;
		this.credentialsNonExpired = credentialsNonExpired;
		this.accountNonLocked = accountNonLocked;
		// The collection is stored as given, not copied, so later changes the caller makes to it
		// show through getAuthorities.
		this.authorities = authorities;
	}

	public Collection<? extends GrantedAuthority> getAuthorities() {
		return authorities;
	}

	public void setAuthorities(Collection<? extends GrantedAuthority> authorities) {
		this.authorities = authorities;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public boolean isAccountNonExpired() {
		return accountNonExpired;
	}

	public boolean isAccountNonLocked() {
		return accountNonLocked;
	}

	public boolean isCredentialsNonExpired() {
		return credentialsNonExpired;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Users getUsers() {
		return users;
	}

	public void setUsers(Users users) {
		this.users = users;
	}

	public void setLoginTime(Date loginTime) {
		this.loginTime = loginTime;
	}

	public AccessTokenDto getToken() {
		return token;
	}

	public void setToken(AccessTokenDto token) {
		this.token = token;
	}

	public UserBase getUserBase() {
		return userBase;
	}

	public void setUserBase(UserBase userBase) {
		this.userBase = userBase;
	}

	public Map<String, Object> getRemarks() {
		return remarks;
	}
}
