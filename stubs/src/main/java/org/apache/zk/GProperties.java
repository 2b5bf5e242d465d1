// Stand-in for outside code that cannot be had: the configuration centre client (see README, stubs).
package org.apache.zk;

import java.util.HashMap;
import java.util.Map;

/**
 * The key/values under a configuration path.
 */
public class GProperties<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public GProperties(Map<? extends K, ? extends V> m) {
		super(m);
	}
}
