/*
 * Runs SysCharacterEncodingFilter over one POST request per case, using Spring's mock servlet
 * classes, and checks the request that the filter passes down the chain. Each filter is set to
 * UTF-8 with two excluded path patterns, and forces transcoding only when asked. Each request
 * carries a garbled Chinese name and an HTML fragment.
 */
package org.caltevel.common.security.filter.web;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class SysCharacterEncodingFilterTest {
	/** "中文" sent as UTF-8 and decoded by the container as ISO-8859-1. */
	static final String GARBLED = new String("中文".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);

	/** The request that the filter hands on down the chain, for a POST to the path. */
	static HttpServletRequest filter(boolean forceTranscode, String path) throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("encoding", "UTF-8");
		if (forceTranscode) {
			config.addInitParameter("forceTranscode", "true");
		}
		// A space follows the comma, yet both patterns must still match the excluded paths in the
		// second test.
		config.addInitParameter("exclusionsTranscodePath", "/upload/**, /raw/*");
		SysCharacterEncodingFilter filter = new SysCharacterEncodingFilter();
		filter.init(config);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", path);
		request.addParameter("name", GARBLED);
		request.addParameter("html", "<b>&\"'</b>");
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		// MockFilterChain keeps the request it was called with, which may be a wrapper, so the
		// tests read that request and not the original.
		return (HttpServletRequest) chain.getRequest();
	}

	@Test
	void transcodesAndEscapesTheParameters() throws Exception {
		HttpServletRequest request = filter(true, "/form/save");
		assertEquals("UTF-8", request.getCharacterEncoding());
		assertEquals("中文", request.getParameter("name"));
		assertEquals("中文", request.getParameterValues("name")[0]);
		// Each of < > & " ' is expected as an entity, with the apostrophe as the numeric &#39;.
		assertEquals("&lt;b&gt;&amp;&quot;&#39;&lt;/b&gt;", request.getParameter("html"));
	}

	@Test
	void leavesExcludedPathsAndUnforcedFiltersAlone() throws Exception {
		// Two excluded paths with transcoding forced, and a normal path without it, are each
		// expected to leave both parameters exactly as sent.
		for (HttpServletRequest request : new HttpServletRequest[] { filter(true, "/upload/file"), filter(true, "/raw/x"), filter(false, "/form/save") }) {
			assertEquals(GARBLED, request.getParameter("name"));
			assertEquals("<b>&\"'</b>", request.getParameter("html"));
		}
	}
}
