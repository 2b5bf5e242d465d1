/*
 * Sends string-based service calls over pooled MINA sessions. The public invoke methods wrap the
 * caller's JSON body in a TcpCont/SvcCont envelope tagged with a fresh UUID. The private invoke
 * frames it with buildMsgBuffer and writes it on a session borrowed from sessionsPool. In
 * synchronous mode it then waits for the reply string the session stores under that UUID. One
 * public invoke returns that string raw, the other passes it through jsonTools to get a Response,
 * and sessionsPool must be set before either is called.
 */
package com.zenronix.framework.web.mvc.proxy.tcp;

import com.zenronix.crm.soap.codec.PrefixedStringDecoder;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.core.InvokeException;
import com.zenronix.framework.web.mvc.proxy.ISPExtProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.pool.KeyedObjectPool;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ReadFuture;
import org.apache.mina.core.future.WriteFuture;

public class JsonTCPExtProxy extends AbsJsonTCPProxy implements ISPExtProxy {
    /**
     * Keyed by a TcpConnectKey built from the chosen address; every borrowed session is returned
     * in the finally block of the private invoke.
     */
    private KeyedObjectPool sessionsPool = null;

    public void setSessionsPool(KeyedObjectPool sessionsPool) {
        this.sessionsPool = sessionsPool;
    }

    public JsonTCPExtProxy(InetSocketAddress socketAddress, List<InetSocketAddress> failedOverAddresses) {
        super(socketAddress, failedOverAddresses);
    }

    public JsonTCPExtProxy(InetSocketAddress socketAddress) {
        super(socketAddress);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    private String invoke(String service, byte[] value, String actionCode) {
        IoBuffer buffer = null;
        TcpConnectKey connectKey = null;
        IoSessionProxy sessionProxy = null;
        boolean is_get_connection = true;
        try {
            // In failover mode a failed borrow retries with a fresh getSocketAddress, so a route
            // updated by the checker thread can be picked up. Outside failover mode the first
            // failure ends the call.
            while (is_get_connection) {
                InetSocketAddress inetSocketAddress = getSocketAddress();
                if (inetSocketAddress == null) {
                    // With no route the loop ends without a session, the write below then throws,
                    // and the catch reports it as an InvokeException.
                    break;
                }
                connectKey = new TcpConnectKey(inetSocketAddress);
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
            // Asynchronous mode returns null as soon as the write is queued, without waiting for
            // it or for a reply.
            if (isSynchronous()) {
                writeFuture.awaitUninterruptibly();
                ReadFuture readFuture = sessionProxy.getSession().read();
                // The wait is getWaitTimeout seconds; a read not finished in that time ends in a
                // "Read timeout:" InvokeException.
                if (readFuture.awaitUninterruptibly(getWaitTimeout(), TimeUnit.SECONDS)) {
                    // The reply is looked up by actionCode, which is the msgId sent in the request
                    // header, and removed so the pooled session does not keep it.
                    String res = (String) sessionProxy.getSession().getAttribute(actionCode);
                    if (res == null)
                        throw new NullPointerException("service return response is null");
                    sessionProxy.getSession().removeAttribute(actionCode);
                    return res;
                } else {
                    throw new InvokeException("Read timeout:" + getWaitTimeout());
                }
            } else {
                return null;
            }
        } catch (Exception  t) {
            throw new InvokeException("Error:" + t.getMessage());
        } finally {
            // session 可能为空
            try {
                if (buffer != null) {
                    buffer.free();
                }
            } catch (Throwable e) {
            }
            try {
                // Only a borrowed session goes back to the pool.
                if (sessionProxy != null) {
                    sessionsPool.returnObject(connectKey, sessionProxy);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads one byte at a time until end of stream and returns the collected bytes; only the byte
     * buffer is closed here, not the given stream.
     */
    private byte[] inputStreamToByte(InputStream iStrm) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        byte[] data = null;
        try {
            int ch;
            while ((ch = iStrm.read()) != -1) {
                bytestream.write(ch);
            }
            data = bytestream.toByteArray();
        } finally {
            bytestream.close();
        }
        return data;
    }

    @Override
    public PrefixedStringDecoder createPrefixedStringDecoder(Charset charset) {
        return new PrefixedStringDecoder(charset);
    }

    /**
     * @param service 服务编码
     * @param value   壳子
     * @param version 版本号
     * @return
     */
    @Override
    public Response invoke(String service, String version, String value) {
        // Strips the outer braces, so for {"a":1} the inner text "a":1 is placed inside SvcCont. A
        // value with no "}" makes substring throw.
        int index = value.indexOf("{");
        value = value.substring(index + 1);
        index = value.lastIndexOf("}");
        value = value.substring(0, index);

        StringBuilder json = new StringBuilder(value.length());
        // The UUID is sent as both ActionCode and TransactionID and is the attribute key the
        // private invoke reads the reply from.
        String msgId = UUID.randomUUID().toString();
        json.append("{\"TcpCont\":").append("{\"ServiceCode\":\"").append(service).append("\",\"ServiceContractVer\":\"");
        // A null version falls back to getServiceContractVer.
        if (version == null) {
            json.append(getServiceContractVer());
        } else {
            json.append(version);
        }
        json.append("\",\"ActionCode\":\"").append(msgId);
        // ReqTime is written unquoted as a 14-digit yyyyMMddHHmmss number, and all values are
        // appended without JSON escaping.
        json.append("\",\"TransactionID\":\"").append(msgId).append("\",\"ServiceLevel\":\"").append(getServiceLevel())
                .append("\",\"SrcSysID\":\"").append(getSrcSysID()).append("\",\"ReqTime\":").append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        json.append("},");

        json.append("\"SvcCont\":").append("{");
        json.append(value);
        json.append("}");
        json.append("}");
        // Encoded in UTF-8, the charset of the connector's codec.
        String res = invoke(service, json.toString().getBytes(Charset.forName("UTF-8")), msgId);
        return jsonTools.transform(res);
    }

    @Override
    public String invoke(String service, String value) {
        // Builds the same envelope as the versioned invoke, always with getServiceContractVer, and
        // returns the reply string without transforming it.
        int index = value.indexOf("{");
        value = value.substring(index + 1);
        index = value.lastIndexOf("}");
        value = value.substring(0, index);

        StringBuilder json = new StringBuilder(value.length());
        String msgId = UUID.randomUUID().toString();
        json.append("{\"TcpCont\":").append("{\"ServiceCode\":\"").append(service).append("\",\"ServiceContractVer\":\"");
        json.append(getServiceContractVer());
        json.append("\",\"ActionCode\":\"").append(msgId);
        json.append("\",\"TransactionID\":\"").append(msgId).append("\",\"ServiceLevel\":\"").append(getServiceLevel())
                .append("\",\"SrcSysID\":\"").append(getSrcSysID()).append("\",\"ReqTime\":").append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        json.append("},");

        json.append("\"SvcCont\":").append("{");
        json.append(value);
        json.append("}");
        json.append("}");
        return invoke(service, json.toString().getBytes(Charset.forName("UTF-8")), msgId);
    }
}
