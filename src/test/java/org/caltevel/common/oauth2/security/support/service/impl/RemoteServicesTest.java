/*
 * Calls the remote user, OAuth, client-detail, menu and resource services from the Spring context
 * that StandIn.services builds. Each test gets a new AccountServer with its seed data, so writes
 * in one test do not reach the next. The services find the server through ConstsOAuth2, which
 * StandIn.start resets each time, client token included. The tests cover tokens, lookups and
 * listings, role and department changes, password and profile updates, and registration, binding
 * and reset with codes read back through lastCode. They also cover the error paths: a stale client
 * token, dead user tokens, refusals carrying the server's message, and an unreachable server.
 */
package org.caltevel.common.oauth2.security.support.service.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.caltevel.common.Consts;
import org.caltevel.common.ConstsOAuth2;
import org.caltevel.common.oauth2.security.support.StandIn;
import org.caltevel.common.oauth2.security.support.dto.AccessTokenDto;
import org.caltevel.common.oauth2.security.support.dto.AuthAccessTokenDto;
import org.caltevel.common.oauth2.security.support.dto.OauthClientDetailDto;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientDetailsService;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientMenusService;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientResourcesService;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientService;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientUsersService;
import org.caltevel.common.utils.ServiceResult;
import org.caltevel.core.util.DateUtil;
import org.caltevel.entities.admin.Menus;
import org.caltevel.entities.admin.TreeNode;
import org.caltevel.entities.admin.UserBase;
import org.caltevel.entities.admin.UserLogin;
import org.caltevel.entities.admin.Users;
import org.caltevel.stub.AccountServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;

// The remote services as Spring wires them, against a fresh stand-in for each test
class RemoteServicesTest {
	/**
	 * The default system code, used wherever a test does not name one.
	 */
	static final String GUID = Consts.GUID;
	/**
	 * Wired once for the class. The beans still reach each test's new server because StandIn.start
	 * repoints ConstsOAuth2.
	 */
	static AnnotationConfigApplicationContext context;
	static Oauth2ClientService oauth;
	static Oauth2ClientUsersService users;
	AccountServer server;

	@BeforeAll
	static void wire() {
		context = StandIn.services();
		oauth = context.getBean(Oauth2ClientService.class);
		users = context.getBean(Oauth2ClientUsersService.class);
	}

