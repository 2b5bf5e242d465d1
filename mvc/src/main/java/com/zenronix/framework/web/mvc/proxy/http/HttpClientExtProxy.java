/*
 * Sends a JSON body wrapped in a TcpCont/SvcCont envelope to the configured host and returns the
 * reply text or a Response. invoke(service, value) builds the envelope. invokePub encodes it,
 * gzips it when it reaches the compress threshold and posts it. invoke then reads the reply,
 * ungzipping it when the same threshold test holds. The reply goes through filterResponseJson, and
 * the three-argument invoke hands it to jsonTools.transform. Failures are wrapped in an
 * InvokeException.
 */
package com.zenronix.framework.web.mvc.proxy.http;

import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.core.InvokeException;
import com.zenronix.framework.web.mvc.proxy.ISPExtProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 扩展接口专用,基于HttpClient实现的 JSON封装服务契约.<BR>
 *
 */
public class HttpClientExtProxy extends AbsHttpClient implements ISPExtProxy {

    private static final Logger logger = LoggerFactory.getLogger(HttpClientExtProxy.class);

    public Response invoke(String service, String version, String value) {
        // Ignores version; the result is the filtered reply text converted with the configured
        // ordering flag.
        return jsonTools.transform(invoke(service, value), getIsOrder());
    }

    /**
     * value is appended as is inside SvcCont.SOO, so it must already be a JSON value. One random
     * UUID serves as both ActionCode and TransactionID, and ServiceCode is the property mapped to
     * the service name.
     */
    public String invoke(String service, String value) {
        StringBuilder json = new StringBuilder(value.length());
        String msgId = UUID.randomUUID().toString();
        json.append("{").append("\"TcpCont\":").append("{");
        json.append("\"ServiceCode\":\"").append(getProperty(service)).append("\",");
        json.append("\"ServiceContractVer\":\"").append(getServiceContractVer()).append("\",");
        json.append("\"ActionCode\":\"").append(msgId).append("\",");
        json.append("\"TransactionID\":\"").append(msgId).append("\",");
        json.append("\"ServiceLevel\":\"1\",");
        json.append("\"SrcSysID\":\"").append(getSrcSystem()).append("\",");
        // Fourteen digits from year to second, formatted in the JVM's default time zone.
        json.append("\"ReqTime\":\"").append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).append("\"");
        json.append("},");
        json.append("\"").append("SvcCont").append("\":").append("{");
        json.append("\"").append("SOO").append("\":");
        json.append(value);
        json.append("}");
        json.append("}");
        String jsonValue = json.toString();
        HttpResponse hresp = invokePub(service, jsonValue);
        GZIPInputStream gzip = null;
        String response = null;
        // invokePub gzips a body that reaches the threshold, and then the reply comes gzipped too.
        byte[] body = getClientCharsetName() == null ? jsonValue.getBytes() : jsonValue.getBytes(Charset.forName(getClientCharsetName()));
        // Same test as invokePub: a threshold equal to DEFAULT_NUMBER_VALUE turns compression off.
        // Otherwise, with a threshold of 1024, a 1500-byte body is compressed and its reply
        // ungzipped, while a 900-byte body is not.
        short iscompress = (short) (getCompressThreshold() != DEFAULT_NUMBER_VALUE.shortValue() && body.length >= getCompressThreshold() ? 1 : 0);
        try {
            if (iscompress == 1) {
                byte[] jsonByte = EntityUtils.toByteArray(hresp.getEntity());
                gzip = new GZIPInputStream(new ByteArrayInputStream(jsonByte));
                response = inputStream2String(gzip);
                gzip.close();
            } else {
                response = EntityUtils.toString(hresp.getEntity(), getClientCharsetName() == null ? "UTF-8" : getClientCharsetName());
            }
        } catch (Throwable t) {
            logger.error(t.getMessage());
            // The stream may still be open if decoding failed after it was created; closing errors
            // are ignored so the original failure is the one rethrown.
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                }
            }
            throw new InvokeException(t);
        }
        if (logger.isDebugEnabled()) {
            logger.debug(response);
        }
        // Runs on the decoded text of both the gzip and the plain path before it is returned.
        response = filterResponseJson(response);
        return response;
    }

    /**
     * Returns the raw HttpResponse; the caller reads and decodes the entity.
     */
    private HttpResponse invokePub(String service, String jsonValue) {
        byte[] value = null;
        try {
            value = getClientCharsetName() == null ? jsonValue.getBytes() : jsonValue.getBytes(getClientCharsetName());
        } catch (UnsupportedEncodingException t) {
            logger.error(t.getMessage());
            throw new InvokeException(t);
        }
        short iscompress = 0;
        if (getCompressThreshold() != DEFAULT_NUMBER_VALUE.shortValue() && value.length >= getCompressThreshold()) {
            iscompress = 1;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gop = null;
            try {
                gop = new GZIPOutputStream(out);
                gop.write(value);
                // finish writes the gzip trailer; taking the buffer before it would give an
                // incomplete stream.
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

        try {
            if (logger.isDebugEnabled()) {
                logger.debug(jsonValue);
            }
            // Posts to the path and HttpHost parsed by init, so init must have run first.
            HttpPost httpPost = new HttpPost(getUrl());
            ByteArrayEntity myEntity = new ByteArrayEntity(value);
            httpPost.setEntity(myEntity);
            return client.execute(getHttpHost(), httpPost);
        } catch (Throwable t) {
            logger.error(t.getMessage());
            // Logs the sent bytes decoded with the platform charset; they are gzip data when
            // compression applied.
            logger.error(new String(value));
            throw new InvokeException(t);
        }
    }

    public void destroy() {

    }
}
