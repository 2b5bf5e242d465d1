/*
 * Returns the current time in milliseconds through a single static call; the class has no
 * instances.
 */
package com.zenronix.framework.osgi.commons.util;

/**
 * 时间工具类.
 * 
 */
public final class TimeUtil {

	private TimeUtil() {
	}

	/**
	 * 当前时间毫秒数
	 * 
	 * @return
	 */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
