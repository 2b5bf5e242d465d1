// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.spec.domain;

import java.io.Serializable;
import java.util.Map;

/**
 * One element of the SOO list: its PubInfo and the content entries beside it.
 */
public class SVCInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private PubInfo pub_info;
	private Map content;

	public PubInfo getPub_info() {
		return pub_info;
	}

	public void setPub_info(PubInfo pub_info) {
		this.pub_info = pub_info;
	}

	/** The same field as pub_info. */
	public PubInfo getPubInfo() {
		return pub_info;
	}

	public void setPubInfo(PubInfo pubInfo) {
		this.pub_info = pubInfo;
	}

	public Map getContent() {
		return content;
	}

	public void setContent(Map content) {
		this.content = content;
	}
}
