package com.zenronix.framework.osgi.commons.cache;

/**
 * 缓存服务.
 * 每个条目由缓存名(name)与键(key)确定.
 */
public interface CacheService {

	/**
	 * 取缓存值, 无此条目时返回null
	 */
	public Object getCache(String name, String key);

	/**
	 * 存入缓存值, 返回值由实现决定
	 */
	public <T> T putCache(String name, String key, Object value);

	/**
	 * 删除缓存条目, 返回值由实现决定
	 */
	public <T> T remove(String name, String key);
}
