/*
 * Supplies Spring Security with the roles needed to invoke a method, built from role-resource rows
 * of type "METHOD" fetched for Consts.GUID. The constructor loads these rows into a static map
 * from Ant-style pattern to roles, and setResourceMap can replace its contents later.
 * getAttributes matches the method's qualified name against every pattern and unions the roles of
 * all matches.
 */
package org.caltevel.common.oauth2.security.support;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.access.method.AbstractMethodSecurityMetadataSource;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.caltevel.common.Consts;
import org.caltevel.common.oauth2.security.support.dto.RoleResDto;
import org.caltevel.common.oauth2.security.support.service.Oauth2ClientResourcesService;

public class MethodSecurityMetadataSource extends AbstractMethodSecurityMetadataSource {
	private final PathMatcher pathMatcher = new AntPathMatcher();

	/**
	 * Static, so constructing a new instance or calling setResourceMap replaces the rules seen by
	 * all instances.
	 */
	private static Map<String, Collection<ConfigAttribute>> resourceMap = null;
	private Oauth2ClientResourcesService resourcesService;
	public Oauth2ClientResourcesService getResourcesService() {
		return resourcesService;
	}

	public void setResourcesService(Oauth2ClientResourcesService resourcesService) {
		this.resourcesService = resourcesService;
	}

	public MethodSecurityMetadataSource(Oauth2ClientResourcesService resourcesService) {
		this.resourcesService = resourcesService;
		loadResourceDefine();
	}

	/**
	 * Copies the entries into the existing map instead of keeping the caller's map. A null
	 * argument throws after the map has already been cleared.
	 */
	public static void setResourceMap(Map<String, Collection<ConfigAttribute>> resourcemap) {
		if (resourceMap == null) {
			resourceMap = new HashMap<String, Collection<ConfigAttribute>>();
		} else {
			resourceMap.clear();
		}
		resourceMap.putAll(resourcemap);
	}

	private void loadResourceDefine() {

		if (resourceMap == null) {
			resourceMap = new HashMap<String, Collection<ConfigAttribute>>();
		} else {
			resourceMap.clear();
		}


		String resId = "";
		Collection<ConfigAttribute> configAttributes = new ArrayList<ConfigAttribute>();
		List<RoleResDto> list = resourcesService.findRoleResourceByType(Consts.GUID, "METHOD");
		// consecutive rows with the same resource id are merged into one role list
		for (int i = 0; i < list.size(); i++) {
			RoleResDto roleResDto = list.get(i);
			resId = roleResDto.getResId();
			configAttributes = new ArrayList<ConfigAttribute>();
			configAttributes.add(new SecurityConfig(roleResDto.getRoleId()));
			// E.g. rows (r1,A), (r1,B), (r2,C) map r1's content to [A,B] and r2's to [C]. If r1's
			// rows are not adjacent, the later group's put overwrites the earlier one.
			for (int j = i + 1; j < list.size(); j++) {
				if (list.get(j).getResId().equals(resId)) {
					configAttributes.add(new SecurityConfig(list.get(j).getRoleId()));
					// Advancing i skips the rows already merged, so the outer loop resumes at the
					// next resource.
					i++;
				} else {
					break;
				}
			}
			// Keyed by the row's content pattern, not its id, so two resources with equal content
			// keep only the last put.
			resourceMap.put(roleResDto.getContent(), configAttributes);
		}
	}

	public Collection<ConfigAttribute> getAttributes(Method method, Class<?> targetClass) {
		Collection<ConfigAttribute> configAttributes = new ArrayList<ConfigAttribute>();
		// Uses the declaring class plus the method name, e.g. a.b.Svc.save. Overloads share one
		// key, and targetClass is not used.
		String methodName = method.getDeclaringClass().getName() + "." + method.getName();
		System.out.println("请求方法:" + methodName);

		if (resourceMap == null || resourceMap.isEmpty()) {
			return null;
		} else {
			Iterator<String> ite = resourceMap.keySet().iterator();
			while (ite.hasNext()) {
				String resURL = ite.next();

				// The default AntPathMatcher splits on '/', so a dotted name is one segment and
				// '*' spans dots; e.g. a.b.* matches a.b.Svc.save.
				if (pathMatcher.match(resURL, methodName)) {
					configAttributes.addAll(resourceMap.get(resURL));
				}

			}
			if (configAttributes.isEmpty()) {
				// A method that matches no pattern requires the role "nobody".
				configAttributes.add(new SecurityConfig("nobody"));
			}
			for (ConfigAttribute configAttribute : configAttributes) {
				System.out.println("请求url匹配角色："+configAttribute.toString());
			}
			return configAttributes;
		}
	}

	public Collection<ConfigAttribute> getAllConfigAttributes() {
		return null;
	}

}
