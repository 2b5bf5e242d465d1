/*
 * Reads the framework version once, when the class is initialised, from version.properties in this
 * class's package on the classpath. A missing file, a read error or a missing version key each
 * give "unknown".
 */
package com.zenronix.framework.web.mvc.core;

import java.io.InputStream;
import java.util.Properties;

/** <b>Description</b><br>
 *      框架版本号, 取自构建时写入的 version.properties<br>
 */
public final class Version {
	private static final String RAW_VERSION = load();

	private Version() {
	}

	public static String getRawVersion() {
		return RAW_VERSION;
	}

	private static String load() {
		Properties properties = new Properties();
		try (InputStream in = Version.class.getResourceAsStream("version.properties")) {
			if (in != null) {
				properties.load(in);
			}
		} catch (Exception e) {
			// 读取失败时版本号未知
		}
		return properties.getProperty("version", "unknown");
	}
}
