/*
 * Exercises the two Restful clients against the shared echo server, with their settings read from
 * ZooKeeper keys under a per-test prefix. Each test checks the verbs and the error codes, then
 * changes a key and polls until the client follows it. That includes moving to the backup url when
 * the main address refuses connections.
 */
package com.zenronix.framework.web;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.zenronix.framework.web.rest.HttpClientWrap;
import com.zenronix.framework.web.rest.HttpURLConnectionWrap;
import com.zenronix.framework.web.rest.InvokeException;
import com.zenronix.framework.web.rest.Restful;

import java.net.HttpURLConnection;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RestTest {
	static HttpServer echo;
	static String base;
	/** An address where nothing listens. */
	static String refused;

	@BeforeAll
	static void start() throws Exception {
		Peers.zookeeper();
		echo = Peers.echo();
		base = "http://" + Peers.LOOPBACK + ":" + echo.getAddress().getPort();
		// Binding port 0 picks a free port, and closing the socket at once leaves an address where
		// connections are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			refused = "http://" + Peers.LOOPBACK + ":" + socket.getLocalPort();
		}
	}

	@AfterAll
	static void stop() {
		echo.stop(0);
	}

	/** 403 and 404 become InvokeException and leave no connection held; every verb reaches the configured url's path. */
	private static void assertVerbs(Restful<?> rest, String path) {
		assertThrows(InvokeException.class, () -> rest.get("/forbidden"));
		assertThrows(InvokeException.class, () -> rest.post("/missing", "x"));
		// The echo replies "METHOD uri body". A GET has an empty body, hence the trailing space,
		// and the query string stays in the uri.
		assertEquals("GET " + path + "/a?x=1 ", new String(rest.get("/a?x=1"), UTF_8));
		assertEquals("POST " + path + "/a bytes", new String(rest.post("/a", "bytes".getBytes(UTF_8)), UTF_8));
		assertEquals("POST " + path + "/a 文本", rest.post("/a", "文本"));
		// /bare answers without a Content-Type, so this checks that the text still comes back as
		// UTF-8 when the server names no charset.
		assertEquals("POST " + path + "/bare 文本", rest.post("/bare", "文本"));
		assertEquals("PUT " + path + "/a bytes", new String(rest.put("/a", "bytes".getBytes(UTF_8)), UTF_8));
		assertEquals("PUT " + path + "/a 文本", rest.put("/a", "文本"));
		assertEquals("DELETE " + path + "/a ", new String(rest.delete("/a"), UTF_8));
	}

	@Test
	void httpClientWrapFollowsConfigAndMovesToBackup() throws Exception {
		Peers.config("hc.urls", base + "/ctx");
		Peers.config("hc.maxTotal", "10");
		// The 700 ms read timeout is shorter than the echo's 1.5 s delay on /slow, so the /slow
		// call below must fail with InvokeException.
		Peers.config("hc.readTimeout", "700");
		Peers.config("hc.connectionTimeout", "5000");
		Peers.config("hc.charset", "UTF-8");
		HttpClientWrap wrap = new HttpClientWrap();
		wrap.setArgsPrefix("hc.");
		wrap.init();
		try {
			assertVerbs(wrap, "/ctx");
			assertThrows(InvokeException.class, () -> wrap.get("/slow"));

			Peers.config("hc.urls", base + "/ctx2");
			// The new url reaches the client through the ZooKeeper watch asynchronously, so the
			// test polls rather than asserting at once.
			Peers.await(() -> new String(wrap.get("/a"), UTF_8), "GET /ctx2/a ");

			// The backup is written first, and then the main url points where nothing listens. The
			// expected reply shows the request reached the backup host while keeping the main
			// url's path /ctx3.
			Peers.config("hc.backUrls", base);
			Peers.config("hc.urls", refused + "/ctx3");
			Peers.await(() -> new String(wrap.get("/a"), UTF_8), "GET /ctx3/a ");
		} finally {
			wrap.destroy();
		}
	}

	@Test
	void eachHttpClientWrapMovesToItsOwnBackup() throws Exception {
		HttpClientWrap[] wraps = new HttpClientWrap[2];
		for (int i = 0; i < wraps.length; i++) {
			// Each wrap has its own prefix, a refused main url and the echo as backup. The
			// expected /ha0 or /ha1 path shows that each wrap kept its own main path.
			Peers.config("ha" + i + ".urls", refused + "/ha" + i);
			Peers.config("ha" + i + ".backUrls", base);
			Peers.config("ha" + i + ".maxTotal", "10");
			wraps[i] = new HttpClientWrap();
			wraps[i].setArgsPrefix("ha" + i + ".");
			wraps[i].init();
		}
		try {
			for (int i = 0; i < wraps.length; i++) {
				HttpClientWrap wrap = wraps[i];
				// wrap is copied to a local because the lambda cannot capture the changing loop
				// index.
				Peers.await(() -> new String(wrap.get("/a"), UTF_8), "GET /ha" + i + "/a ");
			}
		} finally {
			wraps[0].destroy();
			wraps[1].destroy();
		}
	}

	@Test
	void httpURLConnectionWrapFollowsConfig() throws Exception {
		Peers.config("uc.urls", base + "/uc");
		HttpURLConnectionWrap wrap = new HttpURLConnectionWrap();
		wrap.setArgsPrefix("uc.");
		wrap.init();
		try {
			assertVerbs(wrap, "/uc");
			Peers.config("uc.urls", base + "/uc2");
			Peers.await(() -> new String(wrap.get("/a"), UTF_8), "GET /uc2/a ");
		} finally {
			wrap.destroy();
		}
	}

	@Test
	void httpURLConnectionWrapKeepsHttps() throws Exception {
		// substring(4) drops "http", so prefixing "https" keeps the host and port of the refused
		// address.
		String https = "https" + refused.substring(4) + "/tls";
		Peers.config("tls.urls", https);
		HttpURLConnectionWrap wrap = new HttpURLConnectionWrap();
		wrap.setArgsPrefix("tls.");
		wrap.init();
		String[] seen = new String[1];
		try {
			// The callback sees the connection before the call fails, and its url shows the scheme
			// stayed https. The call itself throws because nothing listens there.
			assertThrows(InvokeException.class, () -> wrap.get("/a", c -> seen[0] = ((HttpURLConnection) c).getURL().toString()));
			assertEquals(https + "/a", seen[0]);
		} finally {
			wrap.destroy();
		}
	}
}
