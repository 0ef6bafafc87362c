/*
 * Calls UserAuthenticationFilter.attemptAuthentication directly with mock requests built like the
 * login page's post: an RSA-encrypted password plus a captcha that must match the one in the
 * session. The filter is built once over a ProviderManager and a detail service whose users
 * service comes from StandIn. Each test starts a new AccountServer, and afterwards it stops the
 * server and clears the security context. The tests cover a good sign-in and the session and
 * SecurityUserHolder data it produces, the wrong-password count-down and timed lock kept in the
 * ehcache passwordRetryCache, captcha and blank-name refusals, and a server that cannot be
 * reached.
 */
package org.caltevel.common.oauth2.security.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.stream.Collectors;

import javax.crypto.Cipher;

import org.caltevel.common.ConstsOAuth2;
import org.caltevel.common.oauth2.security.support.StandIn;
import org.caltevel.common.oauth2.security.support.UserAuthenticationProvider;
import org.caltevel.common.oauth2.security.support.UserSessionInfo;
import org.caltevel.common.oauth2.security.support.dto.UserDetail;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientUsersService;
import org.caltevel.common.oauth2.security.support.service.impl.Oauth2ClientUserDetailServiceImpl;
import org.caltevel.common.security.SecurityUserHolder;
import org.caltevel.common.utils.encode.RSAUtil;
import org.caltevel.core.util.DateUtil;
import org.caltevel.stub.AccountServer;
import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

// Sign-in through the filter, and the signed-in user's details and session information
class UserAuthenticationFilterTest {
	/**
	 * Built once in setUp and reused by every test; only the server behind it is restarted for
	 * each test.
	 */
	static UserAuthenticationFilter filter;
	/**
	 * Derived in setUp from the private key file, so form can encrypt passwords for the key pair
	 * the filter decrypts with.
	 */
	static PublicKey publicKey;
	AccountServer server;

	@BeforeAll
	static void setUp() throws Exception {
		// The detail service is created by hand and only its users service comes from the Spring
		// context.
		Oauth2ClientUserDetailServiceImpl detailService = new Oauth2ClientUserDetailServiceImpl();
		detailService.setUsersService(StandIn.services().getBean(Oauth2ClientUsersService.class));
		filter = new UserAuthenticationFilter();
		filter.setAuthenticationManager(new ProviderManager(new UserAuthenticationProvider(detailService)));
		// The public key is rebuilt from the modulus and public exponent that the CRT private key
		// carries, so the test needs only one key file.
		String privateKey = RSAUtil.readTxt(UserAuthenticationFilterTest.class.getResource("/rsakey/privateKey.txt").getFile());
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
	}

	@BeforeEach
	void start() throws Exception {
		// StandIn.start also points ConstsOAuth2 at the new server and replaces the client token
		// with an empty one.
		server = StandIn.start();
	}

	@AfterEach
	void stop() {
		server.stop();
		// Removes the authentication that theRightPasswordSignsIn puts in the context, so
		// SecurityUserHolder in a later test sees no user.
		SecurityContextHolder.clearContext();
	}

