// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.spec.domain;

import com.zenronix.crm.soap.internal.client.JSONWriterFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A service request: the TcpCont header fields and the SOO list (infoContents), whose elements
 * are SVCInfo objects or Maps written as they are.
 */
public class Request implements Serializable {
	private static final long serialVersionUID = 1L;

	private String actionCode;
	private String transactionID;
	private String serviceCode;
	private String serviceContractVer;
	private String serviceLevel;
	private String srcOrgID;
	private String srcSysID;
	private String srcSysSign;
	private String dstOrgID;
	private String dstSysID;
	private String namespaceURI;
	private String operation;
	private long reqTime;
	private List infoContents;

	public String getActionCode() {
		return actionCode;
	}

	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getServiceContractVer() {
		return serviceContractVer;
	}

	public void setServiceContractVer(String serviceContractVer) {
		this.serviceContractVer = serviceContractVer;
	}

	public String getServiceLevel() {
		return serviceLevel;
	}

	public void setServiceLevel(String serviceLevel) {
		this.serviceLevel = serviceLevel;
	}

	public String getSrcOrgID() {
		return srcOrgID;
	}

	public void setSrcOrgID(String srcOrgID) {
		this.srcOrgID = srcOrgID;
	}

	public String getSrcSysID() {
		return srcSysID;
	}

	public void setSrcSysID(String srcSysID) {
		this.srcSysID = srcSysID;
	}

	public String getSrcSysSign() {
		return srcSysSign;
	}

	public void setSrcSysSign(String srcSysSign) {
		this.srcSysSign = srcSysSign;
	}

	public String getDstOrgID() {
		return dstOrgID;
	}

	public void setDstOrgID(String dstOrgID) {
		this.dstOrgID = dstOrgID;
	}

	public String getDstSysID() {
		return dstSysID;
	}

	public void setDstSysID(String dstSysID) {
		this.dstSysID = dstSysID;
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

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public long getReqTime() {
		return reqTime;
	}

	public void setReqTime(long reqTime) {
		this.reqTime = reqTime;
	}

	public List getInfoContents() {
		return infoContents;
	}

	public void setInfoContents(List infoContents) {
		this.infoContents = infoContents;
	}

	/**
	 * The request JSON, as the client writer writes it.
	 */
	public String toJSONString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JSONWriterFactory.newFactory().writer(operation, this, out, null);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
