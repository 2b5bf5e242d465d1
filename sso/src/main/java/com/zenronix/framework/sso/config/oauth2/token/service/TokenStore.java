/*
 * Contract for issuing tokens against a stored authorization and resolving them back to it, for
 * both access and refresh tokens. Implementations also receive, through GeneratorAware, the
 * Generator that produces token values.
 */
package com.zenronix.framework.sso.config.oauth2.token.service;

import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;
import com.zenronix.framework.sso.config.oauth2.common.plugins.GeneratorAware;

public interface TokenStore extends GeneratorAware {
	
	public static final String ACCESS_TOKEN_VALUE = "access_token_value";

	public String createAndStoreAccessToken(CodeRequestCombineAuthorization authentication);
	public CodeRequestCombineAuthorization readAccessToken(String accessToken);
	public String createAndStoreRefreshToken(CodeRequestCombineAuthorization authentication);
	public CodeRequestCombineAuthorization readRefreshToken(String refreshToken);
	
}
