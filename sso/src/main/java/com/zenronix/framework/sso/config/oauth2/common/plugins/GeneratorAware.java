/*
 * Lets an object receive its Generator through a setter, as the token stores do.
 */
package com.zenronix.framework.sso.config.oauth2.common.plugins;

/**
 *	如果对象需要用generator，那么给它加上此接口
 */
public interface GeneratorAware {
	void setGenerator(Generator generator);
}
