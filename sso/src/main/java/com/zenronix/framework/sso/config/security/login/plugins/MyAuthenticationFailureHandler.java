/*
 * On a failed login, answers 401 with a JSON body that ResponseBean.failure builds from the
 * exception's message. Nothing is redirected; the client reads the reason from the body.
 */
package com.zenronix.framework.sso.config.security.login.plugins;

import com.zenronix.core.util.json.JSON;
import com.zenronix.framework.sso.config.sysmanger.util.request.ResponseBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;

/**
 * 登录失败：以json返回带失败原因的ResponseBean，状态码401
 */
public class MyAuthenticationFailureHandler implements AuthenticationFailureHandler {

    @Override
    public void onAuthenticationFailure(HttpServletRequest request, HttpServletResponse response, AuthenticationException exception) throws IOException {
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        // Encoding and content type are set before getWriter, since a character encoding set after
        // the writer is obtained has no effect, and the messages may be Chinese.
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.getWriter().write(JSON.stringify(ResponseBean.failure(exception.getMessage())));
    }

}
