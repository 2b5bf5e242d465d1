/*
 * Sends GET, POST, PUT and DELETE requests through Apache HttpClient behind the Restful interface,
 * with failover between a normal and a backup base host. init reads confMap entries keyed by
 * argsPrefix plus an ATTRIBUTE_KEYS value, fills them from the "/config" node through ZKUtil, and
 * builds the pool and base address; update runs init again whenever one of those entries changes.
 * Each request goes to host + urlPrefix + url, and connect failures or connect timeouts raise the
 * shared volatile failCount. A check thread owned by each instance reads that count, switches
 * host, and probes testUrl to clear the count. setArgsPrefix must be called before init.
 */
package com.zenronix.framework.web.rest;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.apache.zk.ZKUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于HTTPCLIENT的REST实现.
 * <li>支持使用备用的HOST</li>
 * <li>用于自动错误恢复、自动切换备用HOST</li>
 */
public class HttpClientWrap implements Observer, Restful<Restful.HttpCallback> {

	private final static Logger logger = LoggerFactory.getLogger(HttpClientWrap.class);

	/**
	 * Replaced as a whole on every init; requests read this field at call time, so a new
	 * configuration applies from the next request.
	 */
	private HttpClient httpClient;

	private String host;
	private String normalHost;
	// 备用host
	private String backHost;
	// 默认测试链接
	private String testUrl;

	// 保存配置信息
	private final Map confMap = new HashMap();

	// UTF8编码字符串
	private final static Charset UTF8_CHARSET = Charset.forName("UTF-8");

	// 默认的字符集
	private Charset charset = UTF8_CHARSET;

	// 配置参数前缀(通常为该实现类的服务名称)
	private String argsPrefix;

	// 实例的URL前缀
	private String urlPrefix = "";

	// 切换host前允许的失败次数
	private int tryTimes = 6;

	// 失败次数
	private volatile int failCount = 0;


	/**
	 * This instance's own check thread, watching its host and failCount.
	 */
	private HttpClientHAThread httpClientHAThread = new HttpClientHAThread();

	public HttpClientWrap() {
		// The check thread starts before init has run; until init sets testUrl it only sleeps in
		// its loop.
		httpClientHAThread.start();
	}



	/**
	 * 同步GET请求
	 */
	@Override
	public byte[] get(String url) {
		// The short overloads delegate with a null callback, so the request is sent exactly as
		// built.
		return get(url, null);
	}

	/**
	 * 校验HTTP的状态
	 */
	private void validate(HttpResponse response, String url) {
		// Only 403 and 404 become InvokeException; any other status, 5xx included, falls through
		// and its body is returned as a normal result. Neither status counts toward failCount.
		switch (response.getStatusLine().getStatusCode()) {
			case HttpStatus.SC_FORBIDDEN:
				// the body is read off so that the connection goes back to the pool
				EntityUtils.consumeQuietly(response.getEntity());
				throw new InvokeException("HTTP Status " + HttpStatus.SC_FORBIDDEN + ": Access to the specified resource(" + host + urlPrefix + url + ") has been forbidden.");
			case HttpStatus.SC_NOT_FOUND:
				EntityUtils.consumeQuietly(response.getEntity());
				throw new InvokeException("HTTP Status " + HttpStatus.SC_NOT_FOUND + ": The requested resource(" + host + urlPrefix + url + ") is not available.");
		}
	}

	@Override
	public byte[] post(String url, byte[] data) {
		return post(url, data, null);
	}

	@Override
	public byte[] put(String url, byte[] data) {
		return put(url, data, null);
	}

	@Override
	public byte[] delete(String url) {
		return delete(url, null);
	}

