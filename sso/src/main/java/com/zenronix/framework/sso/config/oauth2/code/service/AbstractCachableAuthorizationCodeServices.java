/*
 * Issues one-time authorization codes: a code drawn from the injected generator is stored against
 * the request, and redeeming that code removes and returns the request. Subclasses supply the
 * storage through store and remove.
 */
package com.zenronix.framework.sso.config.oauth2.code.service;

import com.zenronix.framework.sso.config.oauth2.code.CodeRequestCombineAuthorization;
import com.zenronix.framework.sso.config.oauth2.common.plugins.Generator;

public abstract class AbstractCachableAuthorizationCodeServices implements AuthorizationCodeServices {

    private Generator<String> generator;

    protected abstract void store(String code, CodeRequestCombineAuthorization authentication);

    protected abstract CodeRequestCombineAuthorization remove(String code);

    public String createAuthorizationCode(CodeRequestCombineAuthorization authentication) {
        String code= generator.generate();
        store(code,authentication);
        return code;
    }

    public CodeRequestCombineAuthorization consumeAuthorizationCode(String code) {

        CodeRequestCombineAuthorization auth =  remove(code);
        // Null means no stored entry, whether the code is unknown, expired or already consumed;
        // all three cases raise the same exception.
        if (auth == null) {
            throw new RuntimeException("Invalid authorization code: " + code);
        }
        return auth;
    }


    @Override
    public void setGenerator(final Generator generator) {
        this.generator = generator;
    }
}
