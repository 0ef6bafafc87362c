/*
 * Checks which requests StvdRequestMatcher matches. By default it matches methods other than GET,
 * HEAD, TRACE and OPTIONS. Exclude patterns remove matching paths. Once include patterns are set,
 * only those paths match, and still only for the other methods.
 */
package org.caltevel.common.oauth2.security.support;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class StvdRequestMatcherTest {

	static boolean matches(StvdRequestMatcher matcher, String method, String path) {
		MockHttpServletRequest request = new MockHttpServletRequest(method, path);
		request.setServletPath(path);
		return matcher.matches(request);
	}

	@Test
	void matchesUnsafeMethodsOutsideTheExcludedUrls() {
		StvdRequestMatcher matcher = new StvdRequestMatcher();
		for (String method : new String[] { "GET", "HEAD", "TRACE", "OPTIONS" }) {
			assertFalse(matches(matcher, method, "/form/save"), method);
		}
		assertTrue(matches(matcher, "POST", "/form/save"));
		matcher.setExecludeUrls(Arrays.asList("/api/**"));
		assertFalse(matches(matcher, "POST", "/api/users"));
		assertTrue(matches(matcher, "POST", "/form/save"));
	}

	@Test
	void withIncludeUrlsMatchesOnlyThose() {
		StvdRequestMatcher matcher = new StvdRequestMatcher();
		matcher.setIncludeUrls(Arrays.asList("/form/**", "/account/*"));
		assertTrue(matches(matcher, "POST", "/form/save"));
		assertTrue(matches(matcher, "DELETE", "/account/1"));
		assertFalse(matches(matcher, "POST", "/other/save"));
		// Include patterns do not make a GET match.
		assertFalse(matches(matcher, "GET", "/form/save"));
	}
}
