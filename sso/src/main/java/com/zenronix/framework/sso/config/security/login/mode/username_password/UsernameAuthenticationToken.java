/*
 * Carries a login account as principal and a password as credentials, plus the client id of the
 * login. It starts with no authorities and unauthenticated, for a provider to check.
 */
package com.zenronix.framework.sso.config.security.login.mode.username_password;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * <p>
 * 账号密码登录的认证请求：登录账号、密码及登录的clientId
 */
public class UsernameAuthenticationToken extends AbstractAuthenticationToken {

    private static final long serialVersionUID = 1L;

    private final String loginAcct;
    private final String password;
    /**
     * Not part of the principal or credentials; a provider reads it through getClientId.
     */
    private final String clientId;

    public UsernameAuthenticationToken(String loginAcct, String password, String clientId) {
        super(null);
        this.loginAcct = loginAcct;
        this.password = password;
        this.clientId = clientId;
        // Marked unauthenticated explicitly so the authentication manager still has to check it.
        setAuthenticated(false);
    }

    public String getLoginAcct() {
        return loginAcct;
    }

    public String getPassword() {
        return password;
    }

    public String getClientId() {
        return clientId;
    }

    @Override
    public Object getCredentials() {
        return password;
    }

    @Override
    public Object getPrincipal() {
        return loginAcct;
    }

}
