/*
 * Builds a small Spring context with two IServiceProvider beans and a SpringProxy, then checks
 * which bean answers a call to invoke. A service name that appears in the proxy's properties map
 * reaches the bean it maps to. A name with no entry reaches the bean registered under that same
 * name.
 */
package com.zenronix.framework.web.mvc.proxy.spring;

import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.crm.spec.IServiceProvider;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

class SpringProxyTest {

	/**
	 * Each provider copies the request's action code into its reply and puts its own name in the
	 * result description, so the description shows which bean answered.
	 */
	static IServiceProvider provider(String name) {
		return request -> {
			Response response = new Response();
			response.setActionCode(request.getActionCode());
			response.setResDesc(name);
			return response;
		};
	}

	@Test
	void theRequestReachesTheBeanThatTheServiceOrItsPropertyNames() {
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean("crmQuery", IServiceProvider.class, () -> provider("crmQuery"));
		context.registerBean("qryCust", IServiceProvider.class, () -> provider("qryCust"));
		context.registerBean("springProxy", SpringProxy.class, () -> {
			SpringProxy proxy = new SpringProxy();
			proxy.setProperties(Map.of("query", "crmQuery"));
			return proxy;
		});
		// The beans exist only once refresh has run, so getBean must come after it.
		context.refresh();
		SpringProxy proxy = context.getBean(SpringProxy.class);

		Request request = new Request();
		Response response = proxy.invoke("query", request);
		assertEquals("crmQuery", response.getResDesc());
		// Checked for non-null first, so the equality check below cannot pass on two nulls.
		assertNotNull(response.getActionCode());
		assertEquals(request.getActionCode(), response.getActionCode());
		// "qryCust" has no entry in the properties map, so this call goes straight to the bean of
		// that name.
		assertEquals("qryCust", proxy.invoke("qryCust", new Request()).getResDesc());
		context.close();
	}
}
