/*
 * REST client contract: each method takes a relative URL and, optionally, a callback of type T
 * that can adjust the connection before the request is sent.
 */
package com.zenronix.framework.web.rest;

public interface Restful<T> {

    /**
     * Setting names; HttpURLConnectionWrap looks each one up as argsPrefix followed by the
     * constant's name.
     */
    static enum ATTRIBUTE_KEYS {
        urls,maxTotal,readTimeout,connectionTimeout,defMaxPerRoute,userAgent,staleCheck,charset,urlPrefix,backUrls,testUrl
    };

    static interface HttpCallback<T>{
        public void doCallback(T conn);
    }

    public byte[] get(String url);

    public byte[] get(String url,T callback);

    public byte[] post(String url, byte[] data);

    public byte[] post(String url,byte[] data,T callback);

    public byte[] put(String url, byte[] data);

    public byte[] put(String url,byte[] data,T callback);

    public byte[] delete(String url);

    public byte[] delete(String url,T callback);

    public String post(String url, String data);

    public String post(String url,String data,T callback);

    public String put(String url, String data);

    public String put(String url,String data,T callback);
}
