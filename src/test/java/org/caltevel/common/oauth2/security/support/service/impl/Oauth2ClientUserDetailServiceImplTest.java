/*
 * Tests Oauth2ClientUserDetailServiceImpl against the AccountServer: loading a user by login name,
 * getting and checking access tokens, loading a user from a token, adding granted authorities and
 * extra detail, and refusing unknown users and dead tokens. The server and the users service are
 * set up once for the class, and the detail service is given the users service by hand instead of
 * by Spring.
 */
package org.caltevel.common.oauth2.security.support.service.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.caltevel.common.Consts;
import org.caltevel.common.oauth2.security.support.StandIn;
import org.caltevel.common.oauth2.security.support.dto.AccessTokenDto;
import org.caltevel.common.oauth2.security.support.dto.UserDetail;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientUsersService;
import org.caltevel.entities.admin.UserBase;
import org.caltevel.stub.AccountServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

class Oauth2ClientUserDetailServiceImplTest {
	static AccountServer server;
	static Oauth2ClientUsersService users;
	static Oauth2ClientUserDetailServiceImpl details = new Oauth2ClientUserDetailServiceImpl();

	@BeforeAll
	static void start() throws Exception {
		server = StandIn.start();
		users = StandIn.services().getBean(Oauth2ClientUsersService.class);
		details.setUsersService(users);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void userDetails() {
		UserDetail zhangsan = (UserDetail) details.loadUserByUsername("zhangsan");
		// getUsername gives the user id u2, not the login name.
		assertEquals("u2", zhangsan.getUsername());
		assertTrue(zhangsan.isEnabled());
		assertEquals("张三", zhangsan.getUsers().getUname());

		AccessTokenDto token = details.getAccessToken("lisi", "Lisi@123");
		// Looking up the token string gives back a DTO holding the same token.
		assertEquals(token.getAccessToken(), details.getAccessToken(token.getAccessToken()).getAccessToken());
		UserDetail lisi = (UserDetail) details.loadUserByToken(token);
		// The authorities are checked only after this call. The anonymous role comes first, then
		// the user's own.
		details.obtionGrantedAuthorities(lisi);
		assertEquals(Arrays.asList("ROLE_ANONYMOUS", "ROLE_REGISTER"),
				lisi.getAuthorities().stream().map(GrantedAuthority::getAuthority).collect(Collectors.toList()));
		// With Consts.GUID the roles call gives ROLE_REGISTER first, the same role the authorities
		// show.
		assertEquals("ROLE_REGISTER", users.listCurrentUserRoles(token.getAccessToken(), Consts.GUID).get(0).getRoleCode());

		UserBase base = new UserBase();
		lisi.getRemarks().put("userBase", base);
		// Takes the UserBase stored in the remarks map under userBase and returns that same object
		// from getUserBase.
		details.loadUserDetailPlus(lisi);
		assertSame(base, lisi.getUserBase());
	}

	@Test
	void unknownUsersAndDeadTokensAreRefused() {
		assertThrows(UsernameNotFoundException.class, () -> details.loadUserByUsername("nobody"));
		// An unknown token gives null from getAccessToken but an exception from loadUserByToken.
		assertNull(details.getAccessToken("dead"));
		AccessTokenDto dead = new AccessTokenDto();
		dead.setAccessToken("dead");
		assertThrows(UsernameNotFoundException.class, () -> details.loadUserByToken(dead));
	}
}
