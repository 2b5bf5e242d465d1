package com.zenronix.framework.web.mvc.core;

import com.zenronix.framework.osgi.commons.cache.CacheService;
import com.zenronix.framework.web.mvc.context.IContext;
import com.zenronix.framework.web.mvc.sna.HttpSessionUtil;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.context.support.FileSystemXmlApplicationContext;

public class WebServletContextListener implements ServletContextListener {
	private static Logger logger = Logger.getLogger("DIC-FW");

	public void contextDestroyed(ServletContextEvent sce) {
		sce.getServletContext().removeAttribute(IContext.class.getName());
		logger.log(Level.INFO, new StringBuilder("DIC-FW Global ").append(Version.getRawVersion())
				.append(" destroyed.").toString());
	}

	public void contextInitialized(ServletContextEvent sce) {
		try {
			URL url = sce.getServletContext().getResource("/META-INF/DIC-FW.xml");
			if (url != null) {
				FileSystemXmlApplicationContext cac = new FileSystemXmlApplicationContext(url.toExternalForm());

				sce.getServletContext().setAttribute(IContext.class.getName(), new ApplicationContext(cac));
				logger.log(Level.INFO, new StringBuilder("DIC-FW Global ").append(Version.getRawVersion())
						.append(" inited.").toString());

				if (cac.containsBean(HttpSessionUtil.class.getName() + ".cacheService")) {
					CacheService cacheService = (CacheService) cac.getBean(HttpSessionUtil.class.getName()
							+ ".cacheService");
					HttpSessionUtil.setCacheService(cacheService);
				}

			} else {
				logger.log(Level.SEVERE, "DIC-FW Global /META-INF/DIC-FW.xml Not Found.");
			}
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "DIC-FW Global load DIC-FW global configure failured.", t);
			throw new RuntimeException(t);
		}
	}
}
