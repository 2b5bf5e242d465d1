/*
 * On GET, builds a one-entry request for the service named by the "service" parameter, with the
 * "text" parameter stored under TEXT. It passes the request to the Show service-provider proxy
 * from the module context and prints the reply content for that service as plain UTF-8 text.
 */
package com.zenronix.example;

import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.domain.Servlet;
import com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The module's servlet: asks the Show proxy of the global context for the service named by the
 * request and writes what it answers.
 */
public class ShowServlet extends Servlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// With no "service" parameter the request falls back to QUERY_NAME.
		String service = req.getParameter("service") == null ? "QUERY_NAME" : req.getParameter("service");
		Map<String, String> content = new HashMap<String, String>();
		content.put("TEXT", req.getParameter("text"));
		Request request = new Request();
		// Each argument holds one value and there is a single content map, so buildEntrys yields
		// exactly one service entry for this service.
		request.setInfoContents(buildEntrys("1.0", "8801", service, null, null, null, new Object[]{content}));

		// The proxy bean's name is the interface name followed by ".Show".
		IServiceProviderProxy proxy = getModuleContext().getBean(IServiceProviderProxy.class.getName() + ".Show");
		Response response = proxy.invoke("invoke", request);
		// The content type is set before getWriter so the writer uses UTF-8.
		resp.setContentType("text/plain;charset=UTF-8");
		resp.getWriter().print(service + ": " + response.getServiceContent(service));
	}
}
