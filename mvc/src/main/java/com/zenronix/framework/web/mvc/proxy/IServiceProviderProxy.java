/*
 * Contract for a proxy that runs a named operation on a Request and returns a Response, with init
 * and destroy hooks and a property-map setter.
 */
package com.zenronix.framework.web.mvc.proxy;

import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;

import java.util.Map;

public interface IServiceProviderProxy {
	public Response invoke(String op, Request req);

	/**
	 * init 方法
	 */
	public void init();
	/**
	 * destroy 方法
	 */
	public void destroy();

	/**
	 * 设置保存属性值Map。
	 * 
	 * @param properties Map
	 */
	public void setProperties(Map properties);
}
