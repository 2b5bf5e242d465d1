// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.spec.domain;

import com.zenronix.crm.soap.internal.client.JSONTransformFactory;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A service reply: the TcpCont result fields and the SOO list (row) of SVCInfo.
 */
public class Response implements Serializable {
	private static final long serialVersionUID = 1L;

	private String actionCode;
	private String serviceCode;
	private String srcSysID;
	private String rspTime;
	private String resCode;
	private String resDesc;
	private String resType;
	private List row;

	public String getActionCode() {
		return actionCode;
	}

	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getSrcSysID() {
		return srcSysID;
	}

	public void setSrcSysID(String srcSysID) {
		this.srcSysID = srcSysID;
	}

	public String getRspTime() {
		return rspTime;
	}

	public void setRspTime(String rspTime) {
		this.rspTime = rspTime;
	}

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getResDesc() {
		return resDesc;
	}

	public void setResDesc(String resDesc) {
		this.resDesc = resDesc;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public List getRow() {
		return row;
	}

	public void setRow(List row) {
		this.row = row;
	}

	/**
	 * The content of the first row whose TYPE is type: the value of its only entry where it holds
	 * one (e.g. the list of rows under EMP_LATN_INFO), else the content map; null where no row has
	 * that type.
	 */
	public Object getServiceContent(String type) {
		if (row == null) {
			return null;
		}
		for (Object obj : row) {
			if (!(obj instanceof SVCInfo)) {
				continue;
			}
			SVCInfo svc = (SVCInfo) obj;
			if (svc.getPub_info() == null || type == null || !type.equals(svc.getPub_info().getType())) {
				continue;
			}
			Map content = svc.getContent();
			if (content != null && content.size() == 1) {
				return content.values().iterator().next();
			}
			return content;
		}
		return null;
	}

	/**
	 * Parses a reply JSON, with or without its ContractRoot wrapper. isOrder 1 (or null) keeps the
	 * entries in their order, 0 need not.
	 */
	public static Response parse4Json(String json, Short isOrder) {
		return new JSONTransformFactory.SoapInputFactoryImp().transform(json, isOrder == null ? 1 : isOrder.shortValue());
	}
}