	@BeforeEach
	void start() throws Exception {
		server = StandIn.start();
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	static void ok(ServiceResult<Map<String, Object>> result) {
		// The server's message is used as the failure text, so a refused call shows why.
		assertTrue(result.isSuccess(), result.getMessage());
	}

	static void refused(String message, ServiceResult<Map<String, Object>> result) {
		assertFalse(result.isSuccess());
		assertEquals(message, result.getMessage());
	}

	/**
	 * Maps the list to ids in order, so the assertions check order as well as content.
	 */
	static <T> List<String> ids(List<T> list, java.util.function.Function<T, String> id) {
		return list.stream().map(id).collect(Collectors.toList());
	}

	@Test
	void tokens() {
		String clientToken = oauth.retrieveCredentialsAccessToken();
		// Fetching the client-credentials token also stores it in ConstsOAuth2.CLIENT_TOKEN.
		assertEquals(clientToken, ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
		AccessTokenDto token = users.getUserAccessToken("zhangsan", "Zhang@123");
		assertEquals("bearer", token.getTokenType());
		assertEquals(7200, token.getExpiresIn());
		assertTrue(oauth.validAccessTokenDto(token));
		// Moving the issue time back 5400 s leaves 7200 − 5400 = 1800 s of the lifetime, yet the
		// token already counts as invalid.
		token.setTimestamp(token.getTimestamp() - 5400 * 1000L);
		assertFalse(oauth.validAccessTokenDto(token));
		// The refresh token gives a new access token for the same user.
		AccessTokenDto refreshed = oauth.refreshAccessTokenDto(token.getRefreshToken());
		assertNotEquals(token.getAccessToken(), refreshed.getAccessToken());
		assertEquals("u2", users.findUserByToken(refreshed.getAccessToken()).getUserId());
		// An unknown refresh token gives null, whereas wrong credentials throw.
		assertNull(oauth.refreshAccessTokenDto("no-such-token"));
		assertThrows(AuthenticationServiceException.class, () -> users.getUserAccessToken("zhangsan", "wrong"));
	}

	@Test
	void theTokenHoldersOwnData() {
		String token = users.getUserAccessToken("admin", "Admin@123").getAccessToken();
		assertEquals(token, users.getUserAccessToken(token).getAccessToken());
		Users user = users.findUserByToken(token);
		assertEquals("u1", user.getUserId());
		assertEquals("管理员", user.getUserBase().getNickName());
		// Values with several entries come back joined by commas: two role ids, and two system
		// codes.
		assertEquals("r1,r4", user.getRoleId());
		assertEquals(3, user.getUserLoginList().size());
		assertEquals("SYS_UUMS_PLATFORM,SYS_DEMO_APP", user.getGuid());
		assertEquals("1985-05-06", DateUtil.YMD.format(users.findUserBaseByToken(token).getBirthday()));
		// The config is written by user id and read back by token.
		ok(users.updateUserConfig("u1", "{\"theme\":\"dark\"}"));
		assertEquals("{\"theme\":\"dark\"}", users.findUserConfigByToken(token).getConfigJsonStr());
		// The detail map's uname differs from the UserBase nickname, so the two come from
		// different fields.
		assertEquals("系统管理员", users.getUserDetailByToken(token).get("uname"));
		assertEquals(3, users.listUserLoginByToken(token).size());
		assertEquals(2, users.listCurrentUserGuids(token).size());
		assertEquals(Arrays.asList("100000", "100100"), ids(users.listCurrentUserDeps(token, GUID), d -> d.getDepCode()));
		assertEquals(Arrays.asList("r4"), ids(users.listCurrentUserRoles(token, "SYS_DEMO_APP"), r -> r.getRoleId()));
	}

	@Test
	void userLookups() {
		assertEquals("张三", users.findUserById("u2").getUname());
		assertEquals("u2", users.findUserByAccount("zhangsan@example.com").getUserId());
		assertEquals("u2", users.findUserByAccountType("13800000002", "Mobile").getUserId());
		// The same account under the wrong type gives null, so the type is part of the match.
		assertNull(users.findUserByAccountType("13800000002", "Email"));
		assertNull(users.findUserById("nobody"));
		// A null id gives null instead of throwing.
		assertNull(users.findUserById(null));
		assertEquals("u2", users.findUserLoginByAccount("zhangsan", "UserCode").getUserId());
		assertEquals(3, users.listUserLoginByUserId("u2").size());
		assertEquals("小张", users.findUserBaseById("u2").getNickName());
		// This user starts with no config row; profileAndSettings writes one.
		assertNull(users.findUserConfigById("u2"));
	}

	@Test
	void userListings() {
		assertEquals(Arrays.asList("u1", "u2"), ids(users.listUserBaseByDepCode("100100", GUID), UserBase::getUserId));
		assertEquals(Arrays.asList("u2", "u3"), ids(users.listUserBaseByRoleCode("ROLE_USER", "SYS_DEMO_APP"), UserBase::getUserId));
		// A name fragment in the second argument matches two users.
		assertEquals(Arrays.asList("u2", "u3"), ids(users.listUserBase(null, "小", null, null, GUID), UserBase::getUserId));
		assertEquals(Arrays.asList("u1"), ids(users.listUserBase("admin", null, null, null, null), UserBase::getUserId));
		// Comma-separated department ids plus a role id narrow the result to u3.
		assertEquals(Arrays.asList("u3"), ids(users.listUserBase(null, null, "d3,d5", "r5", null), UserBase::getUserId));
	}

	@Test
	void rolesAndDepartmentsInAGuid() {
		// Adding, then removing, the role and department returns both listings to their seed
		// state.
		ok(users.insertUserRole("u3", "ROLE_USER", GUID));
		ok(users.insertUserDep("u3", "100000", GUID));
		assertEquals(Arrays.asList("u2", "u3"), ids(users.listUserBaseByRoleCode("ROLE_USER", GUID), UserBase::getUserId));
		assertEquals(Arrays.asList("u1", "u3"), ids(users.listUserBaseByDepCode("100000", GUID), UserBase::getUserId));
		ok(users.removeUserRole("u3", "ROLE_USER", GUID));
		ok(users.removeUserDep("u3", "100000", GUID));
		assertEquals(Arrays.asList("u2"), ids(users.listUserBaseByRoleCode("ROLE_USER", GUID), UserBase::getUserId));
		assertEquals(Arrays.asList("u1"), ids(users.listUserBaseByDepCode("100000", GUID), UserBase::getUserId));
	}

	@Test
	void passwordCheckAndChange() {
		ok(users.checkUserPass("u2", "Zhang@123"));
		ok(users.updateUserPass("u2", "Zhang@123", "New@12345", "New@12345"));
		ok(users.checkUserPass("u2", "New@12345"));
		// After the change, the new password works for the check and for getting a token.
		assertNotNull(users.getUserAccessToken("zhangsan", "New@12345").getAccessToken());
		// A null password is refused without throwing.
		assertFalse(users.checkUserPass("u2", null).isSuccess());
	}

	@Test
	void profileAndSettings() throws Exception {
		UserBase base = users.findUserBaseById("u2");
		base.setNickName("张工");
		base.setBirthday(DateUtil.YMD.parse("1991-02-03"));
		base.setAuthTime(DateUtil.Y2DTIME_FORMAT.parse("2024-05-06 07:08:09"));
		ok(users.updateUserBase(base));
		UserBase saved = users.findUserBaseById("u2");
		assertEquals("张工", saved.getNickName());
		assertEquals(base.getBirthday(), saved.getBirthday());
		assertEquals(base.getAuthTime(), saved.getAuthTime());
		ok(users.updateUserConfig("u2", "{\"lang\":\"zh\"}"));
		assertEquals("{\"lang\":\"zh\"}", users.findUserConfigById("u2").getConfigJsonStr());
	}

	@Test
	void registration() {
		ok(users.registAccountForUserAccount("wangwu", "王五", "Wang@123", "Wang@123", "ROLE_REGISTER", "999999", "http://app/"));
		Users wangwu = users.findUserByAccount("wangwu");
		assertEquals("王五", wangwu.getUname());
		assertTrue(wangwu.getRoleList().stream().allMatch(r -> r.getRoleCode().equals("ROLE_REGISTER")));
		assertNotNull(users.getUserAccessToken("wangwu", "Wang@123"));
		// The code sent to a mobile is read from the server through lastCode and must be six
		// digits. Registration by mobile then uses it.
		ok(users.sendAndRegisterMobileCode("13900000009", GUID));
		String code = server.lastCode("13900000009");
		assertTrue(code.matches("\\d{6}"));
		ok(users.registAccountForUserMobile("13900000009", "赵六", code, "Zhao@123", "Zhao@123", "ROLE_REGISTER", "999999", "http://app/"));
		assertEquals("赵六", users.findUserByAccountType("13900000009", "Mobile").getUname());
	}

	@Test
	void bindingAMobileOrAnEmail() {
		ok(users.sendAndBindingMobileCode("13900000010", GUID));
		ok(users.bindingForUserMobile("u3", "13900000010", server.lastCode("13900000010")));
		ok(users.sendAndBindingEmailCode("统一用户管理平台", "lisi@new.example.com"));
		ok(users.bindingForUserEmail("u3", "lisi@new.example.com", server.lastCode("lisi@new.example.com")));
		List<UserLogin> logins = users.listUserLoginByUserId("u3");
		// New logins come after the existing one, in the order they were bound.
		assertEquals(Arrays.asList("lisi", "13900000010", "lisi@new.example.com"), ids(logins, UserLogin::getLoginAccount));
		assertEquals("u3", users.findUserByAccount("13900000010").getUserId());
	}

	@Test
	void passwordReset() {
		ok(users.sendAndResetPasswordMobileCode("13800000003", GUID));
		// Each reset uses the code the server sent to that mobile or email.
		ok(users.resetpwdForUserMobile("13800000003", server.lastCode("13800000003"), "Reset@123", "Reset@123"));
		ok(users.checkUserPass("u3", "Reset@123"));
		ok(users.sendAndResetPasswordEmailCode("统一用户管理平台", "lisi@example.com"));
		ok(users.resetpwdForUserEmail("lisi@example.com", server.lastCode("lisi@example.com"), "Again@123", "Again@123"));
		ok(users.checkUserPass("u3", "Again@123"));
	}

	@Test
	void oauthClients() {
		Oauth2ClientDetailsService details = context.getBean(Oauth2ClientDetailsService.class);
		OauthClientDetailDto client = new OauthClientDetailDto();
		client.setClientId("report-app");
		client.setClientSecret("report-secret");
		client.setScope("read");
		client.setAuthorizedGrantTypes("client_credentials");
		client.setAccessTokenValidity(600);
		ok(details.saveOauthClientDetails(client));
		client.setAccessTokenValidity(900);
		// The update is keyed by client id, so the read below sees 900 rather than 600.
		ok(details.updateOauthClientDetails(client));
		assertEquals(900, details.getOauthClientDtailByClientId("report-app").getAccessTokenValidity());
		assertNull(details.getOauthClientDtailByClientId("no-such-app"));
		assertNull(details.getOauthClientDtailByClientId(null));
		AuthAccessTokenDto auth = new AuthAccessTokenDto();
		auth.setClientId("report-app");
		auth.setClientSecret("report-secret");
		auth.setGrantType(ConstsOAuth2.OAUTH_GRANT_TYPE_CREDENTIALS);
		auth.setScope("read");
		auth.setAccessTokenUri(ConstsOAuth2.OAUTH_URL + "oauth/token");
		// A client-credentials grant for the new client gets an expiry equal to its 900 s
		// validity.
		AccessTokenDto token = oauth.retrieveAccessTokenDto(auth);
		assertFalse(token.error());
		assertEquals(900, token.getExpiresIn());
	}

	@Test
	void menusOfAUserAndTheTree() {
		Oauth2ClientMenusService menus = context.getBean(Oauth2ClientMenusService.class);
		List<Menus> list = menus.findByUid("u2", GUID);
		assertEquals(Arrays.asList("m2", "m21"), ids(list, Menus::getMenuId));
		List<TreeNode> tree = menus.getMenuItems(menus.findByUid("u1", GUID), null);
		assertEquals(Arrays.asList("m1", "m2"), ids(tree, TreeNode::getId));
		assertEquals("m11", tree.get(0).getChildren().get(0).getId());
		// With a null system code no menus come back.
		assertTrue(menus.findByUid("u2", null).isEmpty());
	}

	@Test
	void resourcesAndTheirRoles() throws Exception {
		Oauth2ClientResourcesService resources = context.getBean(Oauth2ClientResourcesService.class);
		assertEquals(Arrays.asList("/admin/**", "/user/**"), ids(resources.findResourcesByType("URL", GUID), r -> r.getContent()));
		assertEquals(Arrays.asList("r1", "r2"), ids(resources.findRolesByResId("res2"), r -> r.getRoleId()));
		assertEquals(Arrays.asList("ROLE_ADMIN", "ROLE_USER"), ids(resources.findRoleResourceByType(GUID, "METHOD"), r -> r.getRoleId()));
		// With a null system code no resources come back.
		assertTrue(resources.findResourcesByType("URL", null).isEmpty());
	}

	// ---- the error paths that the services carry

	@Test
	void aStaleClientTokenIsFetchedAgainAndTheCallRetried() {
		AccessTokenDto stale = new AccessTokenDto();
		stale.setAccessToken("stale");
		// A client token the server rejects is fetched again and the call repeated, so the lookup
		// below succeeds and CLIENT_TOKEN changes.
		ConstsOAuth2.CLIENT_TOKEN = stale;
		assertEquals("u1", users.findUserById("u1").getUserId());
		assertNotEquals("stale", ConstsOAuth2.CLIENT_TOKEN.getAccessToken());
	}

	@Test
	void aDeadUserTokenGivesNull() {
		String token = oauth.retrieveCredentialsAccessToken();
		assertNull(users.getUserAccessToken("dead"));
		assertNull(users.findUserByToken("dead"));
		// A client-credentials token belongs to no user, so no user comes back.
		assertNull(users.findUserByToken(token));
		assertNull(users.getUserDetailByToken("dead"));
		assertNull(users.listCurrentUserRoles("dead", GUID));
	}

	@Test
	void refusedWritesCarryTheServersMessage() {
		refused("用户不存在", users.insertUserRole("nobody", "ROLE_USER", GUID));
		refused("角色不存在", users.insertUserRole("u3", "ROLE_NONE", GUID));
		refused("部门不存在", users.removeUserDep("u3", "000000", GUID));
		refused("密码错误", users.checkUserPass("u2", "wrong"));
		refused("原密码错误", users.updateUserPass("u2", "wrong", "New@12345", "New@12345"));
		refused("两次输入的密码不一致", users.updateUserPass("u2", "Zhang@123", "New@12345", "Other@123"));
		refused("该账号已被使用", users.registAccountForUserAccount("admin", "x", "Pass@123", "Pass@123", "ROLE_REGISTER", "999999", ""));
		refused("该账号已被使用", users.sendAndBindingMobileCode("13800000001", GUID));
		refused("该账号不存在", users.sendAndResetPasswordEmailCode("统一用户管理平台", "nobody@example.com"));
		ok(users.sendAndBindingMobileCode("13900000011", GUID));
		String code = server.lastCode("13900000011");
		// Picks a six-digit code certain to differ from the one sent.
		refused("验证码错误或已失效", users.bindingForUserMobile("u3", "13900000011", code.equals("000000") ? "111111" : "000000"));
		// A code sent for binding is not accepted for registration.
		refused("验证码错误或已失效", users.registAccountForUserMobile("13900000011", "x", code, "Pass@123", "Pass@123", "ROLE_REGISTER", "999999", ""));
		// A code is tied to its number, so the code sent for one number fails for another.
		refused("验证码错误或已失效", users.bindingForUserMobile("u2", "13900000012", code));
		// The rejected attempts did not use up the code; the correct binding still succeeds.
		ok(users.bindingForUserMobile("u3", "13900000011", code));
		ok(users.sendAndResetPasswordMobileCode("13900000011", GUID));
		String reset = server.lastCode("13900000011");
		ok(users.resetpwdForUserMobile("13900000011", reset, "Reset@123", "Reset@123"));
		// A reset code works only once.
		refused("验证码错误或已失效", users.resetpwdForUserMobile("13900000011", reset, "Reset@456", "Reset@456"));
	}

	@Test
	void anUnreachableServerGivesTheErrorTokenAndTheSystemError() throws Exception {
		StandIn.unreachable();
		// Sign-in turns a connection failure into an AuthenticationServiceException with the busy
		// message.
		AuthenticationServiceException busy = assertThrows(AuthenticationServiceException.class, () -> users.getUserAccessToken("admin", "Admin@123"));
		assertEquals("服务器忙，请稍候再试", busy.getMessage());
		ServiceResult<Map<String, Object>> result = users.checkUserPass("u2", "Zhang@123");
		assertFalse(result.isSuccess());
		// Calls that return a ServiceResult give failure code 500; lookups give null; the
		// client-token fetch throws BadCredentialsException.
		assertEquals("500", result.getCode());
		assertNull(users.findUserById("u2"));
		assertThrows(BadCredentialsException.class, () -> oauth.retrieveCredentialsAccessToken());
		// Pointing back at the still-running server restores normal answers.
		ConstsOAuth2.OAUTH_URL = server.url();
		assertEquals("u2", users.findUserById("u2").getUserId());
	}
}
