/*
 * Subtype of IContext that adds no methods of its own.
 */
package com.zenronix.framework.web.mvc.context;

public interface IModuleContext extends IContext{
	
}
