/*
 * Adds init, destroy and a properties setter to IServiceProvider.
 */
package com.zenronix.framework.web.proxy;

import com.zenronix.crm.spec.IServiceProvider;

import java.util.Map;

public interface IServiceProviderProxy extends IServiceProvider {
	void init();
	void destroy();
	void setProperties(Map properties);
}
