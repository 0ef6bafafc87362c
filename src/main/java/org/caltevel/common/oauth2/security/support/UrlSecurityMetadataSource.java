/*
 * Supplies the roles a FilterInvocation's URL requires. The constructor fills a static map from
 * Ant pattern to roles: first a fixed "/login**" rule for ROLE_ANONYMOUS, then the "URL"
 * role-resource rows for Consts.GUID, merging adjacent rows that share a resource id.
 * getAttributes unions the roles of every pattern matching the request URL and falls back to
 * "nobody".
 */
package org.caltevel.common.oauth2.security.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.intercept.FilterInvocationSecurityMetadataSource;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.caltevel.common.Consts;
import org.caltevel.common.oauth2.security.support.dto.RoleResDto;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientResourcesService;

public class UrlSecurityMetadataSource implements FilterInvocationSecurityMetadataSource {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Static and shared by all instances; each construction or setResourceMap call replaces its
	 * contents.
	 */
	private static Map<String, Collection<ConfigAttribute>> resourceMap = null;
	
	/**
	 * Replaces the whole map, including the built-in /login** rule, which survives only if the
	 * given map contains it.
	 */
	public static void setResourceMap(Map<String, Collection<ConfigAttribute>> resourcemap){
		if (resourceMap == null) {
			resourceMap = new HashMap<String, Collection<ConfigAttribute>>();
		} else {
			resourceMap.clear();
		}
		resourceMap.putAll(resourcemap);
	}

	private final PathMatcher pathMatcher = new AntPathMatcher();
	private Oauth2ClientResourcesService resourcesService;

	public Oauth2ClientResourcesService getResourcesService() {
		return resourcesService;
	}

	public void setResourcesService(Oauth2ClientResourcesService resourcesService) {
		this.resourcesService = resourcesService;
	}


	public UrlSecurityMetadataSource(Oauth2ClientResourcesService resourcesService) {
		this.resourcesService = resourcesService;
		loadResourceDefine();
	}

	public Collection<ConfigAttribute> getAllConfigAttributes() {
		return null;
	}

	/**
	 * Accepts every class, so getAttributes rejects only null; other non-FilterInvocation objects
	 * reach the instanceof test and get null.
	 */
	public boolean supports(Class<?> clazz) {
		return true;
	}

	private void loadResourceDefine() {

		if (resourceMap == null) {
			resourceMap = new HashMap<String, Collection<ConfigAttribute>>();
		} else {
			resourceMap.clear();
		}
		Collection<ConfigAttribute> configConsts = new ArrayList<ConfigAttribute>();
		configConsts.add(new SecurityConfig("ROLE_ANONYMOUS"));

		// Added before the database rows, so a row whose content is also "/login**" replaces this
		// rule.
		resourceMap.put("/login**", configConsts);

		logger.info("    Request GUID:"+Consts.GUID);

		String resId = "";
		Collection<ConfigAttribute> configAttributes = new ArrayList<ConfigAttribute>();
		// Rows must arrive grouped by resource id for every role of a pattern to be collected into
		// one list.
		List<RoleResDto> list = resourcesService.findRoleResourceByType(Consts.GUID, "URL");
		// consecutive rows with the same resource id are merged into one role list
		for (int i = 0; i < list.size(); i++) {
			RoleResDto roleResDto = list.get(i);
			resId = roleResDto.getResId();
			configAttributes = new ArrayList<ConfigAttribute>();
			configAttributes.add(new SecurityConfig(roleResDto.getRoleId()));
			for (int j = i + 1; j < list.size(); j++) {
				if (list.get(j).getResId().equals(resId)) {
					configAttributes.add(new SecurityConfig(list.get(j).getRoleId()));
					// Skips the rows just merged so the outer loop resumes at the next resource.
					i++;
				} else {
					break;
				}
			}
			resourceMap.put(roleResDto.getContent(), configAttributes);
		}
	}

	public Collection<ConfigAttribute> getAttributes(Object object) throws IllegalArgumentException {
		if (object == null || !this.supports(object.getClass())) {
			throw new IllegalArgumentException("Object must be a FilterInvocation");
		}

		
		Collection<ConfigAttribute> configAttributes = new ArrayList<ConfigAttribute>();
		if (object instanceof FilterInvocation) {
			String requestUrl = ((FilterInvocation) object).getRequestUrl();
			String requestMethod = ((FilterInvocation) object).getHttpRequest().getMethod();
			logger.info("    Request url:["+requestMethod+"]" + requestUrl);


			// Returns null instead of attributes when the map has been emptied through
			// setResourceMap.
			if (resourceMap == null || resourceMap.isEmpty()) {
				return null;
			} else {
				Iterator<String> ite = resourceMap.keySet().iterator();
				while (ite.hasNext()) {
					String resURL = ite.next();

					if (pathMatcher.match(resURL, requestUrl)) {
						configAttributes.addAll(resourceMap.get(resURL));
					}

				}
				if (configAttributes.isEmpty()) {
					// A URL that matches no pattern requires the role "nobody".
					configAttributes.add(new SecurityConfig("nobody"));
				}
				logger.info("    Request url need roles:"+configAttributes);
				return configAttributes;

			}			
		} else {
			return null;
		}

	}
}
