/*
 * Contract for looking up beans by name and tearing them down.
 */
package com.zenronix.framework.web.mvc.context;

public interface IContext {
	public <T extends Object> T getBean(String name);

	public void destroy();
}
