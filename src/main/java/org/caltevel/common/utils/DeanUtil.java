/*
 * Turns a bean's readable properties into a map of their String.valueOf texts, skipping properties
 * whose value is null.
 */
package org.caltevel.common.utils;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

public class DeanUtil {
	/**
	 * 将Bean中不为null的可读属性转换为字符串Map（不含class）
	 */
	public static Map<String, String> beanToStrMap(Object bean) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		// Stopping introspection at Object.class leaves out getClass, so no class entry appears. A
		// getter that throws surfaces as an exception from invoke.
		for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
			if (pd.getReadMethod() != null) {
				Object value = pd.getReadMethod().invoke(bean);
				if (value != null) {
					map.put(pd.getName(), String.valueOf(value));
				}
			}
		}
		return map;
	}
}
