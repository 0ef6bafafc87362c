/*
 * Decides whether a request is selected by its path and HTTP method. The servlet path must match
 * an include pattern, or any path if none are set, and must match no exclude pattern. The method
 * must also not appear in notAllowedMethods, which defaults to GET, HEAD, TRACE and OPTIONS.
 */
package org.caltevel.common.oauth2.security.support;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

public class StvdRequestMatcher implements RequestMatcher {
	private List<String> execludeUrls;
	private List<String> includeUrls;
	private List<String> notAllowedMethods=new ArrayList<String>();
	
	public List<String> getExecludeUrls() {
		return execludeUrls;
	}

	public void setExecludeUrls(List<String> execludeUrls) {
		this.execludeUrls = execludeUrls;
	}

	public List<String> getIncludeUrls() {
		return includeUrls;
	}

	public void setIncludeUrls(List<String> includeUrls) {
		this.includeUrls = includeUrls;
	}
	
	public List<String> getNotAllowedMethods() {
		return notAllowedMethods;
	}

	/**
	 * Replaces the defaults entirely, so any omitted method becomes allowed.
	 */
	public void setNotAllowedMethods(List<String> notAllowedMethods) {
		this.notAllowedMethods = notAllowedMethods;
	}

	public StvdRequestMatcher() {
		notAllowedMethods.add("GET");
		notAllowedMethods.add("HEAD");
		notAllowedMethods.add("TRACE");
		notAllowedMethods.add("OPTIONS");
	}

	public boolean matches(HttpServletRequest request) {
		PathMatcher pathMatcher = new AntPathMatcher();
		// getServletPath leaves out the context path, and for prefix servlet mappings it also
		// leaves out the path info.
		String path = request.getServletPath();

		boolean bMatched=false;
		if(includeUrls!=null && includeUrls.size()>0){
			for(String url:includeUrls){
				if(pathMatcher.match(url, path))
					bMatched=true;
					
			}
		}else
			bMatched=true;
		if(bMatched && execludeUrls!=null && execludeUrls.size()>0){
			for(String url:execludeUrls){
				if(pathMatcher.match(url, path))
					bMatched=false;
			}
		}
		if(bMatched){
			for(String method:notAllowedMethods){
				// The comparison ignores case on both sides.
				if(method.toUpperCase().equals(request.getMethod().toUpperCase()))
					bMatched=false;
			}
		}
		return bMatched;
	}
}
