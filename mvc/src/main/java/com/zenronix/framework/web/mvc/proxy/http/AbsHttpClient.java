/*
 * Shared base for the HTTP proxies: it holds an Apache HttpClient, splits the configured url into
 * an HttpHost and a request path, and decodes reply streams. Callers set the url and the client,
 * then call init, which needs both. Subclasses then post to getUrl() on getHttpHost() and build
 * results with jsonTools. The client charset is cleared when the JVM file encoding is UTF-8, and a
 * null charset means UTF-8 wherever a charset is chosen.
 */
package com.zenronix.framework.web.mvc.proxy.http;

import com.zenronix.crm.spec.soap.client.SOAPTransform;
import com.zenronix.framework.web.mvc.core.InvokeException;
import com.zenronix.framework.web.mvc.proxy.AbstractProxy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 抽象 HttpClient代理.
 *
 */
public abstract class AbsHttpClient extends AbstractProxy {
    private String url;
    private String urlPath;
    /**
     * Only init copies this into the client's connection params, so a change made after init is
     * not applied.
     */
    private int socketBufferSize = 30000;

    /**
     * Turns reply text into a Response; the JSON subclasses call it after reading and filtering
     * the body.
     */
    protected SOAPTransform jsonTools;

    protected HttpClient client;

    /**
     * init sets this to JSON with UTF-8 when it is still null.
     */
    protected String content;

    private HttpHost httpHost;

    final static int DEFAULT_MAX_DATA_LENGTH = 2048;

    public void setSocketBufferSize(int socketBufferSize) {
        this.socketBufferSize = socketBufferSize;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HttpClient getClient() {
        return client;
    }
    
    /**
     * Returns the path part parsed by init, not the full url, so it is null until init has run.
     */
    public String getUrl(){
        return urlPath;
    }

    public void setClient(HttpClient client) {
        this.client = client;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSOAPTransform(SOAPTransform jsonTools) {
        this.jsonTools = jsonTools;
    }

    /**
     * Reads the stream to its end in chunks of up to DEFAULT_MAX_DATA_LENGTH bytes and decodes
     * the whole with the client charset (UTF-8 when none is set). A read error is an
     * InvokeException.
     */
    protected String inputStream2String(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[HttpClientProxy.DEFAULT_MAX_DATA_LENGTH];
        try {
            int n = 0;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
        } catch (Exception e) {
            throw new InvokeException(e);
        }
        return new String(out.toByteArray(), Charset.forName(getClientCharsetName() == null ? "UTF-8" : getClientCharsetName()));
    }

    protected class CPostMethod extends HttpPost {
        public CPostMethod(String url) {
            super(url);
        }
    }

    /**
     * Must run after setUrl and setClient: it parses the url, builds the HttpHost, and writes the
     * charset, socket buffer size and user agent into the client's params, so a null client fails
     * here.
     */
    public void init() {
        // 系统编码为UTF-8时不设置客户端编码
        String osFileEncoding = System.getProperty("file.encoding");
        if ("UTF-8".equalsIgnoreCase(osFileEncoding)) {
            setClientCharsetName(null);
        }

        if (this.content == null) {
            this.content = "application/json; charset=utf-8";
        }

        if (this.url == null) {
            throw new RuntimeException("url is null.");
        }
        int start = 0;
        int end = url.indexOf("://");
        String scheme = url.substring(0, end);
        start = end + 3;
        end = url.indexOf(":", start);
        int slash = url.indexOf("/", start);
        // Without a port in the url the scheme's default is used (-1 for HttpHost).
        boolean hasPort = end != -1 && end < slash;
        String ip = url.substring(start, hasPort ? end : slash);
        start = end + 1;
        end = slash;
        int port = hasPort ? Integer.valueOf(url.substring(start, end)) : -1;
        urlPath = url.substring(end);
        httpHost = new HttpHost(ip, port, scheme);

        HttpParams params = client.getParams();
        // The same null-means-UTF-8 rule is used when bodies are encoded and replies decoded.
        HttpProtocolParams.setContentCharset(params, (getClientCharsetName() == null ? "UTF-8" : getClientCharsetName()));
        HttpConnectionParams.setSocketBufferSize(params, socketBufferSize);
        HttpProtocolParams.setUserAgent(params, "DIC-WEB/HttpClient(java 1.6)");

    }

    public HttpHost getHttpHost() {
        return httpHost;
    }
}
