/*
 * Holds the name, type and url of one action result, each set through its setter.
 */
package com.zenronix.framework.web.mvc.domain;

/** <b>Description</b><br>
 *      Action 的结果: 名称、类型与跳转的url
 */
public class Result {
	String name;
	String type;
	String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
