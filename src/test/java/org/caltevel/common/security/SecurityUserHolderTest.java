/*
 * Checks that SecurityUserHolder's static lookups read a UserDetail set as the principal of Spring
 * Security's context, and what they give when no authentication is set. The helpers build roles,
 * departments and logins that hold only the fields the lookups are asserted on. Each id is the
 * code plus "-id", so role("ROLE_A", g) has the id "ROLE_A-id". By default Spring keeps the
 * context per thread, and the first test writes into it, so the context is cleared after each
 * test.
 */
package org.caltevel.common.security;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.caltevel.common.oauth2.security.support.dto.AccessTokenDto;
import org.caltevel.common.oauth2.security.support.dto.UserDetail;
import org.caltevel.entities.admin.Department;
import org.caltevel.entities.admin.Roles;
import org.caltevel.entities.admin.UserBase;
import org.caltevel.entities.admin.UserLogin;
import org.caltevel.entities.admin.Users;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

class SecurityUserHolderTest {

	static Roles role(String code, String guid) {
		Roles r = new Roles();
		r.setRoleId(code + "-id");
		r.setRoleCode(code);
		r.setGuid(guid);
		return r;
	}

	static Department dep(String code, String innerCode, String guid) {
		Department d = new Department();
		d.setDepId(code + "-id");
		d.setDepCode(code);
		d.setInnerCode(innerCode);
		d.setGuid(guid);
		return d;
	}

	static UserLogin login(String type, String account) {
		UserLogin l = new UserLogin();
		l.setLoginType(type);
		l.setLoginAccount(account);
		return l;
	}

	@AfterEach
	void signOut() {
		// Without this, a test that runs after readsTheSignedInUser on the same thread could still
		// find that user signed in, and its null and empty expectations would fail.
		SecurityContextHolder.clearContext();
	}

	@Test
	void readsTheSignedInUser() {
		Users users = new Users();
		// Two roles and two departments belong to SYS_UUMS_PLATFORM and one of each to OTHER, so a
		// lookup by guid gives a different answer from one over the whole list.
		users.setRoleList(Arrays.asList(role("ROLE_A", "SYS_UUMS_PLATFORM"), role("ROLE_B", "SYS_UUMS_PLATFORM"), role("ROLE_C", "OTHER")));
		users.setDepartmentList(Arrays.asList(dep("D11", "0101", "SYS_UUMS_PLATFORM"), dep("D1", "01", "SYS_UUMS_PLATFORM"), dep("D2", "02", "OTHER")));
		users.setUserLoginList(Arrays.asList(login("UserCode", "zhang"), login("Mobile", "13800000001"), login("Email", "z@x.cn")));
		UserBase base = new UserBase();
		base.setAuthType("2");
		users.setUserBase(base);
		AccessTokenDto token = new AccessTokenDto();
		token.setAccessToken("tok");
		UserDetail detail = new UserDetail("u1", "", true, true, true, true, null);
		detail.setUsers(users);
		detail.setToken(token);
		// The three-argument constructor marks the token as authenticated. The detail is its
		// principal, and the holder is expected to return that same object.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(detail, null, null));

		assertSame(detail, SecurityUserHolder.getCurrentUserDetail());
		assertSame(users, SecurityUserHolder.getCurrentUserInfo());
		assertEquals("tok", SecurityUserHolder.getUserAccessToken());
		assertEquals("2", SecurityUserHolder.getUserAuthType());
		// An empty guid is expected to pick the SYS_UUMS_PLATFORM roles, joined by commas in list
		// order; "OTHER" picks only ROLE_C.
		assertEquals("ROLE_A,ROLE_B", SecurityUserHolder.getRoleCodes(""));
		assertEquals("ROLE_C", SecurityUserHolder.getRoleCodes("OTHER"));
		assertEquals(1, SecurityUserHolder.getCurrentRoleInfo("OTHER").size());
		assertTrue(SecurityUserHolder.getCurrentRoleInfo("NONE").isEmpty());
		assertEquals("D11,D1", SecurityUserHolder.getDepCodes(null));
		assertEquals("D2", SecurityUserHolder.getCurrentDepInfo("OTHER").get(0).getDepCode());
		// D1 is expected even though D11 comes first in the list; of the two platform departments,
		// D1 has the shorter inner code, "01" against "0101".
		assertEquals("D1", SecurityUserHolder.getCurrentMaxAuthDep(null).getDepCode());
		assertEquals("D1-id", SecurityUserHolder.getCurrentMaxAuthDepId(null));
		assertEquals("13800000001", SecurityUserHolder.getUserLoginMobile());
		assertEquals("zhang", SecurityUserHolder.getUserLoginCode());
		assertEquals("z@x.cn", SecurityUserHolder.getUserLoginAccount("Email"));
		// An empty login type matches none of the three logins and is expected to give an empty
		// string rather than null.
		assertEquals("", SecurityUserHolder.getUserLoginAccount(""));
	}

	@Test
	void givesNothingWithNoOneSignedIn() {
		// With no one signed in, lookups that return objects are expected to give null. Lookups
		// that return strings give an empty string, and the auth type gives "-1".
		assertNull(SecurityUserHolder.getCurrentUserDetail());
		assertNull(SecurityUserHolder.getCurrentUserInfo());
		assertNull(SecurityUserHolder.getUserAccessToken());
		assertNull(SecurityUserHolder.getCurrentRoleInfo(null));
		assertNull(SecurityUserHolder.getCurrentMaxAuthDep(null));
		assertEquals("-1", SecurityUserHolder.getUserAuthType());
		assertEquals("", SecurityUserHolder.getRoleCodes(null));
		assertEquals("", SecurityUserHolder.getDepCodes(null));
		assertEquals("", SecurityUserHolder.getCurrentMaxAuthDepId(null));
		assertEquals("", SecurityUserHolder.getUserLoginMobile());
		assertEquals("", SecurityUserHolder.getUserLoginCode());
	}
}
