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

/**
 * Alternative to SpringContextListener that builds the global context from /META-INF/dic-web.xml
 * instead of Spring's web loader.
 */
public class WebServletContextListener implements ServletContextListener {
    private static Logger logger = Logger.getLogger("DIC-WEB");

    public WebServletContextListener() {
    }

    public void contextDestroyed(ServletContextEvent sce) {
        sce.getServletContext().removeAttribute(IContext.class.getName());
        logger.log(Level.INFO, (new StringBuilder("DIC-Web Global ")).append(Version.getRawVersion()).append(" destroyed.").toString());
    }

    public void contextInitialized(ServletContextEvent sce) {
        try {
            URL url = sce.getServletContext().getResource("/META-INF/dic-web.xml");
            // A missing file only logs, so no IContext is stored and every ActionServlet module
            // later disables itself.
            if(null == url) {
                logger.log(Level.SEVERE, "DIC-Web Global /META-INF/dic-web.xml Not Found.");
            } else {
                FileSystemXmlApplicationContext cac = new FileSystemXmlApplicationContext(url.toExternalForm());
                sce.getServletContext().setAttribute(IContext.class.getName(), new ApplicationContext(cac));
                logger.log(Level.INFO, (new StringBuilder("DIC-Web Global ")).append(Version.getRawVersion()).append(" inited.").toString());
                // Optional bean; HttpSessionUtil is left unchanged when it is absent.
                if(cac.containsBean("com.zenronix.framework.web.mvc.sna.HttpSessionUtil.cacheService")) {
                    CacheService cacheService = (CacheService)cac.getBean("com.zenronix.framework.web.mvc.sna.HttpSessionUtil.cacheService");
                    HttpSessionUtil.setCacheService(cacheService);
                }
            }
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "DIC-Web Global load DIC-Web global configure failured.", t);
            // Rethrowing lets the container treat a broken global configuration as a failed
            // startup.
            throw new RuntimeException(t);
        }
    }
}
