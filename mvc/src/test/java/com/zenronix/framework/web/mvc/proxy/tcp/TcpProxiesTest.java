/*
 * Starts one in-process server for the whole class and drives the three TCP proxy kinds against
 * its JSON and object ports. They are the JSON proxy with either response factory and a
 * compression threshold, the extended JSON proxy that returns text or a Response, and the object
 * proxy. Other tests cover a server restart, failed-over mode switching to a backup address, a
 * down service giving an error response or InvokeException without leaving idle sessions, and a
 * session the pool drops being closed. Each proxy is built the same way: a keyed session pool over
 * a factory is set first, then init is called.
 */
package com.zenronix.framework.web.mvc.proxy.tcp;

import static com.zenronix.framework.web.mvc.proxy.CrmRequests.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.crm.server.CrmServer;
import com.zenronix.crm.soap.internal.client.JSONTransformFactory;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.core.InvokeException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class TcpProxiesTest {
	/**
	 * Started once in start and stopped in stop, and the static addresses read its ports; the
	 * restart test starts a server of its own so it never stops this shared one.
	 */
	static CrmServer crm;
	static InetSocketAddress jsonAddress;
	static InetSocketAddress objectAddress;

	@BeforeAll
	static void start() throws IOException {
		// The ports are read back from the server after start rather than assumed.
		crm = CrmServer.start(0, 0, 0);
		jsonAddress = new InetSocketAddress("127.0.0.1", crm.getJsonTcpPort());
		objectAddress = new InetSocketAddress("127.0.0.1", crm.getObjectTcpPort());
	}

	@AfterAll
	static void stop() {
		crm.stop();
	}

	/**
	 * The pool must be in place before init; settings such as failover are set by the caller
	 * before the proxy is passed in.
	 */
	static JsonTCPProxy jsonProxy(JsonTCPProxy proxy, KeyedPoolableObjectFactory factory) {
		proxy.setSessionsPool(new GenericKeyedObjectPool(factory));
		proxy.init();
		return proxy;
	}

	static JsonTCPExtProxy extProxy(InetSocketAddress address) {
		JsonTCPExtProxy proxy = new JsonTCPExtProxy(address);
		proxy.setSessionsPool(new GenericKeyedObjectPool(new TcpConnectJsonExtFactory()));
		proxy.setJsonTools(new JSONTransformFactory.SoapInputFactoryImp());
		proxy.init();
		return proxy;
	}

	static ObjectTCPProxy objectProxy(InetSocketAddress address) {
		ObjectTCPProxy proxy = new ObjectTCPProxy(address);
		proxy.setSessionsPool(new GenericKeyedObjectPool(new TcpConnectObjectFactory()));
		proxy.init();
		return proxy;
	}

	/**
	 * The result description is the failure message, so a non-zero code shows the server's reason;
	 * the QRY_CUST content must echo the name that was sent.
	 */
	static void assertAnswered(String name, Request request, Response response) {
		assertEquals("0", response.getResCode(), response.getResDesc());
		assertEquals(request.getActionCode(), response.getActionCode());
		assertEquals(name, response.getServiceContent("QRY_CUST"));
	}

	/** Two calls on one pooled session, the second one's frame gzipped. */
	@Test
	void jsonTcpProxyReadsTheReplyThroughEitherResponseFactory() {
		// Both factories run the same two calls, so each way of reading the reply is covered.
		for (KeyedPoolableObjectFactory factory : List.of(new TcpConnectJsonFactory(), new TcpConnectFactory())) {
			JsonTCPProxy proxy = jsonProxy(new JsonTCPProxy(jsonAddress), factory);
			Request request = request("QRY_CUST", "alice");
			assertAnswered("alice", request, proxy.invoke("CRM_QRY_CUST", request));
			// A threshold of 1 puts the next request frame above it, and the non-ASCII name checks
			// that the text survives encoding on the way out and back.
			proxy.setCompressThreshold(1);
			request = request("QRY_CUST", "合肥分公司");
			assertAnswered("合肥分公司", request, proxy.invoke("CRM_QRY_CUST", request));
		}
	}

	@Test
	void jsonTcpExtProxyAnswersTheReplyTextOrAResponse() throws Exception {
		JsonTCPExtProxy proxy = extProxy(jsonAddress);
		// A pool of its own replaces the one extProxy set, so after the calls the test can borrow
		// a session back from it and inspect it.
		GenericKeyedObjectPool pool = new GenericKeyedObjectPool(new TcpConnectJsonExtFactory());
		proxy.setSessionsPool(pool);
		String value = "{\"SOO\":" + soo("QRY_CUST", "bob") + "}";
		// The two-argument invoke answers the raw reply text; the three-argument form with a
		// version answers a parsed Response.
		String json = proxy.invoke("CRM_QRY_CUST", value);
		assertTrue(json.contains("\"CUST_NAME\":\"bob\""), json);
		Response response = proxy.invoke("CRM_QRY_CUST", "1.0", value);
		assertEquals("CRM_QRY_CUST", response.getServiceCode());
		assertEquals("bob", response.getServiceContent("QRY_CUST"));
		IoSession session = ((IoSessionProxy) pool.borrowObject(new TcpConnectKey(jsonAddress))).getSession();
		// No String attribute may remain on the session, so no reply text is left behind for the
		// next borrower.
		assertTrue(session.getAttributeKeys().stream().noneMatch(key -> session.getAttribute(key) instanceof String), "a reply kept on the session");
	}

	@Test
	void objectTcpProxySendsTheRequestObjectAndReadsTheResponseObject() {
		Request request = request("QRY_CUST", "carol");
		assertAnswered("carol", request, objectProxy(objectAddress).invoke("CRM_QRY_CUST", request));
	}

	/** The pooled session that the stopped service closed is connected again to the restarted one. */
	@Test
	void jsonTcpProxyAnswersAgainAfterTheServiceRestarts() throws Exception {
		CrmServer restarted = CrmServer.start(0, 0, 0);
		int port = restarted.getJsonTcpPort();
		JsonTCPProxy proxy = jsonProxy(new JsonTCPProxy(new InetSocketAddress("127.0.0.1", port)), new TcpConnectJsonFactory());
		proxy.setWaitTimeout(2);
		Request request = request("QRY_CUST", "erin");
		assertAnswered("erin", request, proxy.invoke("CRM_QRY_CUST", request));
		// Stopping the server closes the pooled session; the pause lets that close land before a
		// new server takes the same port.
		restarted.stop();
		Thread.sleep(200);
		// Restarted on the same JSON port, so the proxy's fixed address reaches it again.
		restarted = CrmServer.start(0, port, 0);
		try {
			request = request("QRY_CUST", "frank");
			assertAnswered("frank", request, proxy.invoke("CRM_QRY_CUST", request));
		} finally {
			restarted.stop();
		}
	}

	@Test
	void failedOverModeGoesToTheBackupWhenThePrimaryIsDown() throws Exception {
		// Nothing listens on the primary address, and the shared server is the only backup.
		JsonTCPProxy proxy = new JsonTCPProxy(closedAddress(), List.of(jsonAddress));
		proxy.setFailedOverMode(true);
		proxy.setHeartBeatTimeOut(200);
		jsonProxy(proxy, new TcpConnectJsonFactory());
		// The switch to the backup happens off this thread, so the loop polls up to 100 times at
		// 20 ms, about two seconds, until an address is chosen.
		for (int i = 0; i < 100 && proxy.getSocketAddress() == null; i++) {
			Thread.sleep(20);
		}
		assertEquals(jsonAddress, proxy.getSocketAddress());
		Request request = request("QRY_CUST", "dave");
		assertAnswered("dave", request, proxy.invoke("CRM_QRY_CUST", request));
		proxy.destroy();
		Thread.sleep(100);
		// A route check still running after destroy would put an address back, so the 400 ms wait
		// (two heartbeat timeouts of 200) gives one time to show up before the null check.
		proxy.map.clear();
		Thread.sleep(400);
		assertNull(proxy.getSocketAddress(), "routes checked after destroy");
	}

	@Test
	void withoutFailoverADownServiceIsAnErrorResponseOrInvokeException() throws IOException {
		InetSocketAddress down = closedAddress();
		JsonTCPProxy jsonProxy = jsonProxy(new JsonTCPProxy(down), new TcpConnectJsonFactory());
		// Without failover the JSON proxy turns the failed connect into a Response with type "1"
		// and a DIC-ERR code, while the other two proxies throw InvokeException.
		Response response = jsonProxy.invoke("CRM_QRY_CUST", request("QRY_CUST", "x"));
		assertEquals("1", response.getResType());
		assertTrue(response.getResCode().startsWith("DIC-ERR"));
		JsonTCPExtProxy extProxy = extProxy(down);
		assertThrows(InvokeException.class, () -> extProxy.invoke("CRM_QRY_CUST", "{\"SOO\":[]}"));
		ObjectTCPProxy objectProxy = objectProxy(down);
		assertThrows(InvokeException.class, () -> objectProxy.invoke("CRM_QRY_CUST", request("QRY_CUST", "x")));
		// The pool field is read by name through reflection; no idle session means a failed
		// connect is never handed back to the pool.
		for (AbsJsonTCPProxy proxy : List.of(jsonProxy, extProxy, objectProxy)) {
			GenericKeyedObjectPool pool = (GenericKeyedObjectPool) ReflectionTestUtils.getField(proxy, "sessionsPool");
			assertEquals(0, pool.getNumIdle(), "nothing borrowed, nothing returned");
		}
	}

	/** The pool drops a connected session: it is closed and a connector of its own disposed. */
	@Test
	void aSessionThePoolDropsIsClosed() throws Exception {
		for (KeyedPoolableObjectFactory factory : List.of(new TcpConnectFactory(), new TcpConnectJsonFactory(), new TcpConnectJsonExtFactory(), new TcpConnectObjectFactory())) {
			GenericKeyedObjectPool pool = new GenericKeyedObjectPool(factory);
			// The object factory connects to the object port, and every other factory connects to
			// the JSON port.
			TcpConnectKey key = new TcpConnectKey(factory instanceof TcpConnectObjectFactory ? objectAddress : jsonAddress);
			IoSessionProxy sessionProxy = (IoSessionProxy) pool.borrowObject(key);
			IoSession session = sessionProxy.getSession();
			IoConnector connector = sessionProxy.getConnector();
			// invalidateObject makes the pool destroy the session through its factory rather than
			// keep it idle.
			pool.invalidateObject(key, sessionProxy);
			assertTrue(session.getCloseFuture().awaitUninterruptibly(2000), factory.getClass().getSimpleName());
			// The connector check is waived for TcpConnectFactory; for the other factories the
			// connector must be disposing after the drop.
			assertTrue(factory instanceof TcpConnectFactory || connector.isDisposing(), factory.getClass().getSimpleName());
		}
	}
}
