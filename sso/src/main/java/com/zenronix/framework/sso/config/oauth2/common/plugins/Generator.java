/*
 * Produces a value of type T on each call, such as the token strings the token store draws.
 */
package com.zenronix.framework.sso.config.oauth2.common.plugins;

/**
 *	自定义字符生成器
 */
public interface Generator<T> {
	T generate();
}
