/*
 * Handles the username-and-password login step: for requests matching POST /login/web it reads the
 * account, password and client id from request parameters. It rejects the request if any of them
 * is empty, then hands a UsernameAuthenticationToken to the authentication manager, whose provider
 * does the real check. The three parameter names are public constants, so forms and other code can
 * use the same names.
 */
package com.zenronix.framework.sso.config.security.login.mode.username_password;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 账号密码登录的认证拦截器
 */
public class UsernameAuthenticationProcessingFilter extends AbstractAuthenticationProcessingFilter {

    public static final String usernameParameter = "loginAcct";
    public static final String passwordParameter = "password";
    public static final String clientIdParameter = "clientId";

    private boolean postOnly = true;

    /**
     * Only requests matching POST /login/web reach attemptAuthentication; other paths and methods
     * pass down the filter chain untouched.
     */
    public UsernameAuthenticationProcessingFilter() {
        super(new AntPathRequestMatcher("/login/web", "POST"));
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException, IOException, ServletException {

        // postOnly is always true here, so this repeats the method check, and any non-POST request
        // that gets this far fails with AuthenticationServiceException.
        if (postOnly && !request.getMethod().equals("POST")) {
            throw new AuthenticationServiceException("Authentication method not supported: " + request.getMethod());
        }

        // Fields are checked in a fixed order: account, then password, then client id. A request
        // missing several of them reports only the first. StringUtils.isEmpty counts both null and
        // the empty string as missing.
        String loginAcct = obtainUsername(request);
        if (StringUtils.isEmpty(loginAcct)){
            throw new AuthenticationServiceException("登录账号不能为空");
        }

        String password = obtainPassword(request);
        if (StringUtils.isEmpty(password)){
            throw new AuthenticationServiceException("密码不能为空");
        }

        String clientId = request.getParameter(clientIdParameter);
        if (StringUtils.isEmpty(clientId)) {
            throw new AuthenticationServiceException("clientId不能为空");
        }

        UsernameAuthenticationToken authRequest = new UsernameAuthenticationToken(loginAcct, password, clientId);
        // The manager passes the token to a provider whose supports accepts
        // UsernameAuthenticationToken, and that provider's result or exception becomes this
        // filter's outcome.
        return getAuthenticationManager().authenticate(authRequest);
    }

    /**
     * 如果有其他参数，在子类进行多从request中获取
     * @param request
     * @return
     */
    protected String obtainUsername(HttpServletRequest request) {
        return request.getParameter(usernameParameter);
    }

    /**
     * Subclasses can override this, like obtainUsername, to read the password from somewhere other
     * than the password parameter.
     */
    protected String obtainPassword(HttpServletRequest request) {
        return request.getParameter(passwordParameter);
    }

}
