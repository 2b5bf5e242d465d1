/*
 * Checks that HttpClientProxy sends a request straight to the CRM server unless its service code
 * is on the OIP service list. A listed code instead goes through the OIP endpoint, with sender,
 * service code and message id in the query and SrcSysID and ReqTime in the body. Both targets are
 * HttpURLConnectionWrap clients set up through ZooKeeper keys under their own prefixes.
 */
package com.zenronix.framework.web;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.zenronix.crm.server.CrmServer;
import com.zenronix.crm.spec.domain.PubInfo;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.crm.spec.domain.SVCInfo;
import com.zenronix.framework.web.proxy.http.HttpClientProxy;
import com.zenronix.framework.web.rest.HttpURLConnectionWrap;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ProxyTest {

	/**
	 * The url is written under prefix + "urls" before init, so the wrap finds it when it starts;
	 * prefix "crm." gives the key /config/crm.urls.
	 */
	private static HttpURLConnectionWrap wrap(String prefix, String url) throws Exception {
		Peers.config(prefix + "urls", url);
		HttpURLConnectionWrap wrap = new HttpURLConnectionWrap();
		wrap.setArgsPrefix(prefix);
		wrap.init();
		return wrap;
	}

	private static Request request() {
		PubInfo pubInfo = new PubInfo();
		pubInfo.setType("QRY");
		SVCInfo svc = new SVCInfo();
		svc.setPubInfo(pubInfo);
		svc.setContent(Collections.singletonMap("CUST_ID", "42"));
		Request request = new Request();
		request.setInfoContents(Collections.singletonList(svc));
		return request;
	}

	@Test
	void invokeGoesToTheServiceOrThroughOIP() throws Exception {
		Peers.zookeeper();
		CrmServer crm = CrmServer.start(0, 0, 0);
		// The OIP handler records the last call's uri in slot 0 and its body in slot 1. A null
		// slot 0 shows OIP was never called.
		String[] oipCall = new String[2];
		HttpServer oip = HttpServer.create(new InetSocketAddress(Peers.LOOPBACK, 0), 0);
		oip.createContext("/", exchange -> {
			oipCall[0] = exchange.getRequestURI().toString();
			oipCall[1] = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			// The reply uses the OIP contract layout with ResCode 0 and ORDER 7 under type QRY.
			// The proxy has to unwrap that into the service content checked below.
			byte[] reply = ("{\"ContractRoot\":{\"TcpCont\":{\"ResCode\":\"0\"},"
					+ "\"SvcCont\":{\"SOO\":[{\"PUB_RES\":{\"TYPE\":\"QRY\"},\"ORDER\":\"7\"}]}}}").getBytes(UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		oip.start();
		// The service list is comma separated and has an empty item. /order/query is on it and
		// /cust/info is not.
		Peers.config("p.oipServListStr", "/order/query,,/other");
		Peers.config("p.sysCode", "SYS1");
		HttpClientProxy proxy = new HttpClientProxy();
		proxy.setRestful(wrap("crm.", "http://" + Peers.LOOPBACK + ":" + crm.getHttpPort() + "/crm"));
		proxy.setRestful4OIP(wrap("oip.", "http://" + Peers.LOOPBACK + ":" + oip.getAddress().getPort() + "/oip"));
		proxy.setOipServicePrefix("p.");
		proxy.setSrcSysID("SRC");
		proxy.init();
		try {
			// /cust/info is not listed, so it goes to the CRM server, which is expected to answer
			// with the request's CUST_ID value 42 under type QRY.
			Response response = proxy.invoke("/cust/info", request());
			assertEquals("0", response.getResCode());
			assertEquals("/cust/info", response.getServiceCode());
			assertEquals("42", response.getServiceContent("QRY"));
			assertNull(oipCall[0]);

			response = proxy.invoke("/order/query", request());
			assertEquals("7", response.getServiceContent("QRY"));
			String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
			// For /order/query the test expects servCode 1001.order_query.SynReq. It also expects
			// a msgId made of sysCode SYS1, today's yyyyMMdd date and a run of digits.
			assertTrue(oipCall[0].matches("/oip\\?sender=SYS1&servCode=1001\\.order_query\\.SynReq&msgId=SYS1_"
					+ today + "_\\d+"), oipCall[0]);
			assertTrue(oipCall[1].contains("\"SrcSysID\":\"SRC\"") && oipCall[1].contains("\"ReqTime\":" + today), oipCall[1]);
		} finally {
			// The proxy and both servers are released even when an assertion fails.
			proxy.destroy();
			oip.stop(0);
			crm.stop();
		}
	}
}
