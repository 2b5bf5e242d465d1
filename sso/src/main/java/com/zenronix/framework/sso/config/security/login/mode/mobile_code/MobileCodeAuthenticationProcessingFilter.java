/*
 * Spring Security filter for logins by mobile number and code. It matches POST requests to
 * /login/mobile, reads the two request parameters and rejects either when empty. It then hands an
 * unauthenticated MobileCodeAuthenticationToken to the authentication manager, whose providers
 * decide the outcome. An authentication manager must be set on the filter before it runs.
 */
package com.zenronix.framework.sso.config.security.login.mode.mobile_code;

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
 * 手机号验证码登录的认证拦截器
 */
public class MobileCodeAuthenticationProcessingFilter extends AbstractAuthenticationProcessingFilter {

    /**
     * Names of the request parameters read in attemptAuthentication.
     */
    public static final String mobileParameter = "mobile";
    public static final String codeParameter = "code";

    /**
     * Nothing here changes it, so any method other than POST is rejected, on top of the matcher
     * only selecting POST.
     */
    private boolean postOnly = true;

    public MobileCodeAuthenticationProcessingFilter() {
        super(new AntPathRequestMatcher("/login/mobile", "POST"));
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException, IOException, ServletException {

        // An AuthenticationException thrown here goes through the filter's failure handling, so
        // its message can reach the client through the configured failure handler.
        if (postOnly && !request.getMethod().equals("POST")) {
            throw new AuthenticationServiceException("Authentication method not supported: " + request.getMethod());
        }

        String mobile = request.getParameter(mobileParameter);
        if (StringUtils.isEmpty(mobile)) {
            throw new AuthenticationServiceException("手机号码不能为空");
        }

        String code = request.getParameter(codeParameter);
        if (StringUtils.isEmpty(code)) {
            throw new AuthenticationServiceException("验证码不能为空");
        }

        MobileCodeAuthenticationToken authRequest = new MobileCodeAuthenticationToken(mobile, code);
        return getAuthenticationManager().authenticate(authRequest);
    }

}
