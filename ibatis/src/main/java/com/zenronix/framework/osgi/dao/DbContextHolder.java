/*
 * Holds a data-source key for each thread, which DynamicDataSource reads to route connections.
 * clearDsKey removes the entry so a reused thread starts with no key.
 */
package com.zenronix.framework.osgi.dao;

/**
 * 当前线程的数据源键
 * 
 *
 */
public class DbContextHolder {

	/**
	 * The ThreadLocal gives each thread its own key; a thread that never called setDsKey sees
	 * null.
	 */
	private static final ThreadLocal<String> dsKeyHolder = new ThreadLocal<String>();

	public static void setDsKey(String dsKey) {
		dsKeyHolder.set(dsKey);
	}

	public static String getDsKey() {
		return dsKeyHolder.get();
	}

	public static void clearDsKey() {
		dsKeyHolder.remove();
	}
}
