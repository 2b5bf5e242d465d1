/*
 * Splits text on any of a set of separator characters and drops empty pieces.
 */
package com.zenronix.framework.osgi.commons.lang;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 字符串工具类。
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * 按separatorChars中的任一字符拆分，不返回空串。
	 */
	public static String[] split(String str, String separatorChars) {
		List<String> tokens = new ArrayList<String>();
		// StringTokenizer treats a run of separators as one and skips leading and trailing ones,
		// so "a,,b," split on "," gives a and b.
		StringTokenizer tokenizer = new StringTokenizer(str, separatorChars);
		while (tokenizer.hasMoreTokens()) {
			tokens.add(tokenizer.nextToken());
		}
		return tokens.toArray(new String[tokens.size()]);
	}
}
