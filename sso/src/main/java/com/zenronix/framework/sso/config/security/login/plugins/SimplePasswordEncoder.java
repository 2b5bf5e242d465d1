/*
 * Encodes a password by wrapping it in a fixed prefix and suffix. It matches by encoding the raw
 * input the same way and comparing the two strings exactly.
 */
package com.zenronix.framework.sso.config.security.login.plugins;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * <p>
 * 仅为密码加上固定前后缀，不做真正的加密
 */
public class SimplePasswordEncoder implements PasswordEncoder {

    private final String prefix = "$${{";
    private final String subfix = "}}$$";

    @Override
    public String encode(CharSequence rawPassword) {
        return prefix + rawPassword + subfix;
    }

    @Override
    public boolean matches(CharSequence rawPassword, String encodedPassword) {
        return encode(rawPassword).equals(encodedPassword);
    }
}
