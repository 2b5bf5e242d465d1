/*
 * Base JSP body tag that holds the attributes shared by the service-calling tags and turns them
 * into a one-entry Request. Attributes arrive through the setters. buildRequest then packs the
 * service name, a parameter map parsed from the parameters string and fixed source codes into the
 * Request. putCache and getCache keep results in a per-instance map keyed by the key's text, so
 * subclasses can skip repeated calls.
 */
package com.zenronix.framework.web.mvc.tag;

import com.zenronix.crm.spec.domain.PubInfo;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.SVCInfo;
import com.zenronix.framework.osgi.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.jsp.tagext.BodyTagSupport;

public class AbstractBodyTagSupport extends BodyTagSupport{

    public static final String DEFAULT_OPERATION = "invoke";
    public static final String DEFAULT_PARAMETER_SPLIT_QUOTE = "|";
    public static final String EQUAL_QUOTE = "=";
    private static final String DEFAULT_TEXT_FIELD = "TEXT";
    private static final String DEFAULT_VALUE_FIELD = "CODE";
    protected static final String DEFAULT_SRC_SYSTEM_ID = "CRM";
    protected static final String DEFAULT_SVC_CONT_ID = "8801";

    protected static final String DEFAULT_SVC_CONT_VER = "1.0";
    private String service;
    private String dsKey;
    private String parameters;
    /**
     * Separator between name=value pairs in parameters; defaults to "|".
     */
    private String split=DEFAULT_PARAMETER_SPLIT_QUOTE;
    private String cacheKey;
    private String cacheName;
    private String operation = DEFAULT_OPERATION;
    /**
     * Names of the map keys that subclasses read for an entry's text and value; they default to
     * TEXT and CODE.
     */
    private String textField = DEFAULT_TEXT_FIELD;
    private String valueField = DEFAULT_VALUE_FIELD;
    private String namespaceURI;
    
    /**
     * Bean id that subclasses use to look up their service proxy.
     */
    private String proxyId;
    
    private String exportMethodName;
    
    
    
    
    public String getExportMethodName() {
		return exportMethodName;
	}

	public void setExportMethodName(String exportMethodName) {
		this.exportMethodName = exportMethodName;
	}

	public String getProxyId() {
		return proxyId;
	}

	public void setProxyId(String proxyId) {
		this.proxyId = proxyId;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	public String getOperation() {
		return operation;
	}

	public String getTextField() {
		return textField;
	}

	public String getValueField() {
		return valueField;
	}

	public void setTextField(String textField) {
		this.textField = textField;
	}

	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getCacheName() {
		return cacheName;
	}

	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}
	

    public String getDsKey() {
		return dsKey;
	}

	public void setDsKey(String dsKey) {
		this.dsKey = dsKey;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getSplit() {
		return split;
	}

	public void setSplit(String split) {
		this.split = split;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
	
	/**
	 * Keyed by the text of the key; cacheName is not part of the key.
	 */
	Map tmp=new HashMap();
	/**
	 * Equal key text always maps to one entry, and a later put with the same text replaces the
	 * earlier value.
	 */
	public void putCache(String cacheName, StringBuilder key,Object value){
		 tmp.put(key.toString(), value);
	}
	@SuppressWarnings("unchecked")
	public <T> T getCache(String cacheName, StringBuilder key){
		return (T)tmp.get(key.toString());
	}
	
	/**
	 * Builds a Request holding one SVCInfo whose PubInfo type is the service attribute, whose
	 * sooId is 8801 and whose content is the parsed parameter map; for example service Q with
	 * parameters a=1|b= gives type Q and content {a=1, b=}.
	 */
	public Request buildRequest(){
		PubInfo pubInfo = new PubInfo();
		pubInfo.setType(getService());
		// Stays null when parameters is null or empty, so the SVCInfo then carries null content
		// rather than an empty map.
		Map QRY_REQ = null;
		if(getParameters() != null && getParameters().length() > 0){
			QRY_REQ = new HashMap(); 
			// Parameters look like "a=1|b=2" with the default split. Each pair is split at its
			// first "=", so a value may hold "=" or be empty; a pair without "=" has "".
			String[] pairs=StringUtils.split(getParameters(),getSplit());
			for(String pair:pairs){
				String[] keyValue=pair.split(AbstractBodyTagSupport.EQUAL_QUOTE, 2);
				// A repeated name keeps its last value: a=1|a=2 stores a=2.
				QRY_REQ.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}
		SVCInfo svcInfo = new SVCInfo();
		svcInfo.setPubInfo(pubInfo);
		pubInfo.setSooId(AbstractBodyTagSupport.DEFAULT_SVC_CONT_ID);
		svcInfo.setContent(QRY_REQ);
		List<SVCInfo> contents = new ArrayList<SVCInfo>();
		contents.add(svcInfo);
        
		Request request = new Request();
		request.setNamespaceURI(getNamespaceURI());
		// Falls back to invoke when the operation attribute has been set to null.
		if (null==getOperation()) {
			request.setOperation(AbstractBodyTagSupport.DEFAULT_OPERATION);
		} else {
			request.setOperation(getOperation());
		}
        // A fresh UUID per request becomes the action code.
        request.setActionCode(UUID.randomUUID().toString().intern());
        request.setSrcSysID(AbstractBodyTagSupport.DEFAULT_SRC_SYSTEM_ID);
        // The dsKey attribute is sent as the source organisation id, while the source system is
        // always CRM.
        request.setSrcOrgID(getDsKey());
        request.setInfoContents(contents);
        return request;
	}
	

}
