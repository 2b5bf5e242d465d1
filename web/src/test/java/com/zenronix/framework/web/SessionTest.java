/*
 * Checks that SSOSNAFilter passes a request on only when the ticket-granting cookie names a
 * session held in HttpSessionUtil's cache. It also checks that SessionUtil validates and expires
 * its own session-key cookie. Both tests install a MapCache as the static cache service, so they
 * share that state with any other code using HttpSessionUtil.
 */
package com.zenronix.framework.web;

import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.framework.web.mvc.sna.HttpSessionUtil;
import com.zenronix.framework.web.mvc.sna.SSOSNAFilter;
import com.zenronix.framework.web.mvc.utils.SessionUtil;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class SessionTest {

	/**
	 * Counts loginFailure calls instead of answering, so a test can tell a rejection from a pass.
	 */
	static class LoginFilter extends SSOSNAFilter {
		int failures;

		public void loginFailure(ServletRequest req, ServletResponse res, FilterChain filterChain) {
			failures++;
		}
	}

	private static MockHttpServletRequest request(String cookie, String value) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie(cookie, value));
		return request;
	}

	/** true when the filter passed the request on, false when it called loginFailure. */
	private static boolean passes(LoginFilter filter, MockHttpServletRequest request) throws Exception {
		int failures = filter.failures;
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		// Exactly one outcome must occur: either the chain received the request or loginFailure
		// ran once. Both or neither fails the test.
		assertEquals(chain.getRequest() == null, filter.failures == failures + 1);
		return chain.getRequest() != null;
	}

	@Test
	void filterLetsOnlyALiveSessionThrough() throws Exception {
		MapCache cache = new MapCache();
		HttpSessionUtil.setCacheService(cache);
		HttpSessionUtil.set("s1", "alice");
		LoginFilter filter = new LoginFilter();
		MockHttpServletRequest live = request(HttpSessionUtil.TICKET_GRANTING_KEY, "s1");

		assertTrue(passes(filter, live));
		assertEquals("alice", HttpSessionUtil.get(live));
		// An unknown session id, a request with no cookie, and the right id under another cookie
		// name must each be rejected.
		assertFalse(passes(filter, request(HttpSessionUtil.TICKET_GRANTING_KEY, "s2")));
		assertFalse(passes(filter, new MockHttpServletRequest()));
		assertFalse(passes(filter, request("other", "s1")));

		// remove drops the cache entry named by the request's cookie, so the same request is then
		// rejected.
		HttpSessionUtil.remove(live);
		assertNull(HttpSessionUtil.get(live));
		assertFalse(passes(filter, live));

		HttpSessionUtil.set("s1", "alice");
		HttpSessionUtil.invalidate(live, new MockHttpServletResponse());
		// An empty map shows invalidate removed the session entry and left nothing else in the
		// cache.
		assertTrue(cache.map.isEmpty());

		HttpSessionUtil.set("s1", "alice");
		// With no cache service, the filter rejects even a session that was set before.
		HttpSessionUtil.setCacheService(null);
		assertFalse(passes(filter, live));
	}

	@Test
	void sessionUtilChecksAndExpiresTheSessionKeyCookie() {
		HttpSessionUtil.setCacheService(new MapCache());
		HttpSessionUtil.set("k1", "alice");
		MockHttpServletRequest request = request(SessionUtil.session_key_flag_of_cookie, "k1");
		// The expired cookie's path is checked against this context path below.
		request.setContextPath("/app");
		assertTrue(SessionUtil.valideLogin(request));
		assertFalse(SessionUtil.valideLogin(request(SessionUtil.session_key_flag_of_cookie, "k2")));
		assertFalse(SessionUtil.valideLogin(request("other", "k1")));

		MockHttpServletResponse response = new MockHttpServletResponse();
		SessionUtil.invalidate(request, response);
		Cookie expired = response.getCookie(SessionUtil.session_key_flag_of_cookie);
		// maxAge 0 with an empty value makes the browser delete the cookie, and the path must
		// equal the context path for the browser to match it.
		assertEquals(0, expired.getMaxAge());
		assertEquals("", expired.getValue());
		assertEquals("/app", expired.getPath());
	}
}
