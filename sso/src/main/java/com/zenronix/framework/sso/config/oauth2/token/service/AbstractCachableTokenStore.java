/*
 * Issues access and refresh tokens by drawing a value from the injected Generator and passing it,
 * with the authorization and a type label, to subclass storage. Reads pass the same label back, so
 * the two kinds of token stay apart. setGenerator must run before any create call, or generate()
 * fails on a null generator.
 */
package com.zenronix.framework.sso.config.oauth2.token.service;

import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;
import com.zenronix.framework.sso.config.oauth2.common.plugins.Generator;

public abstract class AbstractCachableTokenStore implements TokenStore {

	private Generator<String> generator;
	
	protected abstract void store(String token, CodeRequestCombineAuthorization authentication, String type);

	protected abstract CodeRequestCombineAuthorization read(String token, String type);


	/**
	 * The token returned is whatever the generator produced. Nothing here checks it against
	 * existing entries, so uniqueness rests on the generator.
	 */
	public String createAndStore(CodeRequestCombineAuthorization authentication, String type) {
		String token = generator.generate();
		store(token, authentication, type);
		return token;
	}

	@Override
	public String createAndStoreAccessToken(CodeRequestCombineAuthorization authentication) {
		// "access_token" and "refresh_token" are the only labels this class sends, and subclasses
		// key their storage on them.
		return createAndStore(authentication, "access_token");
	}

	@Override
	public CodeRequestCombineAuthorization readAccessToken(String accessToken) {
		return read(accessToken, "access_token");
	}

	@Override
	public String createAndStoreRefreshToken(CodeRequestCombineAuthorization authentication) {
		return createAndStore(authentication, "refresh_token");
	}

	@Override
	public CodeRequestCombineAuthorization readRefreshToken(String refreshToken) {
		return read(refreshToken, "refresh_token");
	}

	@Override
	public void setGenerator(Generator generator) {
		this.generator = generator;
	}

}
