/*
 * Tests HttpClientProxy, HttpClientExtProxy and SOAPProxy against a CrmServer started in the same
 * JVM. The checks cover wiring, URL parsing, how replies are read, gzip bodies above a size
 * threshold, and an unreachable service turning into InvokeException.
 */
package com.zenronix.framework.web.mvc.proxy.http;

import static com.zenronix.framework.web.mvc.proxy.CrmRequests.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.crm.server.CrmServer;
import com.zenronix.crm.soap.internal.client.JSONTransformFactory;
import com.zenronix.crm.soap.internal.client.JSONWriterFactory;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.core.InvokeException;
import com.zenronix.framework.web.mvc.proxy.soap.SOAPProxy;

import java.io.IOException;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpProxiesTest {
	static CrmServer crm;

	@BeforeAll
	static void start() throws IOException {
		// The port the server actually bound is read back later with getHttpPort.
		crm = CrmServer.start(0, 0, 0);
	}

	@AfterAll
	static void stop() {
		crm.stop();
	}

	/**
	 * Shared setup: all setters run first and init runs last, once everything is in place.
	 */
	static <T extends AbsHttpClient> T wire(T proxy, int port, int compressThreshold) {
		proxy.setClient(new DefaultHttpClient());
		proxy.setUrl("http://127.0.0.1:" + port + "/crm/service");
		proxy.setSOAPTransform(new JSONTransformFactory.SoapInputFactoryImp());
		// The logical name qryCust is mapped to the service code CRM_QRY_CUST, which the reply
		// echoes back.
		proxy.setProperties(Map.of("qryCust", "CRM_QRY_CUST"));
		// Every test passes -1 here except the gzip test, which passes 1024.
		proxy.setCompressThreshold(compressThreshold);
		// SOAPProxy also needs its own writer and transform, which the other proxies do not have.
		if (proxy instanceof SOAPProxy) {
			((SOAPProxy) proxy).setSoapWriter(JSONWriterFactory.newFactory());
			((SOAPProxy) proxy).setSoapTransform(new JSONTransformFactory.SoapInputFactoryImp());
		}
		proxy.init();
		return proxy;
	}

	@Test
	void httpClientProxyPostsTheRequestAndReadsTheReply() {
		Request request = request("QRY_CUST", "alice");
		Response response = wire(new HttpClientProxy(), crm.getHttpPort(), -1).invoke("qryCust", request);
		assertEquals("0", response.getResCode());
		// The reply carries the same action code as the request.
		assertEquals(request.getActionCode(), response.getActionCode());
		assertEquals("CRM_QRY_CUST", response.getServiceCode());
		assertEquals("alice", response.getServiceContent("QRY_CUST"));
		// invoke writes a request time back onto the caller's request object.
		assertTrue(request.getReqTime() > 20200101000000L, "request time " + request.getReqTime());
	}

	@Test
	void aUrlWithoutAPortGoesToTheDefaultPortOfItsScheme() {
		HttpClientProxy proxy = new HttpClientProxy();
		proxy.setClient(new DefaultHttpClient());
		proxy.setUrl("http://127.0.0.1/crm/service");
		proxy.init();
		// After init a URL with no port leaves the host's port at -1, and getUrl holds only the
		// path.
		assertEquals(-1, proxy.getHttpHost().getPort());
		assertEquals("127.0.0.1", proxy.getHttpHost().getHostName());
		assertEquals("/crm/service", proxy.getUrl());
	}

	@Test
	void httpClientExtProxyAnswersTheReplyTextOrAResponse() {
		HttpClientExtProxy proxy = wire(new HttpClientExtProxy(), crm.getHttpPort(), -1);
		// With only a SOO string, invoke returns the raw reply text.
		String json = proxy.invoke("qryCust", soo("QRY_CUST", "bob"));
		assertTrue(json.startsWith("{\"TcpCont\":{") && json.contains("\"CUST_NAME\":\"bob\""), json);
		// With a version argument, the same call returns a parsed Response.
		Response response = proxy.invoke("qryCust", "1.0", soo("QRY_CUST", "bob"));
		assertEquals("CRM_QRY_CUST", response.getServiceCode());
		assertEquals("bob", response.getServiceContent("QRY_CUST"));
	}

	@Test
	void soapProxyWritesAndReadsWithTheWriterAndTransformHandedIn() {
		Response response = wire(new SOAPProxy(), crm.getHttpPort(), -1).invoke("qryCust", request("QRY_CUST", "carol"));
		assertEquals("0", response.getResCode());
		assertEquals("carol", response.getServiceContent("QRY_CUST"));
	}

	@Test
	void aBodyOverCompressThresholdIsSentAndReadAsGzip() {
		// 1000 characters, or 3000 bytes in UTF-8, so each body is over the 1024 threshold.
		String name = "合肥分公司".repeat(200);
		assertEquals(name, wire(new HttpClientProxy(), crm.getHttpPort(), 1024)
				.invoke("qryCust", request("QRY_CUST", name)).getServiceContent("QRY_CUST"));
		assertEquals(name, wire(new HttpClientExtProxy(), crm.getHttpPort(), 1024)
				.invoke("qryCust", "1.0", soo("QRY_CUST", name)).getServiceContent("QRY_CUST"));
		assertEquals(name, wire(new SOAPProxy(), crm.getHttpPort(), 1024)
				.invoke("qryCust", request("QRY_CUST", name)).getServiceContent("QRY_CUST"));
	}

	@Test
	void anUnreachableServiceIsAnInvokeException() throws IOException {
		// Nothing listens on this port, so every call fails to connect.
		int port = closedAddress().getPort();
		assertThrows(InvokeException.class, () -> wire(new HttpClientProxy(), port, -1).invoke("qryCust", request("QRY_CUST", "x")));
		assertThrows(InvokeException.class, () -> wire(new HttpClientExtProxy(), port, -1).invoke("qryCust", soo("QRY_CUST", "x")));
	}
}
