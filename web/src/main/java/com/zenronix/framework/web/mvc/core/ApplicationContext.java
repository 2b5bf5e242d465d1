/*
 * Adapts a Spring ApplicationContext to IContext. getBean forwards to it with an unchecked cast.
 * destroy removes the singleton for each bean definition name.
 */
package com.zenronix.framework.web.mvc.core;

import com.zenronix.framework.web.mvc.context.IContext;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class ApplicationContext implements IContext {
	org.springframework.context.ApplicationContext context;

	public org.springframework.context.ApplicationContext getContext() {
		return context;
	}

	public ApplicationContext(org.springframework.context.ApplicationContext context) {
		this.context = context;
	}

	@Override
	public <T> T getBean(String name) {
		return (T) context.getBean(name);
	}

	@Override
	public void destroy() {
		// Throws ClassCastException unless the context's autowire-capable factory is a
		// DefaultListableBeanFactory.
		DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory) context
				.getAutowireCapableBeanFactory();
		String[] bdNames = context.getBeanDefinitionNames();
		for (String beanName : bdNames) {
			defaultListableBeanFactory.destroySingleton(beanName);
		}
	}
}
