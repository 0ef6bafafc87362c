/*
 * Wraps one named EHCache region. initCache must run first, because get, put and remove all use
 * the cache it looks up.
 */
package org.caltevel.core.util.cache;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * EHCache缓存工具，所有实例共用一个由classpath下ehcache.xml配置的CacheManager
 */
public class EHCacheUtil {
	private Cache cache;

	public void initCache(String cacheName) {
		cache = CacheManager.create().getCache(cacheName);
	}

	public Object get(Object key) {
		Element element = cache.get(key);
		// A missing key gives null, so a stored null value cannot be told apart from an absent
		// entry.
		return element == null ? null : element.getObjectValue();
	}

	public void put(Object key, Object value) {
		cache.put(new Element(key, value));
	}

	public boolean remove(Object key) {
		return cache.remove(key);
	}
}
