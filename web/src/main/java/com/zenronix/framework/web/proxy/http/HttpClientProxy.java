/*
 * Posts a Request as JSON through one of two Restful clients, using the OIP client when the
 * service URL is listed in configuration read through ZKUtil from "/config". init registers this
 * object as an observer and loads the prefixed keys oipServListStr and sysCode; update replaces
 * the properties and reruns init; destroy unregisters. OIP calls go to a query string carrying a
 * sender, a service code and a message id from a daily counter. The service set, counter and
 * current date are static, so all instances share them.
 */
package com.zenronix.framework.web.proxy.http;

import com.alibaba.fastjson.JSONException;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.proxy.AbstractProxy;
import com.zenronix.framework.web.proxy.IServiceProviderProxy;
import com.zenronix.framework.web.rest.InvokeException;
import com.zenronix.framework.web.rest.Restful;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.apache.zk.GProperties;
import org.apache.zk.ZKUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**<pre>
 * CRM外围接口:平台接口之web接口客户端
 *
 */
public class HttpClientProxy extends AbstractProxy
		implements IServiceProviderProxy, Observer {

	private static final Logger logger = LoggerFactory.getLogger(HttpClientProxy.class);
	
	private GProperties<String, Object> properties = null;
	
	/**
	 * Static and shared by every instance; init only adds entries and never clears it.
	 */
	private static Set<String> oipServSet = new HashSet<String>();
	
	private String oipServicePrefix;
	
	private String sysCode;
	
	/**
	 * Key suffixes appended to oipServicePrefix: index 0 names the comma-separated service list,
	 * index 1 the system code.
	 */
	private String[] Attrs = { "oipServListStr", "sysCode" };
	
    Restful restful;
    Restful restful4OIP;
    
    /**
     * Daily message serial, shared across instances and changed only under the class lock in
     * getMsgId.
     */
    private static double streamNo = (double)100000000;
	
	//当前日期字符串，日期变化时重置流水号
	private static String currentTime;
	
	
    public Restful getRestful4OIP() {
		return restful4OIP;
	}
	public void setRestful4OIP(Restful restful4oip) {
		restful4OIP = restful4oip;
	}
	public Restful getRestful() {
		return restful;
	}
	public void setRestful(Restful restful) {
		this.restful = restful;
	}
	
	public void destroy() {
		ZKUtil.deleteObserver("/config", this);
	}

	/**
	 * The url replaces the service code that initRequest set. OIP services are posted to a built
	 * query string, others to url itself. A JSON parse failure logs the raw reply before being
	 * wrapped; any other Throwable is wrapped in InvokeException too.
	 */
	public Response invoke(String url, Request request) {
		initRequest(request);
		request.setServiceCode(url);
		String value = request.toJSONString();
		String json = null;
		try {		
			if(logger.isDebugEnabled())
				logger.debug(value);
			//如果是OIP接口，则用OIP格式执行调用
			if(oipServSet.contains(url)){
				json = this.restful4OIP.post(buildUrlReqForOIP(url), value);
			} else{
				json = this.restful.post(url, value);
			}
			if (logger.isDebugEnabled()) {
				logger.debug(json);
			}
			
			return Response.parse4Json(filterResponseJson(json), null);
		} catch (JSONException e) {
			logger.error(e.getMessage(), e);
			logger.error(json);
			throw new InvokeException(e);
		} catch (Throwable t) {
			logger.error(t.getMessage());
			throw new InvokeException(t);
		}
	}
	
	/**
	 * oip方式使用的URL为?sender=系统编码&servCode=1001.服务名.SynReq&msgId=系统编码_日期_流水号
	 * 服务名由url去掉开头的/后，将其余的/替换为_得到
	 */
	private String buildUrlReqForOIP(String url){
		// Example: "/cust/query" drops its leading slash and becomes "cust_query", then
		// "1001.cust_query.SynReq".
		String servCode = url.indexOf("/")==0?url.substring(1).replace("/", "_")
				:url.replace("/", "_");
		servCode = new StringBuilder("1001.").append(servCode).append(".SynReq").toString();
		String msgId = getMsgId();
		String reqUrl4OIP = new StringBuilder("?sender=").append(sysCode).append("&servCode=")
				.append(servCode).append("&msgId=").append(msgId).toString();
		if (logger.isDebugEnabled()) {
			logger.debug(reqUrl4OIP);
		}
		return reqUrl4OIP;
	}
	
	public void init() {
		properties = ZKUtil.addObserver("/config", this);
		if(logger.isDebugEnabled()){
			logger.debug(new StringBuilder("HttpClientProxy is initialized: ").append(properties).toString());
		}
		if(properties!=null){
			//初始化oipSet
			String[] oipInvokeServs;
			// Keys are String.valueOf(prefix) plus suffix, so a null prefix yields keys starting
			// with "null". A missing list becomes "", which splits to one empty entry that the
			// loop skips.
			String oipInvokeServStr = (String)
				(properties.get(
						new StringBuilder(String.valueOf(oipServicePrefix)).append(Attrs[0]).toString())
				==null?"":properties.get(new StringBuilder(String.valueOf(oipServicePrefix)).append(Attrs[0]).toString()));
			// Stays null when the key is absent; that null then appears in message ids.
			sysCode = (String)properties.get(new StringBuilder(String.valueOf(oipServicePrefix)).append(Attrs[1]).toString());
			oipInvokeServs = oipInvokeServStr.split(",");
			for (String serv : oipInvokeServs) {
				if(serv!=null&&(!"".equals(serv.trim()))){
					oipServSet.add(serv);
				}					
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug(new StringBuilder("oipSet:").append(oipServSet).toString());
		}
	}


	public void update(Observable o, Object arg) {
		if(logger.isDebugEnabled()){
			logger.debug(new StringBuilder("properties before update: ").append(properties).toString());
		}
		// The pushed properties are stored, then init rebuilds the OIP set from them.
		properties = (GProperties)arg;
		if(logger.isDebugEnabled()){
			logger.debug(new StringBuilder("properties after update: ").append(properties).toString());
		}
		init();
	}

	public String getOipServicePrefix() {
		return oipServicePrefix;
	}
	public void setOipServicePrefix(String oipServicePrefix) {
		this.oipServicePrefix = oipServicePrefix;
	}
	
	private String getMsgId(){
		String msgId = "";
		DateFormat tdf = new SimpleDateFormat("yyyyMMdd");
		String timeStamp = tdf.format(new Date());
		// The class lock guards the static date and counter, so concurrent callers across
		// instances never get the same serial.
		synchronized (HttpClientProxy.class) {
			// The first call, when currentTime is null, and the first call on each new day reset
			// the counter, so a day's first id ends in 10000000 and the next in 10000001.
			if (currentTime == null || !timeStamp.equals(currentTime)) {
				currentTime = timeStamp;
				streamNo = (double)10000000;
			}
			// The pattern prints the double as a plain integer with no grouping or decimals.
			DecimalFormat ndf = new DecimalFormat("#########");
			String streamNoStr = (ndf.format(streamNo));
			msgId = sysCode + "_" + timeStamp + "_" + streamNoStr;
			streamNo++;
		}
		return msgId;
	}

}
