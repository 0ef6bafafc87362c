/*
 * Builds Spring Security user details from accounts fetched through Oauth2ClientUsersService,
 * either by access token or by login account, and fills in authorities as a separate step. The
 * service must be injected through setUsersService before any other method is called.
 * obtionGrantedAuthorities reads the access token held by the detail, so it needs a detail that
 * carries a token, as loadUserByToken produces and loadUserByUsername does not. loadUserDetailPlus
 * then copies extra data that an earlier step left in the detail's remarks.
 */
package org.caltevel.common.oauth2.security.support.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.caltevel.common.Consts;
import org.caltevel.common.oauth2.security.support.dto.AccessTokenDto;
import org.caltevel.common.oauth2.security.support.dto.UserDetail;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientUsersService;
import org.caltevel.core.util.DateUtil;
import org.caltevel.entities.admin.Roles;
import org.caltevel.entities.admin.UserBase;
import org.caltevel.entities.admin.Users;

/**
 * 用户登录业务
 *
 */
public class Oauth2ClientUserDetailServiceImpl implements UserDetailsService {
	private Oauth2ClientUsersService usersService;

	public Oauth2ClientUsersService getUsersService() {
		return usersService;
	}

	public void setUsersService(Oauth2ClientUsersService usersService) {
		this.usersService = usersService;
	}
	
	public AccessTokenDto getAccessToken(String username,String password){
		return usersService.getUserAccessToken(username, password);
	}
	
	/**
	 * Any failure from the service, such as an unknown token, becomes a null return, while the
	 * username and password overload lets exceptions reach the caller.
	 */
	public AccessTokenDto getAccessToken(String access_token){
		try{
			return usersService.getUserAccessToken(access_token);
		}catch(Exception ex){
			return null;
		}
	}
	
	public UserDetails loadUserByToken(AccessTokenDto token) throws UsernameNotFoundException {
		// 根据令牌查找用户信息
		Users users = usersService.findUserByToken(token.getAccessToken());
		if (users == null)
			throw new UsernameNotFoundException("登录名或密码错误");
		
		// The account counts as enabled only when its flag reads "T" in either case, so "t" also
		// qualifies; the expiry and lock flags are fixed at true, and authorities stay null until
		// obtionGrantedAuthorities sets them.
		boolean enables = "T".equals(users.getEnable().toUpperCase());
		boolean accountNonExpired = true;
		boolean credentialsNonExpired = true;
		boolean accountNonLocked = true;
		UserDetail userdetail = new UserDetail(users.getUserId(), users.getPwd(), enables, 	accountNonExpired, credentialsNonExpired, accountNonLocked, null);
		userdetail.setUsers(users);
        userdetail.setLoginTime(DateUtil.getSystemDate());
        userdetail.setToken(token);
		return userdetail;
	}
	
	/**
	 * Builds the same detail as loadUserByToken but attaches no token.
	 */
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		// 根据用户名查找用户信息
		Users users = usersService.findUserByAccount(username);
		if (users == null)
			throw new UsernameNotFoundException("登录名或密码错误");
		
		boolean enables = "T".equals(users.getEnable().toUpperCase());
		boolean accountNonExpired = true;
		boolean credentialsNonExpired = true;
		boolean accountNonLocked = true;
		UserDetail userdetail = new UserDetail(users.getUserId(), users.getPwd(), enables, 	accountNonExpired, credentialsNonExpired, accountNonLocked, null);
		userdetail.setUsers(users);
        userdetail.setLoginTime(DateUtil.getSystemDate());
		return userdetail;
	}

	public void obtionGrantedAuthorities(UserDetail userdetail) {
		List<GrantedAuthority> authSet = new ArrayList<GrantedAuthority>();
		// ROLE_ANONYMOUS is always granted, in addition to the role codes below.
		authSet.add(new SimpleGrantedAuthority("ROLE_ANONYMOUS"));
		List<Roles> roles = usersService.listCurrentUserRoles(userdetail.getToken().getAccessToken(), Consts.GUID);
		if (roles != null && roles.size() > 0) {
			for (Roles role : roles) {
				authSet.add(new SimpleGrantedAuthority(role.getRoleCode()));
			}
		} else {
			// With no roles under Consts.GUID, the default role is granted now and also stored
			// through insertUserRole, so later role lookups find it.
			authSet.add(new SimpleGrantedAuthority(Consts.DEFAULT_USER_ROLE_CODE));
			usersService.insertUserRole(userdetail.getUsers().getUserId(), Consts.DEFAULT_USER_ROLE_CODE, Consts.GUID);
		}
		userdetail.setAuthorities(authSet);
	}
	
	public void loadUserDetailPlus(UserDetail userdetail) {
		// Expects a UserBase under the "userBase" key of the remarks map; a value of any other
		// type makes the cast throw.
		if(userdetail.getRemarks().containsKey("userBase"))
			userdetail.setUserBase((UserBase) userdetail.getRemarks().get("userBase"));
	}
}
