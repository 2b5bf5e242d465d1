/*
 * Checks the two proxies that answer from canned data with no server. TestProxy returns a Response
 * with content for each request type. TestExtProxy returns filtered JSON text or, when given a
 * version, a Response. Both need init before invoke.
 */
package com.zenronix.framework.web.mvc.proxy.test;

import static com.zenronix.framework.web.mvc.proxy.CrmRequests.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.crm.soap.internal.client.JSONTransformFactory;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TestProxiesTest {

	@Test
	void testProxyAnswersTheCannedReplyOfEachRequestType() {
		TestProxy proxy = new TestProxy();
		proxy.init();
		Request request = request("QUERY_EMPAUTH_LATN", "x");
		// The info list is copied into a new list before a second SVCInfo is appended, so one
		// request carries two types and the reply must hold content for each.
		List<Object> soo = new ArrayList<Object>(request.getInfoContents());
		soo.addAll(request("ANY_TYPE", "y").getInfoContents());
		request.setInfoContents(soo);

		Response response = proxy.invoke("qryLatn", request);
		assertEquals("0", response.getResCode());
		List latn = (List) response.getServiceContent("QUERY_EMPAUTH_LATN");
		assertEquals("合肥分公司", ((Map) latn.get(0)).get("REGION_NAME"));
		// ANY_TYPE is answered too, and its content holds a PROD_OFFER entry.
		assertNotNull(((Map) response.getServiceContent("ANY_TYPE")).get("PROD_OFFER"));
	}

	@Test
	void testExtProxyAnswersFilteredJsonOrAResponse() {
		TestExtProxy proxy = new TestExtProxy();
		proxy.init();
		String json = proxy.invoke("qryOrg", soo("QUERY_SYSUSER_INORG", "x"));
		assertTrue(json.startsWith("{\"TcpCont\":{"), json);
		// The text parses back into a Response holding exactly one QUERY_SYSUSER_INORG row.
		Response fromJson = new JSONTransformFactory.SoapInputFactoryImp().transform(json);
		assertEquals(1, ((List) fromJson.getServiceContent("QUERY_SYSUSER_INORG")).size());

		Response response = proxy.invoke("qryOrg", "1.0", soo("QUERY_SYSUSER_INORG", "x"));
		Map org = (Map) ((List) response.getServiceContent("QUERY_SYSUSER_INORG")).get(0);
		// POST_ID comes back as the number 160, not as text.
		assertEquals(160, org.get("POST_ID"));
	}
}