	/** A sign-in form as the page posts it, with the captcha that the page left in the session. */
	static MockHttpServletRequest form(String username, String password) throws Exception {
		// RSA with PKCS#1 v1.5 padding; the ciphertext is Base64 encoded below because a request
		// parameter must be text.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/login");
		request.setParameter("username", username);
		request.setParameter("password", Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes())));
		// The submitted captcha differs from the session copy only in letter case. Sign-ins with
		// this form succeed, which shows that the comparison ignores case.
		request.setParameter("validateCode", "ab12");
		request.getSession().setAttribute("validateCode", "AB12");
		return request;
	}

	static String refusal(MockHttpServletRequest request) {
		// Returns the message of the AuthenticationServiceException (or subclass) the filter must
		// throw. The assertion fails if the filter signs the user in or throws another type.
		return assertThrows(AuthenticationServiceException.class, () -> filter.attemptAuthentication(request, new MockHttpServletResponse())).getMessage();
	}

	static String triesLeft(int tries) {
		// Expected refusal text for a wrong password with the given number of tries left; the text
		// names five tries and a fifteen-minute lock.
		return "您还有" + tries + "次密码输入机会，连续输入5次错误，账号将被锁定15分钟";
	}

	@Test
	void theRightPasswordSignsIn() throws Exception {
		MockHttpServletRequest request = form("admin", "Admin@123");
		Authentication authentication = filter.attemptAuthentication(request, new MockHttpServletResponse());
		assertTrue(authentication.isAuthenticated());
		// Authorities come back in order: the anonymous role first, then the user's own role.
		assertEquals(Arrays.asList("ROLE_ANONYMOUS", "ROLE_ADMIN"),
				authentication.getAuthorities().stream().map(GrantedAuthority::getAuthority).collect(Collectors.toList()));
		// A success records the typed login name in the session and removes the captcha from it.
		assertEquals("admin", request.getSession().getAttribute("SPRING_SECURITY_SUCCESS_USERNAME"));
		assertNull(request.getSession().getAttribute("validateCode"));

		// SecurityUserHolder reads from SecurityContextHolder, so the authentication must be
		// stored there before any holder call.
		SecurityContextHolder.getContext().setAuthentication(authentication);
		UserDetail detail = SecurityUserHolder.getCurrentUserDetail();
		// The principal's username is the user id u1, not the login name admin that was typed.
		assertEquals("u1", detail.getUsername());
		assertNotNull(SecurityUserHolder.getUserAccessToken());
		assertEquals("ROLE_ADMIN", SecurityUserHolder.getRoleCodes(null));
		// With null the holder answers for one system and with SYS_DEMO_APP for another, so the
		// same user gets departments 100000,100100 in one and 200000 in the other.
		assertEquals("100000,100100", SecurityUserHolder.getDepCodes(null));
		assertEquals("d1", SecurityUserHolder.getCurrentMaxAuthDepId(null));
		assertEquals("200000", SecurityUserHolder.getDepCodes("SYS_DEMO_APP"));
		assertEquals("13800000001", SecurityUserHolder.getUserLoginMobile());
		assertEquals("1", SecurityUserHolder.getUserAuthType());
		// UserSessionInfo hands back the very principal object it was given.
		assertSame(detail, new UserSessionInfo(authentication.getPrincipal(), "session-1", new Date()).getPrincipal());
	}

	@Test
	void wrongPasswordsCountDownThenLockTheAccount() throws Exception {
		// Four wrong passwords count the remaining tries down, 4, 3, 2, 1.
		for (int tries = 4; tries > 0; tries--) {
			assertEquals(triesLeft(tries), refusal(form("lisi", "wrong")));
		}
		// The fifth wrong password locks the account. After that even the right password gets the
		// locked message.
		assertEquals("您已连续输入5次错误，账号将被锁定，请于15分钟后重试", refusal(form("lisi", "wrong")));
		assertEquals("当前账号已被锁定，请于15分钟后重试", refusal(form("lisi", "wrong")));
		assertEquals("当前账号已被锁定，请于15分钟后重试", refusal(form("lisi", "Lisi@123")));
		// 16 minutes on, in ehcache's own terms, the lock and the count have both lapsed
		Cache cache = CacheManager.create().getCache("passwordRetryCache");
		// Backdates the entries by 16 minutes instead of waiting that long.
		long t = System.currentTimeMillis() - 16 * 60 * 1000;
		for (String key : new String[] { "lisi", "lisi_locktime" }) {
			Element old = cache.getQuiet(key);
			// The count keeps its value. The lock time is a Y2DTIME_FORMAT string, so it is
			// parsed, moved back 16 minutes and formatted again.
			Object value = key.equals("lisi") ? old.getObjectValue()
					: DateUtil.Y2DTIME_FORMAT.format(DateUtil.getMinuteAdd(DateUtil.Y2DTIME_FORMAT.parse(old.getObjectValue().toString()), -16));
			// The new Element keeps version and hit count but sets creation, access and update
			// times to t, and leaves the lifespan to the cache defaults, so the cache's own expiry
			// is measured from the older times. putQuiet writes it without counting as an access.
			cache.putQuiet(new Element(key, value, old.getVersion(), t, t, old.getHitCount(), true, 0, 0, t));
		}
		// With both entries lapsed, the right password signs in again.
		assertTrue(filter.attemptAuthentication(form("lisi", "Lisi@123"), new MockHttpServletResponse()).isAuthenticated());
		// a lapsed lock starts the count again, even while the old count is still cached
		cache.put(new Element("zhangsan", 5));
		cache.put(new Element("zhangsan_locktime", DateUtil.Y2DTIME_FORMAT.format(DateUtil.getMinuteAdd(new Date(), -16))));
		assertTrue(filter.attemptAuthentication(form("zhangsan", "Zhang@123"), new MockHttpServletResponse()).isAuthenticated());
	}

	@Test
	void theCaptchaAndTheUsernameAreChecked() throws Exception {
		MockHttpServletRequest request = form("zhangsan@example.com", "Zhang@123");
		// Replaces the matching captcha with one that differs in more than letter case.
		request.setParameter("validateCode", "zz99");
		assertEquals("验证码不正确！", refusal(request));
		// A username of only whitespace is refused as empty.
		assertEquals("登录名不能为空！", refusal(form(" ", "Zhang@123")));
		// An email account is accepted as the username too, once the captcha matches.
		assertTrue(filter.attemptAuthentication(form("zhangsan@example.com", "Zhang@123"), new MockHttpServletResponse()).isAuthenticated());
	}

	@Test
	void anUnreachableServerSaysBusyAndClearsTheCount() throws Exception {
		// Two wrong passwords leave 3 tries.
		assertEquals(triesLeft(4), refusal(form("zhangsan", "wrong")));
		assertEquals(triesLeft(3), refusal(form("zhangsan", "wrong")));
		StandIn.unreachable();
		// A connection failure gives a busy refusal rather than counting as a wrong password.
		assertTrue(refusal(form("zhangsan", "Zhang@123")).contains("服务器忙"));
		// Points back at the still-running server without restarting it, so its state is kept.
		ConstsOAuth2.OAUTH_URL = server.url();
		// Only 4 tries are left again, so the busy failure reset the count.
		assertEquals(triesLeft(4), refusal(form("zhangsan", "wrong")));
	}
}
