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

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		super.contextDestroyed(event);
		event.getServletContext().removeAttribute(IContext.class.getName());
		logger.log(Level.INFO, new StringBuilder("DIC-FW Global ").append(Version.getRawVersion())
				.append(" destroyed.").toString());
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// Spring's root context must be loaded first, since its beans are wrapped and read below.
		super.contextInitialized(event);
		String jnuEncoding = event.getServletContext().getInitParameter("sun.jnu.encoding");
		// Both encodings default to UTF-8 when the init parameter is missing, so the JVM
		// properties are overwritten unless they are already UTF-8.
		jnuEncoding = (jnuEncoding == null) ? "UTF-8" : jnuEncoding;

		String fileEncoding = event.getServletContext().getInitParameter("file.encoding");
		fileEncoding = (fileEncoding == null) ? "UTF-8" : fileEncoding;

		String osJnuEncoding = System.getProperty("sun.jnu.encoding");
		String osFileEncoding = System.getProperty("file.encoding");

		if (!jnuEncoding.equals(osJnuEncoding)) {
			logger.log(Level.INFO, new StringBuilder("DIC-FW Global os default sun.jnu.encoding=\"")
					.append(System.getProperty("sun.jnu.encoding")).append("\" \tset sun.jnu.encoding=\"")
					.append(jnuEncoding).append("\"").toString());
			// This changes a JVM-wide property for every application in the process.
			System.setProperty("sun.jnu.encoding", jnuEncoding);
		}
		if (!fileEncoding.equals(osFileEncoding)) {
			logger.log(Level.INFO, new StringBuilder("DIC-FW Global os default file.encoding=\"")
					.append(System.getProperty("file.encoding")).append("\"\tset file.encoding=\"")
					.append(fileEncoding).append("\"").toString());
			System.setProperty("file.encoding", fileEncoding);
		}

		// The wrapper must be stored before any ActionServlet init runs, as those servlets read it
		// as their parent context.
		event.getServletContext().setAttribute(
				IContext.class.getName(), new ApplicationContext(
						ContextLoaderListener.getCurrentWebApplicationContext()));
		logger.log(Level.INFO, new StringBuilder("DIC-FW Global ").append(Version.getRawVersion())
				.append(" inited.").toString());

		// The session cache is optional; without this bean HttpSessionUtil keeps whatever cache
		// service it already had.
		if (ContextLoaderListener.getCurrentWebApplicationContext().containsBean(HttpSessionUtil.class.getName() + ".cacheService")) {
			CacheService cacheService = (CacheService) ContextLoaderListener
					.getCurrentWebApplicationContext().getBean(HttpSessionUtil.class.getName() + ".cacheService");
			HttpSessionUtil.setCacheService(cacheService);
		}
	}
}