	/**
	 * Throws RuntimeException when argsPrefix, the urls entry or the maxTotal entry is missing, or
	 * when urls is not a valid URL; the other entries are optional.
	 */
	public synchronized void init() {
		if (argsPrefix == null) {
			throw new RuntimeException("\"argsPrefix\" can't null.");
		}
		// putAll overwrites entries present in the returned map and keeps the others from earlier
		// calls.
		confMap.putAll(ZKUtil.addObserver("/config", this));
		String tmpStr = null;
		// 远程地址信息
		if ((tmpStr = (String) confMap.get(argsPrefix + ATTRIBUTE_KEYS.urls)) == null) {
			throw new RuntimeException(argsPrefix + ATTRIBUTE_KEYS.urls + " no configure.");
		}
		String tmHost = null;
		try {
			URL url = new URL(tmpStr);// 格式错误输出异常信息
			tmHost = url.getHost();
			// getPort is -1 when the URL names no port, so the scheme default (80 for http, 443
			// for https) is written into the address instead.
			int port = -1 == url.getPort() ? url.getDefaultPort() : url.getPort();
			tmHost = url.getProtocol() + "://" + tmHost + ":" + port;
			// 获取URL路径(如果不为null时)
			normalHost = tmHost;
			urlPrefix = url.getPath() == null ? urlPrefix : url.getPath();
		} catch (MalformedURLException e) {
			logger.error("configure error:" + tmpStr, e);
			throw new RuntimeException("configure error:" + tmpStr);
		}
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Disables the Expect: 100-continue handshake, so request bodies are sent at once without
		// waiting for an interim response.
		HttpProtocolParams.setUseExpectContinue(params, false);
		// 设置连接管理器
		PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
		int maxTotal;
		if ((tmpStr = (String) confMap.get(argsPrefix + ATTRIBUTE_KEYS.maxTotal)) != null) {
			// Integer.valueOf throws NumberFormatException on a non-numeric value, which aborts
			// init before the new client replaces the old one.
			maxTotal = Integer.valueOf(tmpStr);
			cm.setMaxTotal(maxTotal);
		} else {
			throw new RuntimeException(argsPrefix + ATTRIBUTE_KEYS.maxTotal + " no configure.");
		}
		int connectionTimeout;
		if ((tmpStr = (String) confMap.get(argsPrefix + ATTRIBUTE_KEYS.connectionTimeout)) != null) {
			connectionTimeout = Integer.valueOf(tmpStr);
			// connect timeout
			HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		}
		int soTimeout;
		if ((tmpStr = (String) confMap.get(argsPrefix + ATTRIBUTE_KEYS.readTimeout)) != null) {
			soTimeout = Integer.valueOf(tmpStr);
			// socket read timeout
			HttpConnectionParams.setSoTimeout(params, soTimeout);
		}

		// Caps connections per target host; left unset, the pool manager's own per-route default
		// applies.
		int defMaxPerRoute;
		if ((tmpStr = (String) confMap.get(argsPrefix + ATTRIBUTE_KEYS.defMaxPerRoute)) != null) {
			defMaxPerRoute = (Integer.valueOf(tmpStr));
			cm.setDefaultMaxPerRoute(defMaxPerRoute);
		}
		if ((tmpStr = (String) confMap.get(argsPrefix + ATTRIBUTE_KEYS.userAgent)) != null) {
			HttpProtocolParams.setUserAgent(params, tmpStr);
		}
		// 连接校验
		if ((tmpStr = (String) confMap.get(argsPrefix + ATTRIBUTE_KEYS.staleCheck)) != null) {
			HttpConnectionParams.setStaleCheckingEnabled(params, Boolean.valueOf(tmpStr));
		}
		// 连接字符集
		if ((tmpStr = (String) confMap.get(argsPrefix + ATTRIBUTE_KEYS.charset)) != null) {
			charset = Charset.forName(tmpStr);
			HttpProtocolParams.setContentCharset(params, tmpStr);
		}

		// 备用host
		if ((tmpStr = (String) confMap.get(argsPrefix + ATTRIBUTE_KEYS.backUrls)) != null) {
			URI backUrl = URI.create(tmpStr);
			backHost = backUrl.getScheme() + "://" + backUrl.getAuthority();
		}
		// 失败后测试的url
		if ((tmpStr = (String) confMap.get(argsPrefix + ATTRIBUTE_KEYS.testUrl)) != null) {
			// get appends this to host + urlPrefix, so it is a path relative to the current base
			// address, not a full URL.
			testUrl = tmpStr;
		}

		// Built before any shared field changes, so an exception earlier in init leaves the
		// previous client and host in use.
		HttpClient tmHttpClient = new DefaultHttpClient(cm, params);
		// host is reset to the normal host on every init, which leaves any backup mode.
		host = tmHost;
		// Clears backup mode along with the host reset, so the next switch by the check thread
		// goes to backHost again.
		httpClientHAThread.back = false;
		// The new client is published before the old pool is shut down, so requests started after
		// this point use the new pool.
		HttpClient swapClient = httpClient;
		httpClient = tmHttpClient;
		if (swapClient != null) {
			swapClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Expects init to have run, since it shuts down httpClient's pool; the check thread sees the
	 * cleared flag only after its current sleep.
	 */
	public void destroy() {
		httpClientHAThread.setIsAlive(false);
		httpClient.getConnectionManager().shutdown();
		ZKUtil.deleteObserver("/config", this);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The argument is taken as a map of changed configuration keys to values; only keys under
		// this instance's argsPrefix are looked at.
		Map<String, Object> changed = (Map<String, Object>) arg;
		boolean isupdate = false;
		for (ATTRIBUTE_KEYS attr : ATTRIBUTE_KEYS.values()) {
			Object newValue = changed.get(argsPrefix + attr);
			Object oldValue = confMap.get(argsPrefix + attr);
			// A key absent from the change or mapped to null is ignored, so removing an entry
			// never triggers init; only a non-null value differing from the stored one does.
			if (newValue != null && !newValue.equals(oldValue)) {
				isupdate = true;
				confMap.put(argsPrefix + attr, newValue);
			}
		}
		if (isupdate) {
			// Any change rebuilds the whole client and resets host to the normal address, leaving
			// backup mode.
			this.init();
		}
	}

	@Override
	public String post(String url, String data) {
		return post(url, data, null);
	}

	@Override
	public String put(String url, String data) {
		return put(url, data, null);
	}

	/**
	 * @param argsPrefix the argsPrefix to set
	 */
	public void setArgsPrefix(String argsPrefix) {
		this.argsPrefix = argsPrefix;
	}

	/**
	 * Drives failover, sharing host, failCount and back with the request methods and init; init
	 * also clears back.
	 */
	class HttpClientHAThread extends Thread {
		private boolean isAlive = true;

		public HttpClientHAThread() {
			this.setName("HttpClientHAWrap-check");
		}

		public void setIsAlive(boolean isAlive) {
			this.isAlive = isAlive;
		}

		/**
		 * true为使用备用,false为正常
		 */
		boolean back = false;

		@Override
		public void run() {
			while (isAlive) {
				// With tryTimes 6 the switch happens on the seventh counted failure. On backup it
				// goes back to normal; on normal it moves to backup only when backHost is set;
				// failCount restarts at 0 either way.
				if (failCount > tryTimes) {
					if (back) {
						// Once on the backup, the thread returns only after the backup itself
						// collects more than tryTimes failures, or when init resets host.
						host = normalHost;
						back = false;
					} else if (backHost != null) {
						host = backHost;
						back = true;
					}
					failCount = 0;
				} else {
					/**
					 * 此处为自动恢复
					 */
					while (isAlive) {
						try {
							// Probes once per second while failures are pending.
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							// The probe goes to the current host; success clears failCount, and
							// with no testUrl the probe is skipped and the inner loop ends.
							if (testUrl != null) {
								get(testUrl);
								failCount = 0;
							}
							break;
						} catch (Exception e) {
							// 失败次数未超限时继续测试
							if (failCount > 0 && failCount <= tryTimes) {
								// Only connect errors and connect timeouts raise failCount, so
								// from a count of 1 six more failed probes reach 7 and then break
								// out for the switch; a count of 0 or one already above tryTimes
								// ends probing at once.
								continue;
							}
							break;
						}
					}
				}
				try {
					// Pause between rounds, so a count over tryTimes is acted on within about
					// three seconds.
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public byte[] get(String url, HttpCallback callback) {
		// The callback sees the request before it is sent and can add headers or other settings.
		HttpGet get = new HttpGet(host + urlPrefix + url);
		if (callback != null) {
			callback.doCallback(get);
		}
		try {
			HttpResponse response = httpClient.execute(get);
			this.validate(response, url);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			// Reads the whole body into memory, which also returns the connection to the pool.
			return EntityUtils.toByteArray(entity);
		} catch (ConnectException e) {
			// Only this exception and ConnectTimeoutException count toward failover; read timeouts
			// and other I/O errors are wrapped but not counted.
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (ConnectTimeoutException e) {
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (InvokeException t) {
			logger.error(t.getMessage());
			// InvokeException from validate is rethrown unchanged, so its status message is not
			// wrapped again.
			throw t;
		} catch (Throwable t) {
			logger.error(t.getMessage());
			// 其他错误未知,暂不处理..
			throw new InvokeException(t);
		}
	}

	@Override
	public byte[] delete(String url, HttpCallback callback) {
		// Same flow and failure counting as get, with a DELETE request.
		HttpDelete delete = new HttpDelete(host + urlPrefix + url);
		if (callback != null) {
			callback.doCallback(delete);
		}
		try {
			HttpResponse response = httpClient.execute(delete);
			this.validate(response, url);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			return EntityUtils.toByteArray(entity);
		} catch (ConnectException e) {
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (ConnectTimeoutException e) {
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (InvokeException t) {
			logger.error(t.getMessage());
			throw t;
		} catch (Throwable t) {
			logger.error(t.getMessage());
			// 其他错误未知,暂不处理..
			throw new InvokeException(t);
		}
	}

	@Override
	public String post(String url, String data, HttpCallback callback) {
		HttpPost post = new HttpPost(host + urlPrefix + url);
		// The entity is encoded with charset, which is UTF-8 unless a charset entry is configured;
		// it is built before the try, so an error here is thrown as is rather than wrapped in
		// InvokeException.
		post.setEntity(new StringEntity(data, charset));
		if (callback != null) {
			callback.doCallback(post);
		}
		try {
			HttpResponse response = httpClient.execute(post);
			this.validate(response, url);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			// With no Content-Type, the body is decoded with the configured charset.
			return EntityUtils.toString(entity, charset);
		} catch (ConnectException e) {
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (ConnectTimeoutException e) {
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (InvokeException t) {
			logger.error(t.getMessage());
			throw t;
		} catch (Throwable t) {
			logger.error(t.getMessage());
			// 其他错误未知,暂不处理..
			throw new InvokeException(t);
		}
	}

	@Override
	public String put(String url, String data, HttpCallback callback) {
		HttpPut put = new HttpPut(host + urlPrefix + url);
		// Same body encoding and error path as the String post.
		put.setEntity(new StringEntity(data, charset));
		if (callback != null) {
			callback.doCallback(put);
		}
		try {
			HttpResponse response = httpClient.execute(put);
			this.validate(response, url);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			return EntityUtils.toString(entity, charset);
		} catch (ConnectException e) {
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (ConnectTimeoutException e) {
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (InvokeException t) {
			logger.error(t.getMessage());
			throw t;
		} catch (Throwable t) {
			logger.error(t.getMessage());
			// 其他错误未知,暂不处理..
			throw new InvokeException(t);
		}
	}

	@Override
	public byte[] post(String url, byte[] data, HttpCallback callback) {
		HttpPost post = new HttpPost(host + urlPrefix + url);
		// No content type is given to the entity here; a callback can set the header.
		post.setEntity(new ByteArrayEntity(data));
		if (callback != null) {
			callback.doCallback(post);
		}
		try {
			HttpResponse response = httpClient.execute(post);
			this.validate(response, url);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			return EntityUtils.toByteArray(entity);
		} catch (ConnectException e) {
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (ConnectTimeoutException e) {
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (InvokeException t) {
			logger.error(t.getMessage());
			throw t;
		} catch (Throwable t) {
			logger.error(t.getMessage());
			// 其他错误未知,暂不处理..
			throw new InvokeException(t);
		}
	}

	@Override
	public byte[] put(String url, byte[] data, HttpCallback callback) {
		HttpPut put = new HttpPut(host + urlPrefix + url);
		// Same raw body handling as the byte[] post.
		put.setEntity(new ByteArrayEntity(data));
		if (callback != null) {
			callback.doCallback(put);
		}
		try {
			HttpResponse response = httpClient.execute(put);
			this.validate(response, url);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}
			return EntityUtils.toByteArray(entity);
		} catch (ConnectException e) {
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (ConnectTimeoutException e) {
			failCount++;
			logger.error(e.getMessage());
			throw new InvokeException(e);
		} catch (InvokeException t) {
			logger.error(t.getMessage());
			throw t;
		} catch (Throwable t) {
			logger.error(t.getMessage());
			// 其他错误未知,暂不处理..
			throw new InvokeException(t);
		}
	}
}
