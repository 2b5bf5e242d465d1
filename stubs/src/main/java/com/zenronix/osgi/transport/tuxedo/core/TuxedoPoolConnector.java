// Stand-in for outside code that cannot be had: the Tuxedo connection pool (see README, stubs).
package com.zenronix.osgi.transport.tuxedo.core;

/**
 * A Tuxedo connection pool; the test proxies take one and keep nothing, so it holds nothing.
 */
public class TuxedoPoolConnector {
}
