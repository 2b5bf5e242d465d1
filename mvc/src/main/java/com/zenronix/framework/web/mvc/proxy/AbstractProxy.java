/*
 * Holds the default header values a service provider proxy stamps onto outgoing requests, and
 * turns a request into JSON bytes. initRequest sets the request time, then copies each configured
 * default into any request field still null. It also maps an existing operation name through the
 * properties map and fills a null action code and transaction id from one fresh UUID. buildRequest
 * writes the request through the JSON writer, and filterResponseJson strips a ContractRoot wrapper
 * from a reply.
 */
package com.zenronix.framework.web.mvc.proxy;

import com.zenronix.crm.soap.internal.client.JSONWriterFactory;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.soap.client.SOAPWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * 服务提供者代理实现基类。
 */
public abstract class AbstractProxy {
	/**
	 * 指定HTTP请求的content是否采用压缩方式传递的key
	 */
	public static final String COMPRESS_THRESHOLD_KEY = "Content_Encoding";
	/**
	 * Content_Length
	 */
	public static final String CONTENT_LENGTH = "Content_Length";

	/**
	 * in
	 */
	public static final String IN_CONTENT = "In_Content";

	/**
	 * out
	 */
	public static final String OUT_CONTENT = "Out_Content";

	/**
	 * content
	 */
	public static final String IN_OUT_CONTENT = "Content";

	/**
	 * 默认数字
	 */
	public static final Short DEFAULT_NUMBER_VALUE = -1;

	/**
	 * isOrder is also a public field, so it can change without passing through these accessors;
	 * getIs_order and setIs_order reach the same value.
	 */
	public short getIsOrder() {
		return this.isOrder;
	}

	public void setIsOrder(short is_order) {
		this.isOrder = is_order;
	}
	/**
	 * 已弃用的属性isOrder，请使用标准的Javabean属性{@link #getIsOrder()}/{@link #setIsOrder(short)}函数
	 * @return this.isOrder
	 */
	@Deprecated
	public short getIs_order() {
		return this.isOrder;
	}

	/**
	 * 已弃用的属性isOrder，请使用标准的Javabean属性{@link #getIsOrder()}/{@link #setIsOrder(short)}函数
	 * @param is_order
	 */
	@Deprecated
	public void setIs_order(short is_order) {
		this.isOrder = is_order;
	}

	public short isOrder = 1;

	/**
	 * 压缩阈值，默认为-1
	 */
	private int compressThreshold = DEFAULT_NUMBER_VALUE;
	/**
	 * 写出JSON请求数据的实例
	 */
	private SOAPWriter jsonWriter = JSONWriterFactory.newFactory();
	/**
	 * 外系统属性
	 */
	private Map properties;
	/**
	 * 请求消息的serviceLevel
	 */
	private String serviceLevel;
	/**
	 * 源机构代码
	 */
	private String srcOrgID;
	/**
	 * 源系统代码
	 */
	private String srcSysID;
	/**
	 * 源系统签名
	 */
	private String srcSysSign;
	/**
	 * 目的机构代码
	 */
	private String dstOrgID;
	/**
	 * 目的系统代码
	 */
	private String dstSysID;

	/**
	 * 请求消息类型
	 */
	private String reqType;
	/**
	 * 请求消息发送控制码
	 */
	private String reqCode;

	/**
	 * initRequest copies neither reqType, reqCode nor this field into a request; they are only
	 * kept for callers through the accessors.
	 */
	private String reqDesc;
	/**
	 * 命名空间URI
	 */
	private String namespaceURI;
	/**
	 * 服务操作名称
	 */
	private String operationName;
	/**
	 * 服务编码
	 */
	private String serviceCode;
	/**
	 * 服务契约版本号
	 */
	private String serviceContractVer;
	/**
	 * 服务提供者所在的服务器的字符集编码，默认是UTF-8
	 */
	private String clientCharsetName = "UTF-8";

	/**
	 * The -1 default comes from the Short DEFAULT_NUMBER_VALUE, unboxed and widened to int when
	 * the field is set; no method here reads it besides this getter.
	 */
	public int getCompressThreshold() {
		return this.compressThreshold;
	}

	public void setCompressThreshold(int compressThreshold) {
		this.compressThreshold = compressThreshold;
	}

	/**
	 * Nothing in this class reads the charset beyond this getter.
	 */
	public String getClientCharsetName() {
		return this.clientCharsetName;
	}

	public void setClientCharsetName(String charsetName) {
		this.clientCharsetName = charsetName;
	}

