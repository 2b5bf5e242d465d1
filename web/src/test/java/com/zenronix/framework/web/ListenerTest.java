/*
 * Checks that both servlet context listeners start a Spring context and publish it as a servlet
 * context attribute under the IContext class name. They must also wire the cache that
 * HttpSessionUtil reads, and close the context and unpublish it on destroy. A third case shows
 * that a web listener started where its files are not found publishes nothing.
 */
package com.zenronix.framework.web;

import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.framework.web.mvc.context.IContext;
import com.zenronix.framework.web.mvc.core.ApplicationContext;
import com.zenronix.framework.web.mvc.core.SpringContextListener;
import com.zenronix.framework.web.mvc.core.WebServletContextListener;
import com.zenronix.framework.web.mvc.sna.HttpSessionUtil;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockServletContext;

class ListenerTest {

	/** Starts the listener, checks the published context and session cache, then stops it and its context. */
	private static void assertPublishes(ServletContextListener listener, MockServletContext sc) {
		// The attribute read next is expected to be set by this call.
		listener.contextInitialized(new ServletContextEvent(sc));
		IContext context = (IContext) sc.getAttribute(IContext.class.getName());
		assertEquals("hello", context.getBean("greeting"));
		// The bean named after HttpSessionUtil plus ".cacheService" is cast to MapCache, so the
		// test configuration must define it with that class. Writing to it directly and reading
		// through HttpSessionUtil.get shows the util was given this same cache.
		MapCache cache = context.getBean(HttpSessionUtil.class.getName() + ".cacheService");
		cache.putCache(HttpSessionUtil.TICKET_GRANTING_KEY, "sid", "alice");
		assertEquals("alice", HttpSessionUtil.get("sid"));
		listener.contextDestroyed(new ServletContextEvent(sc));
		assertNull(sc.getAttribute(IContext.class.getName()));
		// The cast assumes the published IContext is an ApplicationContext. isActive being false
		// shows the Spring context was closed, not just removed from the attribute.
		assertFalse(((ConfigurableApplicationContext) ((ApplicationContext) context).getContext()).isActive());
	}

	@Test
	void springListenerPublishesRootContext() {
		MockServletContext sc = new MockServletContext();
		sc.addInitParameter("contextConfigLocation", "classpath:root-context.xml");
		assertPublishes(new SpringContextListener(), sc);
	}

	@Test
	void webListenerLoadsBothMetaInfFiles() {
		assertPublishes(new WebServletContextListener(), new MockServletContext("classpath:webapp"));
	}

	@Test
	void webListenerWithoutFileOnlyLogs() {
		MockServletContext sc = new MockServletContext("classpath:nothing");
		new WebServletContextListener().contextInitialized(new ServletContextEvent(sc));
		assertNull(sc.getAttribute(IContext.class.getName()));
	}
}
