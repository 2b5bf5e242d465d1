/*
 * Tests ActionServlet end to end on a mock container. The listener puts the global context from
 * WEB-INF/applicationContext.xml in place, the servlet is initialised with the module files named
 * in actionModules, and a request goes to the module servlet bound to its path info.
 */
package com.zenronix.framework.web.mvc.core;

import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.framework.web.mvc.domain.Servlet;

import java.io.IOException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class ActionServletTest {

	/** Answers its pathInfo and the global bean "greeting", reached through its module context. */
	public static class Echo extends Servlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// The expected "/echo hello" means the module maps this servlet to /echo and the
			// global bean greeting is "hello".
			resp.getWriter().print(getPathInfo() + " " + getModuleContext().getBean("greeting"));
		}
	}

	/** The web app of the tests: the global context from WEB-INF/applicationContext.xml put in place by the listener. */
	public static MockServletContext startWebApp() {
		// The web app's files come from the "webapp" folder on the classpath.
		MockServletContext sc = new MockServletContext("classpath:webapp");
		sc.addInitParameter("contextConfigLocation", "/WEB-INF/applicationContext.xml");
		// The listener is called directly, as a container would at startup.
		new SpringContextListener().contextInitialized(new ServletContextEvent(sc));
		return sc;
	}

	static ActionServlet actionServlet(MockServletContext sc, String modules) throws ServletException {
		MockServletConfig config = new MockServletConfig(sc, "action");
		// actionModules names the module configuration files that the servlet loads in init.
		config.addInitParameter("actionModules", modules);
		ActionServlet servlet = new ActionServlet();
		servlet.init(config);
		return servlet;
	}

	static MockHttpServletResponse get(ActionServlet servlet, MockServletContext sc, String pathInfo) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest(sc, "GET", "/action" + pathInfo);
		// The mock request does not work out its path info from the URI, so it is set here.
		req.setPathInfo(pathInfo);
		MockHttpServletResponse resp = new MockHttpServletResponse();
		servlet.service(req, resp);
		return resp;
	}

	@Test
	void theModuleServletOfThePathServesTheRequest() throws Exception {
		MockServletContext sc = startWebApp();
		ActionServlet servlet = actionServlet(sc, "mvc-module.xml");
		assertEquals("/echo hello", get(servlet, sc, "/echo").getContentAsString());
		// A path that no module servlet handles throws, and the message ends with that path.
		ServletException e = assertThrows(ServletException.class, () -> get(servlet, sc, "/nowhere"));
		assertTrue(e.getMessage().endsWith("/nowhere"));
		// A module file that cannot be found makes init fail.
		assertThrows(ServletException.class, () -> actionServlet(sc, "absent.xml"));
	}
}
