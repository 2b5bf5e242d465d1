/*
 * Turns a Request into a body via buildRequest, posts it to the configured host and converts the
 * reply into a Response with jsonTools. Before building, the request is tagged with the operation
 * and service code, and initRequest fills it. A body that reaches the compress threshold is sent
 * gzipped, and the reply is then read as gzip; otherwise the reply is decoded with the client
 * charset or UTF-8. Both paths run filterResponseJson before transform.
 */
package com.zenronix.framework.web.mvc.proxy.http;

import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.core.InvokeException;
import com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy;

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
 * JSON封装服务契约.<BR>
 *
 */
public class HttpClientProxy extends AbsHttpClient implements IServiceProviderProxy {

    private static final Logger logger = LoggerFactory.getLogger(HttpClientProxy.class);

    public void destroy() {
    }

    public Response invoke(String serviceName, Request request) {
        request.setOperation(serviceName);
        initRequest(request);
        // The service code is the property keyed by the service name; the cast requires that value
        // to be a String.
        request.setServiceCode((String) getProperty(serviceName));
        byte[] value = buildRequest(request);
        short iscompress = 0;
        // A threshold equal to DEFAULT_NUMBER_VALUE disables compression; otherwise, with a
        // threshold of 512, a 600-byte body is gzipped and a 400-byte one is sent as is.
        if (getCompressThreshold() != DEFAULT_NUMBER_VALUE.shortValue() && value.length >= getCompressThreshold()) {
            iscompress = 1;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gop = null;
            try {
                gop = new GZIPOutputStream(out);
                gop.write(value);
                // finish completes the gzip trailer before the buffer is read; without it the
                // receiver would get a truncated stream.
                gop.finish();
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
        }
        String strResponse = null;
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(new String(value));
            }
            HttpPost httpPost = new HttpPost(getUrl());
            ByteArrayEntity myEntity = new ByteArrayEntity(value);
            httpPost.setEntity(myEntity);
            HttpResponse hresp = client.execute(getHttpHost(), httpPost);
            // iscompress ties the reply format to the request: only a gzipped request leads to
            // reading the reply as gzip.
            if (iscompress != 1) {
                strResponse = EntityUtils.toString(hresp.getEntity(), (getClientCharsetName() == null ? "UTF-8" : getClientCharsetName()));
                if (logger.isDebugEnabled()) {
                    logger.debug(strResponse);
                }
                strResponse = filterResponseJson(strResponse);
                return jsonTools.transform(strResponse, getIsOrder());
            } else {
                byte[] json = EntityUtils.toByteArray(hresp.getEntity());
                GZIPInputStream gzip = null;
                try {
                    gzip = new GZIPInputStream(new ByteArrayInputStream(json));
                    strResponse = inputStream2String(gzip);
                    gzip.close();
                    if (logger.isDebugEnabled()) {
                        logger.debug(strResponse);
                    }
                    strResponse = filterResponseJson(strResponse);
                    return jsonTools.transform(strResponse, getIsOrder());
                } catch (Throwable t) {
                    try {
                        if (gzip != null) {
                            gzip.close();
                        }
                    } catch (IOException e) {
                    }
                    logger.error(t.getMessage());
                    // This InvokeException is caught by the outer catch below and wrapped once
                    // more.
                    throw new InvokeException(t);
                }
            }
        } catch (Throwable t) {
            logger.error(t.getMessage());
            throw new InvokeException(t);
        }
    }
}
