/*
 * Pairs a MINA session with the connector that opened it, so the two can be stored and handed back
 * as a single object. Both fields can be replaced through setters, and the constructor accepts any
 * values.
 */
package com.zenronix.framework.web.mvc.proxy.tcp;

import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;

/**
 * 池中的会话及建立它的连接器。
 */
public class IoSessionProxy {

	/**
	 * The session that is handed out for use.
	 */
	private IoSession session;

	/**
	 * Kept with the session so the connector that made it can be reached through the same object.
	 */
	private IoConnector connector;

	public IoSessionProxy(IoSession session, IoConnector connector) {
		this.session = session;
		this.connector = connector;
	}

	public IoSession getSession() {
		return session;
	}

	public void setSession(IoSession session) {
		this.session = session;
	}

	public IoConnector getConnector() {
		return connector;
	}

	public void setConnector(IoConnector connector) {
		this.connector = connector;
	}
}
