/*
 * Sends GET, POST, PUT and DELETE requests through HttpURLConnection to a base address built from
 * configuration, and returns response bodies as bytes or strings. init reads the settings under
 * argsPrefix from the map that ZKUtil.addObserver returns for /config and registers this object as
 * an observer, so update can merge changed values and run init again. Each request method builds
 * its URL from the shared host and urlPrefix fields, lets an optional callback adjust the
 * connection, checks the status, copies the whole body into memory and releases resources through
 * close. The nested HttpClientHAThread reads the shared failCount and can swap host between
 * normalHost and backHost.
 */
package com.zenronix.framework.web.rest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.zk.ZKUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpURLConnectionWrap implements Observer, Restful<Restful.HttpCallback> {

    private static final Logger logger = LoggerFactory.getLogger(HttpURLConnectionWrap.class);

    private String host;

    /**
     * Primary base address that the HA thread switches back to; init sets host and normalHost to
     * the same value, so any re-run of init points requests at the primary again.
     */
    private String normalHost;

    private String backHost;

    private String testUrl;

    /**
     * Raw settings keyed by argsPrefix followed by an ATTRIBUTE_KEYS name; init fills it, and
     * update copies changed values in before init reads them again.
     */
    private final Map confMap = new HashMap();

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /**
     * Used both to encode String request bodies and to decode String responses; init replaces it
     * when the charset setting is present.
     */
    private Charset charset = UTF8_CHARSET;

    private String argsPrefix;

    /**
     * Path part of the configured urls value, placed between host and each request path.
     */
    private String urlPrefix = "";
    /**
     * The HA thread swaps hosts only once failCount exceeds tryTimes, so with 6 the switch needs a
     * count of 7; failCount is volatile because the HA thread reads and resets it on its own
     * thread.
     */
    private int tryTimes = 6;
    private volatile int failCount = 0;

    private HttpClientHAThread httpClientHAThread;
    private int readTimeout ;
    private int connectionTimeout;

    public HttpURLConnectionWrap(){
        httpClientHAThread = new HttpClientHAThread();
        // Defaults in milliseconds, 3 s to read and 1 s to connect, kept unless init finds
        // readTimeout or connectionTimeout settings.
        readTimeout = 3000;
        connectionTimeout = 1000;
    }

    @Override
    public byte[] get(String url) {
        return get(url,null);
    }


    /**
     * Lets only 200 through; 403 and 404 raise InvokeException naming the full address
     * host+urlPrefix+url, and any other code raises one with the server's reason phrase, which
     * HttpURLConnection may return as null.
     */
    private void validate(HttpURLConnection httpUrlConnection,String url) throws IOException {
        switch (httpUrlConnection.getResponseCode()) {
            case HttpURLConnection.HTTP_OK:
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new InvokeException(new StringBuilder("HTTP Status ").append(HttpURLConnection.HTTP_FORBIDDEN).append(": Access to the specified resource(").append(host).append(urlPrefix).append(url).append(") has been forbidden.").toString());
            case HttpURLConnection.HTTP_NOT_FOUND:
                throw new InvokeException(new StringBuilder("HTTP Status ").append(HttpURLConnection.HTTP_NOT_FOUND).append(": The requested resource(").append(host).append(urlPrefix).append(url).append(") is not available.").toString());
            default:
                throw new InvokeException(httpUrlConnection.getResponseMessage());
        }
    }


    @Override
    public byte[] post(String url, byte[] data) {
        return post(url,data,null);
    }

    @Override
    public byte[] put(String url, byte[] data) {
        return put(url,data,null);
    }
    @Override
    public byte[] delete(String url) {
        return delete(url,null);
    }

    /**
     * Must run after setArgsPrefix. A missing or malformed urls value throws RuntimeException, a
     * non-numeric timeout throws NumberFormatException, and an unknown charset name makes
     * Charset.forName throw. Synchronized so that two calls, for example one from update, cannot
     * run their steps at the same time.
     */
    public synchronized void init(){
        if(argsPrefix == null){
            throw new RuntimeException("\"argsPrefix\" can't null.");
        }

        confMap.putAll(ZKUtil.addObserver("/config",this));

        String tmpStr;
        String tmHost = null;
        tmpStr = (String)confMap.get(argsPrefix+Restful.ATTRIBUTE_KEYS.urls);
        if(tmpStr==null) throw new RuntimeException(argsPrefix+Restful.ATTRIBUTE_KEYS.urls+" no configure.");
        try {
            URL url = new URL(tmpStr);
            tmHost = url.getHost();
            int port = (-1==url.getPort())?url.getDefaultPort():url.getPort();
            tmHost = new StringBuilder(url.getProtocol()).append("://").append(tmHost).append(":").append(port).toString();
            host = tmHost;
            normalHost = tmHost;
            // getPath returns an empty string, not null, when the URL has no path, so urlPrefix
            // becomes empty; with path /v1 every request goes to host, then /v1, then the request
            // path.
            urlPrefix = (url.getPath() == null)?urlPrefix:url.getPath();
        }catch (MalformedURLException e) {
            logger.error(new StringBuilder("configure error:").append(tmpStr).toString(),e);
            throw new RuntimeException(new StringBuilder("configure error:").append(tmpStr).toString());
        }
        tmpStr = (String)confMap.get(argsPrefix+Restful.ATTRIBUTE_KEYS.readTimeout);
        if(tmpStr != null) {
            readTimeout = Integer.valueOf(tmpStr);
        }
        tmpStr = (String)confMap.get(argsPrefix+Restful.ATTRIBUTE_KEYS.connectionTimeout);
        if(tmpStr != null) {
            connectionTimeout = Integer.valueOf(tmpStr);
        }
        tmpStr = (String)confMap.get(argsPrefix+Restful.ATTRIBUTE_KEYS.charset);
        if(tmpStr != null) {
            charset = Charset.forName(tmpStr);
        }
    }
    /**
     * The HA loop notices the flag only at its next isAlive check, after its current sleeps
     * finish.
     */
    public void destroy(){
        httpClientHAThread.setIsAlive(false);
        ZKUtil.deleteObserver("/config",this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be a Map of setting names to values, or the cast throws ClassCastException.
        // Only a non-null value that differs from the stored one is copied in, so a setting that
        // disappears keeps its old value. init runs again only if something changed, and that run
        // registers with ZKUtil again and merges its returned map once more.
        Map<String,Object> m = (Map<String,Object>)arg;
        boolean isupdate = false;
        for (Restful.ATTRIBUTE_KEYS attr : Restful.ATTRIBUTE_KEYS.values()) {
            // Keys are argsPrefix followed by the enum constant's name, the same form init reads.
            Object newValue = m.get(argsPrefix+attr);
            Object oldValue = confMap.get(argsPrefix+attr);
            if(newValue != null && !newValue.equals(oldValue)) {
                isupdate = true;
                confMap.put(argsPrefix + attr,newValue);
            }
        }
        if(isupdate){
            init();
        }
    }

    @Override
    public String post(String url, String data) {
        return post(url,data,null);
    }

    @Override
    public String put(String url, String data) {
        return put(url, data, null);
    }

    public void setArgsPrefix(String argsPrefix) {
        this.argsPrefix = argsPrefix;
    }

    /**
     * Health-check loop: while failCount is at most tryTimes it probes testUrl through get about
     * once a second and then rests 3 s; once failCount exceeds tryTimes it toggles host between
     * normalHost and backHost and resets the count.
     */
    class HttpClientHAThread extends Thread{
        private boolean isAlive = true;

        public HttpClientHAThread(){
            this.setName("HttpClientHAWrap-check");
        }

        public void setIsAlive(boolean isAlive) {
            this.isAlive = isAlive;
        }

        /**
         * True while host points at backHost; only this thread reads or writes it.
         */
        boolean back=false;

        @Override
        public void run() {
            while (isAlive) {
                if(failCount <= tryTimes){
                    while(true){
                        try {
                            sleep(1000l);
                        }catch (InterruptedException e){
                            e.printStackTrace();
                        }
                        try {
                            // With no testUrl nothing is probed, and the inner loop ends after its
                            // one-second sleep.
                            if(testUrl == null) {
                                break;
                            }
                            get(testUrl);
                            failCount = 0;
                            break;
                        }catch (Exception e){
                            // A failed probe retries after another second only while failCount is
                            // between 1 and tryTimes; at 0, or above tryTimes, the inner loop ends
                            // and the outer loop decides what to do.
                            if(failCount > 0 && failCount <= tryTimes){
                                continue;
                            }else{
                                break;
                            }
                        }
                    }
                }else{
                    // too many failures: switch between the normal and the backup host
                    if(back){
                        host = normalHost;
                        back = false;
                    }else if(backHost!=null) {
                        host = backHost;
                        back = true;
                    }
                    failCount=0;
                }
                try {
                    sleep(3000l);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public byte[] get(String url, HttpCallback callback) {
        HttpURLConnection httpUrlConnection = null;
        OutputStream outStrm = null;
        InputStream inStrm = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bAOutputStream = null;
        try {
            httpUrlConnection = buildHttpURLConnection(url,callback);
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.connect();
            inStrm = httpUrlConnection.getInputStream();

            // Non-200 answers fail here rather than through validate, so the message is the server's
            // reason phrase.
            if(HttpURLConnection.HTTP_OK == httpUrlConnection.getResponseCode()){
                final String GZIP = "gzip";
                bis = null;
                if(GZIP.equals(httpUrlConnection.getContentEncoding())){
                    bis = new BufferedInputStream(inStrm);
                }else{
                    bis = new BufferedInputStream(inStrm);
                }

                bAOutputStream = new ByteArrayOutputStream();
                int ch;
                while((ch= bis.read())!=-1){
                    bAOutputStream.write(ch);
                }
                bis.close();
                return bAOutputStream.toByteArray();
            }else{
                throw new InvokeException(httpUrlConnection.getResponseMessage());
            }

        }catch (InvokeException t){
            logger.error(t.getMessage());
            throw t;
        }catch (Throwable t){
            logger.error(t.getMessage());
            throw new InvokeException(t);
        }finally {
            close(outStrm, inStrm, bis, httpUrlConnection,bAOutputStream,null);
        }
    }

    @Override
    public byte[] delete(String url, HttpCallback callback) {
        HttpURLConnection httpUrlConnection = null;
        OutputStream outStrm = null;
        InputStream inStrm = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bAOutputStream = null;
        try {
            httpUrlConnection = buildHttpURLConnection(url,callback);
            httpUrlConnection.setRequestMethod("DELETE");
            httpUrlConnection.connect();
            inStrm = httpUrlConnection.getInputStream();
            validate(httpUrlConnection,url);
            final String GZIP = "gzip";
            if(GZIP.equals(httpUrlConnection.getContentEncoding())){
                // For a gzip-encoded answer the body is read from getContent, cast to InputStream,
                // instead of from the raw input stream.
                bis = new BufferedInputStream((InputStream)httpUrlConnection.getContent());
            }else{
                bis = new BufferedInputStream(inStrm);
            }

            bAOutputStream = new ByteArrayOutputStream();
            int ch;
            while((ch= bis.read())!=-1){
                bAOutputStream.write(ch);
            }
            return bAOutputStream.toByteArray();

        }catch (InvokeException t){
            logger.error(t.getMessage());
            throw t;
        }catch (Throwable t){
            logger.error(t.getMessage());
            throw new InvokeException(t);
        }finally {
            close(outStrm, inStrm, bis, httpUrlConnection,bAOutputStream,null);
        }
    }

    private HttpURLConnection buildHttpURLConnection(String strUrl,HttpCallback callback)throws IOException{
        URL url = new URL(new StringBuilder(String.valueOf(host)).append(urlPrefix).append(strUrl).toString());
        HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
        // Output is enabled for every method, GET and DELETE included, and every request gets the
        // serialized-Java-object content type whatever the body is.
        httpUrlConnection.setDoOutput(true);
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setUseCaches(false);
        httpUrlConnection.setRequestProperty("content-type","application/x-java-serialized-object");
        httpUrlConnection.setConnectTimeout(connectionTimeout);
        httpUrlConnection.setReadTimeout(readTimeout);
        // The callback runs after the defaults are set, so it can override timeouts or headers;
        // each caller sets the request method afterwards, so a method set here is replaced.
        if(callback != null){
            callback.doCallback(httpUrlConnection);
        }
        return httpUrlConnection;
    }

    @Override
    public String post(String strUrl, String data, HttpCallback callback) {
        HttpURLConnection httpUrlConnection = null;
        OutputStream outStrm = null;
        InputStream inStrm = null;
        BufferedReader reader = null;
        try {
            httpUrlConnection= buildHttpURLConnection(strUrl,callback);
            httpUrlConnection.setRequestMethod("POST");
            //发送instance到服务端
            outStrm = httpUrlConnection.getOutputStream();
            outStrm.write(data.getBytes(charset));
            // Getting the input stream waits for the answer, and the status check in validate
            // follows it.
            inStrm = httpUrlConnection.getInputStream();
            validate(httpUrlConnection,strUrl);

            final String GZIP = "gzip";
            if (GZIP.equals(httpUrlConnection.getContentEncoding())) {
                reader = new BufferedReader(new InputStreamReader((InputStream) httpUrlConnection.getContent(),charset));
            } else {
                reader = new BufferedReader(new InputStreamReader(inStrm,charset));
            }
            String s = null;
            StringBuilder sb = new StringBuilder();
            while ((s = reader.readLine()) != null) {
                sb.append(s);
            }
            return sb.toString();
        }catch (InvokeException ex){
            logger.error(ex.getMessage());
            throw ex;
        }catch (Throwable t){
            logger.error(t.getMessage());
            throw new InvokeException(t);
        }finally {
            close(outStrm, inStrm, null, httpUrlConnection,null,reader);
        }
    }

    @Override
    public String put(String url, String data, HttpCallback callback) {
        HttpURLConnection httpUrlConnection = null;
        OutputStream outStrm = null;
        InputStream inStrm = null;
        BufferedReader reader = null;
        try {
            httpUrlConnection= buildHttpURLConnection(url,callback);
            httpUrlConnection.setRequestMethod("PUT");
            //发送instance到服务端
            outStrm = httpUrlConnection.getOutputStream();
            outStrm.write(data.getBytes(charset));
            inStrm = httpUrlConnection.getInputStream();
            validate(httpUrlConnection,url);

            final String GZIP = "gzip";
            if (GZIP.equals(httpUrlConnection.getContentEncoding())) {
                reader = new BufferedReader(new InputStreamReader((InputStream) httpUrlConnection.getContent(),charset));
            } else {
                reader = new BufferedReader(new InputStreamReader(inStrm,charset));
            }
            String s = null;
            StringBuilder sb = new StringBuilder();
            while ((s = reader.readLine()) != null) {
                sb.append(s);
            }
            return sb.toString();
        }catch (InvokeException ex){
            logger.error(ex.getMessage());
            throw ex;
        }catch (Throwable t){
            logger.error(t.getMessage());
            throw new InvokeException(t);
        }finally {
            close(outStrm, inStrm, null, httpUrlConnection,null,reader);
        }
    }

    @Override
    public byte[] post(String url,byte[] data,HttpCallback callback) {
        HttpURLConnection httpUrlConnection = null;
        OutputStream outStrm = null;
        InputStream inStrm = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bAOutputStream = null;
        try {
            httpUrlConnection = buildHttpURLConnection(url,callback);
            httpUrlConnection.setRequestMethod("POST");
            //发送instance到服务端
            outStrm = httpUrlConnection.getOutputStream();
            outStrm.write(data);
            inStrm = httpUrlConnection.getInputStream();
            validate(httpUrlConnection,url);

            final String GZIP = "gzip";
            if(GZIP.equals(httpUrlConnection.getContentEncoding())){
                bis = new BufferedInputStream(inStrm);
            }else{
                bis = new BufferedInputStream(inStrm);
            }

            bAOutputStream = new ByteArrayOutputStream();
            int ch;
            while((ch= bis.read())!=-1){
                bAOutputStream.write(ch);
            }
            return bAOutputStream.toByteArray();
        }catch (InvokeException ex){
            logger.error(ex.getMessage());
            throw ex;
        }catch (Throwable t){
            logger.error(t.getMessage());
            throw new InvokeException(t);
        }finally {
            close(outStrm, inStrm, bis, httpUrlConnection,bAOutputStream,null);
        }
    }

    @Override
    public byte[] put(String url, byte[] data, HttpCallback callback) {
        HttpURLConnection httpUrlConnection = null;
        OutputStream outStrm = null;
        InputStream inStrm = null;
        try {
            httpUrlConnection = buildHttpURLConnection(url,callback);
            httpUrlConnection.setRequestMethod("PUT");
            //发送instance到服务端
            outStrm = httpUrlConnection.getOutputStream();
            outStrm.write(data);
            inStrm = httpUrlConnection.getInputStream();
            validate(httpUrlConnection,url);

            final String GZIP = "gzip";
            BufferedInputStream bis = null;
            if(GZIP.equals(httpUrlConnection.getContentEncoding())){
                bis = new BufferedInputStream(inStrm);
            }else{
                bis = new BufferedInputStream(inStrm);
            }

            ByteArrayOutputStream bAOutputStream = new ByteArrayOutputStream();
            int ch;
            while((ch= bis.read())!=-1){
                bAOutputStream.write(ch);
            }
            bis.close();
            return bAOutputStream.toByteArray();
        }catch (InvokeException t){
            logger.error(t.getMessage());
            throw t;
        }catch (Throwable t){
            logger.error(t.getMessage());
            throw new InvokeException(t);
        }finally {
            close(outStrm, inStrm, null, httpUrlConnection,null,null);
        }
    }

    /**
     * Closes each non-null resource in turn and prints any IOException instead of rethrowing it,
     * so one failure does not skip the rest; the connection is disconnected last.
     */
    private void close(OutputStream outStrm, InputStream inStrm, InputStream bis, HttpURLConnection httpUrlConnection,ByteArrayOutputStream bAOutputStream,BufferedReader reader) {
        if(outStrm != null){
            try {
                outStrm.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(inStrm != null){
            try {
                inStrm.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(bis != null){
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(bAOutputStream != null){
            try {
                bAOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(reader != null){
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(httpUrlConnection != null){
            httpUrlConnection.disconnect();
        }
    }
}
