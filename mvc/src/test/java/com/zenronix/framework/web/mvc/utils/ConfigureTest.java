/*
 * Parses actions.xml into a Module and checks its servlet map. It must hold exactly the two paths,
 * with an Echo servlet at /echo and a separate servlet object for each path.
 */
package com.zenronix.framework.web.mvc.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.framework.web.mvc.core.ActionServletTest;
import com.zenronix.framework.web.mvc.domain.Module;

import java.util.Set;

import org.junit.jupiter.api.Test;

class ConfigureTest {

	@Test
	void theServletsOfTheActionsMakeTheModule() throws Exception {
		Module module = new Configure().parseModule("actions.xml");
		assertEquals(Set.of("/echo", "/again"), module.getServletMap().keySet());
		assertInstanceOf(ActionServletTest.Echo.class, module.getServlet("/echo"));
		assertNotSame(module.getServlet("/echo"), module.getServlet("/again"));
	}
}
