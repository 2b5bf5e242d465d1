package com.zenronix.framework.web;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.zk.ZKUtil;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/** The servers the tests reach on loopback. */
final class Peers {
	static final String LOOPBACK = "127.0.0.1";
	private static ZooKeeper zk;

	/** Once per test JVM: an embedded ZooKeeper on a free port, ZKUtil pointed at it, /config made. */
	static synchronized void zookeeper() throws Exception {
		if (zk != null) {
			return;
		}
		File dir = Files.createTempDirectory("zk").toFile();
		ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress(LOOPBACK, 0), 60);
		factory.startup(new ZooKeeperServer(dir, dir, 2000));
		String address = LOOPBACK + ":" + factory.getLocalPort();
		System.setProperty(ZKUtil.ADDRESS_KEY, address);
		CountDownLatch connected = new CountDownLatch(1);
		zk = new ZooKeeper(address, 30000, e -> {
			if (e.getState() == Watcher.Event.KeeperState.SyncConnected) {
				connected.countDown();
			}
		});
		connected.await(10, TimeUnit.SECONDS);
		zk.create("/config", new byte[0], ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
	}

	/** Sets the configuration key /config/key. */
	static void config(String key, String value) throws Exception {
		String path = "/config/" + key;
		if (zk.exists(path, false) == null) {
			zk.create(path, value.getBytes(UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
		} else {
			zk.setData(path, value.getBytes(UTF_8), -1);
		}
	}

	/**
	 * Answers "METHOD uri body" as UTF-8 text; a path ending in /forbidden gets 403, /missing 404,
	 * /slow the answer after 1.5 s, /bare no Content-Type.
	 */
	static HttpServer echo() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			if (path.endsWith("/slow")) {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body).getBytes(UTF_8);
			if (!path.endsWith("/bare")) {
				exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			}
			exchange.sendResponseHeaders(path.endsWith("/forbidden") ? 403 : path.endsWith("/missing") ? 404 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** Calls until the call gives the expected text (failures count as not yet), for at most 15 s. */
	static void await(Supplier<String> call, String expected) throws InterruptedException {
		String last = null;
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			try {
				if (expected.equals(last = call.get())) {
					return;
				}
			} catch (RuntimeException e) {
				last = e.toString();
				// a call racing a re-initialisation meets the old client's closed pool, which
				// HttpClient reports by interrupting the caller
				Thread.interrupted();
			}
		}
		throw new AssertionError("expected <" + expected + "> but last was <" + last + ">");
	}
}
