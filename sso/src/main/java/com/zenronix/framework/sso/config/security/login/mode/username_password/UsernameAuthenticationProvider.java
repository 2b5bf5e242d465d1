/*
 * Checks a UsernameAuthenticationToken by sending its account, password and client id to
 * SysmangerService.login. The returned LoginResponseBean becomes the principal of a
 * UsernamePasswordAuthenticationToken. Every failure is logged and turned into a
 * BadCredentialsException, so the login filter sees a single failure type.
 */
package com.zenronix.framework.sso.config.security.login.mode.username_password;

import com.zenronix.core.exceptions.ServiceException;
import com.zenronix.framework.sso.config.sysmanger.SysmangerService;
import com.zenronix.framework.sso.config.sysmanger.beans.LoginResponseBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * 自定义登录认证
 */
public class UsernameAuthenticationProvider implements AuthenticationProvider {

    protected Log logger = LogFactory.getLog(this.getClass());

    @Autowired
    private SysmangerService sysmangerService;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {

        // The cast depends on supports, which admits only UsernameAuthenticationToken and its
        // subclasses.
        UsernameAuthenticationToken tokenReq = (UsernameAuthenticationToken) authentication;
        try {
            LoginResponseBean responseBean = sysmangerService.login(tokenReq.getLoginAcct(), tokenReq.getPassword(),
                    tokenReq.getClientId());

            // The three-argument constructor marks the token authenticated. Credentials are passed
            // as null, so the password is not kept on the result.
            return new UsernamePasswordAuthenticationToken(responseBean, null, null);
        }
        catch (Exception e){
            logger.error(e.getMessage());

            // A ServiceException's message, such as the remote system's error text, is passed
            // through to the login failure. Any other exception is replaced by a fixed generic
            // message.
            if (e instanceof ServiceException){
                throw new BadCredentialsException(e.getMessage());
            }
            else{
                throw new BadCredentialsException("登录异常，请联系管理员处理");
            }
        }
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return UsernameAuthenticationToken.class.isAssignableFrom(authentication);
    }

}
