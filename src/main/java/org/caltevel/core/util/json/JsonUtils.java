/*
 * Converts between JSON text and beans with json-lib, building a new JsonConfig per call. The root
 * class is the given bean's class, and snake_case keys are turned into camelCase property names.
 * Keys with no writable property are skipped, and a JSON object met where a String is wanted is
 * kept as its JSON text. List properties get their element classes from their setters' generic
 * types.
 */
package org.caltevel.core.util.json;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ezmorph.object.DateMorpher;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;
import net.sf.json.util.JavaIdentifierTransformer;
import net.sf.json.util.NewBeanInstanceStrategy;
import net.sf.json.util.PropertySetStrategy;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * JSON与Bean互转（json-lib）：下划线命名的键对应驼峰属性，日期取yyyy-MM-dd HH:mm:ss或yyyy-MM-dd，
 * List属性按其泛型元素类型转换，Bean中没有的键忽略
 */
public class JsonUtils {
	static {
		// Registered once, when the class loads, on json-lib's global morpher registry. It
		// therefore applies to any json-lib conversion in the same JVM. Date text is tried in the
		// two patterns in the order given.
		JSONUtils.getMorpherRegistry().registerMorpher(new DateMorpher(new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }));
	}

	private static final JavaIdentifierTransformer CAMEL_CASE = new JavaIdentifierTransformer() {
		public String transformToJavaIdentifier(String str) {
			StringBuilder sb = new StringBuilder();
			for (String part : str.split("_")) {
				// The first part stays as written and each later part gets an upper-case first
				// letter, so "access_token" becomes "accessToken". Empty parts from doubled
				// underscores add nothing.
				sb.append(sb.length() == 0 || part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
			}
			return sb.toString();
		}
	};

	private static final PropertySetStrategy SKIP_UNKNOWN = new PropertySetStrategy() {
		public void setProperty(Object bean, String key, Object value) {
			// Keys with no writable property on the bean are skipped here instead of being passed
			// to the default strategy.
			if (PropertyUtils.isWriteable(bean, key)) {
				PropertySetStrategy.DEFAULT.setProperty(bean, key, value);
			}
		}
	};

	/**
	 * 字符串属性的值为JSON对象时（如配置内容），取其JSON文本
	 */
	private static final NewBeanInstanceStrategy JSON_TEXT = new NewBeanInstanceStrategy() {
		public Object newInstance(@SuppressWarnings("rawtypes") Class target, JSONObject source)
				throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
			// For any other target class the default strategy builds the instance.
			return target == String.class ? source.toString() : NewBeanInstanceStrategy.DEFAULT.newInstance(target, source);
		}
	};

	public static JSONObject coverToJson(Object obj) {
		return JSONObject.fromObject(obj);
	}

	public static Object textToBean(Object bean, String json) {
		// Only bean.getClass() is used: the object passed in is not filled, and a new instance is
		// returned.
		return JSONObject.toBean(JSONObject.fromObject(json), config(bean.getClass()));
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> textToBeanList(T bean, String json) {
		return (List<T>) JSONArray.toCollection(JSONArray.fromObject(json), config(bean.getClass()));
	}

	private static JsonConfig config(Class<?> beanClass) {
		JsonConfig config = new JsonConfig();
		config.setRootClass(beanClass);
		config.setJavaIdentifierTransformer(CAMEL_CASE);
		config.setPropertySetStrategy(SKIP_UNKNOWN);
		config.setNewBeanInstanceStrategy(JSON_TEXT);
		config.setClassMap(elementClasses(beanClass, new HashMap<String, Class<?>>()));
		return config;
	}

	/**
	 * 由List属性的泛型类型得到各属性的元素类型
	 */
	private static Map<String, Class<?>> elementClasses(Class<?> beanClass, Map<String, Class<?>> classMap) {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass, Object.class).getPropertyDescriptors()) {
				if (pd.getWriteMethod() == null || !List.class.isAssignableFrom(pd.getPropertyType())) {
					continue;
				}
				// The setter's parameter carries the generic argument, so
				// setChildren(List<TreeNode>) maps "children" to TreeNode.
				Type type = pd.getWriteMethod().getGenericParameterTypes()[0];
				if (type instanceof ParameterizedType
						&& ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class
						&& !classMap.containsKey(pd.getName())) {
					Class<?> elementClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
					classMap.put(pd.getName(), elementClass);
					// Recursing into the element class lets lists nested inside list elements
					// convert to their own element types too.
					elementClasses(elementClass, classMap);
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return classMap;
	}
}
