// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.spec.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The public part of one service element: PUB_REQ in a request, PUB_RES in a reply.
 */
public class PubInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String svc_cont_ver;
	/** Written as SOO_ID. */
	private String svc_cont_id;
	private List field;
	private String page_index;
	private String page_size;
	private String type_cd;
	private String param_cd;
	private String param_value;
	private String result;
	private String code;
	private String desc;
	private String svc_count_total;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSvc_cont_ver() {
		return svc_cont_ver;
	}

	public void setSvc_cont_ver(String svc_cont_ver) {
		this.svc_cont_ver = svc_cont_ver;
	}

	public String getSvc_cont_id() {
		return svc_cont_id;
	}

	public void setSvc_cont_id(String svc_cont_id) {
		this.svc_cont_id = svc_cont_id;
	}

	/** The SOO_ID: the same field as svc_cont_id. */
	public void setSooId(String sooId) {
		this.svc_cont_id = sooId;
	}

	public List getField() {
		return field;
	}

	public void setField(List field) {
		this.field = field;
	}

	public String getPage_index() {
		return page_index;
	}

	public void setPage_index(String page_index) {
		this.page_index = page_index;
	}

	public String getPage_size() {
		return page_size;
	}

	public void setPage_size(String page_size) {
		this.page_size = page_size;
	}

	public String getType_cd() {
		return type_cd;
	}

	public void setType_cd(String type_cd) {
		this.type_cd = type_cd;
	}

	public String getParam_cd() {
		return param_cd;
	}

	public void setParam_cd(String param_cd) {
		this.param_cd = param_cd;
	}

	public String getParam_value() {
		return param_value;
	}

	public void setParam_value(String param_value) {
		this.param_value = param_value;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSvc_count_total() {
		return svc_count_total;
	}

	public void setSvc_count_total(String svc_count_total) {
		this.svc_count_total = svc_count_total;
	}
}
