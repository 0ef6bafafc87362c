/*
 * Extends Spring's CharacterEncodingFilter so that, when the init parameter forceTranscode is
 * exactly "true", requests reach the chain wrapped in CharacterTranscodeRequest. Paths matching an
 * exclusion pattern pass through unwrapped. The patterns come from exclusionsTranscodePath as a
 * comma list and are matched Ant-style after the context path is stripped from the URI.
 */
package org.caltevel.common.security.filter.web;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.caltevel.core.web.URLUtil;

/**
 * 编码过滤器处理器<br>
 */
public class SysCharacterEncodingFilter extends CharacterEncodingFilter{
	private final PathMatcher pathMatcher = new AntPathMatcher();
	private Set<String> excludesPattern;
	protected String contextPath;
	
	@Override
	protected void doFilterInternal( HttpServletRequest request, HttpServletResponse response, FilterChain filterChain ) throws ServletException, IOException{
		//是否对中文字符串进行转码,如果需要则进行转码
		String forceTranscode = getFilterConfig().getInitParameter("forceTranscode");
		if (!StringUtils.isEmpty(forceTranscode) && (("true".equals(forceTranscode)))) {
			String exclusions = getFilterConfig().getInitParameter("exclusionsTranscodePath");
			if(!StringUtils.isEmpty(exclusions)) {
				excludesPattern = new HashSet<String>(Arrays.asList(exclusions.split("\\s*,\\s*")));
				contextPath = URLUtil.getContextPath(getFilterConfig().getServletContext());
				if(isExclusion(request.getRequestURI())) {
					super.doFilterInternal(request, response, filterChain);
					return;
				}
			}
			super.doFilterInternal(new CharacterTranscodeRequest(request, request.getParameterMap()),response, filterChain);
		}else {
			super.doFilterInternal(request, response, filterChain);
		}
	}
	
	private boolean isExclusion(String requestURI) {
		String requestUri = requestURI;
		if (excludesPattern != null && requestUri != null) {
			if (contextPath != null && requestUri.startsWith(contextPath)) {
				requestUri = requestUri.substring(contextPath.length());
				if(!requestUri.startsWith("/")) {
					requestUri = "/" + requestUri;
				}
			}
			//使用PathMatcher匹配路径
			for(String pattern:excludesPattern) {
				if (pathMatcher.match(pattern, requestUri)) {
					return true;
				}
			}
			// The result is also false when no patterns were set.
			return false;
		}
		return false;
	}
}
