/*
 * On a successful login, answers 200 with a JSON body from ResponseBean.success carrying a fixed
 * message. No redirect is sent; the client reads the body and moves on by itself.
 */
package com.zenronix.framework.sso.config.security.login.plugins;

import com.zenronix.core.util.json.JSON;
import com.zenronix.framework.sso.config.sysmanger.util.request.ResponseBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

/**
 * 登录成功：以json返回ResponseBean，由登录页跳回授权地址
 */
public class MyAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        // Encoding is set before getWriter, since a character encoding set after the writer is
        // obtained has no effect on the non-ASCII message.
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.getWriter().write(JSON.stringify(ResponseBean.success("登录成功")));
    }

}
