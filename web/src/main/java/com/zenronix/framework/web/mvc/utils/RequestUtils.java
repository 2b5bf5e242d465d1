/*
 * Reads cookies through CookiesUtils and writes new cookies scoped to the web application's
 * context path.
 */
package com.zenronix.framework.web.mvc.utils;

import com.zenronix.framework.web.mvc.sna.CookiesUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** <b>Description</b><br>
 *      请求与响应的 Cookie 操作<br>
 */
public class RequestUtils {

	public static Cookie getCookie(HttpServletRequest request, String name) {
		return CookiesUtils.getCookie(request, name);
	}

	/**
	 * 写入Cookie, 路径为应用的上下文路径; maxAge为0时浏览器删除该Cookie
	 */
	public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(maxAge);
		String path = request.getContextPath();
		// An empty context path means the root application, so the cookie path falls back to "/".
		// For example, context "/app" gives path "/app", and "" gives "/".
		cookie.setPath((path == null || path.length() == 0) ? "/" : path);
		response.addCookie(cookie);
	}
}
