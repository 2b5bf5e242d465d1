/*
 * Holds a mobile number as principal and a code as credentials for one login attempt. It starts
 * with no authorities and unauthenticated, for a provider to check.
 */
package com.zenronix.framework.sso.config.security.login.mode.mobile_code;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * <p>
 * 手机号验证码登录的认证请求
 */
public class MobileCodeAuthenticationToken extends AbstractAuthenticationToken {

    private static final long serialVersionUID = 1L;

    private final String mobile;
    private final String code;

    public MobileCodeAuthenticationToken(String mobile, String code) {
        // Passing null authorities leaves the token with an empty authority list.
        super(null);
        this.mobile = mobile;
        this.code = code;
        // Marked unauthenticated explicitly so the authentication manager still has to check it.
        setAuthenticated(false);
    }

    public String getMobile() {
        return mobile;
    }

    public String getCode() {
        return code;
    }

    @Override
    public Object getCredentials() {
        return code;
    }

    @Override
    public Object getPrincipal() {
        return mobile;
    }

}
