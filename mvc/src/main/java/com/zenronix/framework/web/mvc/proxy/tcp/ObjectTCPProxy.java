/*
 * Sends a Request to one remote address over a pooled MINA session and, when the proxy is
 * synchronous, waits for the matching Response. invoke borrows a session from the injected
 * KeyedObjectPool, keyed by this proxy's socket address. It writes the request, blocks until the
 * write completes, then blocks for one read bounded by getWaitTimeout seconds. The session goes
 * back to the pool in a finally block. setSessionsPool must be called before invoke, because the
 * field starts as null.
 */
package com.zenronix.framework.web.mvc.proxy.tcp;

import com.zenronix.crm.soap.codec.PrefixedStringDecoder;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.core.InvokeException;
import com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.apache.commons.pool.KeyedObjectPool;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.future.WriteFuture;

public class ObjectTCPProxy extends AbsJsonTCPProxy implements IServiceProviderProxy {

	static final int DEFAULT_NUMBER_VALUE = -1;
	private KeyedObjectPool sessionsPool = null;

	public void setSessionsPool(KeyedObjectPool sessionsPool) {
		this.sessionsPool = sessionsPool;
	}

	public ObjectTCPProxy(InetSocketAddress inetSocketAddress) {

		super(inetSocketAddress);
	}

	@Override
	public void init() {
	}

	@Override
	public void destroy() {
	}

	@Override
	public Response invoke(String service, Request request) {

		Response res = null;

		// The request is prepared and tagged with the service name before any session is borrowed,
		// so the written message carries both.
		initRequest(request);
		request.setOperation(service);

		// The same key is passed to returnObject, so the session goes back under the entry it was
		// borrowed from.
		TcpConnectKey connectKey = new TcpConnectKey(this.getSocketAddress());
		IoSessionProxy sessionProxy = null;
		try {
			/*
			 * 返回一个IoSession对象
			 */
			try {
				// Any pool failure is wrapped in InvokeException, including a connect error raised
				// while the factory creates a session.
				sessionProxy = (IoSessionProxy) sessionsPool.borrowObject(connectKey);
			} catch (Throwable e) {
				throw new InvokeException(e);
			}

			// 发送请求
			WriteFuture wFuture = sessionProxy.getSession().write(request);
			if (!isSynchronous()) { // 如果处于异步则，写完即可返回
				return null;
			}
			// The read is issued only after the write has completed, so no reply is taken before
			// the request has left.
			wFuture.awaitUninterruptibly();

			ReadFuture readFuture = sessionProxy.getSession().read();

			// Example: with a wait timeout of 30 the read waits up to 30 seconds. On expiry the
			// exception propagates, but the finally block still returns the session.
			if (!readFuture.awaitUninterruptibly(getWaitTimeout(), TimeUnit.SECONDS)) {

				throw new InvokeException("Read timeout:" + this.getWaitTimeout());
			}

			res = (Response) readFuture.getMessage();

			if (res == null) {
				throw new NullPointerException(" <<服务返回 为空>>");
			}
			// Reached only with a non-null response; it clears the session attribute keyed by the
			// request's action code.
			sessionProxy.getSession().removeAttribute(request.getActionCode());
		}

		finally {

			try {
				if (sessionProxy != null) {
					// Return failures are printed, not thrown, so they never replace the result or
					// an exception already in flight.
					sessionsPool.returnObject(connectKey, sessionProxy);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return res;
	}

	@Override
	public PrefixedStringDecoder createPrefixedStringDecoder(Charset charset) {
		return null;
	}
}
