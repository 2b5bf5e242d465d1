/*
 * Emulates server sessions on top of a CacheService. A cookie named TICKET_GRANTING_KEY carries
 * the session id, and the same constant serves as the cache region. The service is a static field
 * set by the context listeners. Every method except valideLogin and setCacheService expects it to
 * have been set before use.
 */
package com.zenronix.framework.web.mvc.sna;

import com.zenronix.framework.osgi.commons.cache.CacheService;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** <b>Description</b><br>
 *      使用存储层提供 cacheService for Session 模拟会话<br>
 *      ticketGrantingKey=com.zenronix.framework.web.HttpSession 是会话识别码<br>
 */
public class HttpSessionUtil {
	public static final String TICKET_GRANTING_KEY = "com.zenronix.framework.web.HttpSession";
	private static CacheService cacheService;

	public static void setCacheService(CacheService cacheService) {
		HttpSessionUtil.cacheService = cacheService;
	}

	public static boolean valideLogin(HttpServletRequest request) {
		Cookie cookie = CookiesUtils.getCookie(request, TICKET_GRANTING_KEY);
		// A missing cookie, a cookie without a value, or no cache service all count as not logged
		// in.
		if ((cookie == null) || (cookie.getValue() == null)) {
			return false;
		}
		if (cacheService == null) {
			return false;
		}
		return cacheService.getCache(HttpSessionUtil.TICKET_GRANTING_KEY, cookie.getValue()) != null;
	}

	public static void set(String key, Object value) {
		cacheService.putCache(HttpSessionUtil.TICKET_GRANTING_KEY, key, value);
	}

	public static Object get(String key) {
		return cacheService.getCache(HttpSessionUtil.TICKET_GRANTING_KEY, key);
	}

	public static Object get(HttpServletRequest request) {
		Cookie cookie = CookiesUtils.getCookie(request, TICKET_GRANTING_KEY);
		if (cookie != null) {
			String sid = cookie.getValue();
			Object session = cacheService.getCache(HttpSessionUtil.TICKET_GRANTING_KEY, sid);
			// Writes the found session back under its own id. A miss returns null without writing
			// anything.
			if (session != null) {
				cacheService.putCache(HttpSessionUtil.TICKET_GRANTING_KEY, sid, session);
			}
			return session;
		}
		return null;
	}

	public static void remove(HttpServletRequest request) {
		Cookie cookie = CookiesUtils.getCookie(request, TICKET_GRANTING_KEY);
		if (cookie != null) {
			String sid = cookie.getValue();
			cacheService.remove(HttpSessionUtil.TICKET_GRANTING_KEY, sid);
		}
	}

	public static void invalidate(HttpServletRequest request, HttpServletResponse response) {
		Cookie cookie = CookiesUtils.getCookie(request, TICKET_GRANTING_KEY);
		if (cookie != null) {
			String sid = cookie.getValue();
			cacheService.remove(HttpSessionUtil.TICKET_GRANTING_KEY, sid);
			// Clearing the value and setting max age 0 before adding the cookie to the response
			// tells the browser to delete it.
			cookie.setValue(null);
			cookie.setMaxAge(0);
			response.addCookie(cookie);
		}
	}

}
