/*
 * Reads a session id from the cookie named by session_key_flag_of_cookie and checks it against
 * HttpSessionUtil's cache. invalidate overwrites that cookie with an empty value and max age 0.
 */
package com.zenronix.framework.web.mvc.utils;

import com.zenronix.framework.web.mvc.sna.HttpSessionUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** <b>Description</b><br>
 *      会话识别码是 Cookie key<br>
 */
public class SessionUtil {
	public static String serverName = "";
	
	/**
	 * Public and mutable, so changing it switches the cookie that every method here reads.
	 */
	public static String session_key_flag_of_cookie = "session_key";
		
	public static boolean valideLogin(HttpServletRequest request) {
		Cookie cookie = RequestUtils.getCookie(request,  session_key_flag_of_cookie);
		if (cookie == null) {
			return false;
		}
		// Uses the cookie value as a key in HttpSessionUtil's cache region, so HttpSessionUtil's
		// cache service must already be set.
		return HttpSessionUtil.get(cookie.getValue()) != null;
	}

	public static void setAttribute(String sid, String key, Object value) {
	}
	
	public static void setAttribute(HttpServletRequest request, String key, Object value) {
		Cookie cookie = RequestUtils.getCookie(request, session_key_flag_of_cookie);
		if (cookie != null) {
			cookie.getValue();
		}
	}

	public static Object getAttribute(String sid, String key) {
		return null;
	}
	
	public static Object getAttribute(HttpServletRequest request, String key) {
		Cookie cookie = RequestUtils.getCookie(request, session_key_flag_of_cookie);
		if (cookie != null) {
			cookie.getValue();
		}
		return null;
	}

	public static void removeAttribute(HttpServletRequest request, String key) {
		Cookie cookie = RequestUtils.getCookie(request, session_key_flag_of_cookie);
		if (cookie != null) {
			cookie.getValue();
		}
	}
	
	public static void invalidate(HttpServletRequest request, HttpServletResponse response) {
		Cookie cookie = RequestUtils.getCookie(request, session_key_flag_of_cookie);
		if (cookie != null) {
			cookie.getValue();
			// Only sent when the request carried the cookie; a request without it gets no cookie
			// in the response.
			RequestUtils.setCookie(request, response, session_key_flag_of_cookie, "", 0);
		}
	}

}
