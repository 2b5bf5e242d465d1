/*
 * Holds one module's Spring context together with its Module so that controllers can look up beans
 * by name; ActionServlet creates it and calls destroy on shutdown.
 */
package com.zenronix.framework.web.mvc.core;

import com.zenronix.framework.web.mvc.context.IModuleContext;

public class MVCModuleContext implements IModuleContext {

    org.springframework.context.ApplicationContext context;
    private com.zenronix.framework.web.mvc.domain.Module module;

    public org.springframework.context.ApplicationContext getContext() {
        return context;
    }


    public MVCModuleContext(org.springframework.context.ApplicationContext context, com.zenronix.framework.web.mvc.domain.Module module) {
        this.context = context;
        this.module = module;
    }

    @Override
    public <T> T getBean(String name) {
        // The cast is unchecked, so a bean of the wrong type surfaces as a ClassCastException
        // where the caller assigns the result.
        return (T) context.getBean(name);
    }

    public com.zenronix.framework.web.mvc.domain.Module getModule() {
        return module;
    }

    @Override
    public void destroy() {
        // Only configurable contexts can be closed, and closing this child leaves its parent
        // context running.
        if (context instanceof org.springframework.context.ConfigurableApplicationContext)
            ((org.springframework.context.ConfigurableApplicationContext) context).close();
    }
}
