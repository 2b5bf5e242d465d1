// Stand-in for outside code that cannot be had: the configuration centre client (see README, stubs).
package org.apache.zk;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration centre client on ZooKeeper: each child znode of a path is a key, its data (UTF-8)
 * the value. The observers of a path are told of every change with the new key/values, outside
 * this class's lock (an observer may call addObserver again).
 * <p>
 * The server address is the system property {@value #ADDRESS_KEY} (default
 * {@value #DEFAULT_ADDRESS}), read when the first addObserver connects; the client is kept.
 */
public class ZKUtil {
	private static final Logger logger = LoggerFactory.getLogger(ZKUtil.class);

	public static final String ADDRESS_KEY = "zk.address";
	public static final String DEFAULT_ADDRESS = "127.0.0.1:2181";
	static final int SESSION_TIMEOUT = 30000;
	static final int CONNECT_TIMEOUT = 10000;

	private static ZooKeeper zk;
	private static final Map<String, Node> nodes = new HashMap<String, Node>();

	/**
	 * Registers the observer for changes under path and returns the current key/values (empty
	 * while the path does not exist).
	 */
	public static GProperties<String, Object> addObserver(String path, Observer observer) {
		List<Runnable> notices = new ArrayList<Runnable>();
		GProperties<String, Object> current;
		synchronized (ZKUtil.class) {
			Node node = nodes.get(path);
			if (node == null) {
				node = new Node(path);
				nodes.put(path, node);
			}
			node.load(client(), notices);
			if (!node.observers.contains(observer)) {
				node.observers.add(observer);
			}
			current = new GProperties<String, Object>(node.values);
		}
		tell(notices);
		return current;
	}

	/**
	 * Stops telling the observer of changes under path.
	 */
	public static synchronized void deleteObserver(String path, Observer observer) {
		Node node = nodes.get(path);
		if (node != null) {
			node.observers.remove(observer);
			if (node.observers.isEmpty()) {
				nodes.remove(path);
			}
		}
	}

	/**
	 * The client, connected at the first call to the configured address.
	 */
	private static ZooKeeper client() {
		if (zk != null) {
			return zk;
		}
		String address = System.getProperty(ADDRESS_KEY, DEFAULT_ADDRESS);
		final CountDownLatch connected = new CountDownLatch(1);
		ZooKeeper client;
		try {
			client = new ZooKeeper(address, SESSION_TIMEOUT, new Watcher() {
				public void process(WatchedEvent event) {
					if (event.getState() == Event.KeeperState.SyncConnected) {
						connected.countDown();
					}
				}
			});
			if (!connected.await(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)) {
				client.close();
				throw new IllegalStateException("ZooKeeper not reachable at " + address);
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("ZooKeeper not reachable at " + address, e);
		}
		zk = client;
		return zk;
	}

	/** Reads a path again when ZooKeeper tells of a change under it. */
	private static void changed(String path) {
		List<Runnable> notices = new ArrayList<Runnable>();
		synchronized (ZKUtil.class) {
			Node node = nodes.get(path);
			if (node != null && zk != null) {
				try {
					node.load(zk, notices);
				} catch (RuntimeException e) {
					logger.error("cannot read " + path, e);
				}
			}
		}
		tell(notices);
	}

	private static void tell(List<Runnable> notices) {
		for (Runnable notice : notices) {
			notice.run();
		}
	}

	static class Node extends Observable implements Watcher {
		final String path;
		final List<Observer> observers = new ArrayList<Observer>();
		Map<String, Object> values = new HashMap<String, Object>();

		Node(String path) {
			this.path = path;
		}

		/**
		 * Reads the children and their data, watching each; where the key/values differ from the
		 * last ones read, adds a notice for the observers registered now.
		 */
		void load(ZooKeeper client, List<Runnable> notices) {
			final Map<String, Object> read = new HashMap<String, Object>();
			try {
				if (client.exists(path, this) != null) {
					for (String child : client.getChildren(path, this)) {
						try {
							byte[] data = client.getData(path + ("/".equals(path) ? "" : "/") + child, this, null);
							read.put(child, data == null ? "" : new String(data, StandardCharsets.UTF_8));
						} catch (KeeperException.NoNodeException e) {
							// deleted meanwhile: the children watch reads the path again
						}
					}
				}
			} catch (KeeperException.NoNodeException e) {
				// deleted meanwhile: the exists watch reads the path again
			} catch (KeeperException e) {
				throw new IllegalStateException("cannot read " + path, e);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException("cannot read " + path, e);
			}
			if (!read.equals(values)) {
				values = read;
				final Observer[] to = observers.toArray(new Observer[0]);
				notices.add(new Runnable() {
					public void run() {
						for (Observer observer : to) {
							observer.update(Node.this, new GProperties<String, Object>(read));
						}
					}
				});
			}
		}

		public void process(WatchedEvent event) {
			if (event.getType() != Event.EventType.None) {
				changed(path);
			}
		}
	}
}
