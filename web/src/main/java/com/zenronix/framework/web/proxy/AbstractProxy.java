/*
 * Fills outgoing Request envelopes with the routing fields set on this proxy, stamps each request
 * with the current time and a transaction id, and strips a ContractRoot wrapper from reply JSON.
 * Subclasses call initRequest before sending and filterResponseJson on the raw reply, as
 * HttpClientProxy does. The base invoke only throws InvokeException.
 */
package com.zenronix.framework.web.proxy;

import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.rest.InvokeException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/** 代理抽像类.
 * 该方法用于统一构建请求报文.
 *
 */
public abstract class AbstractProxy {
	/**
	 * Written by setProperties; HttpClientProxy declares its own private field of the same name,
	 * which this setter does not touch.
	 */
	Map properties;
	
	private String serviceLevel;
	private String srcOrgID;
	private String srcSysID;
	private String srcSysSign;
	private String dstOrgID;
	private String dstSysID;		
	private String serviceCode;
	private String serviceContractVer ;
	
	public void setServiceLevel(String serviceLevel) {
		this.serviceLevel = serviceLevel;
	}
	
	public void setSrcOrgID(String srcOrgID) {
		this.srcOrgID = srcOrgID;
	}
	
	public void setSrcSysID(String srcSysID) {
		this.srcSysID = srcSysID;
	}
	
	public void setSrcSysSign(String srcSysSign) {
		this.srcSysSign = srcSysSign;
	}
	
	public void setDstOrgID(String dstOrgID) {
		this.dstOrgID = dstOrgID;
	}
	
	public void setDstSysID(String dstSysID) {
		this.dstSysID = dstSysID;
	}
	
	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}
	
	public void setServiceContractVer(String serviceContractVer) {
		this.serviceContractVer = serviceContractVer;
	}
	
	public void setProperties(Map properties) {
		this.properties = properties;
	}
	
	/**
	 * Copies all eight routing fields onto the request, overwriting whatever the caller set,
	 * including with null when a field was never configured.
	 */
	public void initRequest(Request request){
		// The request time is now, as a yyyyMMddHHmmss number, whatever the caller set.
		request.setReqTime(Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
		// A transaction id the caller already set is kept, so retries can reuse one id.
		if(request.getTransactionID()==null)
		{
			//未指定流水号时生成随机UUID
			request.setTransactionID(UUID.randomUUID().toString());
		}
		
		request.setDstOrgID(dstOrgID);	
		request.setDstSysID(dstSysID);		
		request.setServiceCode(serviceCode);
		request.setServiceContractVer(serviceContractVer);		
		request.setServiceLevel(serviceLevel);	
		request.setSrcOrgID(srcOrgID);	
		request.setSrcSysID(srcSysID);
		request.setSrcSysSign(srcSysSign);	
	}
	
	/**
	 * 过滤json字符串
	 * @param jsonStr json串
	 */
	protected String filterResponseJson(String jsonStr){
		// Null and empty input, and input without "ContractRoot", come back unchanged. For
		// {"ContractRoot":{"a":1}} the cut runs from the first brace after the marker up to, but
		// not including, the last brace, giving {"a":1}.
		if((jsonStr!=null) && (!"".equals(jsonStr))){
			int i = jsonStr.indexOf("ContractRoot");
			if(i!=-1){
				i = jsonStr.indexOf("{", i);
				jsonStr = jsonStr.substring(i,jsonStr.lastIndexOf("}"));
			}
			return jsonStr;
		}
		return jsonStr;
	}
	
	/**
	 * Always throws; subclasses supply the real call.
	 */
	public Response invoke(Request request){
		throw new InvokeException("no implement!");
	}

}
