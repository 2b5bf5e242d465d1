/*
 * Finds a request cookie by exact, case-sensitive name and returns the first match.
 */
package com.zenronix.framework.web.mvc.sna;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/** <b>Description</b><br>
 *      Cookie 读取<br>
 */
public class CookiesUtils {

	/**
	 * 按名称取请求中的Cookie, 没有时返回null
	 */
	public static Cookie getCookie(HttpServletRequest request, String name) {
		// getCookies returns null rather than an empty array when the request has no cookies.
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (name.equals(cookie.getName())) {
				return cookie;
			}
		}
		return null;
	}
}
