/*
 * Runs a Restful client against one URL with GET, POST, PUT and DELETE, printing replies to
 * standard error and any failure, tagged with the thread id, to standard output.
 */
package com.zenronix.framework.web.rest;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

class GetThread extends Thread
{
    private final Restful httpClient;
    private final HttpContext context;
    private final int id;
    String url;
    public GetThread(final Restful httpClient, final int id,String url) {
        this.httpClient = httpClient;
        this.context = new BasicHttpContext();
        this.id = id;
        this.url = url;
    }

    @Override
	public void run() {
        // The calls run in order; an exception skips the remaining ones. POST and PUT send the
        // same fixed body.
        try {
        	System.err.println(new String(httpClient.get(url)));
        	System.err.println(new String(httpClient.post(url,("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx").getBytes())));
        	System.err.println(new String(httpClient.put(url,("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx").getBytes())));
        	httpClient.delete(url);
        } catch (Exception ex) {
            System.out.println(id + " - error: " + ex);
        }
    }
    
}
