/*
 * Extends Spring's ContextLoaderListener and adds three steps once the root web application
 * context has started. It forces the JVM's sun.jnu.encoding and file.encoding system properties to
 * the servlet init parameters of the same names, defaulting each to UTF-8. It publishes the
 * context, wrapped as an IContext, as a servlet context attribute keyed by IContext's class name.
 * It passes an optional cache service bean to HttpSessionUtil. On shutdown, Spring tears down the
 * context first, and the attribute is removed afterwards.
 */
package com.zenronix.framework.web.mvc.core;

import com.zenronix.framework.osgi.commons.cache.CacheService;
import com.zenronix.framework.web.mvc.context.IContext;
import com.zenronix.framework.web.mvc.sna.HttpSessionUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.web.context.ContextLoaderListener;

public class SpringContextListener extends org.springframework.web.context.ContextLoaderListener implements ServletContextListener {
	private static Logger logger = Logger.getLogger("DIC-FW");

	public void contextDestroyed(ServletContextEvent event) {
		super.contextDestroyed(event);
		event.getServletContext().removeAttribute(IContext.class.getName());
		logger.log(Level.INFO, new StringBuilder("DIC-FW Global ").append(Version.getRawVersion())
				.append(" destroyed.").toString());
	}

	public void contextInitialized(ServletContextEvent event) {
		// Must run first, because getCurrentWebApplicationContext below only returns a context
		// after this call has created it.
		super.contextInitialized(event);
		String jnuEncoding = event.getServletContext().getInitParameter("sun.jnu.encoding");
		jnuEncoding = (jnuEncoding == null) ? "UTF-8" : jnuEncoding;

		String fileEncoding = event.getServletContext().getInitParameter("file.encoding");
		fileEncoding = (fileEncoding == null) ? "UTF-8" : fileEncoding;

		String osJnuEncoding = System.getProperty("sun.jnu.encoding");
		String osFileEncoding = System.getProperty("file.encoding");

		// Equality with a null system property is false, so an absent property is always set; a
		// property that already matches is left alone and not logged.
		if (!jnuEncoding.equals(osJnuEncoding)) {
			logger.log(Level.INFO, new StringBuilder("DIC-FW Global os default sun.jnu.encoding=\"")
					.append(System.getProperty("sun.jnu.encoding")).append("\" \tset sun.jnu.encoding=\"")
					.append(jnuEncoding).append("\"").toString());
			System.setProperty("sun.jnu.encoding", jnuEncoding);
		}
		if (!fileEncoding.equals(osFileEncoding)) {
			logger.log(Level.INFO, new StringBuilder("DIC-FW Global os default file.encoding=\"")
					.append(System.getProperty("file.encoding")).append("\"\tset file.encoding=\"")
					.append(fileEncoding).append("\"").toString());
			System.setProperty("file.encoding", fileEncoding);
		}

		event.getServletContext().setAttribute(
				IContext.class.getName(), new ApplicationContext(
						ContextLoaderListener.getCurrentWebApplicationContext()));
		logger.log(Level.INFO, new StringBuilder("DIC-FW Global ").append(Version.getRawVersion())
				.append(" inited.").toString());

		// The bean name is HttpSessionUtil's fully qualified class name plus ".cacheService". When
		// no such bean exists, HttpSessionUtil is given no cache service here.
		if (ContextLoaderListener.getCurrentWebApplicationContext().containsBean(HttpSessionUtil.class.getName() + ".cacheService")) {
			CacheService cacheService = (CacheService) ContextLoaderListener
					.getCurrentWebApplicationContext().getBean(HttpSessionUtil.class.getName() + ".cacheService");
			HttpSessionUtil.setCacheService(cacheService);
		}
	}
}
