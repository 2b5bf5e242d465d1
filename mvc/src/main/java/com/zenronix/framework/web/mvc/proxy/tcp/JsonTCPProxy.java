/*
 * Sends Request objects over pooled MINA sessions and returns Response objects. invoke builds the
 * payload from the request, frames it with buildMsgBuffer and writes it on a session borrowed from
 * sessionsPool. In synchronous mode it then reads the Response the session stores under the
 * request's action code. Failures and read timeouts become error Responses instead of exceptions.
 */
package com.zenronix.framework.web.mvc.proxy.tcp;

import com.zenronix.crm.soap.codec.PrefixedStringDecoder;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.core.InvokeException;
import com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.pool.KeyedObjectPool;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.future.WriteFuture;

public class JsonTCPProxy extends AbsJsonTCPProxy implements IServiceProviderProxy {
    static final int DEFAULT_NUMBER_VALUE = -1;
    private KeyedObjectPool sessionsPool = null;

    public void setSessionsPool(KeyedObjectPool sessionsPool) {
        this.sessionsPool = sessionsPool;
    }

    public JsonTCPProxy(InetSocketAddress socketAddress) {
        super(socketAddress);
    }
    public JsonTCPProxy(InetSocketAddress socketAddress, List<InetSocketAddress> failedOverAddresses) {
        super(socketAddress, failedOverAddresses);
    }
    @Override
    public void init() {
        super.init();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public Response invoke(String service, Request request) {
        // The service name is set as the operation before initRequest and buildRequest, so the
        // encoded payload carries it.
        request.setOperation(service);
        initRequest(request);
        IoBuffer buffer = null;
        byte[] value = buildRequest(request);
        TcpConnectKey connectKey = null;
        IoSessionProxy sessionProxy = null;
        boolean is_get_connection = true;
        try {
            // In failover mode a failed borrow retries with the current route. Otherwise the
            // InvokeException thrown here is caught below and turned into an error Response.
            while (is_get_connection) {
                InetSocketAddress inetSocketAddress = getSocketAddress();   //拿到地址
                // With no route the loop ends without a session, the write then throws
                // NullPointerException, and the catch returns an error Response.
                if (inetSocketAddress == null) {
                    break;
                }
                connectKey = new TcpConnectKey(inetSocketAddress);  //会话主键
                try {
                    sessionProxy = (IoSessionProxy) sessionsPool.borrowObject(connectKey);
                    if (sessionProxy != null) {
                        break;
                    }
                } catch (Throwable e) {
                    if (failedOverMode) {
                        continue;
                    } else {
                        throw new InvokeException(e);
                    }
                }
            }
            buffer = buildMsgBuffer(value);

            WriteFuture writeFuture = sessionProxy.getSession().write(buffer);
            if (isSynchronous()) {
                writeFuture.awaitUninterruptibly();
                ReadFuture readFuture = sessionProxy.getSession().read();
                if (readFuture.awaitUninterruptibly(getWaitTimeout(), TimeUnit.SECONDS)) {
                    // The reply is found by the request's action code and then removed, so the
                    // pooled session does not keep it.
                    Response res = (Response) sessionProxy.getSession().getAttribute(request.getActionCode());
                    if (res == null)
                        throw new NullPointerException("service return response is null");
                    sessionProxy.getSession().removeAttribute(request.getActionCode());
                    return res;    //关键点：获取数据
                } else {
                    // With waitTimeout 60 this gives ResDesc "调用服务错误(cause:Read timeout:60)",
                    // ResType "1" and the request's action code.
                    Response response = new Response();
                    response.setActionCode(request.getActionCode());
                    response.setResCode("DIC-ERR：00000001");
                    response.setResDesc("调用服务错误(cause:" + "Read timeout:" + getWaitTimeout() + ")");
                    response.setResType("1");

                    return response;
                }
            } else {
                // Asynchronous mode returns null once the write is queued.
                return null;
            }
        } catch (Exception  t) {
            // Any exception, including the null-reply NullPointerException, yields the same error
            // code with the exception message as the cause.
            Response response = new Response();
            response.setActionCode(request.getActionCode());
            response.setResCode("DIC-ERR：00000001");
            response.setResDesc("调用服务错误(cause:" + t.getMessage()+")");
            response.setResType("1");
            return response;
        } finally {
            // session 可能为空
            try {
                if (buffer != null) {
                    buffer.free();
                }
            } catch (Throwable e) {
            }
            try {
                if (sessionProxy != null) {
                    sessionsPool.returnObject(connectKey, sessionProxy);//放回连接池
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Supplies no string decoder and returns null.
     */
    @Override
    public PrefixedStringDecoder createPrefixedStringDecoder(Charset charset) {
        return null;
    }
}
