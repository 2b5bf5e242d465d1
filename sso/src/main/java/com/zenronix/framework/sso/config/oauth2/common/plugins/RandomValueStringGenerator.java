/*
 * Builds a random string of the length given at construction, each character drawn on its own from
 * the 62 letters and digits. The draws use SecureRandom.
 */
package com.zenronix.framework.sso.config.oauth2.common.plugins;

import java.security.SecureRandom;

/**
 *	随机字符生成器：指定长度的字母与数字
 */
public class RandomValueStringGenerator implements Generator<String> {

	private static final char[] CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

	/**
	 * One SecureRandom per generator, reused for every call.
	 */
	private final SecureRandom random = new SecureRandom();

	private final int length;

	public RandomValueStringGenerator(int length) {
		this.length = length;
	}

	@Override
	public String generate() {
		// A length of zero gives an empty string, and a negative length makes this array
		// allocation throw.
		char[] value = new char[length];
		for (int i = 0; i < length; i++) {
			value[i] = CHARS[random.nextInt(CHARS.length)];
		}
		return new String(value);
	}
}