	public String getServiceCode() {
		return this.serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getServiceContractVer() {
		return this.serviceContractVer;
	}

	public void setServiceContractVer(String serviceContractVer) {
		this.serviceContractVer = serviceContractVer;
	}

	public String getOperationName() {
		return this.operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getNamespaceURI() {
		return this.namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	public String getReqType() {
		return this.reqType;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}

	public String getReqCode() {
		return this.reqCode;
	}

	public void setReqCode(String reqCode) {
		this.reqCode = reqCode;
	}

	public String getReqDesc() {
		return this.reqDesc;
	}

	public void setReqDesc(String reqDesc) {
		this.reqDesc = reqDesc;
	}

	public String getServiceLevel() {
		return this.serviceLevel;
	}

	public void setServiceLevel(String serviceLevel) {
		this.serviceLevel = serviceLevel;
	}

	public String getSrcOrgID() {
		return this.srcOrgID;
	}

	public void setSrcOrgID(String srcOrgID) {
		this.srcOrgID = srcOrgID;
	}

	public String getSrcSysID() {
		return this.srcSysID;
	}

	public void setSrcSysID(String srcSysID) {
		this.srcSysID = srcSysID;
	}

	public String getSrcSysSign() {
		return this.srcSysSign;
	}

	public void setSrcSysSign(String srcSysSign) {
		this.srcSysSign = srcSysSign;
	}

	public String getDstOrgID() {
		return this.dstOrgID;
	}

	public void setDstOrgID(String dstOrgID) {
		this.dstOrgID = dstOrgID;
	}

	public String getDstSysID() {
		return this.dstSysID;
	}

	public void setDstSysID(String dstSysID) {
		this.dstSysID = dstSysID;
	}
	/**
	 * srcSysID的别名，见{@link #getSrcSysID()}
	 * @return this.srcSysID;
	 */
	public String getSrcSystem() {
		// Reads the same field as getSrcSysID, so setSrcSystem and setSrcSysID overwrite each
		// other.
		return this.srcSysID;
	}
	/**
	 * srcSysID的别名，见{@link #setSrcSysID(String)}
	 * @param srcSystem
	 */
	public void setSrcSystem(String srcSystem) {
		this.srcSysID = srcSystem;
	}

	/**
	 * 查找属性值，找不到时返回key本身
	 */
	public Object getProperty(String key) {
		// The result is never null for a non-null key: with no map, or no entry for the key, the
		// key itself comes back. Example: with {"qry"="QueryOrder"}, "qry" gives "QueryOrder" and
		// "other" gives "other".
		if (this.properties == null) {
			return key;
		}
		Object value = this.properties.get(key);
		if (value == null) {
			return key;
		}
		return value;
	}

	public void setProperties(Map properties) {
		this.properties = properties;
	}

	/**
	 * 一些公共属性设置
	 * @param request
	 */
	public void initRequest(Request request) {
		// The request time is now, as a yyyyMMddHHmmss number, whatever the caller set.
		request.setReqTime(Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));

		// One UUID serves both fallbacks, so when a request arrives with neither action code nor
		// transaction id, the two end up equal. Only null fields are filled; an empty string
		// already set is kept.
		String uuid = UUID.randomUUID().toString();
		// ActionCode
		if (null == request.getActionCode()) {
			request.setActionCode(uuid);
		}
		// ServiceLevel
		if (null == request.getServiceLevel()) {
			request.setServiceLevel(getServiceLevel());
		}
		if (null == request.getSrcOrgID()) {
			request.setSrcOrgID(getSrcOrgID());
		}
		// src_sys_id
		if (null == request.getSrcSysID()) {
			request.setSrcSysID(getSrcSysID());
		}
		// src_sys_sign
		if (null == request.getSrcSysSign()) {
			request.setSrcSysSign(getSrcSysSign());
		}
		// dst_org_id
		if (null == request.getDstOrgID()) {
			request.setDstOrgID(getDstOrgID());
		}
		// dst_sys_id
		if (null == request.getDstSysID()) {
			request.setDstSysID(getDstSysID());
		}

		// set namespaceURI
		if (null == request.getNamespaceURI()) {
			request.setNamespaceURI(getNamespaceURI());
		}

		// set operation
		if (null == request.getOperation()) {
			// A missing operation takes operationName as is, without the properties lookup below.
			request.setOperation(getOperationName());
		} else {
			// Since getProperty returns the key when nothing is mapped, an unmapped operation
			// stays the same. A mapped empty string also leaves it unchanged, and a mapped value
			// that is not a String throws ClassCastException at the cast.
			Object service = this.getProperty(request.getOperation());
			if ((service != null) && !"".equals(service)) {
				request.setOperation((String) service);
			}
		}
		if (null == request.getTransactionID()) {
			request.setTransactionID(uuid);
		}
		if (null == request.getServiceCode()) {
			request.setServiceCode(getServiceCode());
		}
		if (null == request.getServiceContractVer()) {
			request.setServiceContractVer(getServiceContractVer());
		}
	}

	/**
	 * 过滤Response返回的Json串，去掉外层的ContractRoot对象封装
	 */
	protected String filterResponseJson(String json) {
		if ((json == null) || "".equals(json)) {
			return json;
		}
		// Example: {"ContractRoot":{"a":1}} finds ContractRoot at 2, the next { at 16 and the last
		// } at 23, giving {"a":1}. The cut stops before the final brace, which closes the outer
		// object. Text without ContractRoot is returned unchanged.
		int i = json.indexOf("ContractRoot");
		if (i != -1) {
			i = json.indexOf("{", i);
			json = json.substring(i, json.lastIndexOf("}"));
		}

		return json;
	}

	public byte[] buildRequest(Request request) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The writer gets the request's own operation, so calling initRequest first supplies the
		// default or mapped name.
		this.jsonWriter.writer(request.getOperation(), request, bos, null);

		try {
			// Closing a ByteArrayOutputStream does nothing and toByteArray still works afterwards,
			// so ignoring the IOException loses no data.
			bos.close();
		} catch (IOException e) {
		}
		return bos.toByteArray();
	}
}
