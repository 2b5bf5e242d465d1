/*
 * Loads one MVC module per servlet and routes requests to its controllers. At init the servlet
 * reads the actionModules init parameter and builds a Spring XML context from /META-INF/ plus that
 * name, as a child of the global context. It takes the Module bean from that context and gives
 * every mapped Servlet a shared MVCModuleContext. Each request is then dispatched by its path info
 * to the Servlet registered under that exact path, and destroy closes the module context.
 */
package com.zenronix.framework.web.mvc.core;

import com.zenronix.framework.web.mvc.context.IContext;
import com.zenronix.framework.web.mvc.context.IModuleContext;
import com.zenronix.framework.web.mvc.domain.Servlet;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActionServlet extends HttpServlet {
    private static Logger logger = Logger.getLogger("DIC-WEB");
    final static String ACTION_MAPPING = "actionModules";
    private com.zenronix.framework.web.mvc.domain.Module module = null;

    private IModuleContext moduleContext;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        final String resourceName = config.getInitParameter(ACTION_MAPPING);
        URL url = null;
        try {
            url = config.getServletContext().getResource("/META-INF/" + resourceName);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, new StringBuilder("DIC-Web Module ").append(resourceName).append(" failured. It's disabled").toString(), t);
            return;
        }

        // A configured but absent resource fails servlet init outright, as a load error below
        // does; the one above only logs and leaves the module unset.
        if (null == url) {
            throw new ServletException("/META-INF/" + resourceName + " Not Found.");
        }
        try {
            // Needs the global context stored under IContext's class name by a context listener;
            // without it the cast target is null and servlet init fails.
            org.springframework.context.ApplicationContext springContext = ((com.zenronix.framework.web.mvc.core.ApplicationContext) config.getServletContext().getAttribute(IContext.class.getName())).getContext();
            // Making the global context the parent lets the module's bean definitions reference
            // beans defined there.
            springContext = new org.springframework.context.support.FileSystemXmlApplicationContext(new String[]{url.toExternalForm()}, springContext);
            // Spring's lookup by type throws when no Module bean is found or when several match.
            module = springContext.getBean(com.zenronix.framework.web.mvc.domain.Module.class);

            moduleContext = new MVCModuleContext(springContext, module);
            Map<String, Servlet> servletMap = module.getServletMap();
            for (Map.Entry<String, Servlet> e : servletMap.entrySet()) {
                // Every controller receives its context here before the first request, since
                // service does no setup of its own.
                e.getValue().setModuleContext(moduleContext);
            }
            logger.log(Level.INFO, new StringBuilder("DIC-Web Module ").append(resourceName).append(" inited.").toString());
        } catch (Throwable t) {
            logger.log(Level.SEVERE, new StringBuilder("DIC-Web Module ").append(resourceName).append(" failured. It's disabled").toString(), t);
            throw new ServletException("DIC-Web Module " + resourceName + " failured.", t);
        }
    }

    public void destroy() {
        // Null when init failed before the context was built.
        if (null != moduleContext)
            moduleContext.destroy();
    }

    protected final void service(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
        String path = req.getPathInfo();
        if (null == path)
            path = (String) req.getAttribute("javax.servlet.include.path_info");
        final Servlet action = module.getServletMap().get(path);
        if (null == action)
            throw new ServletException("Controller not be mappinged:" + path);

        action.service(req, resp);
    }

}
