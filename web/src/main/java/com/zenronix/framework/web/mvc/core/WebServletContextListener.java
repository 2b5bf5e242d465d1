/*
 * Builds its own Spring XML context from whichever of two fixed META-INF resources the web
 * application contains. It publishes that context as a servlet context attribute keyed by
 * IContext's class name and passes an optional cache service bean to HttpSessionUtil. The Spring
 * context is kept in a field so that contextDestroyed can close it after removing the attribute.
 */
package com.zenronix.framework.web.mvc.core;

import com.zenronix.framework.osgi.commons.cache.CacheService;
import com.zenronix.framework.web.mvc.context.IContext;
import com.zenronix.framework.web.mvc.sna.HttpSessionUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.context.support.FileSystemXmlApplicationContext;

public class WebServletContextListener implements ServletContextListener {
	private static Logger logger = Logger.getLogger("DIC-FW");

	private static final String[] CONFIG_FILES = { "/META-INF/DIC-FW.xml", "/META-INF/dic-web.xml" };

	private FileSystemXmlApplicationContext springContext;

	public void contextDestroyed(ServletContextEvent sce) {
		sce.getServletContext().removeAttribute(IContext.class.getName());
		if (springContext != null) {
			springContext.close();
		}
		logger.log(Level.INFO, new StringBuilder("DIC-FW Global ").append(Version.getRawVersion())
				.append(" destroyed.").toString());
	}

	public void contextInitialized(ServletContextEvent sce) {
		try {
			List<String> locations = new ArrayList<String>();
			for (String file : CONFIG_FILES) {
				// getResource returns null for a missing resource. The URL's external form is the
				// location string that FileSystemXmlApplicationContext receives.
				URL url = sce.getServletContext().getResource(file);
				if (url != null) {
					locations.add(url.toExternalForm());
				}
			}
			// If neither file is present, nothing is published and startup continues after a
			// SEVERE log.
			if (!locations.isEmpty()) {
				springContext = new FileSystemXmlApplicationContext(locations.toArray(new String[0]));

				sce.getServletContext().setAttribute(IContext.class.getName(), new ApplicationContext(springContext));
				logger.log(Level.INFO, new StringBuilder("DIC-FW Global ").append(Version.getRawVersion())
						.append(" inited.").toString());

				if (springContext.containsBean(HttpSessionUtil.class.getName() + ".cacheService")) {
					CacheService cacheService = (CacheService) springContext.getBean(HttpSessionUtil.class.getName()
							+ ".cacheService");
					HttpSessionUtil.setCacheService(cacheService);
				}

			} else {
				logger.log(Level.SEVERE, "DIC-FW Global /META-INF/DIC-FW.xml and /META-INF/dic-web.xml Not Found.");
			}
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "DIC-FW Global load DIC-FW global configure failured.", t);
			throw new RuntimeException(t);
		}
	}
}
