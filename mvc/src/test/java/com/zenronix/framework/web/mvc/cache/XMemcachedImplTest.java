/*
 * Tests XMemcachedImpl against a live memcached: put, get and remove with and without server
 * replies, and refreshing an entry's expiry when it is read.
 */
package com.zenronix.framework.web.mvc.cache;

import static org.junit.jupiter.api.Assertions.*;

import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;
import net.rubyeye.xmemcached.utils.AddrUtil;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Needs memcached on 127.0.0.1:11211 (.ci/run starts it), or the address in -Dmemcached.address. */
class XMemcachedImplTest {

	XMemcachedImpl cache = new XMemcachedImpl();
	/**
	 * A random name for each test instance keeps runs from reading each other's entries.
	 */
	String name = "test." + UUID.randomUUID();

	/**
	 * The settings are applied before the client is attached.
	 */
	void connect(boolean withNoReply, int expireTime, boolean binary) throws Exception {
		cache.setWithNoReply(withNoReply);
		cache.setExpireTime(expireTime);
		XMemcachedClientBuilder builder = new XMemcachedClientBuilder(AddrUtil.getAddresses(System.getProperty("memcached.address", "127.0.0.1:11211")));
		if (binary) {
			// The binary protocol is chosen only when a test asks for it.
			builder.setCommandFactory(new BinaryCommandFactory());
		}
		cache.setMemcachedClient(builder.build());
	}

	@AfterEach
	void close() {
		// destroy runs after each test so no client is left open.
		cache.destroy();
	}

	@Test
	void putGetRemoveWithAndWithoutReply() throws Exception {
		connect(true, 0, false);
		// In no-reply mode putCache does not wait for the server and answers null.
		assertNull(cache.putCache(name, "sid", "alice"));
		assertEquals("alice", cache.getCache(name, "sid"));
		assertEquals(Boolean.TRUE, cache.remove(name, "sid"));
		assertNull(cache.getCache(name, "sid"));

		cache.setWithNoReply(false);
		// With replies turned on, putCache answers the server's TRUE.
		assertEquals(Boolean.TRUE, cache.putCache(name, "sid", "bob"));
		assertEquals("bob", cache.getCache(name, "sid"));
		assertEquals(Boolean.TRUE, cache.remove(name, "sid"));
		// Removing a key that is already gone answers FALSE.
		assertEquals(Boolean.FALSE, cache.remove(name, "sid"));
	}

	@Test
	void aReadRefreshesTheExpiryOnlyWhenAskedTo() throws Exception {
		// the read that touches is binary protocol only
		connect(false, 6, true);
		// Both entries expire 6 seconds after they are written.
		cache.putCache(name, "read", "r");
		cache.putCache(name, "kept", "k");
		Thread.sleep(3000);
		cache.setIs_updataExp(true);
		// This read refreshes the expiry, so "read" now runs out about 6 seconds after this point,
		// roughly 9 seconds after it was written.
		assertEquals("r", cache.getCache(name, "read"));
		cache.setIs_updataExp(false);
		// This read leaves "kept" to run out about 6 seconds after it was written.
		assertEquals("k", cache.getCache(name, "kept"));
		// memcached counts whole seconds: when "kept" has run out, "read" has at least a second left
		long end = System.currentTimeMillis() + 10000;
		// Polls until "kept" is gone, for at most 10 seconds.
		while (cache.getCache(name, "kept") != null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertNull(cache.getCache(name, "kept"));
		assertEquals("r", cache.getCache(name, "read"));
	}
}
