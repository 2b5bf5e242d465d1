package com.zenronix.framework.web.mvc.proxy;

import com.zenronix.crm.spec.domain.Response;

import java.util.Map;

/**
 * 服务提供者代理扩展接口。
 */
public interface ISPExtProxy {

	/**
	 * Takes the request as a string and returns a Response object; the two-argument form returns a
	 * string.
	 */
	public Response invoke(String operation, String version ,String req);
	public String invoke(String operation, String req );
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
