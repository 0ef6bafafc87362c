/*
 * Checks that UrlSecurityMetadataSource and MethodSecurityMetadataSource turn the resources served
 * by the AccountServer into role lists. It also checks that a FilterSecurityInterceptor using the
 * URL source with a RoleVoter admits or refuses accounts by their roles. One server and one
 * service context serve the whole class. The security context is cleared after each test because
 * passes stores a signed-in user in it.
 */
package org.caltevel.common.oauth2.security.support;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.caltevel.common.enums.UserLoginTypeEnum;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientResourcesService;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientUsersService;
import org.caltevel.common.oauth2.security.support.service.impl.Oauth2ClientUserDetailServiceImpl;
import org.caltevel.common.utils.PwdUtil;
import org.caltevel.stub.AccountServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.vote.AffirmativeBased;
import org.springframework.security.access.vote.RoleVoter;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;

// URL and method access rules from the stand-in's resources
class AccessRulesTest {
	/**
	 * Started once for the class; the tests here only read from it.
	 */
	static AccountServer server;
	static AnnotationConfigApplicationContext context;

	@BeforeAll
	static void start() throws Exception {
		server = StandIn.start();
		context = StandIn.services();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@AfterEach
	void signOut() {
		SecurityContextHolder.clearContext();
	}

	/**
	 * Turns the attributes into their strings, keeping the order the source returned them in.
	 */
	static List<String> roles(Collection<ConfigAttribute> attributes) {
		return attributes.stream().map(ConfigAttribute::getAttribute).collect(Collectors.toList());
	}

	/** Whether the signed-in account passes the interceptor on a GET of the path. */
	static boolean passes(FilterSecurityInterceptor interceptor, String account, String password, String path) throws Exception {
		// Each call signs the account in again through a provider chain built as in the filter
		// test, so the roles checked are the ones the account really gets.
		Oauth2ClientUserDetailServiceImpl detailService = new Oauth2ClientUserDetailServiceImpl();
		detailService.setUsersService(context.getBean(Oauth2ClientUsersService.class));
		SecurityContextHolder.getContext().setAuthentication(new ProviderManager(new UserAuthenticationProvider(detailService))
				.authenticate(new UsernamePasswordAuthenticationToken(account, password)));
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		// The servlet path is set because FilterInvocation builds the URL it matches from it, not
		// from the request URI alone.
		request.setServletPath(path);
		MockFilterChain chain = new MockFilterChain();
		try {
			interceptor.doFilter(request, new MockHttpServletResponse(), chain);
		} catch (AccessDeniedException e) {
			return false;
		}
		// MockFilterChain records the request only when the interceptor passes it on, so a
		// non-null request means access was granted.
		return chain.getRequest() != null;
	}

	@Test
	void urlRules() throws Exception {
		UrlSecurityMetadataSource source = new UrlSecurityMetadataSource(context.getBean(Oauth2ClientResourcesService.class));
		assertEquals(Arrays.asList("ROLE_ADMIN", "ROLE_USER"), roles(source.getAttributes(new FilterInvocation("/user/profile", "GET"))));
		assertEquals(Arrays.asList("ROLE_ADMIN"), roles(source.getAttributes(new FilterInvocation("/admin/users", "GET"))));
		assertEquals(Arrays.asList("ROLE_ANONYMOUS"), roles(source.getAttributes(new FilterInvocation("/login", "POST"))));
		// Only nobody is returned here. RoleVoter abstains on attributes without the ROLE_ prefix,
		// and AffirmativeBased refuses by default when every voter abstains.
		assertEquals(Arrays.asList("nobody"), roles(source.getAttributes(new FilterInvocation("/demo/home", "GET"))));

		FilterSecurityInterceptor interceptor = new FilterSecurityInterceptor();
		interceptor.setSecurityMetadataSource(source);
		interceptor.setAccessDecisionManager(new AffirmativeBased(Arrays.asList(new RoleVoter())));
		// Returns the token unchanged. The context already holds an authenticated token, so the
		// interceptor has nothing to check again.
		interceptor.setAuthenticationManager(authentication -> authentication);
		// Checks that the metadata source, decision manager and authentication manager are all set
		// before use.
		interceptor.afterPropertiesSet();
		assertTrue(passes(interceptor, "zhangsan", "Zhang@123", "/user/profile"));
		assertFalse(passes(interceptor, "zhangsan", "Zhang@123", "/admin/users"));
		assertTrue(passes(interceptor, "admin", "Admin@123", "/admin/users"));
		// This account holds ROLE_REGISTER, which neither role rule for /user/profile accepts.
		assertFalse(passes(interceptor, "lisi", "Lisi@123", "/user/profile"));
	}

	@Test
	void methodRules() throws Exception {
		MethodSecurityMetadataSource source = new MethodSecurityMetadataSource(context.getBean(Oauth2ClientResourcesService.class));
		// Method rules are looked up by the Method and its target class.
		assertEquals(Arrays.asList("ROLE_ADMIN", "ROLE_USER"),
				roles(source.getAttributes(PwdUtil.class.getMethod("chechPwdStrength", String.class), PwdUtil.class)));
		// A method without a rule gets nobody, the same as an unmatched URL.
		assertEquals(Arrays.asList("nobody"),
				roles(source.getAttributes(UserLoginTypeEnum.class.getMethod("getName", String.class), UserLoginTypeEnum.class)));
	}
}
