/*
 * Commons Pool factory that opens MINA sessions to TcpConnectKey addresses, all through one
 * NioSocketConnector built in the constructor with a length-prefixed UTF-8 codec. makeObject
 * connects, waits in buildIoSession, and wraps the session and the shared connector in an
 * IoSessionProxy. activateObject reconnects a borrowed proxy whose session has dropped,
 * validateObject reports the connection state, and destroyObject closes the session. Because the
 * connector is shared, destroying a proxy closes only its own session.
 */
package com.zenronix.framework.web.mvc.proxy.tcp;

import com.zenronix.crm.soap.codec.PrefixedResponseDecoder;
import com.zenronix.crm.soap.codec.PrefixedStringDecoder;

import java.nio.charset.Charset;

import org.apache.commons.pool.KeyedPoolableObjectFactory;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringEncoder;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpConnectFactory implements KeyedPoolableObjectFactory {

	static final int DEFAULT_NUMBER_VALUE = -1;
	private int maxReceiveDataLength = DEFAULT_NUMBER_VALUE;
	private int maxSendDataLength = DEFAULT_NUMBER_VALUE;
	

	static final Logger logger = LoggerFactory.getLogger(TcpConnectFactory.class);

	/**
	 * Blocks until the connect attempt ends; if the attempt failed, getSession throws, so callers
	 * see the connect error as an exception. Each new session gets a 2048-byte socket receive
	 * buffer.
	 */
	protected IoSession buildIoSession(ConnectFuture future) {

		// Wait for the connection attempt to be finished.
		future.awaitUninterruptibly();
		IoSession session = future.getSession();

		SocketSessionConfig ssCfg = (SocketSessionConfig) session.getConfig();

		ssCfg.setReceiveBufferSize(2048);

		return session;
	}

	/**
	 * Shared by every session this factory creates; it is also stored on each key and in each
	 * proxy.
	 */
	IoConnector connector;

	public TcpConnectFactory() {
		connector = new NioSocketConnector();
		// The 30-second limit bounds how long awaitUninterruptibly in buildIoSession can wait for
		// a connect.
		connector.setConnectTimeoutMillis(30000);
		// closes a session that the server closed, so that it is connected again
		connector.setHandler(new IoHandlerAdapter());
		//每次读取的缓冲区大小
		connector.getSessionConfig().setReadBufferSize(8024);
		connector.getSessionConfig().setUseReadOperation(true);
		// Set filter chain
		Charset charset = Charset.forName("UTF-8");
		PrefixedStringEncoder encoder = new PrefixedStringEncoder(charset);
		// Both fields are still DEFAULT_NUMBER_VALUE here, so both limits become
		// Integer.MAX_VALUE. A positive setting such as 8192 would cap frames at that size, while
		// zero or another negative value keeps the codec default.
		if (maxSendDataLength == DEFAULT_NUMBER_VALUE) {
			encoder.setMaxDataLength(Integer.MAX_VALUE);
		} else if (maxSendDataLength > 0) {
			encoder.setMaxDataLength(maxSendDataLength);
		}
		PrefixedStringDecoder decoder = createPrefixedStringDecoder(charset);
		if (maxReceiveDataLength == DEFAULT_NUMBER_VALUE) {
			decoder.setMaxDataLength(Integer.MAX_VALUE);
		} else if (maxReceiveDataLength > 0) {
			decoder.setMaxDataLength(maxReceiveDataLength);
		}
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(encoder, decoder));
	}
	

	@Override
	public Object makeObject(Object key) throws Exception {

		TcpConnectKey connectKey = (TcpConnectKey) key;
		
		// Records the shared connector on the key passed in by the pool.
		connectKey.setConnector(connector);

		ConnectFuture future = null;

		// Threads creating sessions at the same time take turns calling connect on the shared
		// connector, but each waits for its result outside the lock.
		synchronized (connector) {
			future = connector.connect(connectKey.getSocketAddress());
		}
		IoSession session = buildIoSession(future);

		return new IoSessionProxy(session, connector);
	}

	private PrefixedStringDecoder createPrefixedStringDecoder(Charset charset) {

		return new PrefixedResponseDecoder(charset);
	}

	@Override
	public void destroyObject(Object key, Object object) throws Exception {

		IoSessionProxy session = (IoSessionProxy) object;
		// A session leaves the pool for good here, connected or not.
		if (session.getSession() != null) {
			session.getSession().close(true);
			session.setSession(null);
			session=null;
		}

	}

	@Override
	public boolean validateObject(Object key, Object object) {

		IoSessionProxy session = (IoSessionProxy) object;

		// A dropped connection returns false, which lets a validating pool discard the proxy.
		return session.getSession().isConnected();
	}

	@Override
	public void activateObject(Object key, Object object) throws Exception {

		IoSessionProxy session = (IoSessionProxy) object;

		if (!session.getSession().isConnected()) {
			// A failed reconnect throws, so the pool drops the session.
			TcpConnectKey connectKey = (TcpConnectKey) key;

			// Reconnects through the connector stored in the proxy, which here is the shared one,
			// and swaps in the new session.
			ConnectFuture future = session.getConnector().connect(connectKey.getSocketAddress());

			session.setSession(buildIoSession(future));
		}

	}

	@Override
	public void passivateObject(Object key, Object object) throws Exception {


	}

}
