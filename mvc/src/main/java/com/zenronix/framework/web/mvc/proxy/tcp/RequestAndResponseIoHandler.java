/*
 * Builds a MINA NIO connector for one host and port and installs itself as that connector's
 * handler. The connector's codec writes length-prefixed UTF-8 strings and decodes replies with
 * PrefixedResponseDecoder. messageReceived casts each received message to Response and does
 * nothing further with it.
 */
package com.zenronix.framework.web.mvc.proxy.tcp;

import com.zenronix.crm.soap.codec.PrefixedResponseDecoder;
import com.zenronix.crm.soap.codec.PrefixedStringDecoder;
import com.zenronix.crm.spec.domain.Response;

import java.nio.charset.Charset;

import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringEncoder;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class RequestAndResponseIoHandler extends IoHandlerAdapter {

	public static final int CONNECT_TIMEOUT = 3000;
	static final int DEFAULT_NUMBER_VALUE = -1;

	private int maxReceiveDataLength = DEFAULT_NUMBER_VALUE;
	private int maxSendDataLength = DEFAULT_NUMBER_VALUE;

	private String host;
	private int port;

	private IoConnector connector;
	private IoSession session;

	public RequestAndResponseIoHandler(String host, int port) {
		this.host = host;
		this.port = port;

		connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(30000);
		//每次读取的缓冲区大小
		connector.getSessionConfig().setReadBufferSize(8024);
		// Read operations let callers pull decoded messages with session.read(), not only through
		// handler callbacks.
		connector.getSessionConfig().setUseReadOperation(true);
		// Set filter chain
		Charset charset = Charset.forName("UTF-8");
		PrefixedStringEncoder encoder = new PrefixedStringEncoder(charset);
		// The limits are checked in the constructor while both fields still hold
		// DEFAULT_NUMBER_VALUE, so encoder and decoder both get Integer.MAX_VALUE. A positive
		// value such as 4096 would cap frames at 4096 bytes. Zero or any other negative value
		// keeps the codec's own default.
		if (maxSendDataLength == DEFAULT_NUMBER_VALUE) {
			encoder.setMaxDataLength(Integer.MAX_VALUE);
		} else if (maxSendDataLength > 0) {
			encoder.setMaxDataLength(maxSendDataLength);
		}
		PrefixedStringDecoder decoder = new PrefixedResponseDecoder(charset);
		if (maxReceiveDataLength == DEFAULT_NUMBER_VALUE) {
			decoder.setMaxDataLength(Integer.MAX_VALUE);
		} else if (maxReceiveDataLength > 0) {
			decoder.setMaxDataLength(maxReceiveDataLength);
		}
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(encoder, decoder));
		connector.setHandler(this);

	}

	public void messageReceived(IoSession session, Object message) throws Exception {
		// The cast throws ClassCastException if the decoder ever yields something other than a
		// Response.
		Response res = (Response) message;

	}

}
