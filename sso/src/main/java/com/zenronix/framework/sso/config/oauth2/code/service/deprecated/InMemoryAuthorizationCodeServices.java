/*
 * Keeps authorization codes in a process-local ConcurrentHashMap by supplying the store and remove
 * hooks of its cachable base class. Codes stay until removed and are lost when the process stops.
 */
package com.zenronix.framework.sso.config.oauth2.code.service.deprecated;

import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;
import com.zenronix.framework.sso.config.oauth2.code.service.AbstractCachableAuthorizationCodeServices;

import java.util.concurrent.ConcurrentHashMap;

/**
 *  放入内存的code服务
 */
@Deprecated
public class InMemoryAuthorizationCodeServices extends AbstractCachableAuthorizationCodeServices {

	protected final ConcurrentHashMap<String, CodeRequestCombineAuthorization> authorizationCodeStore = new ConcurrentHashMap<>();

	@Override
	protected void store(String code, CodeRequestCombineAuthorization authentication) {
		authorizationCodeStore.put(code, authentication);
	}

	@Override
	protected CodeRequestCombineAuthorization remove(String code) {
		// The map's remove is one atomic step, so only one caller can get a given code back. An
		// unknown code yields null.
		return authorizationCodeStore.remove(code);
	}
}
