package com.zenronix.framework.sso.config.oauth2.code.service;

import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;
import com.zenronix.framework.sso.config.oauth2.common.plugins.GeneratorAware;

/**
 * Issues and redeems one-time authorization codes; codes come from the injected generator.
 */
public interface AuthorizationCodeServices extends GeneratorAware {

    /**
     * Create an authorization code for the specified authentication.
     * @param authentication the authentication
     * @return the authorization code
     */
    String createAuthorizationCode(CodeRequestCombineAuthorization authentication);

    /**
     * Consume an authorization code.
     * @param code the authorization code
     * @return the authentication
     * @throws RuntimeException if the authorization code is invalid
     */
    CodeRequestCombineAuthorization consumeAuthorizationCode(String code);

}
