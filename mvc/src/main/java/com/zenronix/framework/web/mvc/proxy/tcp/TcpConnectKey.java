/*
 * Key for pooling sessions by remote address. Equality and hash use only the socket address, so
 * two keys for the same address match whatever connector they carry.
 */
package com.zenronix.framework.web.mvc.proxy.tcp;

import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoConnector;

/**
 * 会话池的主键：相同地址的会话共用一个主键。
 */
public class TcpConnectKey {

	private final InetSocketAddress socketAddress;

	/**
	 * Not used in equals or hashCode, so setting it does not change where the key falls in a hash
	 * map.
	 */
	private IoConnector connector;

	public TcpConnectKey(InetSocketAddress socketAddress) {
		this.socketAddress = socketAddress;
	}

	public InetSocketAddress getSocketAddress() {
		return socketAddress;
	}

	public void setConnector(IoConnector connector) {
		this.connector = connector;
	}

	@Override
	public boolean equals(Object obj) {
		// socketAddress must not be null, since both equals and hashCode dereference it.
		return obj instanceof TcpConnectKey && socketAddress.equals(((TcpConnectKey) obj).socketAddress);
	}

	@Override
	public int hashCode() {
		return socketAddress.hashCode();
	}
}
