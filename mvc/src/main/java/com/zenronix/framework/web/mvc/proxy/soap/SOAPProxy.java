/*
 * Writes a Request as SOAP with soapWriter, posts it to the configured host and reads the reply
 * into a Response with soapTransform rather than the inherited jsonTools. Bodies at or above the
 * compress threshold are gzipped, and then the reply is read as gzip. A plain reply is decoded as
 * text with the client charset or UTF-8 and transformed with getIsOrder. A gzipped reply is handed
 * to soapTransform as a stream. All failures surface as InvokeException.
 */
package com.zenronix.framework.web.mvc.proxy.soap;

import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.crm.spec.soap.client.SOAPTransform;
import com.zenronix.crm.spec.soap.client.SOAPWriter;
import com.zenronix.framework.web.mvc.core.InvokeException;
import com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy;
import com.zenronix.framework.web.mvc.proxy.http.AbsHttpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SOAP服务契约.<BR>
 *
 */
public class SOAPProxy extends AbsHttpClient implements IServiceProviderProxy {
    private static final Logger logger = LoggerFactory.getLogger(SOAPProxy.class);

    /**
     * Set through the setters below; both must be present before invoke, which dereferences them
     * without checks.
     */
    SOAPTransform soapTransform;
    SOAPWriter soapWriter;

    public void setSoapTransform(SOAPTransform soapTransform) {
        this.soapTransform = soapTransform;
    }

    public void setSoapWriter(SOAPWriter soapWriter) {
        this.soapWriter = soapWriter;
    }

    public Response invoke(String serviceName, Request request) {
        request.setOperation(serviceName);
        initRequest(request);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole SOAP message is buffered in memory so its byte length can be checked against
        // the compress threshold.
        soapWriter.writer(serviceName, request, out, "");
        byte[] value = out.toByteArray();
        short iscompress = 0;
        // A threshold equal to DEFAULT_NUMBER_VALUE disables compression; otherwise, with a
        // threshold of 2048, a 3000-byte message is gzipped and its reply ungzipped.
        if (getCompressThreshold() != DEFAULT_NUMBER_VALUE.shortValue() && value.length >= getCompressThreshold()) {
            iscompress = 1;
            // 压缩结果写入新的输出流
            out = new ByteArrayOutputStream();
            GZIPOutputStream gop = null;
            try {
                gop = new GZIPOutputStream(out);
                gop.write(value);
                gop.finish();
                // finish has written the gzip trailer, so the buffer holds a complete gzip stream.
                value = out.toByteArray();
            } catch (Throwable t) {
                logger.error(t.getMessage());
                throw new InvokeException(t);
            } finally {
                try {
                    gop.close();
                } catch (IOException e) {
                }
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        } else {
            // Closing a ByteArrayOutputStream has no effect on its data, and the bytes were
            // already copied into value.
            try {
                out.close();
            } catch (IOException e) {
            }
        }

        try {
            if (logger.isDebugEnabled()) {
                logger.debug(new String(value));
            }
            HttpPost httpPost = new HttpPost(getUrl());
            ByteArrayEntity myEntity = new ByteArrayEntity(value);
            httpPost.setEntity(myEntity);
            HttpResponse hresp = client.execute(getHttpHost(), httpPost);
            if (iscompress != 1) {
                String strResponse = EntityUtils.toString(hresp.getEntity(), (getClientCharsetName() == null ? "UTF-8" : getClientCharsetName()));
                if (logger.isDebugEnabled()) {
                    logger.debug(strResponse);
                }
                // The text path passes getIsOrder; the stream path below calls a transform
                // overload without it.
                return soapTransform.transform(strResponse, getIsOrder());
            } else {
                byte[] responseBytes = EntityUtils.toByteArray(hresp.getEntity());
                GZIPInputStream gzip = null;
                try {
                    gzip = new GZIPInputStream(new ByteArrayInputStream(responseBytes));
                    // The debug log reads a stream of its own, so transform gets the whole reply.
                    if (logger.isDebugEnabled()) {
                        logger.debug(inputStream2String(new GZIPInputStream(new ByteArrayInputStream(responseBytes))));
                    }
                    // transform reads straight from the gzip stream, so the reply is decompressed
                    // while it is parsed.
                    Response response = soapTransform.transform(gzip);
                    gzip.close();
                    return response;
                } catch (Throwable t) {
                    try {
                        if (gzip != null) {
                            gzip.close();
                        }
                    } catch (IOException e) {
                    }
                    logger.error(t.getMessage());
                    throw new InvokeException(t);
                }
            }
        } catch (Throwable t) {
            logger.error(t.getMessage());
            // Exceptions from the inner catch are wrapped again here, so the cause may itself be
            // an InvokeException.
            throw new InvokeException(t);
        }
    }

    public void destroy() {
    }
}
