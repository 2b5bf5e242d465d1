/*
 * Keeps all entries in one concurrent map under the key name + "." + key; for example, name "s"
 * and key "k" become "s.k". put and remove return the previous value, or null.
 */
package com.zenronix.framework.web;

import com.zenronix.framework.osgi.commons.cache.CacheService;

import java.util.concurrent.ConcurrentHashMap;

/** In-memory CacheService for the tests: one entry per name and key. */
public class MapCache implements CacheService {
	/**
	 * Left package-visible so tests can read it directly, for example to check that invalidation
	 * emptied it.
	 */
	final ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();

	public Object getCache(String name, String key) {
		return map.get(name + "." + key);
	}

	@SuppressWarnings("unchecked")
	public <T> T putCache(String name, String key, Object value) {
		return (T) map.put(name + "." + key, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T remove(String name, String key) {
		return (T) map.remove(name + "." + key);
	}
}
