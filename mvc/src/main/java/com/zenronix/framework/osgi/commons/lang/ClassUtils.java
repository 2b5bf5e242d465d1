/*
 * Loads classes and resources through the current thread's context class loader. When the thread
 * has none, it falls back to the loader that loaded ClassUtils.
 */
package com.zenronix.framework.osgi.commons.lang;

import java.io.InputStream;

/**
 * 类与资源的加载，先用线程上下文类加载器，再用本类的类加载器。
 */
public final class ClassUtils {

	private ClassUtils() {
	}

	private static ClassLoader getClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : ClassUtils.class.getClassLoader();
	}

	public static InputStream getResourceAsStream(String resourceName) {
		// The loader returns null for a resource it cannot find.
		return getClassLoader().getResourceAsStream(resourceName);
	}

	public static Class<?> loadClass(String className) throws ClassNotFoundException {
		// Passing true runs the class's static initialisers when it loads.
		return Class.forName(className, true, getClassLoader());
	}
}
