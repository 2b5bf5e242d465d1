/*
 * Routes a service call to a provider bean held in the Spring application context. invoke prepares
 * the request, maps the service name to a bean name through the proxy properties, and delegates to
 * that bean, fetching it from the context on every call. Spring must call setApplicationContext
 * before any invoke.
 */
package com.zenronix.framework.web.mvc.proxy.spring;

import com.zenronix.crm.spec.IServiceProvider;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.framework.web.mvc.proxy.AbstractProxy;
import com.zenronix.framework.web.mvc.proxy.IServiceProviderProxy;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringProxy extends AbstractProxy implements IServiceProviderProxy, ApplicationContextAware{
	ApplicationContext context;
	IServiceProvider serviceProvider;
	/**
	 * @param serviceProvider the serviceProvider to set
	 */
	public void setServiceProvider(IServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}
	
	@Override
	public Response invoke(String service, Request request) {
		initRequest(request);
		
		// A service with no mapped property is used as the bean name itself; "orderQuery" with no
		// entry looks up bean "orderQuery".
		String beanName = (String) this.getProperty(service);
		if(beanName == null)
			beanName = service;
		IServiceProvider serviceProvider = (IServiceProvider) context.getBean(beanName);
		return serviceProvider.invoke(request);
	}

	@Override
	public void init() {
	}

	@Override
	public void destroy() {
	}


	public void setApplicationContext(ApplicationContext context)
			throws BeansException {
		this.context = context;
	}
	
}
